/*
 * Draws a 3×3 icon menu under a tiled header and turns key and pointer input into a Request that
 * the midlet's session handles, then shows the resulting Page through the navigator. The
 * constructor must run first. It records screen and font sizes and default settings in Registry,
 * loads the images into fields and fixes the cell width. Each paint then derives the cell height
 * from the current canvas height, and the hit test reuses that value. selectedIndex is shared by
 * painting, key handling, pointer handling and activation; it counts cells row by row from 0 to 8,
 * or is -1 after a press outside the grid.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.NTG2MIDlet;

public final class MainMenuCanvas extends Canvas {
    private NTG2MIDlet midlet;

    /**
     * Declared before iconImages, so that array's initializer sizes it as 3 * 3 = 9; paint,
     * cellIndexAt and the key wrap arithmetic all assume nine cells.
     */
    private int columns = 3;
    private int rows = 3;

    /**
     * Canvas height below the header, recomputed on every paint.
     */
    public static int menuHeight;
    public static int screenWidth;
    
    private int iconWidth;
    private int iconHeight;

    private int cellWidth;
    /**
     * Zero until the first paint sets it to a third of menuHeight; cellIndexAt relies on it.
     */
    private int cellHeight;
    
    // Create array of icons.
    private Image[] iconImages = new Image[this.rows * columns];
    
    public static Image logoImage;
    public static Image headerImage;
    
    public static Image backImage;
    public static Image loadingImage;

    public static Image barImage;
    public static Image menuIcon;
    public static Image menuOpenIcon;
    public static Image tabsIcon;
    public static Image tabsOpenIcon;
    public static Image backKeyIcon;
    public static Image okIcon;

    // Current selected menu item.
    public int selectedIndex = 0;

    public StockCodeInputPanel codeInput;
    
    
    public static CommandBar commandBar;

    // Create a new instance of MainMenuCanvas.
    public MainMenuCanvas(Display display, NTG2MIDlet midlet) {
        this.midlet = midlet;
        
        // Screen height and width are stored in Registry as decimal strings under DISH and DISW.
        Registry.setSetting("DISH", Integer.toString(getHeight()));
        screenWidth = getWidth();
        Registry.setSetting("DISW", Integer.toString(screenWidth));
        // Font.getFont(0, 0, 8) is the small plain system font; its height becomes FONTH, and the
        // width of the three characters of "AAA" becomes FONTW.
        Font f = Font.getFont(0, 0, 8);
        int h = f.getHeight();
        Registry.setSetting("FONTH", Integer.toString(h));
        // fontSampleChars and fontSampleText are declared below, but field initializers run before
        // the constructor body, so both are already set; only 3 of the 4 array slots are used.
        fontSampleText.getChars(0, 3, fontSampleChars, 0);
        Registry.setSetting( "FONTW", Integer.toString(f.charsWidth(fontSampleChars, 0, 3)));

        // These two values are written on every construction, overwriting whatever was stored.
        Registry.setSetting("CVER", "J2.1.070612");
        Registry.setSetting("MT",  "099602030000011113");
        
        // A missing _SCRMODE is treated as "true", so a first run starts in full-screen mode with
        // Config.fullScreen set.
        if (Registry.getSetting("_SCRMODE") == null) {
        	Registry.setSetting("_SCRMODE", "true");
            Config.fullScreen = true;
        	setFullScreenMode(true);
        } else {
            if (Registry.getSetting("_SCRMODE").equals("true")) {
                Config.fullScreen = true;
                setFullScreenMode(true);
            } else {
                Config.fullScreen = false;
            	setFullScreenMode(false); 	
            }        	
        }
        
        // Each of these keys gets "0" only when absent, so an existing value is kept.
        if (Registry.getSetting("_AUTOREFRESH") == null) {
        	Registry.setSetting("_AUTOREFRESH", "0");	
        }

        if (Registry.getSetting("_MAREA") == null) {
        	Registry.setSetting("_MAREA", "0");	
        }

        if (Registry.getSetting("_MZB") == null) {
        	Registry.setSetting("_MZB", "0");	
        }

        // Only the value "1" turns canvas mode off; a missing key is stored as "0" and leaves
        // Config.canvasMode untouched.
        if (Registry.getSetting("_ISCANVAS") == null) {
        	Registry.setSetting("_ISCANVAS", "0");
        } else {
        	if (Registry.getSetting("_ISCANVAS").equals("1")) {
        		Config.canvasMode = false;	
        	}
        }

        // Icons load from /1.png to /9.png into slots 0 to 8, matching the cases of
        // activateSelected; an IOException ends the loading and is only printed.
        try {
            // Iterate through array and create an image for each icon.
            for (int i = 0; i < this.rows * this.columns; i++) {
                String filename = "/" + String.valueOf(i + 1) + ".png";
                iconImages[i] = Image.createImage(filename);
            }

            Image.createImage("/" + "ic" + ".png");
            logoImage = Image.createImage("/" + "10" + ".png");
            headerImage = Image.createImage("/" + "11" + ".png");
            backImage = Image.createImage("/" + "12" + ".png");
            loadingImage = Image.createImage("/" + "loading" + ".png");
            
            barImage = Image.createImage("/" + "13" + ".png");
            menuOpenIcon = Image.createImage("/" + "14" + ".png");
            menuIcon = Image.createImage("/" + "15" + ".png");
            tabsOpenIcon = Image.createImage("/" + "16" + ".png");
            tabsIcon = Image.createImage("/" + "17" + ".png");
            backKeyIcon = Image.createImage("/" + "18" + ".png");
            okIcon = Image.createImage("/" + "19" + ".png");
        } catch (IOException e) {
            // Unable to create images.
            System.out.println("主菜单图片加载错误");
        }
        // Store width and height of the icons.
        iconWidth = iconImages[0].getWidth();
        iconHeight = iconImages[0].getHeight();

        // All nine icons are centred using the first icon's size, and cell width is fixed from the
        // construction-time width, e.g. 240 / 3 = 80.
        cellWidth = screenWidth / this.columns;

        // Offline the panel gets 1; otherwise it gets half the height below the header as measured
        // now, e.g. (320 - 40) / 2 = 140.
        if (Config.offline) {
        	this.codeInput = new StockCodeInputPanel(1);	
        } else {
        	this.codeInput = new StockCodeInputPanel((getHeight() - headerImage.getHeight()) / 2);	
        }
        
        // Built with the construction-time canvas size; paint later hands it the current Graphics.
        commandBar = new CommandBar(screenWidth, getHeight());
    }
    
    
    /**
     * Used only by the constructor to measure FONTW.
     */
    private char[] fontSampleChars = new char[4];
    private String fontSampleText = "AAA";
    
    /**
     * Full-screen mode is reapplied on every paint so a change to Config.fullScreen takes effect on
     * the next repaint.
     */
    public final void paint(Graphics g) {
        if (Config.fullScreen) {
            setFullScreenMode(true);
        } else {
        	setFullScreenMode(false);
        }

        // Recomputed per paint because the height can change when full-screen mode toggles, e.g.
        // 320 - 40 = 280 gives cells 280 / 3 = 93 high.
        menuHeight = getHeight() - headerImage.getHeight();
        cellHeight = menuHeight / this.rows;

        g.setColor(0xEBEEFA); 
        g.fillRect(0, 0, screenWidth, getHeight());
        
        g.setColor(0x000000);
        
        // The logo is centred in the area below the header and drawn before the icons, so they
        // paint over it.
        g.drawImage(logoImage, screenWidth / 2, ((menuHeight) / 2) + headerImage.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
        
        // One extra tile covers the remainder, e.g. width 240 with a 100-pixel tile draws 240 /
        // 100 + 1 = 3 tiles.
        for (int n1 = 0; n1 < (screenWidth / headerImage.getWidth()) + 1; n1++)
            g.drawImage(headerImage, n1 * headerImage.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
        
        g.drawImage(backImage, 10, (headerImage.getHeight() - backImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);

        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(0xffffff);
        // The title starts 10 pixels after the back image and is vertically centred in the header,
        // shifted down by 1.
        g.drawString("手机证券", 10 + backImage.getWidth() + 10, ((headerImage.getHeight() - Font.getFont(0, 0, 8).getHeight()) / 2) + 1, Graphics.LEFT | Graphics.TOP);
        
        // Set color to black and draw icons.
        g.setColor(0x00000000);  

        // nn counts cells row by row, so row n1 and column n2 give index n1 * 3 + n2, the same
        // order that cellIndexAt and selectedIndex use.
        int nn = 0;
        // Iterate through all icons and draw them.
        for (int n1 = 0; n1 < this.rows; n1 += 1) {
        	
            for (int n2 = 0; n2 < this.columns; n2 += 1) {
                // highlight selected item
                if (nn == this.selectedIndex) {
                    // The frame is inset by 1 pixel and 3 pixels narrower than the cell, e.g. an
                    // 80-pixel cell gets a 77-wide rectangle starting 1 pixel in, so neighbouring
                    // frames do not touch.
                    g.drawRect(cellWidth * n2 + 1, cellHeight * n1 + 1 + headerImage.getHeight(),cellWidth - 3, cellHeight - 3);
                }
                
                // icon in the center of cell
                g.drawImage(iconImages[nn], 
                        cellWidth * n2 + (cellWidth - iconWidth) / 2,
                        cellHeight * n1 + (cellHeight - iconHeight) / 2 + headerImage.getHeight(),
                        Graphics.LEFT | Graphics.TOP);
                
                nn += 1;
            }
        }
        
        // The command bar keeps the Graphics of the latest paint.
        commandBar.graphics = g;
    }

    // Select the cell under the pointer.
    public final void pointerPressed(int x, int y) {
        // Convert x- and y- coordinate to a cell index (-1 if outside the grid).
        this.selectedIndex = cellIndexAt(x, y);
        repaint();
    }

    public final void pointerReleased(int x, int y) {
        // If newIndex is same as selected index then do action.
        int newIndex = cellIndexAt(x, y);
        // Activation needs press and release in the same cell; when both are outside, the index is
        // -1 and activateSelected does nothing.
        if (newIndex == this.selectedIndex) {
           this.activateSelected();	
        }

        if (this.selectedIndex == -1) {
            repaint();
        }
    }

    private int cellIndexAt(int x, int y) {
        int ret = 0;
        
        for (int n1 = 0; n1 < this.rows; n1++) {
            for (int n2 = 0; n2 < this.columns; n2++) {
                int xBegin = cellWidth * n2;
                int xEnd = xBegin + cellWidth;
                int yBegin = cellHeight * n1 + headerImage.getHeight();
                int yEnd = yBegin + cellHeight;
                // Bounds are strict, so a point exactly on a cell border or inside the header
                // gives -1; e.g. with 80-pixel cells, x = 80 matches neither column 0 nor column
                // 1.
                if ((xBegin < x) && (xEnd > x) && (yBegin < y) && (yEnd > y))
                    return ret;
                ret++;
            }
        }
        return -1;
    }

    public final void keyReleased(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
            	// Up moves back 3; from the top row it wraps to the bottom row of the previous
            	// column: 0 → -3 → 8, 1 → -2 → 6, 2 → -1 → 7.
            	this.selectedIndex -= 3;
            	 
            	if (this.selectedIndex <= -3) {
                    this.selectedIndex = rows * columns - 1;
            	} else {
                    if ((this.selectedIndex >= -3) && (this.selectedIndex <= -1))
                        this.selectedIndex += rows * columns - 1;                     		
            	}
            	
                break;
            case DOWN:
            	// Down mirrors Up: 6 → 9 → 1, 7 → 10 → 2 and 8 → 11 → 0, so repeated Up or Down
            	// presses walk all nine cells column by column.
            	this.selectedIndex += 3;
            	
            	if (this.selectedIndex >= (rows * columns - 1) + 3) {
            		this.selectedIndex = 0;
            	} else {
                    if ((this.selectedIndex > (rows * columns - 1)) && (this.selectedIndex < ((rows * columns - 1) + 3)))
                        this.selectedIndex -= rows * columns - 1;                         		
            	}
                
                break;
            case Canvas.LEFT:
            	// Left and Right wrap between 0 and 8; from -1, Left gives 8 and Right gives 0.
            	this.selectedIndex--;
            	if (this.selectedIndex < 0)
            		this.selectedIndex = rows * columns - 1;
                break;
            case Canvas.RIGHT:
            	this.selectedIndex++;
            	if (this.selectedIndex > rows * columns - 1)
            		this.selectedIndex = 0;
                break;
            case Canvas.FIRE:
                this.activateSelected();
                break;
            default:
                break;
        }
        // Every released key repaints, including keys with no action.
        repaint();
    }
    
    
    private void activateSelected() {
        Request req = null;
    	// Each index maps to one request code and title; any other index, such as -1, leaves req
    	// null and nothing is shown.
    	switch (this.selectedIndex) {
    		case 0: // 动态行情
    			req = new Request("MSR", "动态行情");
    			break;
    		case 1: // 登录交易
    			req = new Request("logon", "在线交易");

    			req.addEmptyParam("_STATIONCODE");
    			req.addEmptyParam("_ACOUNT1");
    			req.addEmptyParam("PWD");
    			
    			break; 
    		case 2: // 财经资讯
    			req = new Request("info_main", "掌握财经");
    			break;
    		case 3: // 我的收藏
    			req = new Request("FAVO", "我的收藏");
    			break;
    		case 4: // 系统设置
    			req = new Request("CFG_CFG", "系统设置");
    			break;
    		case 5: // 最新推荐
    			req = new Request("Msg", "最新推荐");
    			break;
    		case 6: // 定购管理
    			req = new Request("Cancel", "定购管理");
    			break;
    		case 7: // 在线帮助
    			req = new Request("Help", "在线帮助");
    			break;
    		case 8: // 退出系统
    			req = new Request("isExit", "退出系统"); 			
    			break;
    		default:
    	}
    	
    	if (req != null) {
    		Page p = null;
    		
    		// A null page skips the type check and is still passed to showPage.
    		if ((p = midlet.session.handleRequest(req)) != null) {
    			// A page of type 0 is replaced by the page of its first entry.
    			if (p.type == 0) {
    	            // Only the first entry is followed, and only one level deep; its page is shown
    	            // without checking its type.
    	            Page p2 = midlet.session.handleRequest(p.entries[0]);	    		
    	            midlet.navigator.showPage(p2);
    	            return;
    			}
    		}
    		
    		midlet.navigator.showPage(p);
    	}
    }
}
