/*
 * Holds one navigation page: url, target, label, a growing array of Request entries, Param pairs,
 * display settings and the Displayable that shows it. dismiss stops that Displayable's work and
 * drops the reference.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * 页面数据类（含所有页面属性字段 + 画布引用）
 */
public class Page
{
    public String url;
    public int type;
    public String target;
    public String label;
    public Request[] entries;
    public int entryCount;
    public Param[] pairs;

    // UI 画布引用
    public Displayable displayable;
	
	public int refreshInterval;
	
	public int bufferType, backType, canAddFavo;
	

    /**
     * 构造 - url 置空
     *
     * @param s 目标
     */
    public Page(String s)
    {
        this.url = "";
        this.target = s;
    }
    
    /**
     * Here the first argument becomes target and the second becomes label; url stays null.
     */
    public Page(String u, String t)
    {
     	target = u;
     	label = t;
    }
   
    public Displayable getDisplayable()
	{
		return null;
	}
	   
    /**
     * 关闭页面并解除内部引用。
     */
    public final void dismiss()
    {
        // type 1, 5 or 6 picks the class whose stopped flag is set, so the displayable has to
        // match its type; for other types the reference is only dropped.
        if (type == 1 && displayable != null)
            ((RefreshCanvas)displayable).stopped = true;
        else if (type == 5 && displayable != null)
            ((ProgressScreen)displayable).stopped = true;
        else if (type == 6 && displayable != null)
            ((FetchTask)displayable).stopped = true;

        this.displayable = null;
    }
	
    /**
     * addEntry — 添加键值对
     *
     * @param k 键
     * @param v 值
     */
    public final void addEntry(String k, String v)
    {
        Request p = new Request(k, v);
        appendEntry(p);
    }
    
    /**
     * appendEntry — 添加键值对对象
     *
     * @param p Request对象
     */
    public final void appendEntry(Request p)
    {
        // Each append copies the array into one a slot longer; a null entries array is fine while
        // entryCount is 0.
        Request[] t = this.entries, nw = new Request[this.entryCount + 1];
        for (int i = 0; i < this.entryCount; i++)
            nw[i] = t[i];
        nw[this.entryCount] = p;

        this.entryCount++;
        this.entries = nw;
    }
}
