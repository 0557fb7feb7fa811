/*
 * Shows a list of quote rows as a scrollable table on a canvas and runs a refresh countdown for
 * it. The constructor passes the raw text to loadData, which fills the column types, the titles
 * and one QuoteRow per row. It then derives the font metrics and column layout from them. paint
 * recomputes rows per page from the screen height and draws the header, the fixed and scrolled
 * columns, the selection and the scroll bars, then the shared command bar and the code-entry
 * overlay. keyReleased moves the selection, the page and the column offset, or hands keys to the
 * command bar or the overlay. run, on its own thread, counts down and raises refreshDue.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 多股同列遍历行情<br> 
 * 
 */
public final class FetchTask extends Canvas implements Runnable {

    /**
     * Raw text passed to the constructor, kept as given; loadData parses it into the fields below.
     */
    private String data;
    
    /**
     * Supplies the label drawn in the header and refreshInterval, the fallback refresh period in
     * seconds; it is also handed to the shared command bar.
     */
    private FetchPage page;
    
    /**
     * Text before the first '|' of the data, set by loadData.
     */
    public String marketCode;
    
    /**
     * One entry per table column, in display order. Each value indexes columnTitles and picks the
     * QuoteRow field paint draws: 0 code, 1 name, 2 price, on through 10 updateTime. Its length is
     * the total column count used for horizontal scrolling.
     */
    private int[] columnTypes;
    
    /**
     * Titles decoded from the fourth '|' field, indexed by column type value, not by column
     * position.
     */
    private String[] columnTitles;
    
    /**
     * One QuoteRow per data row, in the order given; row n sits on page n / rowsPerPage at
     * one-based position n % rowsPerPage + 1.
     */
    private Vector rows;
    
    /**
     * Small plain system font used for the label, the titles and every cell.
     */
    private Font font;
    
    private int fontHeight;
    
    /**
     * Width of one sample character in the font; four of them plus 2 px make a column.
     */
    private int charWidth;
    
    /**
     * Fixed width shared by every column, fixed or scrolled.
     */
    private int columnWidth;
    
    /**
     * Font height plus 2 px of spacing; the title row and every data row use it.
     */
    private int rowHeight;
    
    /**
     * Data rows that fit below the title row. Each paint sets it from the current screen size, so
     * keyReleased and selectedCode work with the value of the last paint; it holds 0 until the
     * first paint.
     */
    private int rowsPerPage;
    
    /**
     * Column slots across the screen width, fixed columns included; integer division drops any
     * partial column.
     */
    private int visibleColumns;
    
    /**
     * Last page index, (rows - 1) / rowsPerPage, set by paint.
     */
    private int maxPageIndex;
    
    /**
     * Zero-based index of the page shown.
     */
    private int pageIndex;
    
    /**
     * Count of scrollable columns skipped to the left; the fixed columns never move. keyReleased
     * keeps it between 0 and columnTypes.length - visibleColumns.
     */
    private int columnOffset;
    
    /**
     * Number of column types equal to 0 or 1. paint draws the first fixedColumns entries of
     * columnTypes at the left edge whatever the offset, so these types are expected to lead the
     * list.
     */
    private int fixedColumns;
    
    /**
     * Setting it to true ends run(); volatile, since another thread sets it.
     */
    public volatile boolean stopped;
    
    /**
     * Ticks of 200 ms left before refreshDue is raised, five ticks per second; run and
     * resetRefreshInterval change it under this object's lock.
     */
    private long refreshCountdown;
    
    /**
     * Raised by run when the countdown reaches zero, cleared by resetRefreshInterval and at the
     * start of run; this class only raises and clears it.
     */
    public boolean refreshDue;
    
    /**
     * One-based position of the highlighted row inside the current page, 1 to rowsPerPage; the
     * absolute row is pageIndex * rowsPerPage + selectedRow - 1.
     */
    public int selectedRow;
    
    /**
     * While true, paint draws nothing and the screen keeps its last contents.
     */
    public boolean paintSuspended;
    

    public FetchTask(String data, FetchPage page) {
        // Full-screen mode follows Config.fullScreen; paint applies it again, so a later change to
        // the setting shows on the next repaint.
        if (Config.fullScreen) {
            setFullScreenMode(true);
        } else {
            setFullScreenMode(false);
        }
        paintSuspended = false;
        this.page = page;
        // MainMenuCanvas.commandBar is a shared static; it gets this page here, before the first
        // paint calls paintBar.
        MainMenuCanvas.commandBar.page = this.page;
        this.data = data;
        // Initial capacity 10, growing one element at a time.
        rows = new Vector(10, 1);
        // The data argument carries the raw data string. It must be parsed before the layout
        // fields, because the fixed-column count below reads columnTypes. If parsing fails before
        // columnTypes is set, that loop throws a NullPointerException out of the constructor.
        this.loadData(this.data);
        // Every row and column size below derives from this font's height and the width of the
        // sample character.
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        this.fontHeight = this.font.getHeight();
        this.charWidth = this.font.stringWidth("\u7426");
        // Example: a sample character 12 px wide gives 12 * 4 + 2 = 50 px per column, and a 240 px
        // screen then gets 240 / 50 = 4 visible columns.
        this.columnWidth = this.charWidth * 4 + 2;
        this.rowHeight = this.fontHeight + 2;
        // Taken from the width at construction time and not recomputed in paint, unlike
        // rowsPerPage.
        this.visibleColumns = (this.getWidth() / this.columnWidth);
        // Display starts on the first page with no columns scrolled.
        this.pageIndex = 0;
        this.columnOffset = 0;
        this.fixedColumns = 0;
        // Example: columnTypes {0, 1, 2, 4, 5} gives fixedColumns 2.
        for (int index = 0; index < this.columnTypes.length; index++) {
            if (this.columnTypes[index] == 0
                    || this.columnTypes[index] == 1) {
                this.fixedColumns++;
            }
        }
        this.stopped = true;
        // The "_AUTOREFRESH" setting picks the period. 1 gives 300 ticks (60 s), 2 gives 150 (30
        // s) and 3 gives 1500 (300 s). Any other value, 0 included, uses page.refreshInterval
        // seconds times five ticks. A non-numeric setting makes parseInt throw out of the
        // constructor.
        switch (Integer.parseInt(Registry
                .getSetting("_AUTOREFRESH"))) {
            case 1:
                this.refreshCountdown = 60 * 5;
                break;
            case 2:
                this.refreshCountdown = 30 * 5;
                break;
            case 3:
                this.refreshCountdown = 60 * 5 * 5;
                break;
            default:
                // Example: refreshInterval 20 gives 100 ticks, 20 s at 200 ms each.
                this.refreshCountdown = page.refreshInterval * 5;
                break;
        }
        // Selection begins on the first row of page 0.
        this.selectedRow = 1;
        // The shared code-entry overlay is bound to this canvas, with shownChart reset to 0 and
        // stockCode emptied.
        NavigationController.getMidlet().navigator.mainMenu.codeInput.canvas = this;
        NavigationController.getMidlet().navigator.mainMenu.codeInput.shownChart = 0;
        NavigationController.getMidlet().navigator.mainMenu.codeInput.stockCode = ""; 
    }

 
    public final void paint(Graphics graphics) {
        if (!this.paintSuspended) {
            int top = 0;
            // The height between the header image and the command bar is split into rows, minus
            // one for the title row. Example: 320 px screen, 30 px header, 30 px bar and 16 px
            // rows give 260 / 16 = 16, minus 1 = 15 data rows.
            this.rowsPerPage = (this.getHeight()
                    - MainMenuCanvas.headerImage.getHeight() - MainMenuCanvas.commandBar.barHeight)
                    / this.rowHeight - 1;
            // Example: 31 rows at 15 per page give 30 / 15 = 2, so pages 0 to 2 with one row on
            // the last. An empty list gives -1 / 15 = 0, since Java integer division truncates
            // toward zero.
            this.maxPageIndex = (this.rows.size() - 1) / this.rowsPerPage;
            if (Config.fullScreen) {
                this.setFullScreenMode(true);
            } else {
                this.setFullScreenMode(false);
            }
            // 清除屏幕
            graphics.setColor(0);
            // Only the band between the header and the command bar is cleared; the header is
            // covered by the tiling loop and the bar by paintBar.
            graphics.fillRect(0, MainMenuCanvas.headerImage.getHeight(), this
                    .getWidth(), this.getHeight()
                    - MainMenuCanvas.headerImage.getHeight() - MainMenuCanvas.commandBar.barHeight);
            // Tiles the header image across the screen width; the extra tile covers a remainder
            // narrower than the image.
            for (int index = 0; index < MainMenuCanvas.screenWidth
                    / MainMenuCanvas.headerImage.getWidth() + 1; index++) {
                graphics.drawImage(MainMenuCanvas.headerImage, index
                        * MainMenuCanvas.headerImage.getWidth(), top, Graphics.TOP
                        | Graphics.LEFT);
            }
            // The back image sits 10 px from the left, centred vertically in the header, and the
            // page label starts 10 px after it.
            graphics.drawImage(MainMenuCanvas.backImage, 10,
                    (MainMenuCanvas.headerImage.getHeight() - MainMenuCanvas.backImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            graphics.setFont(this.font);
            graphics.setColor(16777215);
            graphics.drawString(this.page.label, 10
                    + MainMenuCanvas.backImage.getWidth() + 10,
                    (MainMenuCanvas.headerImage.getHeight() - this.font.getHeight()) / 2 + 1, Graphics.TOP
                            | Graphics.LEFT);
            // From here top is the y of the title row; data row k of the page (0-based) sits at
            // top + (k + 1) * rowHeight.
            top = MainMenuCanvas.headerImage.getHeight();
            // 列头
            for (int column = 0; column < this.fixedColumns; column++) {
                // Each title is centred in its slot: x = slot * columnWidth + (columnWidth -
                // textWidth) / 2 + 1. A title wider than the column gets a negative margin and
                // extends past both edges.
                graphics.drawString(this.columnTitles[this.columnTypes[column]],
                        column * this.columnWidth
                                + (this.columnWidth - this.font
                                        .stringWidth(this.columnTitles[this.columnTypes[column]])) / 2
                                + 1, top, Graphics.TOP | Graphics.LEFT);
            }
            // Scrolled columns run from index fixedColumns + columnOffset and fill slots
            // fixedColumns to visibleColumns - 1. Example: fixedColumns 2, visibleColumns 5 and
            // columnOffset 1 draw columns 3, 4 and 5 in slots 2, 3 and 4, so column 2 is hidden.
            for (int column = this.fixedColumns + this.columnOffset; column < this.visibleColumns
                    + this.columnOffset; column++) {
                graphics.drawString(this.columnTitles[this.columnTypes[column]],
                        (column - this.columnOffset)
                                * this.columnWidth
                                + (this.columnWidth - this.font
                                        .stringWidth(this.columnTitles[this.columnTypes[column]])) / 2
                                + 1, top, Graphics.TOP | Graphics.LEFT);
            }
            // 数据
            try {
                // Partial-page branch, taken on a last page that is not full or on a pageIndex
                // beyond the last page: its loops end at rows.size(). The other branch draws
                // exactly rowsPerPage rows. Example: 31 rows at 15 per page leave 31 % 15 = 1 row
                // on page 2.
                if (this.pageIndex > this.maxPageIndex
                        || (this.pageIndex == this.maxPageIndex && this.rows
                                .size() % this.rowsPerPage != 0)) {
                    // The highlight is filled first, so the cell text drawn by the next loops lies
                    // on top of it.
                    for (int row = this.pageIndex * this.rowsPerPage; row < this.rows
                            .size(); row++) {
                        // row % rowsPerPage + 1 turns the absolute row into the one-based page
                        // position that selectedRow uses.
                        if (row % this.rowsPerPage + 1 == this.selectedRow) {
                            graphics.setColor(1254221);
                            graphics.fillRect(0, top + (row % this.rowsPerPage + 1)
                                    * this.rowHeight, this.getWidth(),
                                    this.rowHeight);
                        }
                    }   
                    for (int row = this.pageIndex * this.rowsPerPage; row < this.rows
                    .size(); row++) {
                        // Only code (0) and name (1) can count as fixed, so only those two types
                        // are handled here; they are drawn at their own slot with no offset.
                        for (int column = 0; column < this.fixedColumns; column++) {
                            switch (this.columnTypes[column]) {
                                case 0:
                                    graphics.setColor(16764006);
                                    // Cells are centred like titles but without the extra pixel;
                                    // the y adds 1 px inside the row.
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).code, column
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).code))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 1:
                                    graphics.setColor(16764006);
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).name, column
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).name))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                            }
                        }                   
                    }
                    for (int row = this.pageIndex * this.rowsPerPage; row < this.rows
                            .size(); row++) {
                        // Same column range and slot arithmetic as the title loop, so titles and
                        // cells stay aligned.
                        for (int column = this.fixedColumns + this.columnOffset; column < this.visibleColumns
                                + this.columnOffset; column++) {
                            switch (this.columnTypes[column]) {
                                case 0:
                                    graphics.setColor(16764006);
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).code, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).code))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 1:
                                    graphics.setColor(16764006);
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).name, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).name))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                // Price is coloured by comparing it with the previous close: one
                                // color above, another when equal, a third below. Both strings are
                                // parsed as doubles, and a non-numeric value throws into the catch
                                // below, which ends the cell drawing for this frame.
                                case 2:
                                    if (Double.parseDouble(((QuoteRow) this.rows
                                            .elementAt(row)).price) > Double
                                            .parseDouble(((QuoteRow) this.rows
                                                    .elementAt(row)).previousClose)) {
                                        graphics.setColor(16711680);
                                    } else if (Double
                                            .parseDouble(((QuoteRow) this.rows
                                                    .elementAt(row)).price) == Double
                                            .parseDouble(((QuoteRow) this.rows
                                                    .elementAt(row)).previousClose)) {
                                        graphics.setColor(16777215);
                                    } else {
                                        graphics.setColor(65280);
                                    }
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).price, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).price))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 3:
                                    graphics.setColor(16777215);
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).previousClose, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).previousClose))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                // Change takes the same three colors by its sign.
                                case 4:
                                    if (Double.parseDouble(((QuoteRow) this.rows
                                            .elementAt(row)).change) > 0) {
                                        graphics.setColor(16711680);
                                    } else if (Double
                                            .parseDouble(((QuoteRow) this.rows
                                                    .elementAt(row)).change) == 0) {
                                        graphics.setColor(16777215);
                                    } else {
                                        graphics.setColor(65280);
                                    }
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).change, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).change))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                // Change rate takes the same three colors by its sign.
                                case 5:
                                    if (Double.parseDouble(((QuoteRow) this.rows
                                            .elementAt(row)).changeRate) > 0) {
                                        graphics.setColor(16711680);
                                    } else if (Double
                                            .parseDouble(((QuoteRow) this.rows
                                                    .elementAt(row)).changeRate) == 0) {
                                        graphics.setColor(16777215);
                                    } else {
                                        graphics.setColor(65280);
                                    }
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).changeRate, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).changeRate))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 6:
                                    graphics.setColor(16777215);
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).high, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).high))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 7:
                                    graphics.setColor(16777215);
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).low, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).low))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                // Volume uses the same sign test, so any positive volume takes the
                                // color used for a rising price.
                                case 8:
                                    if (Double.parseDouble(((QuoteRow) this.rows
                                            .elementAt(row)).volume) > 0) {
                                        graphics.setColor(16711680);
                                    } else if (Double
                                            .parseDouble(((QuoteRow) this.rows
                                                    .elementAt(row)).volume) == 0) {
                                        graphics.setColor(16777215);
                                    } else {
                                        graphics.setColor(65280);
                                    }
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).volume, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).volume))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 9:
                                    graphics.setColor(16777215);
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).turnover, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).turnover))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                // Update time is drawn in the same color as code and name.
                                case 10:
                                    graphics.setColor(16764006);
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).updateTime, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).updateTime))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                            }
                        }
                    }
                } else {
                    // Full-page branch: the same three passes as above, over exactly rowsPerPage
                    // rows.
                    for (int row = this.pageIndex * this.rowsPerPage; row < (this.pageIndex + 1)
                            * this.rowsPerPage; row++) {
                        if (row % this.rowsPerPage + 1 == this.selectedRow) {
                            graphics.setColor(1254221);
                            graphics.fillRect(0, top + (row % this.rowsPerPage + 1)
                                    * this.rowHeight, this.getWidth(),
                                    this.rowHeight);
                        }
                    }
                    for (int row = this.pageIndex * this.rowsPerPage; row < (this.pageIndex + 1)
                            * this.rowsPerPage; row++) {
                        for (int column = 0; column < this.fixedColumns; column++) {
                            switch (this.columnTypes[column]) {
                                case 0:
                                    graphics.setColor(16764006);
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).code, column
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).code))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 1:
                                    graphics.setColor(16764006);
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).name, column
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).name))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                            }
                        }
                    }
                    // Per-type drawing and colors repeat the partial-page branch; a change to one
                    // branch needs the same change in the other.
                    for (int row = this.pageIndex * this.rowsPerPage; row < (this.pageIndex + 1)
                            * this.rowsPerPage; row++) {
                        for (int column = this.fixedColumns + this.columnOffset; column < this.visibleColumns
                                + this.columnOffset; column++) {
                            switch (this.columnTypes[column]) {
                                case 0:
                                    graphics.setColor(16764006);
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).code, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).code))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 1:
                                    graphics.setColor(16764006);
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).name, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).name))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 2:
                                    if (Double.parseDouble(((QuoteRow) this.rows
                                            .elementAt(row)).price) > Double
                                            .parseDouble(((QuoteRow) this.rows
                                                    .elementAt(row)).previousClose)) {
                                        graphics.setColor(16711680);
                                    } else if (Double
                                            .parseDouble(((QuoteRow) this.rows
                                                    .elementAt(row)).price) == Double
                                            .parseDouble(((QuoteRow) this.rows
                                                    .elementAt(row)).previousClose)) {
                                        graphics.setColor(16777215);
                                    } else {
                                        graphics.setColor(65280);
                                    }
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).price, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).price))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 3:
                                    graphics.setColor(16777215);
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).previousClose, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).previousClose))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 4:
                                    if (Double.parseDouble(((QuoteRow) this.rows
                                            .elementAt(row)).change) > 0) {
                                        graphics.setColor(16711680);
                                    } else if (Double
                                            .parseDouble(((QuoteRow) this.rows
                                                    .elementAt(row)).change) == 0) {
                                        graphics.setColor(16777215);
                                    } else {
                                        graphics.setColor(65280);
                                    }
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).change, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).change))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 5:
                                    if (Double.parseDouble(((QuoteRow) this.rows
                                            .elementAt(row)).changeRate) > 0) {
                                        graphics.setColor(16711680);
                                    } else if (Double
                                            .parseDouble(((QuoteRow) this.rows
                                                    .elementAt(row)).changeRate) == 0) {
                                        graphics.setColor(16777215);
                                    } else {
                                        graphics.setColor(65280);
                                    }
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).changeRate, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).changeRate))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 6:
                                    graphics.setColor(16777215);
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).high, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).high))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 7:
                                    graphics.setColor(16777215);
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).low, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).low))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 8:
                                    if (Double.parseDouble(((QuoteRow) this.rows
                                            .elementAt(row)).volume) > 0) {
                                        graphics.setColor(16711680);
                                    } else if (Double
                                            .parseDouble(((QuoteRow) this.rows
                                                    .elementAt(row)).volume) == 0) {
                                        graphics.setColor(16777215);
                                    } else {
                                        graphics.setColor(65280);
                                    }
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).volume, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).volume))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 9:
                                    graphics.setColor(16777215);
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).turnover, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).turnover))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 10:
                                    graphics.setColor(16764006);
                                    graphics.drawString(((QuoteRow) this.rows
                                            .elementAt(row)).updateTime, (column - this.columnOffset)
                                            * this.columnWidth
                                            + (this.columnWidth - this.font
                                                    .stringWidth(((QuoteRow) this.rows
                                                            .elementAt(row)).updateTime))
                                            / 2,
                                            top
                                                    + (row % this.rowsPerPage + 1)
                                                    * this.rowHeight + 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Drawing errors are only logged. Cells already drawn stay, and paint goes on with
                // the scroll bars and the command bar.
                System.out.println("多股同列绘图错误");
            }
            
            // A filled 8 px circle at the top-right corner shows whenever the auto-refresh setting
            // is above zero.
            if (Integer.parseInt(Registry
                    .getSetting("_AUTOREFRESH")) > 0) {
                graphics.setColor(65280);
                graphics.fillArc(this.getWidth() - 10, 2, 8, 8, 0, 360);
            }
            // 绘制底部定位滚动条
            graphics.setColor(10066329);
            // Horizontal position track, 5 px high, just above the command bar.
            graphics.fillRect(0, this.getHeight()
                    - MainMenuCanvas.commandBar.barHeight - 5, this
                    .getWidth(), 5); 
            // The thumb width divides the screen by the number of possible column offsets.
            // Example: 11 columns and 5 slots give 7 offsets; on a 240 px screen the thumb is 240
            // / 7 = 34 px, and offset 2 puts it at x = 68.
            int indexBarWidth = this.getWidth()
                    / (this.columnTypes.length - this.visibleColumns + 1);
            int indexBarHOffset = this.columnOffset * indexBarWidth;
            graphics.setColor(13158);
            graphics.fillRect(indexBarHOffset, this.getHeight()
                    - MainMenuCanvas.commandBar.barHeight - 5, indexBarWidth, 5);
 
            // The vertical bar is drawn only when there is more than one page.
            if (this.maxPageIndex > 0) {
                // 在屏幕右边画个滚动条
                graphics.setColor(10066329);
                graphics.fillRect(MainMenuCanvas.screenWidth - 4,
                		MainMenuCanvas.headerImage.getHeight(), 4, this
                        .getHeight()
                        - MainMenuCanvas.commandBar.barHeight);
                // The thumb height splits the table area by page count. Example: 260 px and 3
                // pages give 86 px, and page 2 starts 172 px below the header.
                int indexBarHeight = (this.getHeight()
                		- MainMenuCanvas.commandBar.barHeight - MainMenuCanvas.headerImage.getHeight())
                        / (this.maxPageIndex + 1);
                int indexBarVOffset = MainMenuCanvas.headerImage.getHeight() + this.pageIndex
                        * indexBarHeight;
                graphics.setColor(13158);
                graphics.fillRect(MainMenuCanvas.screenWidth - 4, indexBarVOffset,
                        4, indexBarHeight);
            }
            // paintBar() runs after the table, so anything it paints on this Graphics lies on top
            // of it.
            MainMenuCanvas.commandBar.graphics = graphics;
            // The bar draws with this frame's Graphics and this canvas's height, both set just
            // before paintBar.
            MainMenuCanvas.commandBar.screenHeight = this.getHeight();
            MainMenuCanvas.commandBar.paintBar();
            
            // marketCode is only set when the data holds a '|'. If it is still null here this
            // throws, outside the try. Only market code "0002" sets myStocksTable.
            if (this.marketCode.equals("0002")) {
            	MainMenuCanvas.commandBar.myStocksTable = true;
            } else {
            	MainMenuCanvas.commandBar.myStocksTable = false;
            }
            
            // The code-entry overlay is painted last, so while visible it covers the table and the
            // bar.
            if (NavigationController.getMidlet().navigator.mainMenu.codeInput.visible) {
                NavigationController.getMidlet().navigator.mainMenu.codeInput.paint(graphics);
            } 
        }
    }

    public final void keyReleased(int keyCode) {
        // While the overlay is visible, every key goes to its keyPressed and this method returns
        // without its own repaint.
        if (NavigationController.getMidlet().navigator.mainMenu.codeInput.visible) {
            NavigationController.getMidlet().navigator.mainMenu.codeInput.keyPressed(keyCode);
            return;
        }
        // Up and Down move the selection only when neither the tab nor the menu of the command bar
        // is open; otherwise the key goes to the bar.
        if (keyCode == Config.keyUp) {
            if (!MainMenuCanvas.commandBar.tabOpen && !MainMenuCanvas.commandBar.menuOpen) {
            	
                // At row 1 of a later page, Up moves to the last row of the previous page; on page
                // 0 it stops at row 1.
                if (this.pageIndex > 0) {
                    if (this.selectedRow > 1) {
                        this.selectedRow--;
                    } else {
                        this.selectedRow = this.rowsPerPage;
                        this.pageIndex--;
                    }
                } else if (this.pageIndex == 0) {
                    if (this.selectedRow > 1) {
                        this.selectedRow--;
                    }
                }
            } else {
                MainMenuCanvas.commandBar.handleKey(Config.keyUp);
            }
        } else if (keyCode == Config.keyDown) {
            if (!MainMenuCanvas.commandBar.tabOpen && !MainMenuCanvas.commandBar.menuOpen) {
	            // Before the last page, Down at the last row moves to row 1 of the next page.
	            if (this.pageIndex < this.maxPageIndex) {
	                if (this.selectedRow < this.rowsPerPage) {
	                    this.selectedRow++;
	                } else {
	                    this.selectedRow = 1;
	                    this.pageIndex++;
	                }
	            } else if (this.pageIndex == this.maxPageIndex) {
	                // On the last page the selection is capped at the rows that page holds.
	                // Example: 31 rows at 15 per page leave 31 % 15 = 1 row on page 2, so
	                // selectedRow stays 1. With 30 rows the remainder is 0, the page is full and
	                // the cap is rowsPerPage.
	                if (this.rows.size() - this.pageIndex * this.rowsPerPage > this.rowsPerPage) {
	                    if (this.selectedRow < this.rowsPerPage) {
	                        this.selectedRow++;
	                    }
	                } else {
	                    if (this.rows.size() % this.rowsPerPage == 0) {
	                        if (this.selectedRow < this.rowsPerPage) {
	                            this.selectedRow++;
	                        }
	                    } else {
	                        if (this.selectedRow < this.rows.size()
	                                % this.rowsPerPage) {
	                            this.selectedRow++;
	                        }
	                    }
	                }
	            }
            } else {
                MainMenuCanvas.commandBar.handleKey(Config.keyDown);
            }
        } else if (keyCode == Config.keyLeft) {
            // Left and Right scroll the non-fixed columns one step, and Right stops once the last
            // column is in view. Example: 11 columns and 5 slots allow offsets 0 to 6.
            if (this.columnOffset > 0) {
                this.columnOffset--;
            }
        } else if (keyCode == Config.keyRight) {
            if (this.visibleColumns + this.columnOffset < this.columnTypes.length) {
                this.columnOffset++;
            }
        } else if (keyCode == Config.keyLeftSoft) {
            // Soft keys always go to the command bar, whatever its state.
            MainMenuCanvas.commandBar.handleKey(Config.keyLeftSoft);
        } else if (keyCode == Config.keyRightSoft) {
            MainMenuCanvas.commandBar.handleKey(Config.keyRightSoft);
        } else if (keyCode == Config.keyFire) {
            // Fire finds the row whose page position equals selectedRow - 1 and shows the page
            // that session.handleRequest returns for an "h_quote" request carrying that row's
            // code.
            if (!MainMenuCanvas.commandBar.tabOpen && !MainMenuCanvas.commandBar.menuOpen) {
	            if (this.rows.size() - this.pageIndex * this.rowsPerPage >= (this.pageIndex + 1)
	                    * this.rowsPerPage) {
	                for (int i = this.pageIndex * this.rowsPerPage; i < (this.pageIndex + 1)
	                        * this.rowsPerPage; i++) {
	                    if (i % this.rowsPerPage == this.selectedRow - 1) {
	                        NavigationController.getMidlet().navigator
	                                .showPage(NavigationController
	                                        .getMidlet()
	                                        .session
	                                        .handleRequest(new Request(
	                                                "h_quote?SecuCode="
	                                                        + ((QuoteRow) this.rows
	                                                                .elementAt(i)).code)));
	                        break;
	                    }
	                }
	            } else {
	                // This loop stops at the end of the list, so on a short last page a
	                // selectedRow beyond its rows matches nothing and no page opens.
	                for (int i = this.pageIndex * this.rowsPerPage; i < this.rows
	                        .size(); i++) {
	                    if (i % this.rowsPerPage == this.selectedRow - 1) {
	                        NavigationController.getMidlet().navigator
	                                .showPage(NavigationController
	                                        .getMidlet()
	                                        .session
	                                        .handleRequest(new Request(
	                                                "h_quote?SecuCode="
	                                                        + ((QuoteRow) this.rows
	                                                                .elementAt(i)).code)));
	                        break;
	                    }
	                }
	            }
            } else {
                MainMenuCanvas.commandBar.handleKey(Config.keyFire);
            }
        } else if (keyCode == Config.key0 || keyCode == Config.key1
                || keyCode == Config.key2 || keyCode == Config.key3
                || keyCode == Config.key4 || keyCode == Config.key5
                || keyCode == Config.key6 || keyCode == Config.key7
                || keyCode == Config.key8 || keyCode == Config.key9) {
            if (!MainMenuCanvas.commandBar.tabOpen && !MainMenuCanvas.commandBar.menuOpen) {
                // Digit keys are queued for the overlay and set visible, so the following keys
                // go to the overlay, as handled at the top of this method.
                NavigationController.getMidlet().navigator.mainMenu.codeInput.handleKey(keyCode);
                NavigationController.getMidlet().navigator.mainMenu.codeInput.visible = true;
            }
        } else if (keyCode == Config.keyPound) {
            // Pound only opens the overlay and queues no key.
            if (!MainMenuCanvas.commandBar.tabOpen && !MainMenuCanvas.commandBar.menuOpen) {
                NavigationController.getMidlet().navigator.mainMenu.codeInput.visible = true;
            }
        }
        // Every key not taken by the overlay ends with a repaint, whether it changed anything or
        // not.
        this.repaint();
    }

    /**
     * Returns the code of the highlighted row at index pageIndex * rowsPerPage + selectedRow - 1.
     * Example: page 2, 15 rows per page and row 1 give index 30. String.valueOf turns a null code
     * into the text "null".
     */
    public final String selectedCode() {
        return String.valueOf(((QuoteRow) this.rows.elementAt(this.pageIndex
                * this.rowsPerPage + this.selectedRow - 1)).code);
    }

    
    /**
     * Parses the '|'-separated text: a market code, a category code, comma-terminated column
     * types, column titles, then one field per row, each closed by '|'. rows is emptied first, so
     * a reload replaces the list. On a failure the rows added before it stay, and columnTypes and
     * columnTitles keep what was last assigned.
     */
    public final void loadData(String data) {
        this.rows.removeAllElements();
        try {
            // index points at the '|' that closes the last field read; each later field starts at
            // index + 1.
            int index = 0;
            int spacingIndex = 0;
            int sum = 0;
            String fixedWidthCell = null;
            // 取市场代号
            if (data.indexOf('|', index) != -1) {
                this.marketCode = data.substring(index, data
                        .indexOf('|', index));
                index = data.indexOf('|', index);
            }
            // 取类别代号
            if (data.indexOf('|', index + 1) != -1) {
                String categoryCode = data.substring(index + 1, data.indexOf(
                        '|', index + 1));
                index = data.indexOf('|', index + 1);
            }
            // Column types field: integers, each followed by a comma, such as "0,1,2,".
            if (data.indexOf('|', index + 1) != -1) {
                String fixedWidthColumns = data.substring(index + 1, data.indexOf(
                        '|', index + 1));
                index = data.indexOf('|', index + 1);
                // 取列类型
                while (fixedWidthColumns.indexOf(',', spacingIndex) != -1) {
                    sum = sum + 1;
                    if ((spacingIndex = fixedWidthColumns.indexOf(',',
                            spacingIndex + 1)) == fixedWidthColumns.length() - 1) {
                        break;
                    }
                }
                this.columnTypes = new int[sum];
                // Starting at -1 makes the first value begin at position 0; each value runs from
                // just after one comma to the next, so "0,1,2," yields {0, 1, 2}. A non-integer
                // value makes parseInt throw into the catch.
                spacingIndex = -1;
                for (int i = 0; i < sum; i++) {
                    this.columnTypes[i] = Integer
                            .parseInt(fixedWidthColumns.substring(spacingIndex + 1,
                                    fixedWidthColumns.indexOf(',',
                                            spacingIndex + 1)));
                    spacingIndex = fixedWidthColumns.indexOf(',',
                            spacingIndex + 1);
                }
            }
            // 取列标题
            if (data.indexOf('|', index + 1) != -1) {
                // The titles field is decoded with Base64Codec.decode, read as UTF-8 text, then
                // split by the same comma rule as the types.
                fixedWidthCell = new String(Base64Codec.decode(data.substring(
                        index + 1, data.indexOf('|', index + 1))), "UTF-8");
                index = data.indexOf('|', index + 1);
                // Both counters are reused from the types parse and must start again from zero.
                spacingIndex = 0;
                sum = 0;
                while (fixedWidthCell.indexOf(',', spacingIndex) != -1) {
                    sum = sum + 1;
                    if ((spacingIndex = fixedWidthCell.indexOf(',',
                            spacingIndex + 1)) == fixedWidthCell.length() - 1) {
                        break;
                    }
                }
                this.columnTitles = new String[sum];
                spacingIndex = -1;
                for (int i = 0; i < sum; i++) {
                    // Each title is the text between two commas; its array index is the type value
                    // that selects it.
                    this.columnTitles[i] = fixedWidthCell.substring(spacingIndex + 1,
                                    fixedWidthCell.indexOf(',',
                                            spacingIndex + 1));
                    spacingIndex = fixedWidthCell.indexOf(',', spacingIndex + 1);
                }
            }
            // 取股票行情数据
            while (data.indexOf('|', index) != -1) {
                this.rows.addElement(new QuoteRow(this, data.substring(index + 1,
                        data.indexOf('|', index + 1))));
                // Rows end when the '|' just reached is the last character of the data or when no
                // '|' follows it. A QuoteRow that fails to parse throws into the catch, keeping
                // the rows before it.
                if ((index = data.indexOf('|', index + 1)) == data.length() - 1) {
                    break;
                }
                if (data.indexOf('|', index + 1) < 0) {
                    break;
                }
            }
        } catch (Exception ex) {
        	// Errors are only printed, not rethrown, so the caller keeps a table built from
        	// whatever was parsed.
        	System.out.println("多股同列解析发生错误");
           System.out.println(ex.getMessage());
        }
    }

    /**
     * Restarts the countdown with the same table as the constructor and clears refreshDue. run()
     * clears the flag only when it starts. Synchronized with run()'s tick, so a reset from the
     * worker thread is not overwritten by a decrement under way.
     */
    public final synchronized void resetRefreshInterval() {
        switch (Integer.parseInt(Registry
                .getSetting("_AUTOREFRESH"))) {
            case 1:
                this.refreshCountdown = 60 * 5;
                break;
            case 2:
                this.refreshCountdown = 30 * 5;
                break;
            case 3:
                this.refreshCountdown = 60 * 5 * 5;
                break;
            default:
                this.refreshCountdown = this.page.refreshInterval * 5;
                break;
        }
        this.refreshDue = false;
    }

    /**
     * Refresh timer that ticks every 200 ms, so five ticks make one second. The loop ends once
     * stopped is set to true. run clears it on entry, so the constructor's true value does not
     * stop a freshly started thread.
     */
    public final void run() {
        this.stopped = false;
        this.refreshDue = false;
        try {
            while (!this.stopped) {
                // The setting is read on every tick, so turning auto-refresh off pauses the
                // countdown without ending the thread.
                if (Integer.parseInt(Registry
                        .getSetting("_AUTOREFRESH")) > 0) {
                    // Decrement and test happen under the same lock as resetRefreshInterval.
                    synchronized (this) {
                        this.refreshCountdown = this.refreshCountdown - 1;
                        // The flag rises only on the tick that reaches exactly zero; later ticks
                        // take the count below zero until resetRefreshInterval restores it, so no
                        // second refresh is signalled without a reset.
                        if (this.refreshCountdown == 0) {
                            this.refreshDue = true;
                        }
                    }
                }
                // The 200 ms per tick is the source of the five-ticks-per-second factor in the
                // countdown values.
                Thread.sleep(200);
            }
        } catch (InterruptedException ex) {
        	  // An interrupt ends the loop, and stopped stays false afterwards.
        	  System.out.println("CANVAS自动刷新线程出现异常");
        }
    }
}
