/*
 * Shows a daily candlestick chart with one indicator panel below it. The constructor parses the
 * page's data text into bars scaled by 1000, runs the five indicator objects over them once, and
 * registers itself as the canvas of the shared code input. paint draws the selected bar's figures,
 * the candles in the upper area and the chosen indicator in the bottom third, all over a window of
 * bars that ends at selectedIndex. keyReleased moves selectedIndex, cycles indicator, or hands
 * keys to the code input or the command bar, and repaints after its own moves.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 日K线图画布（页面类型4），下方为一个指标区：MACD、KDJ、DMI、RSI、DMA。
 */
public final class Sample extends Canvas {

    /**
     * 一根日K线，价格×1000。
     */
    public static final class Bar {
        public int open;
        public int high;
        public int low;
        public int close;
        public long volume;
    }

    /**
     * Only the first maxBars whole records of the data are read; later bars are dropped.
     */
    public static int maxBars = 120;

    /**
     * The order matches the branches of drawIndicator and the cycle in keyReleased: indicator 0 is
     * MACD and 4 is DMA.
     */
    private static String[] indicatorNames = {"MACD", "KDJ", "DMI", "RSI", "DMA"};

    public DisplayPage page;
    // 数据域
    public Bar[] bars;
    public int barCount;
    public String stockCode;
    public String stockName;
    // 状态域
    public int selectedIndex; // 当前选择的K线，默认是最后一根
    public int indicator; // 指标区显示的指标，indicatorNames的索引
    private Font font;
    /**
     * Used as the height of one text row, both for the two figure rows and for the label gap above
     * the indicator panel.
     */
    private int fontHeight;
    // 指标
    private PitchProcessor macd = new PitchProcessor();
    private PredictiveEncoder kdj = new PredictiveEncoder();
    private TrendCalculator dmi = new TrendCalculator();
    private TrendSeries rsi = new TrendSeries();
    private EnvelopeProcessor dma = new EnvelopeProcessor();
    // 调色板，同分时图
    private int risingColor = 0xff0000; // 涨
    private int flatColor = 0xffffff; // 平
    private int fallingColor = 0x00ffff; // 跌
    private int gridColor = 0x804000; // 表格
    private int textColor = 0xffff00; // 文字
    /**
     * Indexed by line number in drawIndicator, so each indicator can draw at most three lines.
     */
    private int[] lineColors = {0xffffff, 0xffff00, 0xff54ff};

    /**
     * 根据页面数据（dataID为0的数据项）建立K线图。
     */
    public Sample(DisplayPage page) {
        if (Config.fullScreen) { // 打开全屏
            setFullScreenMode(true);
        } else {
            setFullScreenMode(false);
        }
        this.page = page;
        this.parseData(page.item.value);
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.fontHeight = this.font.getHeight();
        // With no bars this is -1; paint then shows only the no-data message, and the arrow keys
        // cannot move it.
        selectedIndex = barCount - 1;
        indicator = 0;
        // The indicators are filled only when there is data. drawIndicator later reads their
        // arrays at indices first to last-1 and at selectedIndex.
        if (barCount > 0) {
            macd.process(this, barCount);
            kdj.encode(this, barCount);
            dmi.compute(this, barCount);
            rsi.compute(this, barCount, 5, 1);
            dma.process(this, barCount);
        }
        // 指定Canvas，输入模式2：05切回分时图
        NavigationController.getMidlet().navigator.mainMenu.codeInput.canvas = this;
        NavigationController.getMidlet().navigator.mainMenu.codeInput.shownChart = 2;
        NavigationController.getMidlet().navigator.mainMenu.codeInput.stockCode = stockCode;
        MainMenuCanvas.commandBar.page = page;
        MainMenuCanvas.commandBar.myStocksTable = false;
    }

    /**
     * 解析 dataType,market,code,name64,base,payload64（只用代码、名称和数据）；每根K线20字节：
     * 开、高、低、收、量（float）。
     */
    private void parseData(String s) {
        // Skips the first two fields: j is the second comma and i the third, so for
        // "0,0,600000,name64,10000,payload" the code is "600000". The text must hold at least five
        // commas.
        int j = s.indexOf(',', s.indexOf(',') + 1);
        int i = s.indexOf(',', j + 1);
        stockCode = s.substring(j + 1, i);
        j = s.indexOf(',', i + 1);
        try {
            // The name field is Base64 of UTF-8 bytes; if the charset is unsupported, the name
            // stays empty.
            stockName = new String(Base64Codec.decode(s.substring(i + 1, j)), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            stockName = "";
        }
        // i moves to the fifth comma, skipping the base field; everything after it is the payload.
        i = s.indexOf(',', j + 1);
        byte[] data = Base64Codec.decode(s.substring(i + 1));
        // Counts whole 20-byte records only, capped at maxBars: 2005 bytes give 100 bars and the
        // trailing 5 bytes are ignored.
        barCount = Math.min(data.length / 20, maxBars);
        bars = new Bar[barCount];
        for (int n = 0; n < barCount; n++) {
            bars[n] = new Bar();
            // Prices are scaled by 1000 and truncated, so 10.5f becomes 10500; volume is truncated
            // to a whole number.
            bars[n].open = (int) (1000.0f * Registry.readFloat(data, n * 20));
            bars[n].high = (int) (1000.0f * Registry.readFloat(data, n * 20 + 4));
            bars[n].low = (int) (1000.0f * Registry.readFloat(data, n * 20 + 8));
            bars[n].close = (int) (1000.0f * Registry.readFloat(data, n * 20 + 12));
            bars[n].volume = (long) Registry.readFloat(data, n * 20 + 16);
        }
    }

    public final void paint(Graphics g) {
        int width = getWidth();
        // The drawing area runs from below the header image to above the command bar.
        int bottom = getHeight() - MainMenuCanvas.commandBar.barHeight;
        int top = MainMenuCanvas.headerImage.getHeight();
        g.setColor(0);
        g.fillRect(0, top, width, bottom - top);
        // 标题栏
        for (int n = 0; n < width / MainMenuCanvas.headerImage.getWidth() + 1; n++) {
            g.drawImage(MainMenuCanvas.headerImage, n * MainMenuCanvas.headerImage.getWidth(), 0,
                    Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(MainMenuCanvas.backImage, 10,
                (top - MainMenuCanvas.backImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        g.setFont(font);
        g.setColor(0xffffff);
        g.drawString(stockName + " " + stockCode, 10 + MainMenuCanvas.backImage.getWidth() + 10,
                (top - fontHeight) / 2 + 1, Graphics.TOP | Graphics.LEFT);
        if (barCount == 0) {
            g.setColor(textColor);
            g.drawString("暂无数据请稍候再试！", 2, top, Graphics.TOP | Graphics.LEFT);
        } else {
            // 选中K线的开高低收量
            Bar b = bars[selectedIndex];
            g.setColor(textColor);
            g.drawString("开" + Registry.formatDecimal(b.open, 3) + " 高" + Registry.formatDecimal(b.high, 3)
                    + " 低" + Registry.formatDecimal(b.low, 3), 0, top, Graphics.TOP | Graphics.LEFT);
            g.drawString("收" + Registry.formatDecimal(b.close, 3) + " 量" + b.volume, 0, top + fontHeight,
                    Graphics.TOP | Graphics.LEFT);
            // Two text rows sit above the chart, and the indicator panel takes a third of the
            // remaining height.
            int chartTop = top + 2 * fontHeight;
            int panelHeight = (bottom - chartTop) / 3;
            // 每根K线占3像素；显示到选中的那一根为止的最后几根
            int visible = getWidth() / 3;
            // Once the selected bar passes the first screenful, the window ends at it. A width of
            // 176 gives 58 slots, so selectedIndex 99 of 100 bars gives first 42 and last 100.
            int first = selectedIndex < visible ? 0 : selectedIndex - visible + 1;
            int last = Math.min(barCount, first + visible);
            // The candle area stops one text row above the indicator panel, leaving room for the
            // label that drawIndicator writes at its top minus fontHeight.
            drawCandles(g, first, last, chartTop, bottom - panelHeight - fontHeight);
            drawIndicator(g, first, last, bottom - panelHeight, bottom - 1);
        }
        // 输入框刷新
        if (NavigationController.getMidlet().navigator.mainMenu.codeInput.visible) {
            NavigationController.getMidlet().navigator.mainMenu.codeInput.paint(g);
        }
        // The command bar draws with this Graphics and height, so both are set before paintBar.
        MainMenuCanvas.commandBar.graphics = g;
        MainMenuCanvas.commandBar.screenHeight = this.getHeight();
        MainMenuCanvas.commandBar.paintBar();
    }

    /**
     * Maps a value linearly into the pixel range, with max at top and min at bottom; equal bounds
     * return the middle instead of dividing by zero. The long product avoids int overflow. For
     * example, v 11000 between 10000 and 12000, with top 50 and bottom 150, gives 150 -
     * 1000*100/2000 = 100.
     */
    private int y(int v, int min, int max, int top, int bottom) {
        if (max == min) return (top + bottom) / 2;
        return bottom - (int) ((long) (v - min) * (bottom - top) / (max - min));
    }

    private void drawCandles(Graphics g, int first, int last, int top, int bottom) {
        // The scale comes from the highest high and lowest low of the visible bars only, so the
        // window always fills the area.
        int max = bars[first].high, min = bars[first].low;
        for (int i = first; i < last; i++) {
            if (bars[i].high > max) max = bars[i].high;
            if (bars[i].low < min) min = bars[i].low;
        }
        g.setColor(gridColor);
        g.drawRect(0, top, getWidth() - 1, bottom - top);
        g.setColor(textColor);
        g.drawString(Registry.formatDecimal(max, 3), getWidth() - 1, top, Graphics.TOP | Graphics.RIGHT);
        g.drawString(Registry.formatDecimal(min, 3), getWidth() - 1, bottom, Graphics.BOTTOM | Graphics.RIGHT);
        for (int i = first; i < last; i++) {
            Bar b = bars[i];
            // Each bar owns a 3-pixel column centred on x, matching visible = width / 3 in paint.
            int x = (i - first) * 3 + 1;
            // A close above the open takes the rising colour, an equal close the flat colour, and
            // a lower close the falling colour.
            g.setColor(b.close > b.open ? risingColor : b.close == b.open ? flatColor : fallingColor);
            g.drawLine(x, y(b.high, min, max, top, bottom), x, y(b.low, min, max, top, bottom));
            int y1 = y(Math.max(b.open, b.close), min, max, top, bottom);
            // The body runs from the higher of open and close down to the lower; the +1 keeps a
            // one-pixel line when the two are equal.
            g.fillRect(x - 1, y1, 3, y(Math.min(b.open, b.close), min, max, top, bottom) - y1 + 1);
            // The marker for the selected bar is drawn after its candle, across the full height of
            // the area.
            if (i == selectedIndex) {
                g.setColor(flatColor);
                g.drawLine(x, top, x, bottom);
            }
        }
    }

    /**
     * 指标区：各指标由对应的指标类算出，MACD另画柱。
     */
    private void drawIndicator(Graphics g, int first, int last, int top, int bottom) {
        int[][] lines;
        // Any indicator value of 4 or more falls to the last branch. MACD, KDJ and DMI give three
        // arrays, RSI one, and DMA two.
        if (indicator == 0) {
            lines = new int[][] {macd.getFirstBuffer(), macd.getSecondBuffer(), macd.output};
        } else if (indicator == 1) {
            lines = new int[][] {kdj.getFirstSeries(), kdj.getSecondSeries(), kdj.getThirdSeries()};
        } else if (indicator == 2) {
            lines = new int[][] {dmi.upRatio, dmi.downRatio, dmi.smoothed};
        } else if (indicator == 3) {
            lines = new int[][] {rsi.positions};
        } else {
            lines = new int[][] {dma.getFirstBuffer(), dma.getSecondBuffer()};
        }
        // Starting both bounds at 0 keeps zero inside the scale, which the MACD bars use as their
        // base line.
        int max = 0, min = 0;
        for (int n = 0; n < lines.length; n++) {
            for (int i = first; i < last; i++) {
                if (lines[n][i] > max) max = lines[n][i];
                if (lines[n][i] < min) min = lines[n][i];
            }
        }
        g.setColor(gridColor);
        g.drawRect(0, top, getWidth() - 1, bottom - top);
        // The label shows the indicator name followed by each array's value at the selected bar.
        StringBuffer label = new StringBuffer(indicatorNames[indicator]);
        for (int n = 0; n < lines.length; n++) {
            label.append(' ').append(lines[n][selectedIndex]);
        }
        g.setColor(textColor);
        // Drawn in the text row that drawCandles left free above the panel.
        g.drawString(label.toString(), 1, top - fontHeight, Graphics.TOP | Graphics.LEFT);
        for (int i = first; i < last; i++) {
            int x = (i - first) * 3 + 1;
            if (indicator == 0) { // MACD柱
                // A value of exactly zero counts as falling.
                g.setColor(macd.output[i] > 0 ? risingColor : fallingColor);
                g.drawLine(x, y(0, min, max, top, bottom), x, y(macd.output[i], min, max, top, bottom));
            }
            // Each line is a segment from the previous bar at x-3 to this x, so the first visible
            // bar only supplies a starting point.
            for (int n = 0; n < lines.length && i > first; n++) {
                // For MACD the third array is already drawn as bars, so only the first two become
                // lines.
                if (indicator == 0 && n == 2) break;
                g.setColor(lineColors[n]);
                g.drawLine(x - 3, y(lines[n][i - 1], min, max, top, bottom), x, y(lines[n][i], min, max, top, bottom));
            }
        }
    }

    public final void keyReleased(int keyCode) {
        // 输入框打开时交给输入框处理
        if (NavigationController.getMidlet().navigator.mainMenu.codeInput.visible) {
            NavigationController.getMidlet().navigator.mainMenu.codeInput.keyPressed(keyCode);
            return;
        }
        // An open tab list or menu, or the fire and soft keys, go to the command bar.
        if (MainMenuCanvas.commandBar.tabOpen || MainMenuCanvas.commandBar.menuOpen
                || keyCode == Config.keyFire || keyCode == Config.keyRightSoft || keyCode == Config.keyLeftSoft) {
            MainMenuCanvas.commandBar.handleKey(keyCode);
            return;
        }
        // The bounds keep selectedIndex within 0 to barCount-1.
        if (keyCode == Config.keyLeft && selectedIndex > 0) {
            selectedIndex--;
        } else if (keyCode == Config.keyRight && selectedIndex < barCount - 1) {
            selectedIndex++;
        } else if (keyCode == Config.keyUp || keyCode == Config.keyDown) {
            // 切换指标
            indicator = (indicator + 1) % indicatorNames.length;
        } else if (keyCode == Config.key0 || keyCode == Config.key1 || keyCode == Config.key2
                || keyCode == Config.key3 || keyCode == Config.key4 || keyCode == Config.key5
                || keyCode == Config.key6 || keyCode == Config.key7 || keyCode == Config.key8
                || keyCode == Config.key9 || keyCode == Config.keyPound) { // 直接输入编号
            // The pressed key goes to the code input before the box is made visible.
            NavigationController.getMidlet().navigator.mainMenu.codeInput.handleKey(keyCode);
            NavigationController.getMidlet().navigator.mainMenu.codeInput.visible = true;
        }
        // Only the moves above reach this repaint; the two early returns do not.
        repaint();
    }
}
