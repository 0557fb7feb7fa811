/*
 * Draws and drives the soft-key bar at the bottom of a canvas, with a left pop-up menu of the
 * page's commands and a right list of fixed shortcut tabs. A canvas stores its Graphics, screen
 * height and page here and then calls paintBar from its paint; key releases go to handleKey.
 * handleKey moves the selection, runs the chosen command or tab through the midlet's navigator,
 * and repaints the canvas. clear resets the menu between pages.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CommandBar
{

   /**
    * Commands shown in the left menu, in the order added; selectedCommand indexes into it.
    */
   private Vector commandList = new Vector(1, 2);
   private int screenWidth;
   public int barHeight;
   public int screenHeight;
   public Font font;
   public int fontHeight;
   /**
    * Width of one reference character, the unit for sizing both pop-up lists.
    */
   public int charWidth;
   /**
    * Which pop-up is showing; handleKey closes one whenever it opens the other.
    */
   public boolean menuOpen;
   public boolean tabOpen;
   public int selectedCommand;
   /**
    * Row of the tab list; 0 is the back entry, and paintBar moves the selection to 1 whenever back
    * is hidden.
    */
   private int tabSelected;
   /**
    * Must be set before the first key, since handleKey always repaints it; in the delete case
    * executeCommand also casts it to FetchTask.
    */
   public Canvas canvas;
   /**
    * Recomputed from the longest label each time the open menu is painted.
    */
   public int menuWidth;
   /**
    * Page whose backType decides whether the back entry shows and whose type picks the delete
    * case; RefreshCanvas sets it when constructed.
    */
   public Page page;
   /**
    * Tab labels by index; executeTabAction maps the same indices to actions, so reordering one
    * means reordering the other.
    */
   private String[] tabNames = new String[]{"返    回", "首    页", "行    情", "交    易", "资    讯", "换    股", "自选股"};
   /**
    * Set by the painting canvas just before paintBar; paintBar draws nothing while it is null.
    */
   public Graphics graphics;
   public boolean myStocksTable;

   public CommandBar(int width, int height)
   {
      // The default font, whose height is the row height of both lists.
      this.font = Font.getFont(0, 0, 0);
      this.fontHeight = Font.getFont(0, 0, 0).getHeight();
      // MainMenuCanvas.barImage must already be loaded, because the bar height is taken from it.
      this.barHeight = MainMenuCanvas.barImage.getHeight();
      this.charWidth = Font.getFont(0, 0, 0).stringWidth("\u7426");
      this.screenWidth = width;
      this.screenHeight = height;
      this.menuOpen = false;
      this.tabOpen = false;
      this.selectedCommand = 0;
      this.tabSelected = 0;
      this.menuWidth = 0;
      this.myStocksTable = false;
   }

   public final void handleKey(int key)
   {
      // A lone 确定 command runs at once on the left soft key; with other commands the key toggles
      // the menu, and with none it does nothing.
      if(key == Config.keyLeftSoft)
      {
         if(this.commandList.size() == 1 && ((Command)this.commandList.elementAt(0)).getLabel().equals("确定"))
         {
            this.tabOpen = false;
            this.selectedCommand = 0;
            this.executeCommand();
         }
         else if(this.commandList.size() > 0)
         {
            this.menuOpen = !this.menuOpen;
            this.tabOpen = false;
            this.selectedCommand = 0;
         }
      }
      else if(key == Config.keyRightSoft)
      {
         // Opening the tab list starts at row 0; if back is hidden, the next paint moves it to row
         // 1.
         this.tabOpen = !this.tabOpen;
         this.menuOpen = false;
         this.tabSelected = 0;
      }
      else if(key == Config.keyUp)
      {
         if(this.menuOpen)
         {
            // Both lists wrap at the ends; for example, with three commands, up from 0 goes to 2.
            if(this.selectedCommand > 0)
               this.selectedCommand -= 1;
            else
               this.selectedCommand = this.commandList.size() - 1;
         }
         else if(this.tabOpen)
            if(this.tabSelected > 0)
            {
               // Entry 0, back, is only offered when the page offers back and there is
               // history; otherwise moving up from entry 1 wraps to the last entry.
               if(this.tabSelected == 1)
               {
                  if(this.page.backType > 0 && Registry.history.size() > 0)
                     this.tabSelected -= 1;
                  else
                     this.tabSelected = this.tabNames.length - 1;
               }
               else
                  this.tabSelected -= 1;
            }
            else
               this.tabSelected = this.tabNames.length - 1;
      }
      else if(key == Config.keyDown)
      {
         if(this.menuOpen)
         {
            // Down wraps past the last command back to 0; the tab list does the same, and a wrap
            // onto a hidden back row is moved to row 1 by the next paint.
            if(this.selectedCommand < this.commandList.size() - 1)
               this.selectedCommand += 1;
            else
               this.selectedCommand = 0;
         }
         else if(this.tabOpen)
            if(this.tabSelected < this.tabNames.length - 1)
               this.tabSelected += 1;
            else
               this.tabSelected = 0;
      }
      else if(key == Config.keyFire)
      {
         if(this.menuOpen)
         {
            // Runs the highlighted entry, then closes the list so the repaint below shows the
            // closed bar.
            this.executeCommand();
            this.menuOpen = false;
         }
         else if(this.tabOpen)
         {
            this.executeTabAction(this.tabSelected);
            this.tabOpen = false;
         }
      }
      // Every key repaints, including keys the bar ignores.
      this.canvas.repaint();
   }

   private void executeCommand()
   {
      // In the my-stocks table (a type 6 page), the delete entry loads its URL with the
      // current selection appended instead of running the command; selectedCommand must index both
      // the entries and the commands.
      if(this.myStocksTable && this.page.type == 6 && this.page.entries[this.selectedCommand].label.equals("删除"))
         NavigationController.getMidlet().navigator.showPage(NavigationController.getMidlet().session.handleRequest(new Request(this.page.entries[this.selectedCommand].baseUrl + "?SELECT=" + ((FetchTask)this.canvas).selectedCode())));
      else
         NavigationController.getMidlet().navigator.commandAction(NavigationController.getMidlet().navigator.getCommand(this.selectedCommand), this.canvas);
   }

   /**
    * Tabs 0 and 5 act directly, through the back command and through the code-input overlay shown
    * on this canvas with chart 0; the others build a Request that is sent through the session
    * after the switch.
    */
   private void executeTabAction(int tab)
   {
      Request request = null;
      switch(tab)
      {
         case 0:
            NavigationController.getMidlet().navigator.commandAction(NavigationController.getMidlet().navigator.backCommand, this.canvas);
            break;
         case 1:
            request = new Request("START", "首页");
            break;
         case 2:
            request = new Request("MSR", "动态行情");
            break;
         case 3:
            request = new Request("logon", "在线交易");
            // Logon is requested with empty station, account and password parameters.
            request.addEmptyParam("_STATIONCODE");
            request.addEmptyParam("_ACOUNT1");
            request.addEmptyParam("PWD");
            break;
         case 4:
            request = new Request("info_main", "财经资讯");
            break;
         case 5:
            NavigationController.getMidlet().navigator.mainMenu.codeInput.canvas = this.canvas;
            NavigationController.getMidlet().navigator.mainMenu.codeInput.shownChart = 0;
            NavigationController.getMidlet().navigator.mainMenu.codeInput.visible = true;
            break;
         case 6:
            request = new Request("MSR", "我的收藏");
            request.addParam("T", "1");
            // The _SA setting is passed on only when it is present and not empty.
            if(Registry.getSetting("_SA") != null && !Registry.getSetting("_SA").equals(""))
               request.addParam("_SA", Registry.getSetting("_SA"));
      }
      // Only tabs 1 to 4 and 6 set a request; a type 0 result is replaced by its first entry, and
      // any other result, null included, goes to showPage as it is.
      if(request != null)
      {
         Page page;
         // A list page of type 0 opens its first entry directly
         if((page = NavigationController.getMidlet().session.handleRequest(request)) != null && page.type == 0)
         {
            Page firstPage = NavigationController.getMidlet().session.handleRequest(page.entries[0]);
            NavigationController.getMidlet().navigator.showPage(firstPage);
         }
         else
            NavigationController.getMidlet().navigator.showPage(page);
      }
   }

   public final void addCommands(Command[] commands)
   {
      // A null array is ignored; commands are appended after any already present, duplicates
      // included, and the selection is not changed.
      if(commands != null)
      {
         for(int i = 0; i < commands.length; ++i)
         {
            this.commandList.addElement(commands[i]);
         }
      }
   }

   public final void clear()
   {
      // Resets the menu and both selections but leaves tabOpen as it is.
      this.commandList.removeAllElements();
      this.menuWidth = 0;
      this.selectedCommand = 0;
      this.tabSelected = 0;
      this.menuOpen = false;
   }

   public final void paintBar()
   {
      // Needs graphics and screenHeight set by the canvas first, and page as well for the tab
      // list.
      if(this.graphics != null)
      {
         int i = 0;
         this.graphics.setFont(this.font);
         // Tiles the bar by drawing the bar image at every x from 0 to the screen width.
         for(i = 0; i < this.screenWidth; ++i)
         {
            this.graphics.drawImage(MainMenuCanvas.barImage, i, this.screenHeight - this.barHeight, 0);
         }
         if(this.tabOpen)
         {
            // The left and right icons are all centred on the height of menuOpenIcon; for example,
            // barHeight 20 and an icon 16 high put it 2 pixels below the bar top.
            this.graphics.drawImage(MainMenuCanvas.tabsOpenIcon, this.screenWidth - MainMenuCanvas.tabsOpenIcon.getWidth(), this.screenHeight - this.barHeight + (this.barHeight - MainMenuCanvas.menuOpenIcon.getHeight()) / 2, 0);
         }
         else
         {
            this.graphics.drawImage(MainMenuCanvas.tabsIcon, this.screenWidth - MainMenuCanvas.tabsIcon.getWidth(), this.screenHeight - this.barHeight + (this.barHeight - MainMenuCanvas.menuOpenIcon.getHeight()) / 2, 0);
         }
         if(this.commandList.size() > 0)
         {
            // A lone 确定 command shows okIcon and never opens a menu, matching the left soft key
            // path in handleKey.
            if(this.commandList.size() == 1 && ((Command)this.commandList.elementAt(0)).getLabel().equals("确定"))
            {
               this.graphics.drawImage(MainMenuCanvas.okIcon, 1, this.screenHeight - this.barHeight + (this.barHeight - MainMenuCanvas.menuOpenIcon.getHeight()) / 2, 0);
            }
            else
            {
               if(this.menuOpen)
               {
                  this.graphics.drawImage(MainMenuCanvas.menuOpenIcon, 1, this.screenHeight - this.barHeight + (this.barHeight - MainMenuCanvas.menuOpenIcon.getHeight()) / 2, 0);
               }
               else
               {
                  this.graphics.drawImage(MainMenuCanvas.menuIcon, 1, this.screenHeight - this.barHeight + (this.barHeight - MainMenuCanvas.menuOpenIcon.getHeight()) / 2, 0);
               }
               int j;
               if(this.menuOpen)
               {
                  // Menu width is the widest label plus one character; for example, labels of 2
                  // and 4 characters with charWidth 12 give 60.
                  for(j = 0; j < this.commandList.size(); ++j)
                  {
                     if(j == 0)
                     {
                        this.menuWidth = (((Command)this.commandList.elementAt(j)).getLabel().length() + 1) * this.charWidth;
                     }
                     else if((((Command)this.commandList.elementAt(j)).getLabel().length() + 1) * this.charWidth > this.menuWidth)
                     {
                        this.menuWidth = (((Command)this.commandList.elementAt(j)).getLabel().length() + 1) * this.charWidth;
                     }
                  }
                  this.graphics.setColor(1062780);
                  // An outer box one pixel larger forms the border, then a white inner box is
                  // drawn; rows stack upward from the bar, with row j drawn (size - j) rows above
                  // it.
                  this.graphics.fillRect(0, this.screenHeight - this.barHeight - this.commandList.size() * this.fontHeight - 1, this.menuWidth + 2, this.commandList.size() * this.fontHeight + 1);
                  this.graphics.setColor(16777215);
                  this.graphics.fillRect(1, this.screenHeight - this.barHeight - this.commandList.size() * this.fontHeight, this.menuWidth, this.commandList.size() * this.fontHeight);
                  for(j = 0; j < this.commandList.size(); ++j)
                  {
                     // The selected row is filled and its label drawn white on it, while other
                     // labels are drawn in the border colour; anchor 20 is TOP|LEFT.
                     if(this.selectedCommand == j)
                     {
                        this.graphics.setColor(1062780);
                        this.graphics.fillRect(1, this.screenHeight - this.barHeight - (this.commandList.size() - j) * this.fontHeight, this.menuWidth, this.fontHeight);
                        this.graphics.setColor(16777215);
                        this.graphics.drawString(((Command)this.commandList.elementAt(j)).getLabel(), 3, this.screenHeight - this.barHeight - (this.commandList.size() - j) * this.fontHeight + 1, 20);
                     }
                     else
                     {
                        this.graphics.setColor(1062780);
                        this.graphics.drawString(((Command)this.commandList.elementAt(j)).getLabel(), 3, this.screenHeight - this.barHeight - (this.commandList.size() - j) * this.fontHeight + 1, 20);
                     }
                  }
               }
            }
         }
         if(this.tabOpen && this.page != null)
         {
            i = 0;
            // The tab box is right-aligned and five characters wide, with its top seven rows above
            // the bar; for example, screen 320, bar 20 and rows 16 give a top of 188.
            int top = this.screenHeight - this.barHeight - this.tabNames.length * this.fontHeight;
            // Without history the back entry is hidden
            if(this.page.backType <= 0 || Registry.history.size() <= 0)
            {
               // Dropping back shifts the box down one row, to 204 in that example, and drawing
               // starts at entry 1; a selection left on the hidden row is moved to 1 here, so
               // painting changes state.
               top += this.fontHeight;
               i = 1;
               if(this.tabSelected == 0)
               {
                  this.tabSelected = 1;
               }
            }
            this.graphics.setColor(1062780);
            this.graphics.fillRect(this.screenWidth - 5 * this.charWidth, top, 5 * this.charWidth, this.screenHeight - this.barHeight - top);
            this.graphics.setColor(16777215);
            this.graphics.fillRect(this.screenWidth - 5 * this.charWidth + 1, top + 1, 5 * this.charWidth - 2, this.screenHeight - this.barHeight - top - 1);
            // Labels start one character in from the box's left edge, one row per entry, and the
            // selected row is filled like the menu's.
            for(int j = i; j < this.tabNames.length; ++j)
            {
               // This branch runs only when i is 0, which happens only when back is shown, so its
               // inner check always holds.
               if(j == 0)
               {
                  if(this.page.backType > 0 && Registry.history.size() > 0)
                  {
                     if(this.tabSelected == j)
                     {
                        this.graphics.setColor(1062780);
                        this.graphics.fillRect(this.screenWidth - 5 * this.charWidth + 1, top + 1, 5 * this.charWidth - 2, this.fontHeight);
                        this.graphics.setColor(16777215);
                        this.graphics.drawString(this.tabNames[j], this.screenWidth - 4 * this.charWidth, top + 1, 20);
                     }
                     else
                     {
                        this.graphics.setColor(1062780);
                        this.graphics.drawString(this.tabNames[j], this.screenWidth - 4 * this.charWidth, top + 1, 20);
                     }
                  }
               }
               else if(this.tabSelected == j)
               {
                  this.graphics.setColor(1062780);
                  this.graphics.fillRect(this.screenWidth - 5 * this.charWidth + 1, top + 1, 5 * this.charWidth - 2, this.fontHeight);
                  this.graphics.setColor(16777215);
                  this.graphics.drawString(this.tabNames[j], this.screenWidth - 4 * this.charWidth, top + 1, 20);
               }
               else
               {
                  this.graphics.setColor(1062780);
                  this.graphics.drawString(this.tabNames[j], this.screenWidth - 4 * this.charWidth, top + 1, 20);
               }
               top += this.fontHeight;
            }
         }
      }
   }
   
}
