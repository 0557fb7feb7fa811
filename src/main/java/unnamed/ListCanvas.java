/*
 * Draws a paged, single-selection list below a tiled header and above the shared command bar, and
 * turns key releases into selection moves, page changes or command-bar actions. paint recomputes
 * rowsPerPage and pageCount from the screen and font heights on every call. keyReleased uses those
 * values, so keys act on the layout from the last paint. selectedIndex counts across all items
 * while currentPage picks the slice that is drawn, and the arrow keys update both. The constructor
 * points the command bar and the code-input overlay at this canvas; while that overlay is visible
 * it gets every key and is painted on top.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * 列表画布，处理列表显示、标题绘制和选择交互
 */
public final class ListCanvas extends Canvas
{
	private int		largeFontHeight;    // 大字体高度（选中项）
	private int		smallFontHeight;    // 普通字体高度
	public String	title;				// 标题
	/**
	 * Index over all items, not the row on screen; page n begins at item n * rowsPerPage.
	 */
	public int		selectedIndex;		// 全局索引
	private int		currentPage;
	/**
	 * Set only in paint; keyReleased divides by it, so key handling relies on a paint having run.
	 */
	private int		rowsPerPage;        // 每页行数
	/**
	 * 0 when all items fit on one screen, which also leaves out the scroll bar; otherwise the page
	 * count rounded up.
	 */
	private int		pageCount;          // 总页数
	public String	items[];            // 列表项文本
	private ListPage	page;            // 列表页

	
	// 构造
    public ListCanvas(String title, int listType, String[] items, Image[] images, ListPage page)
	{
		if (Config.fullScreen)
			setFullScreenMode(true);
		else
			setFullScreenMode(false);

		this.title = title;
		this.items = items;
		this.page = page;
		this.selectedIndex = 0;
		this.largeFontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight();
		this.smallFontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
		this.currentPage = 0;

		// Points the shared command bar and the code-input overlay at this list and resets the
		// overlay's chart flag and stock code.
		MainMenuCanvas.commandBar.page = this.page;
		MainMenuCanvas.commandBar.myStocksTable = false;

		NavigationController.getMidlet().navigator.mainMenu.codeInput.canvas = this;
		NavigationController.getMidlet().navigator.mainMenu.codeInput.shownChart = 0;
		NavigationController.getMidlet().navigator.mainMenu.codeInput.stockCode = "";
	}

	// 绘画框架、标题、逐项绘列表
	public final void paint(Graphics g)
	{
		// Rows that fit: the height left after the command bar, the header, a 2 px gap and one
		// large-font row, counted in small-font rows, plus one for the large row. Example: height
		// 320, bar 30, header 30, large 20, small 15 gives 238 / 15 + 1 = 16.
		rowsPerPage = (getHeight() - MainMenuCanvas.commandBar.barHeight
				- ( MainMenuCanvas.headerImage.getHeight()
					+ 2 + largeFontHeight)) / smallFontHeight + 1;
		
		// Examples with 16 rows per page: 16 or 10 items give 0 (one screen), 32 items give 2, 33
		// items give 3.
		if ((items.length % rowsPerPage == 0))
		{
			if (items.length == rowsPerPage)
				pageCount = 0;
			else
				pageCount = items.length / rowsPerPage;
		}
		else if (items.length < rowsPerPage)
			pageCount = 0;
		else
			pageCount = ((items.length / rowsPerPage) + 1);

		if (Config.fullScreen)
			setFullScreenMode(true);
		else
			setFullScreenMode(false);
		
		g.setColor(15462138);
		g.fillRect(0, 0, MainMenuCanvas.screenWidth,
				getHeight() - MainMenuCanvas.commandBar.barHeight);

		// 绘制标志
		g.setColor(0);
		// The logo is centred in the band between the header and the command bar, and the list
		// rows are drawn over it.
		g.drawImage(MainMenuCanvas.logoImage, MainMenuCanvas.screenWidth / 2,
				MainMenuCanvas.headerImage.getHeight()
					+ ((getHeight() - MainMenuCanvas.commandBar.barHeight
						- MainMenuCanvas.headerImage.getHeight()) / 2),
				Graphics.HCENTER | Graphics.VCENTER);

		//绘标题栏
		for (int i = 0; i < (MainMenuCanvas.screenWidth / MainMenuCanvas.headerImage.getWidth()) + 1; ++i)
			g.drawImage(MainMenuCanvas.headerImage,
				i * MainMenuCanvas.headerImage.getWidth(), 0,
					Graphics.LEFT | Graphics.TOP);

		g.drawImage(MainMenuCanvas.backImage, 10,
				(MainMenuCanvas.headerImage.getHeight()
						- MainMenuCanvas.backImage.getHeight()) / 2,
				Graphics.LEFT | Graphics.TOP);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		g.setColor(16777215);
		g.drawString(
				this.title,
				10 + MainMenuCanvas.backImage.getWidth() + 10,
				(MainMenuCanvas.headerImage.getHeight() - Font
						.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
								Font.SIZE_SMALL).getHeight()) / 2 + 1,
				Graphics.LEFT | Graphics.TOP);

		// 绘正文
		g.setColor(0);
		// Rows start 2 px below the header; currentY grows only after the selected row, which
		// pushes later rows down.
		int currentY = MainMenuCanvas.headerImage.getHeight() + 2;
		if (pageCount == 0)
		{
			for (int i = 0; i < this.items.length; ++i)
			{
				if (i != this.selectedIndex || i < this.selectedIndex)
				{
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
							Font.SIZE_SMALL));
					
						g.drawString(this.items[i], 5, currentY
								+ i * smallFontHeight,
								Graphics.LEFT | Graphics.TOP);
					
				}
				else
				{
					// draw selected list index
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
							Font.SIZE_LARGE));
					g.setColor(3235002);
					// The selected row gets an outer box largeFontHeight + 3 tall and an inner box
					// inset by 1 px, and its text is indented to x = 8 instead of 5.
					g.fillRect(0, currentY + i
							* smallFontHeight, MainMenuCanvas.screenWidth,
							largeFontHeight + 3);
					g.setColor(16580569);
					g
							.fillRect(1,
									currentY + i
											* smallFontHeight + 1,
									MainMenuCanvas.screenWidth - 3,
									largeFontHeight);
					g.setColor(0);
					
						g.drawString(this.items[i], 8, currentY
								+ i * smallFontHeight + 1,
								Graphics.LEFT | Graphics.TOP);
					
					// Later rows move down by the extra height of the highlight; with large 20 and
					// small 15 that is 23 - 15 = 8 px.
					currentY += (largeFontHeight + 3) - smallFontHeight;
				}
			}
		}
		else
		{
			// Last page with fewer than rowsPerPage items left: draw only up to the end of items.
			if (items.length - (currentPage * rowsPerPage) < rowsPerPage)
			{
				for (int i = (currentPage * rowsPerPage); i < this.items.length; ++i)
				{
					if (i != selectedIndex || i < selectedIndex)
					{
						g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
						
						// i % rowsPerPage is the row within the page; with 16 rows, item 35 on
						// page 2 is row 3.
						g.drawString(this.items[i], 5, currentY
								+ (i % rowsPerPage) * smallFontHeight,
								Graphics.LEFT | Graphics.TOP);
					}
					else
					{
						// draw selected list index
						g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
						g.setColor(3235002);
						// On paged screens the highlight is 5 px narrower, which leaves the right
						// edge for the 4 px scroll bar.
						g.fillRect(0, currentY + (i % rowsPerPage)
								* smallFontHeight, MainMenuCanvas.screenWidth
								- 5, largeFontHeight + 3);
						g.setColor(16580569);
						g.fillRect(1,
										currentY + (i % rowsPerPage)
												* smallFontHeight + 1,
										MainMenuCanvas.screenWidth - 8,
										largeFontHeight);
						g.setColor(0);

						g.drawString(this.items[i], 8, currentY
							+ (i % rowsPerPage) * smallFontHeight + 1,
								Graphics.LEFT | Graphics.TOP);
						currentY += (largeFontHeight + 3) - smallFontHeight;
					}
				}
			}
			else
			{
				for (int i = (currentPage * rowsPerPage);
						i < ((currentPage + 1) * rowsPerPage); ++i)
				{
					if (i != selectedIndex || i < selectedIndex)
					{
						g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL));
						
						g.drawString(this.items[i], 5, currentY + (i % rowsPerPage) * smallFontHeight,
									Graphics.LEFT | Graphics.TOP);
					}
					else
					{
						// 选中
						g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
								Font.SIZE_LARGE));
						g.setColor(3235002);
						g.fillRect(0, 
								currentY + (i % rowsPerPage)* smallFontHeight, 	
								MainMenuCanvas.screenWidth - 5, 
								largeFontHeight + 3);
						g.setColor(16580569);
						g.fillRect(1, currentY + (i % rowsPerPage)
										* smallFontHeight + 1,
										MainMenuCanvas.screenWidth - 8,
										largeFontHeight);
						g.setColor(0);
						
						g.drawString(this.items[i], 8,
								currentY + (i % rowsPerPage)
										* smallFontHeight + 1, 
								Graphics.LEFT | Graphics.TOP);
						currentY += (largeFontHeight + 3) - smallFontHeight;

					}
				}
			}
			// 绘列表滚条
			g.setColor(10066329);
			g.fillRect( MainMenuCanvas.screenWidth - 4, MainMenuCanvas.headerImage.getHeight(), 
					4, getHeight() - MainMenuCanvas.commandBar.barHeight);
			g.setColor(13158);
			// The slider is the body height split into pageCount parts, placed at part
			// currentPage; pageCount is non-zero here. Example: a 260 px body and 3 pages give 86
			// px, drawn at header + 172 on page 2.
			int sliderHeight = (getHeight()
						- MainMenuCanvas.commandBar.barHeight 
						- MainMenuCanvas.headerImage.getHeight()) / pageCount;
			int sliderYOffset = MainMenuCanvas.headerImage.getHeight()
					+ (currentPage * sliderHeight);
			g.fillRect(MainMenuCanvas.screenWidth - 4, sliderYOffset, 4,
					sliderHeight);
		}
		
		// The command bar draws itself with this canvas's Graphics and height, so it
		// has to be set before paintBar().
		MainMenuCanvas.commandBar.graphics = g;
		MainMenuCanvas.commandBar.screenHeight = getHeight();
		MainMenuCanvas.commandBar.paintBar();
		
		//显选择框
		if (NavigationController.getMidlet().navigator.mainMenu.codeInput.visible)
			NavigationController.getMidlet().navigator.mainMenu.codeInput.paint(g);
	}
	
	public final void keyReleased(int key)
	{
		// While the code-input overlay is shown it takes every key, and the method returns without
		// repainting the list.
		if (NavigationController.getMidlet().navigator.mainMenu.codeInput.visible)
		{
			NavigationController.getMidlet().navigator.mainMenu.codeInput.handleKey(key);
			return;
		}
		
		//左键
		if (key == Config.keyLeft)
		{
			currentPage = 0;
			selectedIndex = 0;
		}
		//右键
		else if (key == Config.keyRight)
		{
			// Right jumps to the first item of the last page; on a single screen that is item 0.
			if (pageCount == 0)
				currentPage = 0;
			else
				currentPage = pageCount - 1;
			selectedIndex = currentPage * rowsPerPage;
		}
		
		//上键
		else if (key == Config.keyUp)
		{
			// While the command bar's tab or menu is open, up and down go to it and the list
			// selection stays put.
			if (MainMenuCanvas.commandBar.tabOpen
					|| MainMenuCanvas.commandBar.menuOpen)
			{
				MainMenuCanvas.commandBar.handleKey(Config.keyUp);
			}
			else if (selectedIndex > 0)
			{
				// Up from the first row of a page turns back one page; with 16 rows, item 16 on
				// page 1 goes to item 15 on page 0.
				if (selectedIndex % rowsPerPage == 0 && currentPage >= 1)
					--currentPage;
				--selectedIndex;
			}
			else
			{
				// Up from item 0 wraps to the last item and the last page.
				selectedIndex = items.length - 1;
				currentPage = pageCount - 1;
			}
		}
		//下键
		else if (key == Config.keyDown)
		{
			if (MainMenuCanvas.commandBar.tabOpen
					|| MainMenuCanvas.commandBar.menuOpen)
			{
				MainMenuCanvas.commandBar.handleKey(Config.keyDown);
			}
			else if (selectedIndex < items.length - 1)
			{
				// Down from the last row of a page opens the next page; with 16 rows, item 15 goes
				// to item 16 on page 1.
				if (selectedIndex % rowsPerPage == rowsPerPage - 1)
					++currentPage;
				++selectedIndex;
			}
			else
			{
				selectedIndex = 0;
				currentPage = 0;
			}
		}
		//左软键
		else if (key == Config.keyLeftSoft)
		{
			MainMenuCanvas.commandBar.handleKey(Config.keyLeftSoft);
		}

		//右软键
		else if (key == Config.keyRightSoft)
		{
			MainMenuCanvas.commandBar.handleKey(Config.keyRightSoft);
		}
		//确认键
		else if (key == Config.keyFire)
		{
			// Fire confirms in the open tab or menu if there is one; otherwise it selects the
			// highlighted item.
			if (MainMenuCanvas.commandBar.tabOpen || MainMenuCanvas.commandBar.menuOpen)
				MainMenuCanvas.commandBar.handleKey(Config.keyFire);
			else
				selectItem();
		}
		//打开选择框
		else if (key == Config.keyPound)
		{
			// From now on the first branch of this method sends every key to the overlay.
			NavigationController.getMidlet().navigator.mainMenu.codeInput.visible = true;
		}
		this.repaint();
	}

	/**
	 * selectItem — 调用回调选取全局索引
	 */
	private void selectItem()
	{
		// Hands SELECT_COMMAND and this canvas to the navigator, which can read the public
		// selectedIndex.
		NavigationController.getMidlet().navigator.commandAction(List.SELECT_COMMAND, this);
	}

}
