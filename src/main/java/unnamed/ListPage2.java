/*
 * A page of type 1 that holds DataItem entries and a count, and shows them on a RefreshCanvas that
 * runs on its own thread.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public final class ListPage2 extends Page {
	
	public ListPage2(String url) {
		
		super(url);
		
		super.type = 1;
		
	}
	
	//*==============================================================*

	public DataItem[] items;
	
	public int itemCount;
	
	//*==============================================================*
	
	public Displayable getDisplayable() {
		
		// Each call builds a fresh canvas and starts a new thread for it, and keeps the canvas in
		// displayable.
		RefreshCanvas c = new RefreshCanvas(this);
		
		displayable = c;
		
		Thread t = new Thread(c);
		
		t.start();
		
		return c;
		
	}
	
}
