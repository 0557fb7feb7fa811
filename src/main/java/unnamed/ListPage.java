package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * 列表
 * 
 */
public final class ListPage extends Page 
{
    public Request[] items;
    public int itemCount;

    public ListPage(String title) 
    {
        super(title);
        this.type = 2; // list page type
    }

    public ListPage(String title, String label) 
    {
        super(title, label);
        this.type = 2; // list page type
    }

    /**
     * Adds a new item to a list page.
     * @param req the item's action
     */
    public final void addItem(Request req) 
    {
        Request[] old = this.items;
        this.items = new Request[itemCount + 1];
        int i;
        for (i = 0; i < itemCount; i++) 
        {
            this.items[i] = old[i];
        }
        this.items[itemCount] = req;
        itemCount++;
    }

    /**
     * Gets a <code>Displayable</code> for the ListPage.
     * @return a <code>List</code>
     */
    public final Displayable getDisplayable() 
    {
        String[] captions = new String[itemCount];
        for (int i = 0; i < itemCount; i++) 
        {
            captions[i] = this.items[i].label;
        }
        // In canvas mode, a ListCanvas that keeps a reference to this page is used instead of a
        // plain List.
        if (Config.canvasMode) 
        {
            return new ListCanvas(this.label, List.IMPLICIT, captions, null, this);
        }
        else 
        {
            return new List(this.label, List.IMPLICIT, captions, null);
        }
    }
}
