/*
 * A page of type 2 whose screen is a FetchTask built from the data string and this page; each
 * getDisplayable call starts that task on a new thread.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public final class FetchPage extends Page {
	
	public String data;
	
	public FetchTask task;
	
	public Request request;
	
	public FetchPage(String url) {
		
		super(url);
		
		super.type = 2;
		
	}
	
	//*==============================================================*
	
	public Displayable getDisplayable() {
		
		// A new task and thread are made on every call, and the task is also stored in displayable
		// and in task.
		task = new FetchTask(data, this);
		
		displayable = task;
		
		Thread t = new Thread(task);
		
		t.start();
		
		return task;
		
	}
	
	
}
