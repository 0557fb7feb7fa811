/*
 * Shows a ListPage2 as a drawn canvas: each item's value string is a list of drawing commands that
 * paint interprets, items flagged hidden are skipped, and the shared command bar is painted last
 * over the bottom. A separate thread running run ticks every 200 ms while auto-refresh is on and
 * the page has a refresh interval, counting the interval down in ticks. When the count runs out,
 * the canvas raises refreshDue and from then on blinks a marker every tick. Key releases go
 * straight to the command bar.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that draws each visible item from its drawing string and blinks a marker when
 * auto-refresh is on; run() is its timer thread.
 */
public final class RefreshCanvas extends Canvas implements Runnable
{

   /**
    * The page's own array; itemCount is fixed here, so items the page gains later are not drawn.
    */
   public DataItem[] items;
   public int itemCount;
   /**
    * One flag per item: 0 means drawn and any other value skips the item; all start at 0.
    */
   public int[] itemHidden;
   public ListPage2 page;
   /**
    * Starts true and only run clears it; another thread sets it true to end the loop, which is why
    * it is volatile.
    */
   public volatile boolean stopped = true;
   public boolean refreshSent = false;
   /**
    * Set once the countdown reaches zero; only a new run clears it.
    */
   public boolean refreshDue = false;
   /**
    * Ticks of 200 ms left until refresh, starting at refreshInterval * 5, so an interval of 3
    * gives 15 ticks or 3 seconds; it is set only here, so a restarted thread continues from where
    * the last one stopped.
    */
   private long refreshCountdown;
   public boolean blinkOn = false;

   public RefreshCanvas(ListPage2 page)
   {
      this.page = page;
      this.items = page.items;
      this.itemCount = page.itemCount;
      this.itemHidden = new int[this.itemCount];
      for(int index = 0; index < this.itemCount; index++)
         this.itemHidden[index] = 0;
      this.refreshCountdown = (long)(page.refreshInterval * 5);
      // Points the shared command bar at this page, so its back entry and delete case follow this
      // page.
      MainMenuCanvas.commandBar.page = page;
   }

   
   public final void run()
   {
      // Cleared on entry; setting stopped to true from outside stops the thread.
      this.stopped = false;
      this.refreshSent = false;
      this.refreshDue = false;
      this.blinkOn = true;
      try
      {
         while(!this.stopped)
         {
            // With an interval of 0 the countdown never moves; here the setting must be exactly
            // "1", while paint accepts any positive number.
            if(Registry.getSetting("_AUTOREFRESH").equals("1") && this.page.refreshInterval > 0)
            {
               this.refreshCountdown--;
               // Reaching zero marks the refresh as due and turns the marker on.
               if(this.refreshCountdown == 0L)
               {
                  this.refreshDue = true;
                  this.blinkOn = true;
                  this.repaint();
               }
               // Past zero the count keeps falling and the marker toggles every tick, so it blinks
               // 200 ms on and 200 ms off.
               if(this.refreshCountdown < 0L)
               {
                  this.repaint();
                  if(this.blinkOn)
                     this.blinkOn = false;
                  else
                     this.blinkOn = true;
               }
            }
            Thread.sleep(200L);
         }
      }
      catch (InterruptedException e)
      {
         System.out.println("CANVAS线程出现异常");
      }
   }

   public final void paint(Graphics g)
   {
      g.setColor(0xffffff);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      for(int index = 0; index < this.itemCount; index++)
         if(this.itemHidden[index] == 0)
            drawPage(g, this.items[index].value);
      // The marker is a filled 10-pixel circle placed 2 pixels in from the top-right corner.
      if(Integer.parseInt(Registry.getSetting("_AUTOREFRESH")) > 0 && this.blinkOn && this.page.refreshInterval > 0)
      {
         g.setColor(65280);
         g.fillArc(this.getWidth() - 12, 2, 10, 10, 0, 360);
      }
      // The bar receives this Graphics and height on each paint, so it draws over the items in the
      // current frame.
      MainMenuCanvas.commandBar.graphics = g;
      MainMenuCanvas.commandBar.screenHeight = this.getHeight();
      MainMenuCanvas.commandBar.paintBar();
   }

   // The soft keys, arrows and FIRE work the shared command bar, as on the other canvases.
   public final void keyReleased(int keyCode)
   {
      MainMenuCanvas.commandBar.handleKey(keyCode);
   }

   // Each command is a letter; every letter but A is followed by a colour index,
   // then comma-separated numbers ending in a semicolon.
   private static void drawPage(Graphics g, String spec)
   {
      // coords holds up to four numbers of the current command; currentColor starts at -1 so the
      // first coloured command always sets the colour.
      int[] coords = new int[4];
      Object spareText = null;
      int pos = 0;
      String token = null;
      int spareStart = 0;
      int spareEnd = 0;
      // Colour indices pick from this palette by position, 0 to 6.
      int[] palette = {0, 16711680, 8404992, 65535, 16776960, 65280, 8912896};
      int currentColor = -1;
      int length = spec.length();
      // Text starts in the small font until an A command changes it.
      g.setFont(Font.getFont(0, 0, 8));
      int direction;
      int n;
      while(pos != length)
      {
         n = pos;
         token = spec.substring(pos, pos + 1);
         pos = n + 1;
         // The colour index is the number up to the next comma, and the colour is set only when it
         // changes.
         if(!token.equals("A"))
         {
            n = Integer.parseInt(spec.substring(pos, spec.indexOf(",", pos)));
            if(currentColor != n)
            {
               currentColor = n;
               g.setColor(palette[currentColor]);
            }
            pos = spec.indexOf(",", pos) + 1;
         }
         if(token.equals("A"))
         {
            // A takes one size code and then a semicolon: 1 is small, 2 medium and 3 large, and
            // any other code keeps the font.
            n = Integer.parseInt(spec.substring(pos, spec.indexOf(";", pos)));
            switch(n)
            {
               case 1:
                  
                  g.setFont(Font.getFont(0, 0, 8));
                  break;
               case 2:
                  
                  g.setFont(Font.getFont(0, 0, 0));
                  break;
               case 3:
                  
                  g.setFont(Font.getFont(0, 0, 16));
            }
            pos = spec.indexOf(";", pos) + 1;
         }
         else if(token.equals("E"))
         {
            // E is text, x, y and anchor; for example, "E0,Hi,10,20,20;" draws Hi at (10,20) with
            // anchor TOP|LEFT in colour 0, and the text ends at the next comma, so it cannot
            // contain one.
            int sep = spec.indexOf(",", pos);
            token = spec.substring(pos, sep);
            pos = spec.indexOf(",", sep) + 1;
            sep = spec.indexOf(",", pos);
            coords[0] = Integer.parseInt(spec.substring(pos, sep));
            pos = spec.indexOf(",", sep) + 1;
            sep = spec.indexOf(",", pos);
            coords[1] = Integer.parseInt(spec.substring(pos, sep));
            pos = spec.indexOf(",", sep) + 1;
            sep = spec.indexOf(";", pos);
            coords[2] = Integer.parseInt(spec.substring(pos, sep));
            pos = spec.indexOf(";", sep) + 1;
            g.drawString(token, coords[0], coords[1], coords[2]);
         }
         else if(token.equals("L"))
         {
            // L is a polyline whose first x,y pair draws a short horizontal stub, and each
            // following pair draws a segment from the previous point; for example, "L1,0,0;5,5;"
            // joins (0,0) to (5,5).
            coords[0] = Integer.parseInt(spec.substring(pos, spec.indexOf(",", pos)));
            pos = spec.indexOf(",", pos) + 1;
            coords[1] = Integer.parseInt(spec.substring(pos, spec.indexOf(";", pos)));
            pos = spec.indexOf(";", pos) + 1;
            int lastX = coords[0];
            n = coords[1];
            g.drawLine(lastX, n, lastX + 1, n);
            // A following pair is recognised only by a leading digit, so the next command letter
            // ends the run.
            for(; pos != length && Character.isDigit((token = spec.substring(pos, pos + 1)).charAt(0)); n = coords[1])
            {
               coords[0] = Integer.parseInt(spec.substring(pos, spec.indexOf(",", pos)));
               pos = spec.indexOf(",", pos) + 1;
               coords[1] = Integer.parseInt(spec.substring(pos, spec.indexOf(";", pos)));
               pos = spec.indexOf(";", pos) + 1;
               g.drawLine(lastX, n, coords[0], coords[1]);
               lastX = coords[0];
            }
         }
         else if(token.equals("H"))
         {
            // H takes a base and a direction, then digit-led x,y pairs: direction 0 draws a
            // vertical line at x from the base to y, and any other direction a horizontal line at
            // y from the base to x.
            coords[0] = Integer.parseInt(spec.substring(pos, spec.indexOf(",", pos)));
            pos = spec.indexOf(",", pos) + 1;
            coords[1] = Integer.parseInt(spec.substring(pos, spec.indexOf(";", pos)));
            pos = spec.indexOf(";", pos) + 1;
            n = coords[0];
            direction = coords[1];
            while(pos != length && Character.isDigit((token = spec.substring(pos, pos + 1)).charAt(0)))
            {
               coords[0] = Integer.parseInt(spec.substring(pos, spec.indexOf(",", pos)));
               pos = spec.indexOf(",", pos) + 1;
               coords[1] = Integer.parseInt(spec.substring(pos, spec.indexOf(";", pos)));
               pos = spec.indexOf(";", pos) + 1;
               if(direction == 0)
                  g.drawLine(coords[0], n, coords[0], coords[1]);
               else
                  g.drawLine(n, coords[1], coords[0], coords[1]);
            }
         }
         else
         {
            // B, C and G read four numbers to fill or outline a rectangle x,y,w,h or to draw a
            // line between two points; any other letter reads the four numbers and draws nothing.
            for(int idx = 0; idx < 3; idx++)
            {
               n = Integer.parseInt(spec.substring(pos, spec.indexOf(",", pos)));
               pos = spec.indexOf(",", pos) + 1;
               coords[idx] = n;
            }
            n = Integer.parseInt(spec.substring(pos, spec.indexOf(";", pos)));
            pos = spec.indexOf(";", pos) + 1;
            coords[3] = n;
            if(token.equals("B"))
               g.fillRect(coords[0], coords[1], coords[2], coords[3]);
            else if(token.equals("C"))
               g.drawRect(coords[0], coords[1], coords[2], coords[3]);
            else if(token.equals("G"))
               g.drawLine(coords[0], coords[1], coords[2], coords[3]);
         }
      }
   }


}
