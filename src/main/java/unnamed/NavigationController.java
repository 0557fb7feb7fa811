/*
 * Builds the screen for each Page, attaches its commands, and turns command presses into Request
 * objects that go through midlet.session.handleRequest; the Page that comes back is passed to
 * showPage. showPage and commandAction share currentPage and commands, and commands is filled in
 * the same order as currentPage.entries, so the index of a pressed command picks the matching
 * entry. Page history and saved settings live in Registry: showMainCanvas and showPage write it,
 * and back and parameter filling read it. In canvas mode the shared command bar on MainMenuCanvas
 * stands in for native commands.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import main.NTG2MIDlet;

/*
 * ╮
 * 
 * 分析界面用户命令并且为客户端的层次单元
 * 提供一个正确的上下文环境，相当于一个相
 * 对初级的'控制器'
 * 
 * ╯
 * 
 */


public final class NavigationController implements CommandListener {
	
	/**
	 * Static, set by each constructor call, so getMidlet returns null until a controller has been
	 * made and the latest midlet after that.
	 */
	private static NTG2MIDlet midlet;
	
	public Display display;
	
	public MainMenuCanvas mainMenu;
	
	public Page currentPage = null;
	
	/**
	 * Rebuilt by every showPage that has a displayable; commandAction compares the pressed command
	 * against these by identity.
	 */
	private Command[] commands;
	
	public Command backCommand = new Command("返回", Command.BACK, 1);
	
	private Command infoCommand =
		new Command("系统信息", Command.ITEM, 2);
	
	private Command favoriteCommand =
		new Command("加入我的栏目", Command.ITEM, 2);
	
	//*==============================================================*
	
	public NavigationController(NTG2MIDlet midlet) {

		NavigationController.midlet = midlet;
		
		this.display = Display.getDisplay(
				NavigationController.midlet
		);
		
		this.mainMenu = new MainMenuCanvas(display, 
				NavigationController.midlet);
				
	}
	
	//*==============================================================*
	
	public static NTG2MIDlet getMidlet() {
		
		return midlet;
		
	}
	
	//*==============================================================*
	
	public final Command getCommand(int index) {
		
		// Indexes the array built by the last showPage, so index follows the order of that page's
		// entries.
		return this.commands[index];
		
	}	
	
	//*==============================================================*
	
	public final void showMainCanvas() {

		display.setCurrent(mainMenu);
		
		// The main menu is recorded in the history as the entry "START".
		Registry.pushHistory("START");
		
	}
	
	//*==============================================================*
	
	public final void showPage(Page page) {
		
		Displayable d = null;
		
		// Type 0 pages have no screen; commandAction follows their first entry instead of showing
		// them.
		if (page == null) return;
		
		if (page.type == 0) return;
		
		// The old page is dismissed before currentPage is replaced, so dismiss still acts on the
		// page that is leaving.
		if (currentPage != null) currentPage.dismiss();
		
		currentPage = page;
		
		// The page's settings are stored before its displayable is built.
		if (page.pairs != null) Registry.applySettings(page.pairs);
		
		d = page.getDisplayable();
		
		// Checked before the null check on d below, so it also tests d: a favorite-enabled page
		// with no displayable gets no command instead of throwing.
		if (page.canAddFavo != 0 && d != null)
			
			if (!Config.canvasMode)
				
				d.addCommand(favoriteCommand);
		
		if (d != null) {
			
			// Back appears only for pages with backType above 0 and only when there is history to
			// go back to.
			if (page.backType > 0)
				
				if (Registry.history.size() > 0)
					
					if (!Config.canvasMode)
						
							d.addCommand(backCommand);
			
			if (Config.verbose)
				
				if (!Config.canvasMode)
					
				d.addCommand(infoCommand);
			
			if (page.entries != null) {
				
				// Sized to entryCount so command i matches entries[i] in commandAction.
				commands =
					new Command[page.entryCount];
					
				for (int i = 0; i < page.entryCount;
						++i) {
					
					int kind;
					
					// Command type 0 in an entry means a plain item command.
					if ((kind = page.entries[i].commandType)
							
							== 0)  kind = Command.ITEM;
					
					// A label with a hyphen shows only the text after the first hyphen, e.g.
					// "2-Refresh" becomes "Refresh"; a label with no hyphen is used as is.
					if (page.entries[i].label.indexOf('-') == -1) {
					
						commands[i] = new Command(
							
							page.entries[i].label,
							
							kind, 1
			
						);
					
					}
					
					else {

						commands[i] = new Command(
								
								page.entries[i]
								
								   .label
								   
								      .substring(
								    		  
								            page.entries[i]
								                  
								            	  .label.indexOf('-') + 1							            		  
								      ),
								      
							kind, 1
									    						
						);
						
					}
					
					if (!Config.canvasMode)
						
						d.addCommand(commands[i]);
					
				}
			
			}
			
			else
				
				commands = new Command[0];
			
			// In canvas mode, commands are drawn by the command bar instead of being
			// attached to d, so d must be a Canvas.
			if (!Config.canvasMode) {
				
				d.setCommandListener(this);
				
				// Canvas pages draw the command bar and hand it their soft keys in this mode too,
				// so it gets this canvas and its commands as below.
				if (d instanceof Canvas) {
					
					MainMenuCanvas.commandBar.canvas = (Canvas) d;
					
					MainMenuCanvas.commandBar.clear();
					
					MainMenuCanvas.commandBar.addCommands(commands);
					
				}
				
				display.setCurrent(d);
				
			}
			
			else {
				
				// In canvas mode the cast needs d to be a Canvas; the bar is pointed at it,
				// refilled and painted after the screen is made current.
				MainMenuCanvas.commandBar.canvas = (Canvas) d;
				
				MainMenuCanvas.commandBar.clear();
				
				MainMenuCanvas.commandBar.addCommands(commands);
				
				display.setCurrent(d);
				
				MainMenuCanvas.commandBar.paintBar();
				
			}
		
		}
		
		// Runs even when the page gave no displayable, so the visit is still recorded.
		Registry.recordVisit(page);

	}
	
	//*==============================================================*
	
	public final void commandAction(Command cmd, Displayable d) {
		
		// Cleared at the start of every command before any new request is made.
		Registry.pendingUrl = null;
		
		int selIndex = -1;
		
		Request request = null;
		
		if (cmd == backCommand) {
			
			// The history is popped with the current page's URL, and the URL it returns is
			// requested as a new page.
			String baseUrl = Registry.popHistory(currentPage.url);
			
			showPage(
					
				midlet.session.handleRequest(
					
					new Request(baseUrl)
							
				)
				
			);
			
			return;
			
		}
		
		if (cmd == infoCommand) {
			
			showPage(
					
					midlet.session.handleRequest(
						
						new Request(
								
							"CFG_SYSINFO", "系统信息"
									
						)
								
					)
					
			);
			
		}
		
		if (cmd == this.favoriteCommand) {
			
			// The favorite request carries the saved _MYINFO setting and the current page's target
			// and label.
			request = new Request("MyInfo", "");
			
			request.addParam("_MYINFO",
					Registry.getSetting("_MYINFO"));
			
			request.addParam("infoCode",
					currentPage.target);
			
			request.addParam("infoName",
					currentPage.label);
			
			showPage(
					
				midlet.session.handleRequest(
					
					request		
							
				)
				
			);
			
			return;
			
		}
		
		//*===================================*
		
		if (cmd == List.SELECT_COMMAND) {
			
			// The list position comes from the ListCanvas in canvas mode and from the List
			// otherwise; the matching item is copied so later parameter edits leave the page's
			// item as it is.
			if (Config.canvasMode)
				
				request = ((ListPage) currentPage).items[
				                 
					((ListCanvas) d).selectedIndex				                                             
					
				].copy();
			
			else
				
				request = (
						
					(ListPage) currentPage
							
				).items[((List) d).getSelectedIndex()].copy();
			
		}
		
		//*===================================*
		
		for (int i = 0; i < currentPage.entryCount; ++i) {
			
			// Matched by identity; if the command is also one of the page entries, the entry's
			// request below replaces any list selection.
			if (cmd == commands[i]) {
				
				selIndex = i;
				
				break;
				
			}
			
		}
		
		//*===================================*
		
		if (selIndex > -1) {
			
			request =
				currentPage.entries[selIndex].copy();
			
			// Type 3 pages are forms whose field values are added to the request as parameters.
			if (currentPage.type == 3) {
				
				if (Config.canvasMode) {
					
					MenuCanvas m = (MenuCanvas) d;
					
					Param var;
					
					for (int i = 0; i < m.items.length; ++i) {
						
						// In canvas mode only items of type 1 are sent, each with the text from
						// the menu canvas.
						if (m.items[i].itemType == 1) {
							
							var = new Param(m.items[i].name);
							
							var.value = m.getItemText(i);
							
							request.addParam(var);
							
						}
						
					}
					
				}
				
				else {
				
					FormPage fp = (FormPage) currentPage;
					
					// Form item i is read at the same position i in the Form, so the page's items
					// and the form's fields must stay in the same order.
					for (int i = 0; i < fp.itemCount; ++i) {
						
						Param var = null;
						
						if (fp.items[i].itemType == 1) {
							
							var = new Param(fp.items[i].name);
							
							var.value = ((TextField) (
									
			            		(Form) d
			            				
	            			).get(i)
	            				
	            		).getString();
							
		            		request.addParam(var);
							
						}
						
						//Add support for multiple selection
						
						String val = "";
						
						if (fp.items[i].itemType == 3) {
							
							var = new Param(fp.items[i].name);
							
							ChoiceGroup cg = (ChoiceGroup) ((Form) d).get(i);
							
							// Multiple choice is sent as one digit per option, e.g. three options
							// with the first and third ticked give "101".
							for (int j=0; j< cg.size(); ++j) {
								
								if (cg.isSelected(j)) {
									
									val += "1";
									
								}
								
								else {
									
									val += "0";
									
								}
								
							}
							
							var.value = val; 
                    		request.addParam(var);
                    		
							
						}
						
						
						
						if (fp.items[i].itemType == 4) {//add support for single selection (Choice) 
							var = new Param(fp.items[i].name);
							ChoiceGroup cg = (ChoiceGroup) ((Form) d).get(i);
							// Single choice is sent as the chosen index in decimal, e.g. "2" for
							// the third option.
							int c = cg.getSelectedIndex();
							
							var.value = Integer.toString(c);
							
							request.addParam(var);
						}
						
		            	// The value of a field named PWD is masked as "***" in this log line.
		            	if (var != null) 	System.out.println("NTGContral->commandAction:Form->Var->Name="+var.name + " value=" + ("PWD".equals(var.name) ? "***" : var.value));
		            	
					}
				
				}
				
			}
			
		}
		
		
		// Commands that set no request, such as info, end here after their own showPage.
		if (request == null) return;
		
		if (request.baseUrl == null) return;
		
		if (request.baseUrl.equals("")) return;
		
		// The page's own pairs are appended after the request's parameters, so a name may occur
		// twice and getParam returns the first.
		request.addParams(currentPage.pairs);
		
		//用设置中的值填充空参数
		
		if (request.params !=  null) {
			// Any parameter whose value is null or empty takes the saved setting of the same name,
			// if there is one.
			for (int i=0; i<request.params.length;++i) {
				
				String _par = null;
				if ((request.params[i].value == null) || (request.params[i].value.equals(""))) {
					_par = Registry.getSetting(request.params[i].name);
					if ((_par != null) && (_par != "")) {
						request.params[i].value =_par; 
					}
				}
			}
		}
		
		Page next =
			
			midlet.session.handleRequest(request);
		
		
		//*===================================*
	
		if (next != null)
			
			if (next.type == 0) {
				
				// Only one step of redirect is followed: if this second result is also type 0,
				// showPage ignores it.
				showPage(midlet.session.handleRequest(next.entries[0]));
				
				return;
				
			}

		showPage(next);
		
	}
	
	//*==============================================================*

	

	
}
