/*
 * Draws an intraday price chart on a Canvas and lets the user step a cursor through its points.
 * The constructor and loadData both pass a comma-separated string to parseData, decode its Base64
 * bytes into PricePoint objects, and turn the cumulative volumes into per-point volumes. paint
 * calls computeScale before the drawing methods, and drawPriceCurves must run before drawBottomBar
 * because it sets cursorX. On a separate thread, run counts refreshCountdown down in 200 ms ticks
 * and raises refreshDue; resetRefreshTimer restarts the countdown under the same lock.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 分时走势图画布。
 */
public final class ProgressScreen extends Canvas implements Runnable {

    public DisplayPage page;
    public DataItem item;
    /**
     * Number of x slots across the plot. Drawing divides plotWidth by this, so 241 points span the
     * full width. It also sizes priceBuffer and the MACD arrays.
     */
    public static int maxPoints = 241;
    /**
     * Default number of grid bands for each of the upper price, lower price and volume areas; the
     * scale arrays are one entry longer than this.
     */
    public static int defaultSegments = 2;
    // 必须的变量
    public int pointCount; // 点数
    private int originX; // 原点x
    private int originY; // 原点y
    private int canvasWidth; //整个画布的宽度
    private int plotLeft; // 图框左边
    private int plotTop; // 图框顶边
    private int plotWidth; // 图框宽度
    private int plotHeight; // 图框高度
    private int plotBottom; // 图框底边
    private boolean selecting; // 选点状态时候为ture
    private int selectedIndex; // 当前选择的点的索引，默认是最后一个点
    private int cursorX; // 焦点x坐标，更新于drawPriceCurves
    private int upperSegments;
    private int lowerSegments;
    private int volumeSegments;
    private int timeMarks;
    /**
     * upperPrices[0] is the top of the price scale and later entries step down toward basePrice;
     * lowerPrices runs the other way, and its last entry is the bottom. Both are in thousandths,
     * like PricePoint.price.
     */
    private int[] upperPrices = new int[ProgressScreen.defaultSegments + 1];
    private int[] lowerPrices = new int[ProgressScreen.defaultSegments + 1];
    /**
     * Offsets from basePrice in hundredths of a percent, where maxpercent 10000 stands for 100%.
     * upperPercents descends from the top line and lowerPercents ascends toward the bottom line.
     */
    private int[] upperPercents = new int[ProgressScreen.defaultSegments + 1];
    private int[] lowerPercents = new int[ProgressScreen.defaultSegments + 1];
    private int centerPrice;
    /**
     * Volume levels for the volume band; the last entry is the full-scale value that bar heights
     * are divided by.
     */
    private long[] volumeScale = new long[ProgressScreen.defaultSegments + 1];
    private String[] timeLabels = new String[3];
    /**
     * Holds a copy of the prices whose averages drawPriceCurves plots as the second line; its
     * capacity is maxPoints.
     */
    private AverageSeries priceBuffer = new AverageSeries(maxPoints);
    private PitchProcessor macd = new PitchProcessor();
    public int[] macdValues = new int[ProgressScreen.maxPoints];
    /**
     * Scratch input for macd.process; afterwards macdValues is replaced by the macd.output
     * reference.
     */
    public int[] macdInput = new int[ProgressScreen.maxPoints];
    // 数据域
    public Vector points;
    /**
     * Keeps each point's volume exactly as decoded, which the code treats as cumulative. This lets
     * per-point differences be computed after PricePoint.volume has been overwritten.
     */
    public Vector pointVolumes;
    public int market;
    public String stockCode;
    public String stockName;
    public byte[] dataBytes;
    public byte[] updateBytes;
    /**
     * 0 means 8 bytes per point (floats) and 1 means 16 bytes per point (doubles); any other value
     * adds no points.
     */
    public int dataType;
    /**
     * Reference price, compared directly with PricePoint.price. It is the center of the scale, and
     * a value of 0 makes computeScale return early.
     */
    private int basePrice;
    // 设置域
    private boolean showLeftLabels;
    private boolean showRightLabels;
    private boolean showMacd; // false=隐藏，true=显示
    private long maxVolume; // 整个分时中最大量
    /**
     * The last decoded cumulative volume, shown as the total in drawInfoBar.
     */
    private long latestVolume; // 总成交量，用于右上显示
    // 状态域
    public volatile boolean stopped; //run标志，线程的安全退出
    /**
     * Counts run's 200 ms ticks down to 0, at which point refreshDue is set.
     */
    private long refreshCountdown; // 刷新倒计时
    public boolean refreshDue; // 刷新提示
    private boolean empty; // 数据为空则true
    public boolean paused; // 为true时不绘制
    private int fontHeight;
    private int scaleMode;
    private int indicatorMode;
    /**
     * Shared by all the drawing methods. Each one calls fd.divide for its own axis before using
     * scaledValue, because a divide by another method would leave the wrong setup in place.
     */
    private FixedDecimal fd; // 固定点小数
    // 调色板
    private int borderColor; // 边框颜色
    private int gridColor; // 表格颜色
    // 右上角颜色
    private int textColor; // 文字颜色
    private int risingColor; // 涨颜色
    private int flatColor; // 平颜色
    private int fallingColor; // 跌颜色
    // 底角和左侧颜色
    private int labelColor; // 左右文字，底部时间的颜色
    // MA颜色
    private int macdPositiveColor; // MACD红颜色
    private int macdNegativeColor; // MACD绿颜色
    // 底部量图颜色
    private int volumeFlatColor; // 量持平（平柱）
    private int volumeRiseColor; // 量上涨（涨柱）
    private int volumeFallColor; // 量下跌（跌柱）
    // 分时线颜色
    private int priceLineColor; // 价格线白颜色
    private int averageLineColor; // 均线紫颜色

    /**
     * 根据页面数据建立分时图。
     *
     * @param page
     */
    public ProgressScreen(DisplayPage page) {
        // 分时边框 #f00
        borderColor = 0xff0000;
        // 网格 #804000
        gridColor = 0x804000;
        // 右上文字 #ff0
        textColor = 0xffff00;
        // 涨 #f00
        risingColor = 0xff0000;
        // 平 #fff
        flatColor = 0xffffff;
        // 跌 #0ff
        fallingColor = 0x00ffff;
        // 阿拉伯 #ff0
        labelColor = 0xffff00;
        // MACD正红
        macdPositiveColor = 0xff0000;
        // MACD负绿
        macdNegativeColor = 0x00ff00;
        // 量floor #fff
        volumeFlatColor = 0xffffff;
        // 量rise #ff0
        volumeRiseColor = 0xffff00;
        // 量falls #0ff
        volumeFallColor = 0x00ffff;
        // 价格线
        priceLineColor = 0xffffff;
        // 均线
        averageLineColor = 0xff54ff;

        // The full-screen flag is applied again on every paint, so a change to Config.fullScreen
        // takes effect on the next repaint.
        if (Config.fullScreen) { // 打开全屏
            setFullScreenMode(true);
        } else {
            setFullScreenMode(false);
        }

        /*
         * 去除标记显示以增加绘图缓冲区
         */
        scaleMode = Integer.parseInt(Registry.getSetting("_MAREA"));
        // An _MAREA setting of 0 hides both the price label column and the percent label column;
        // any other value shows both.
        if (scaleMode == 0) {
            showLeftLabels = false;
            showRightLabels = false;
        } else {
            showLeftLabels = true;
            showRightLabels = true;
        }
        // An _MZB setting of 0 turns off the MACD bars drawn by drawMaLines.
        indicatorMode = Integer.parseInt(Registry.getSetting("_MZB"));
        if (indicatorMode == 0) {
            showMacd = false;
        } else {
            showMacd = true;
        }

        this.page = page;
        // The parseData call below must come before the checks that follow, because it fills
        // dataBytes, dataType, market, stockCode, stockName and basePrice from item.value.
        item = this.page.item;
        this.parseData(item.value, true);

        // 声明开关，为真
        stopped = true;

        // 有量柱但未选点
        selecting = false;

        // 恢复暂停CANVAS
        paused = false;

        //必须声明
        empty = false;
        // Looks for any nonzero byte, and the data is marked empty with no points only when every
        // byte is 0. An empty array skips the loop, leaves empty false, and later yields 0 points.
        for (int i = 0; i < dataBytes.length; i++) {
            if (dataBytes[i] != 0x0) {
                break;
            }
            if (i == dataBytes.length - 1) { // dataBytes数据空白
                pointCount = 0;
                empty = true;
            }
        } // End of required

        // When the data is all zero this whole block is skipped, so points, fd and the layout
        // fields stay unset. paint then draws only the no-data message because pointCount is 0.
        if (!empty) { // 下面为不空情况一直到底

            // 解析数据
            /*
             * 类型0：8字节/点，类型1：16字节/点
             */
            if (dataType == 0) {
                // Integer division drops any trailing bytes that do not fill a whole 8-byte point.
                pointCount = (dataBytes.length) / 8;
                if (pointCount != 0) {
                    // 创建分时点阵Vector
                    points = new Vector(pointCount, 1);
                    pointVolumes = new Vector(pointCount, 1);
                    for (int i = 0; i < pointCount; i++) {
                        // 压入pricepoint类
                        points.addElement(new PricePoint(this, dataBytes, i * 8, 4));
                        // Each decoded volume is also saved here because the loop below replaces
                        // PricePoint.volume with the difference of neighbouring saved values. For
                        // example, cumulative 100, 250, 400 gives volumes 100, 150, 150 and
                        // latestVolume 400, and point 0 keeps its own value.
                        pointVolumes.addElement(new Long(((PricePoint) points.elementAt(i)).volume));
                    }

                    // 开始反算量
                    // 成交总量数值
                    latestVolume = ((Long) pointVolumes.elementAt(pointCount - 1)).longValue();
                    // 逆向推算单量
                    for (int i = pointCount - 1; i >= 1; i--) {
                        ((PricePoint) points.elementAt(i)).volume = ((Long) pointVolumes.elementAt(i)).longValue()
                                - ((Long) pointVolumes.elementAt(i - 1)).longValue();
                    }
                }
            } else if (dataType == 1) {
                // Same decoding as above, for 16-byte points holding doubles.
                pointCount = (dataBytes.length) / 16;
                if (pointCount != 0) {
                    // 创建分时点阵Vector
                    points = new Vector(pointCount, 1);
                    pointVolumes = new Vector(pointCount, 1);
                    for (int i = 0; i < pointCount; i++) {
                        points.addElement(new PricePoint(this, dataBytes, i * 16, 8));
                        pointVolumes.addElement(new Long(((PricePoint) points.elementAt(i)).volume));
                    }

                    // 开始反算量
                    latestVolume = ((Long) pointVolumes.elementAt(pointCount - 1)).longValue();
                    // The loop reads only the saved values in pointVolumes, so running it
                    // backwards does not change the results.
                    for (int i = pointCount - 1; i >= 1; i--) {
                        ((PricePoint) points.elementAt(i)).volume = ((Long) pointVolumes.elementAt(i)).longValue()
                                - ((Long) pointVolumes.elementAt(i - 1)).longValue();
                    }
                }
            }

            // 基准参数
            fontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
            // Layout starts at the top-left corner. plotTop leaves two font rows above the frame
            // for drawInfoBar's name, volume and price lines.
            originY = 0;
            originX = 0;
            plotLeft = 0;
            // 类内取有效宽度
            canvasWidth = this.getWidth();
            // The frame spans the full canvas width, and the axis labels are drawn inside it.
            plotWidth = canvasWidth;
            plotTop = originY + 2 * fontHeight;

            // The selection starts on the latest point, the same place a first arrow key press
            // puts it.
            selectedIndex = pointCount - 1;
            cursorX = 0;
            // 上频率参数
            upperSegments = defaultSegments;
            // 下频率参数
            lowerSegments = defaultSegments;
            // 底部成交量Y频率
            volumeSegments = defaultSegments;
            // X轴标记
            timeMarks = 5;
            // Market 0 labels the left, middle and right of the time axis with the first set of
            // times; every other market uses the second set.
            if (market == 0) {
                timeLabels[0] = "09:30";
                timeLabels[1] = "11:30";
                timeLabels[2] = "15:00";
            } else {
                timeLabels[0] = "10:00";
                timeLabels[1] = "12:00";
                timeLabels[2] = "16:00";
            }

            // 倒计时重新开始
            switch (Integer.parseInt(Registry.getSetting("_AUTOREFRESH"))) {
            // The countdown is in 200 ms ticks of run(). 300 ticks is 60 s, 150 is 30 s, 1500 is
            // 300 s, and the default refreshInterval * 5 ticks equals refreshInterval seconds.
            case 1:
                refreshCountdown = 300;
                break;
            case 2:
                refreshCountdown = 150;
                break;
            case 3:
                refreshCountdown = 1500;
                break;
            default:
                refreshCountdown = this.page.refreshInterval * 5;
            }

            // 量柱倍数
            fd = new FixedDecimal();
        }// End of !empty

        // 指定Canvas
        NavigationController.getMidlet().navigator.mainMenu.codeInput.canvas = this;
        // 输入模式
        NavigationController.getMidlet().navigator.mainMenu.codeInput.shownChart = 1;
        // Together with the two lines above, this registers the canvas and its stock code with the
        // shared code-entry panel; the lines below point the shared command bar at this page.
        NavigationController.getMidlet().navigator.mainMenu.codeInput.stockCode = stockCode;

        MainMenuCanvas.commandBar.page = page;
        MainMenuCanvas.commandBar.myStocksTable = false;
    } // End of 构造函数

    /**
     * 追加更新数据
     */
    public final void loadData(String s) {
        // Appends points from an update string, using the same format and per-point decoding as
        // the constructor. parseData also replaces dataType, market, code, name and basePrice with
        // the update's values, and the new points are added to the vectors the constructor
        // created.
        int i = 0;
        parseData(s, false);

        //必须声明
        empty = false;
        // Same all-zero test as the constructor, applied to updateBytes; an all-zero update adds
        // nothing.
        for (i = 0; i < updateBytes.length; i++) {
            if (updateBytes[i] != 0x0) { // updateBytes存储需要处理的数据
                break;
            }
            if (i == updateBytes.length - 1) { // updateBytes数据空白
                empty = true;
            }
        }

        if (!empty) {
            // 类型0：8字节/点
            // 类型1：16字节/点
            if (dataType == 0) {
                int newPoints = updateBytes.length / 8;
                // pointCount is raised before the loop, so pointCount - newPoints + i indexes the
                // element just added.
                pointCount += newPoints;
                if (newPoints != 0) {
                    // 单个循环增加
                    for (i = 0; i < newPoints; i++) {
                        // 压入pricepoint类
                        points.addElement(new PricePoint(this, updateBytes, i * 8, 4));
                        pointVolumes.addElement(new Long(((PricePoint) points.elementAt(pointCount - newPoints + i)).volume));
                    }

                    // 开始反算量
                    latestVolume = ((Long) pointVolumes.elementAt(pointCount - 1)).longValue();
                    // Only the new points are differenced, and the first new point subtracts the
                    // last old point's saved total. For example, 3 old and 2 new points give
                    // pointCount 5, and the loop runs for i = 4 and i = 3.
                    for (i = pointCount - 1; i > pointCount - newPoints - 1; i--) { // Must only concern new points!
                        ((PricePoint) points.elementAt(i)).volume = ((Long) pointVolumes.elementAt(i)).longValue()
                                - ((Long) pointVolumes.elementAt(i - 1)).longValue();
                    }
                }
            } else if (dataType == 1) {
                // Same steps as above, for 16-byte double points.
                int newPoints = updateBytes.length / 16;
                pointCount += newPoints;
                if (newPoints != 0) {
                    for (i = 0; i < newPoints; i++) {
                        points.addElement(new PricePoint(this, updateBytes, i * 16, 8));
                        pointVolumes.addElement(new Long(((PricePoint) points.elementAt(pointCount - newPoints + i)).volume));
                    }

                    // 开始反算量
                    latestVolume = ((Long) pointVolumes.elementAt(pointCount - 1)).longValue();
                    for (i = pointCount - 1; i > pointCount - newPoints - 1; i--) { // Must only concern new points!
                        ((PricePoint) points.elementAt(i)).volume = ((Long) pointVolumes.elementAt(i)).longValue()
                                - ((Long) pointVolumes.elementAt(i - 1)).longValue();
                    }
                }
            }
        } // End of 不计算空情况
    }

    /**
     * Invokes this when first show or being repainted while resuming.
     */
    public final void paint(Graphics g) {

        // When paused, nothing at all is drawn, not even the command bar.
        if (!paused) {
            if (Config.fullScreen) { // 打开全屏
                setFullScreenMode(true);
            } else {
                setFullScreenMode(false);
            }

            // 图框高度
            plotHeight = this.getHeight() - fontHeight * 3 - MainMenuCanvas.commandBar.barHeight;

            // 图框底边
            plotBottom = plotTop + plotHeight;

            // plotHeight and plotBottom are recomputed above on every paint from the current
            // height, reserving three font rows (two above the frame, one below) plus the command
            // bar. With no points, only a message is drawn over a cleared area.
            if (pointCount == 0) {
                g.setColor(0x0);
                g.fillRect(0, 0, this.getWidth(), this.getHeight() - MainMenuCanvas.commandBar.barHeight);
                g.setColor(0xffff00);
                g.drawString("暂无数据请稍候再试！", originX + 2, originY, Graphics.TOP | Graphics.LEFT);
            } else {

                // 绘制前先计算刻度
                computeScale();

                // computeScale must run first because every drawing step reads its scale arrays.
                // drawGrid clears the background, so it has to come before the other drawing
                // steps.
                drawGrid(g); // 绘制网格

                drawMaLines(g, 40); // 绘制MA线

                // drawPriceCurves sets cursorX for the selected point, and drawBottomBar uses it
                // afterwards.
                drawPriceCurves(g); // 绘制分时线

                drawAxisLabels(g); // 绘制左右标识

                drawBottomBar(g); // 底部x轴

                drawInfoBar(g); // 上方信息框+循环符号

                // 输入框刷新
                if (NavigationController.getMidlet().navigator.mainMenu.codeInput.visible) {
                    // When the code-entry panel is visible, it is painted over the chart.
                    NavigationController.getMidlet().navigator.mainMenu.codeInput.paint(g);
                }
            }

            // The command bar receives this Graphics and the canvas height and is painted last, on
            // top, whether or not there is data.
            MainMenuCanvas.commandBar.graphics = g;
            MainMenuCanvas.commandBar.screenHeight = this.getHeight();
            MainMenuCanvas.commandBar.paintBar();
        } // for paused
    }

    /**
     * Invokes this when key are released.
     *
     * @param keyCode
     */
    public final void keyReleased(int keyCode) {
        // 输入框打开时交给输入框处理
        if (NavigationController.getMidlet().navigator.mainMenu.codeInput.visible) {
            // While code entry is visible, every key goes to its keyPressed, and this method
            // returns without a repaint.
            NavigationController.getMidlet().navigator.mainMenu.codeInput.keyPressed(keyCode);
            return;
        }
        // Each arrow key first switches to selection at the last point without moving; later
        // presses move the cursor.
        if (keyCode == Config.keyLeft) {
            // 激活选择模式
            if (!selecting) {
                selecting = true;
                selectedIndex = pointCount - 1;
            } else {
                // Left moves one point back and stops at index 0.
                if (selectedIndex > 0 && selectedIndex <= pointCount - 1) {
                    selectedIndex--;
                }
            }
        } else if (keyCode == Config.keyRight) {
            if (!selecting) {
                selecting = true;
                selectedIndex = pointCount - 1;
            } else {
                // Right moves one point forward and stops at the last point.
                if (selectedIndex >= 0 && selectedIndex < pointCount - 1) {
                    selectedIndex++;
                }
            }
        } else if (keyCode == Config.keyUp) {
            // Up and Down go to the command bar when a tab or menu is open.
            if (MainMenuCanvas.commandBar.tabOpen || MainMenuCanvas.commandBar.menuOpen) {
                // key switch
                MainMenuCanvas.commandBar.handleKey(Config.keyUp);
            } else {
                if (!selecting) {
                    selecting = true;
                    selectedIndex = pointCount - 1;
                } else {
                    // Moves 10 points back, and near the start it jumps to 0. For example, 15
                    // becomes 5, 11 becomes 1, and 10 becomes 0.
                    if (selectedIndex - 10 > 0 && selectedIndex <= pointCount - 1) {
                        selectedIndex -= 10;
                    } else if (selectedIndex <= 10) { // 边
                        selectedIndex = 0;
                    }
                }
            }
        } else if (keyCode == Config.keyDown) {
            if (MainMenuCanvas.commandBar.tabOpen || MainMenuCanvas.commandBar.menuOpen) { // 菜单打开
                MainMenuCanvas.commandBar.handleKey(Config.keyDown);
            } else {
                if (!selecting) {
                    selecting = true;
                    selectedIndex = pointCount - 1;
                } else {
                    // Moves 10 points forward, or jumps to the last point once within 11 of the
                    // end. For example, with 100 points, 88 becomes 98 and 89 becomes 99.
                    if (selectedIndex >= 0 && selectedIndex < pointCount - 11) {
                        selectedIndex += 10;
                    } else if (selectedIndex >= pointCount - 11) {
                        selectedIndex = pointCount - 1;
                    }
                }
            }
        } else if (keyCode == Config.keyFire) { // 最后keyfire
            // Fire goes to an open tab or menu. Otherwise it leaves selection mode, and the bottom
            // row goes back to showing time labels.
            if (MainMenuCanvas.commandBar.tabOpen ||
                MainMenuCanvas.commandBar.menuOpen) {
                MainMenuCanvas.commandBar.handleKey(Config.keyFire);
            } else if (!MainMenuCanvas.commandBar.menuOpen) {
                selecting = false;
            }
        } else if (keyCode == Config.keyLeftSoft) {
            // Soft keys always go to the command bar.
            MainMenuCanvas.commandBar.handleKey(Config.keyLeftSoft);
        } else if (keyCode == Config.keyRightSoft) {
            MainMenuCanvas.commandBar.handleKey(Config.keyRightSoft);
        } else if (keyCode == Config.key0 || keyCode == Config.key1 || keyCode == Config.key2
                || keyCode == Config.key3 || keyCode == Config.key4 || keyCode == Config.key5
                || keyCode == Config.key6 || keyCode == Config.key7 || keyCode == Config.key8
                || keyCode == Config.key9 || keyCode == Config.keyPound) {
            // A digit or pound key opens code entry only when no tab or menu is open. visible
            // then routes the following keys to the panel.
            if (!MainMenuCanvas.commandBar.tabOpen && !MainMenuCanvas.commandBar.menuOpen) { // 直接输入编号
                NavigationController.getMidlet().navigator.mainMenu.codeInput.handleKey(keyCode);
                NavigationController.getMidlet().navigator.mainMenu.codeInput.visible = true;
            }
        }
        // Every key not taken by code entry ends with a repaint.
        repaint();
    }

    /**
     * Compute margins of upper and lower prices, as well as percents and bars
     */
    private void computeScale() {
        // Prices are in thousandths and percents are in hundredths of a percent, with maxpercent
        // 10000 standing for 100%.
        int maxprice = 0;
        int minprice = 0;
        maxVolume = 0;
        long maxpercent = 10000;

        // With no reference price the divisions below would fail, so the method returns and the
        // arrays keep their earlier values.
        if (basePrice == 0) {
            return;
        }

        // Starting both extremes at basePrice keeps the reference price inside the range.
        maxprice = basePrice; // 最高价先为平盘
        minprice = basePrice; // 最低价

        // 计算用的价格和成交量挑选
        for (int i = 0; i < pointCount; i++) {
            if (((PricePoint) points.elementAt(i)).price > maxprice) {
                maxprice = ((PricePoint) points.elementAt(i)).price;
            }
            if (((PricePoint) points.elementAt(i)).price < minprice) {
                minprice = ((PricePoint) points.elementAt(i)).price;
            }
            // Max volume
            if (((PricePoint) points.elementAt(i)).volume > maxVolume) {
                maxVolume = ((PricePoint) points.elementAt(i)).volume;
            }
        }

        // 上下幅度取最大值来计算
        long span = 0;
        // The scale is symmetric: span is the larger of the rise and the fall, as a fraction of
        // basePrice. For example, basePrice 10000, max 10500 and min 9800 give a span of 500,
        // which is 5.00%. Because maxpercent is a long, the products are computed in long
        // arithmetic.
        if (maxprice - basePrice > basePrice - minprice) {
            span = maxpercent * (maxprice - basePrice) / basePrice;
        } else {
            span = maxpercent * (basePrice - minprice) / basePrice;
        }
        // A span of 0 (every price within 0.01 % of basePrice) would make the top and bottom
        // prices equal, and the lines divide by their difference.
        if (span == 0) {
            span = 1;
        }

        // compute upper percentage
        // 从小到大循环，按分段等分最大幅度
        for (int i = 1; i <= upperSegments; i++) {
            // With 2 segments and a span of 500, upperPercents becomes {500, 250}, and index 0 is
            // the top line.
            upperPercents[upperSegments - i] = (int) (i * span / upperSegments);
        }

        // 根据昨收和百分比计算出下边界价格
        for (int i = 0; i < lowerSegments; i++) {
            // Mirrors the upper percents. For basePrice 10000 this makes lowerPercents {250, 500}
            // and lowerPrices {9750, 9500}, and the last entry is the bottom of the price area.
            lowerPercents[i] = upperPercents[upperSegments - i - 1];
            lowerPrices[i] = (int) (basePrice * (maxpercent - lowerPercents[i]) / maxpercent);
        }

        // compute prices[]
        // 根据百分比计算出上边界价格
        for (int i = 0; i < upperSegments; i++) {
            // In the example this gives {10500, 10250}, so upperPrices[0] - lowerPrices[1] is the
            // 1000 that drawPriceCurves uses as its vertical range.
            upperPrices[i] = (int) (basePrice * (maxpercent + upperPercents[i]) / maxpercent);
        }

        centerPrice = basePrice;

        // Adding 100 keeps volumeScale's last entry above 0, which matters because bar heights
        // divide by it. A maximum of 0 gives levels 50 and 100.
        maxVolume += 100; // fix for zero problem

        // compute volumeBars[]
        for (int i = 0; i < volumeSegments; i++) {
            // The integer division happens first, so maxVolume 101 with 2 segments gives levels 50
            // and 100.
            volumeScale[i] = maxVolume / volumeSegments * (i + 1);
        }

        // 计算均线数据
        priceBuffer.count = pointCount;
        // priceBuffer was built for 241 values and macdInput has maxPoints entries, so pointCount
        // must not exceed 241.
        for (int i = 0; i < pointCount; i++) {
            // Copies the prices into priceBuffer so computeAverages can produce the averages array
            // that drawPriceCurves plots.
            priceBuffer.values[i] = ((PricePoint) points.elementAt(i)).price;
        }
        priceBuffer.computeAverages();
    }

    /**
     * Draw infomation and polyline
     *
     * @param g Graphics
     */
    private void drawInfoBar(Graphics g) {
        // Draws two text rows above the frame. The first has the name, code and total volume; the
        // second has the latest price, its change and its percent change, coloured by comparison
        // with basePrice.
        int ypos = originY;
        int xpos = originX;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(textColor);
        g.drawString(stockName + " " + stockCode, xpos, ypos, Graphics.TOP | Graphics.LEFT);

        // ========================= Volume ==============================
        xpos += g.getFont().stringWidth(stockName + " " + stockCode) + 4;

        String s = null;
        // Totals of 10000 and up are shown in 万 units, and totals of 100000000 and up in 亿 units,
        // both truncated. For example, 123456 shows as 量:12万.
        if (latestVolume >= 10000 && latestVolume < 100000000) {
            s = "量:" + String.valueOf(latestVolume / 10000) + "万";
        } else if (latestVolume >= 100000000) {
            s = "量:" + String.valueOf(latestVolume / 100000000) + "亿";
        } else {
            s = "量:" + String.valueOf(latestVolume);
        }
        g.drawString(s, xpos, ypos, Graphics.TOP | Graphics.LEFT);

        // =================== Current Price & Quote & pcnt ===============
        ypos += fontHeight;
        xpos = originX;

        // The row's color follows the latest point compared with basePrice.
        if (((PricePoint) points.elementAt(pointCount - 1)).price > basePrice) {
            g.setColor(risingColor);
        } else if (((PricePoint) points.elementAt(pointCount - 1)).price == basePrice) {
            g.setColor(flatColor);
        } else {
            g.setColor(fallingColor);
        }

        // 显示小数点后三位
        String cprice = null;
        // With only one point, both branches read the same element.
        if (pointCount < 2) {
            cprice = Registry.formatDecimal(((PricePoint) points.elementAt(0)).price, 3);
        } else {
            cprice = Registry.formatDecimal(((PricePoint) points.elementAt(points.size() - 1)).price, 3);
        }
        g.drawString(cprice, xpos, ypos, Graphics.TOP | Graphics.LEFT);
        xpos += g.getFont().stringWidth(cprice) + 8;

        // =================== Current Quote ===============

        if (((PricePoint) points.elementAt(pointCount - 1)).price > basePrice) {
            g.setColor(risingColor);
            String quote = null; // 涨跌价格
            if (pointCount < 2) {
                quote = Registry.formatDecimal(((PricePoint) points.elementAt(0)).price - basePrice, 3);
            } else {
                quote = Registry.formatDecimal(((PricePoint) points.elementAt(points.size() - 1)).price - basePrice, 3);
            }
            s = "+ " + quote;
        } else if (((PricePoint) points.elementAt(pointCount - 1)).price == basePrice) {
            g.setColor(flatColor);
            if (pointCount < 2) {
                s = Registry.formatDecimal(((PricePoint) points.elementAt(0)).price - basePrice, 3);
            } else {
                s = Registry.formatDecimal(((PricePoint) points.elementAt(points.size() - 1)).price - basePrice, 3);
            }
        } else {
            g.setColor(fallingColor);
            String quote = null;
            if (pointCount < 2) {
                quote = Registry.formatDecimal(basePrice - ((PricePoint) points.elementAt(0)).price, 3);
            } else {
                quote = Registry.formatDecimal(basePrice - ((PricePoint) points.elementAt(points.size() - 1)).price, 3);
            }
            s = "- " + quote;
        }
        g.drawString(s, xpos, ypos, Graphics.TOP | Graphics.LEFT);
        xpos += g.getFont().stringWidth(s) + 8;

        // =================== Current Pcnt ===============
        // 后算百分比
        String quotep = null;
        // The percent is the change divided by basePrice, scaled by 100000, then passed to
        // formatDecimal with 3 digits. For example, a rise from 10000 to 10500 gives 5000.
        if (((PricePoint) points.elementAt(pointCount - 1)).price > basePrice) {
            g.setColor(risingColor);
            if (pointCount < 2) {
                quotep = Registry.formatDecimal((int) ((((PricePoint) points.elementAt(0)).price - basePrice) / 1000.0 / (basePrice / 1000.0) * 100000.0), 3);
            } else {
                quotep = Registry.formatDecimal((int) ((((PricePoint) points.elementAt(points.size() - 1)).price - basePrice) / 1000.0 / (basePrice / 1000.0) * 100000.0), 3);
            }
            s = "+ " + quotep + " %";
        } else if (((PricePoint) points.elementAt(pointCount - 1)).price == basePrice) {
            g.setColor(flatColor);
            // An unchanged price shows fixed text instead of a computed value.
            s = " 0.0 %";
        } else {
            g.setColor(fallingColor);
            if (pointCount < 2) {
                quotep = Registry.formatDecimal((int) ((basePrice - ((PricePoint) points.elementAt(0)).price) / 1000.0 / (basePrice / 1000.0) * 100000.0), 3);
            } else {
                quotep = Registry.formatDecimal((int) ((basePrice - ((PricePoint) points.elementAt(points.size() - 1)).price) / 1000.0 / (basePrice / 1000.0) * 100000.0), 3);
            }
            s = "- " + quotep + " %";
        }

        g.drawString(s, xpos, ypos, Graphics.TOP | Graphics.LEFT);

        // =======================自动刷新================================
        if (Integer.parseInt(Registry.getSetting("_AUTOREFRESH")) > 0) {
            // A green dot at the top-right marks auto refresh as on.
            g.setColor(0x00ff00);
            g.fillArc(canvasWidth - 10, 2, 8, 8, 0, 360);
        }
    }

    /**
     * Draws the row under the frame. Without selection it shows the time labels. In selection mode
     * it draws a cursor line and the selected point's price, volume and change, and moves the time
     * labels up into the chart.
     */
    private void drawBottomBar(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (selecting) { // 带竖线数据焦点的底部
            g.setColor(0xffffff);
            // =================== Draw Cursor Y Line ==============
            g.drawLine(cursorX, plotTop, cursorX, plotBottom);
            // =================== Draw X nums ===========
            g.setColor(borderColor);
            // Places the time labels just below the price area, at 4/6 of the frame height plus 4
            // pixels; plotHeight 120 gives plotTop + 84. This leaves the bottom row free for the
            // point details.
            int ypos = plotTop + plotHeight / 6 * 4 + 4;
            g.drawString(timeLabels[0], plotLeft, ypos, Graphics.TOP | Graphics.LEFT);
            g.drawString(timeLabels[1], plotLeft + plotWidth / 2 -
                         g.getFont().stringWidth(timeLabels[1]) / 2, ypos, Graphics.TOP | Graphics.LEFT);
            g.drawString(timeLabels[2], plotLeft + plotWidth - g.getFont().stringWidth(timeLabels[2]), ypos, Graphics.TOP | Graphics.LEFT);
            // =================== Price & Volume annotation =========
            // 选择焦点时的涨跌
            int textColor = 0x0;
            // The local textColor, which hides the field of the same name, keeps the change color
            // so it can be restored after the volume is drawn in labelColor.
            String s = null;
            if (((PricePoint) points.elementAt(selectedIndex)).price > basePrice) {
                g.setColor(risingColor);
                textColor = risingColor;
                String quote = Registry.formatDecimal(((PricePoint) points.elementAt(selectedIndex)).price -
                                                      basePrice, 3);
                s = "+" + quote;
            } else if (((PricePoint) points.elementAt(selectedIndex)).price == basePrice) {
                g.setColor(flatColor);
                textColor = flatColor;
                s = "0";
            } else {
                g.setColor(fallingColor);
                textColor = fallingColor;
                String quote = Registry.formatDecimal(basePrice - ((PricePoint) points.elementAt(selectedIndex)).price, 3);
                s = "-" + quote;
            }
            // The details are laid out left to right, each starting 2 pixels after the previous
            // string's width.
            int x = 0;
            // 焦点左下的涨跌
            g.drawString("价:" + Registry.formatDecimal(((PricePoint) points.elementAt(selectedIndex)).price, 3), originX, plotBottom, Graphics.TOP | Graphics.LEFT);

            g.setColor(labelColor);
            x += g.getFont().stringWidth("价:" + Registry.formatDecimal(((PricePoint) points.elementAt(selectedIndex)).price, 3)) + 2;
            g.drawString("量:" + ((PricePoint) points.elementAt(selectedIndex)).volume, x, plotBottom, Graphics.TOP | Graphics.LEFT);
            g.setColor(textColor);
            x += g.getFont().stringWidth("量:" + ((PricePoint) points.elementAt(selectedIndex)).volume) + 2;
            g.drawString(s, x, plotBottom, Graphics.TOP | Graphics.LEFT);

        } else { // 未选择时候的显示

            // Without selection, only the three time labels are drawn, on the row below the frame.
            g.setColor(labelColor);
            // 交易时间
            int ypos = plotTop + plotHeight;
            g.drawString(timeLabels[0], plotLeft, ypos, Graphics.TOP | Graphics.LEFT);
            g.drawString(timeLabels[1], plotLeft + plotWidth / 2 -
                         g.getFont().stringWidth(timeLabels[1]) / 2, ypos, Graphics.TOP | Graphics.LEFT);
            g.drawString(timeLabels[2], plotLeft + plotWidth - g.getFont().stringWidth(timeLabels[2]), ypos, Graphics.TOP | Graphics.LEFT);

        } // end of 选择切换
    }

    /**
     * 绘制均线
     * @param g
     * @param maxHeight
     */
    private void drawMaLines(Graphics g, int maxHeight) {
        // Draws one vertical MACD bar per point from the basePrice center line. Positive values go
        // up in macdPositiveColor and other values go down in macdNegativeColor, scaled so the
        // largest magnitude is maxHeight pixels.
        if (showMacd) {
            for (int i = 0; i < pointCount; i++) {
                macdInput[i] = ((PricePoint) points.elementAt(i)).price;
            }
            macd.process(macdInput, pointCount);
            macdValues = macd.output;

            if (pointCount > 1) {
                // Finds the largest magnitude to scale against. For example, with maxHeight 40 and
                // a largest magnitude of 200, a value of 50 is drawn 10 pixels up and -50 is drawn
                // 10 pixels down.
                int maxIntensity = Math.abs(macdValues[0]);
                for (int i = 0; i < pointCount; i++) {
                    if (maxIntensity < Math.abs(macdValues[i])) {
                        maxIntensity = Math.abs(macdValues[i]);
                    }
                }

                // The bars' base is the line after the upper segments, the same center line that
                // drawGrid draws in borderColor.
                fd.divide(plotHeight, upperSegments + lowerSegments + volumeSegments);
                int yBottom = plotTop + fd.scaledValue(upperSegments);

                fd.divide(plotWidth, maxPoints);
                // Bar i sits at x slot i+1, like the volume bars, and the last value is not drawn.
                for (int i = 0; i < pointCount - 1; i++) {
                    int x1 = plotLeft + fd.scaledValue(i + 1);
                    int x2 = x1;

                    int intensityValue;

                    int value = macdValues[i];
                    if (value > 0) {
                        g.setColor(macdPositiveColor);
                        // 绘图
                        intensityValue = maxHeight * value / maxIntensity;
                        int y2 = yBottom - intensityValue;
                        g.drawLine(x1, yBottom, x2, y2);
                    } else {
                        g.setColor(macdNegativeColor);
                        // 绘图
                        intensityValue = maxHeight * value / maxIntensity;
                        int y2 = yBottom - intensityValue;
                        g.drawLine(x1, yBottom, x2, y2);
                    }
                }
            }
        } // end of MACD
    } // end of 绘制均线

    /**
     * 绘制价格线、均线和成交量柱
     *
     * @param g Graphics
     */
    private void drawPriceCurves(Graphics g) {

        // Plots the price line and the average line over the price area, plus one volume bar per
        // point in the volume band. Any exception silently stops the remaining drawing.
        try {
            int x1 = plotLeft;
            // drawGrid要先绘制
            int zeroY = plotTop +
                        (upperSegments + lowerSegments) * plotHeight / (upperSegments + lowerSegments + volumeSegments);

            // zeroY above is the bottom of the price area; with 2+2+2 segments it lies 4/6 of
            // plotHeight below plotTop.
            fd.divide(plotWidth, maxPoints);

            // 价格线
            g.setColor(priceLineColor);
            if (pointCount >= 1) {
                for (int i = 0; i < pointCount - 1; i++) {
                    // A nonpositive price is set to 0 in the stored point itself, so the change
                    // persists after this paint.
                    if (((PricePoint) points.elementAt(i)).price <= 0) {
                        ((PricePoint) points.elementAt(i)).price = 0;
                    }

                    // 点1的xy DRAW LINE
                    int xx1 = x1 + fd.scaledValue(i);
                    // Maps a price linearly, from lowerPrices' last entry at zeroY up to
                    // upperPrices[0] at plotTop. For example, plotTop 20, zeroY 100 and a range of
                    // 9500 to 10500 put 10250 at 100 - 80 * 750 / 1000 = 40.
                    int yy1 = zeroY -
                             (zeroY - plotTop) *
                                    (((PricePoint) points.elementAt(i)).price -
                                     lowerPrices[lowerSegments - 1]) /
                                    (upperPrices[0] - lowerPrices[lowerSegments - 1]);
                    int xx2 = x1 + fd.scaledValue(i + 1);
                    int yy2 = zeroY -
                             (zeroY - plotTop) *
                                    (((PricePoint) points.elementAt(i + 1)).price -
                                     lowerPrices[lowerSegments - 1]) /
                                    (upperPrices[0] - lowerPrices[lowerSegments - 1]);
                    // 不高于图框顶边
                    if (yy1 < plotTop) {
                        // Points that map above the frame are held on its top edge.
                        yy1 = plotTop;
                    }
                    if (yy2 < plotTop) {
                        yy2 = plotTop;
                    }
                    g.drawLine(xx1, yy1, xx2, yy2);
                }
            }

            // 均线
            if (pointCount >= 1) {
                // The average line uses the same mapping, with priceBuffer.averages from
                // computeScale in place of the prices.
                fd.divide(plotWidth, maxPoints);

                g.setColor(averageLineColor);
                for (int i = 0; i < pointCount - 1; i++) {

                    // 点1的xy DRAW LINE
                    int xx1 = x1 + fd.scaledValue(i);
                    int yy1 = zeroY -
                             (zeroY - plotTop) *
                                    (priceBuffer.averages[i] -
                                     lowerPrices[lowerSegments - 1]) /
                                    (upperPrices[0] - lowerPrices[lowerSegments - 1]);
                    int xx2 = x1 + fd.scaledValue(i + 1);
                    int yy2 = zeroY -
                             (zeroY - plotTop) *
                                    (priceBuffer.averages[i + 1] -
                                     lowerPrices[lowerSegments - 1]) /
                                    (upperPrices[0] - lowerPrices[lowerSegments - 1]);
                    // 不高于图框顶边
                    if (yy1 < plotTop) {
                        yy1 = plotTop;
                    }
                    if (yy2 < plotTop) {
                        yy2 = plotTop;
                    }
                    g.drawLine(xx1, yy1, xx2, yy2);
                }
            }

            // 成交量柱
            int y1Volume = plotTop + plotHeight - 3; // 柱底部
            if (pointCount >= 1) {

                for (int i = 0; i < pointCount; i++) {
                    // A negative volume, which arises when a cumulative total drops, is set to 0
                    // in the stored point.
                    if (((PricePoint) points.elementAt(i)).volume <= 0) {
                        ((PricePoint) points.elementAt(i)).volume = 0;
                    }

                    int xx1 = x1 + fd.scaledValue(i + 1);
                    int yy1 = y1Volume;
                    // Bars rise from 3 pixels above the frame bottom. The full-scale height is
                    // plotHeight * volumeSegments / (upper + lower + 1 + volume), computed in int
                    // first; plotHeight 120 with 2+2+2 gives 34 pixels, reached by a volume equal
                    // to volumeScale's last entry.
                    int xx2 = xx1;
                    // y2Volume 柱顶
                    int yy2 = y1Volume -
                              (int) (plotHeight * volumeSegments /
                                     (upperSegments + lowerSegments + 1 + volumeSegments) *
                                     ((PricePoint) points.elementAt(i)).volume / volumeScale[volumeSegments - 1]);
                    // The first bar is colored against basePrice, and each later bar against the
                    // previous point's price.
                    if (i == 0) { // 无比较对象时与昨收比较
                        if (((PricePoint) points.elementAt(i)).price > basePrice) {
                            g.setColor(volumeRiseColor);
                        } else if (((PricePoint) points.elementAt(i)).price == basePrice) {
                            g.setColor(volumeFlatColor);
                        } else {
                            g.setColor(volumeFallColor);
                        }
                    } else { // 与前一点比较
                        if (((PricePoint) points.elementAt(i)).price > ((PricePoint) points.elementAt(i - 1)).price) {
                            g.setColor(volumeRiseColor);
                        } else if (((PricePoint) points.elementAt(i)).price == ((PricePoint) points.elementAt(i - 1)).price) {
                            g.setColor(volumeFlatColor);
                        } else {
                            g.setColor(volumeFallColor);
                        }
                    }
                    g.drawLine(xx1, yy1, xx2, yy2);

                    // 焦点横坐标
                    if (selecting && selectedIndex == i) {
                        // cursorX is updated only while selecting, and drawBottomBar uses it for
                        // its cursor line.
                        cursorX = xx1;
                    }

                }
            }
        } catch (Exception ex) {
            // 绘制异常时忽略
        }
    } // end of drawPriceCurve()

    /**
     * Fill background and draw grid
     *
     * @param g Graphics
     */

    private void drawGrid(Graphics g) {
        // Clears everything above the command bar to black, then draws the frame. Horizontal lines
        // split plotHeight into upper + lower + volume equal bands, and vertical lines mark the
        // times.
        int x2 = plotLeft + plotWidth;

        // fill background
        g.setColor(0x0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight() - MainMenuCanvas.commandBar.barHeight);

        // draw border
        g.setColor(borderColor);
        g.drawRect(plotLeft, plotTop, plotWidth - 1, plotHeight - 1);

        // draw grid lines
        fd.divide(plotHeight, upperSegments + lowerSegments + volumeSegments);
        g.setColor(gridColor);

        // draw horizontal grid lines upper
        for (int i = 1; i < upperSegments; i++) {
            // These are the upper interior lines; the center line is drawn later in borderColor.
            int y = plotTop + fd.scaledValue(i);
            g.drawLine(plotLeft + 1, y, x2 - 1, y); // 1 for exclude first point
        }
        // draw horizontal grid lines lower
        for (int i = 1; i <= lowerSegments; i++) {
            // The lower loop also reaches the price/volume boundary at band upper + lower, which
            // is drawn again below in borderColor.
            int y = plotTop + fd.scaledValue(i + upperSegments);
            g.drawLine(plotLeft + 1, y, x2 - 1, y);
        }
        // draw horizontal grid lines costVolume
        for (int i = 1; i < volumeSegments; i++) {
            // Volume lines are measured up from the frame bottom.
            int y = plotTop + plotHeight - fd.scaledValue(i);
            g.drawLine(plotLeft + 1, y, x2 - 1, y);
        }

        g.setColor(borderColor);
        // draw the center frame
        int y = plotTop + fd.scaledValue(upperSegments);
        // This is the basePrice line, matching drawMaLines' base and the 0.00% label.
        g.drawLine(plotLeft, y, x2, y);
        // 下网格
        int ypos = plotTop + fd.scaledValue(lowerSegments + upperSegments);
        g.drawLine(plotLeft, ypos, x2, ypos);
        // 量柱顶线
        int yVolume = plotTop + plotHeight - fd.scaledValue(volumeSegments);
        g.drawLine(plotLeft + 1, yVolume, x2 - 1, yVolume);

        // draw vertical grid lines
        fd.divide(plotWidth, timeMarks - 1);
        // Vertical lines split plotWidth into timeMarks - 1 parts and skip the frame edges. With 5
        // marks, the middle line (i = 2) uses borderColor and sits under the middle time label.
        int bottomY = plotTop + plotHeight;
        for (int i = 1; i < timeMarks - 1; i++) {
            // draw the central line with diffrent color
            if (i == timeMarks / 2) {
                g.setColor(borderColor);
            } else {
                g.setColor(gridColor);
            }
            // 去除绘制首尾纵线
            g.drawLine(plotLeft + fd.scaledValue(i), plotTop, plotLeft + fd.scaledValue(i), bottomY);
        }
    }

    /**
     * Draw left and right axis labels
     *
     * @param g Graphics
     */
    private void drawAxisLabels(Graphics g) {
        // Writes prices on the left and percents on the right at each horizontal line, in
        // risingColor above the center and fallingColor below, plus one volume level in the volume
        // band.
        String s = null;
        int halfFontHeight = 0;
        // halfFontHeight comes from the Graphics' current font, before the small font is set, and
        // is used to center labels on their lines.
        halfFontHeight = g.getFont().getHeight() / 2;

        fd.divide(plotHeight, upperSegments + lowerSegments + volumeSegments);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        // 画第一量字
        g.setColor(borderColor);
        // With 2 volume segments this is one band up from the bottom, the level of volumeScale[0],
        // which is shown divided by 100.
        int y = plotTop + plotHeight - fd.scaledValue(volumeSegments - 1);
        s = String.valueOf(volumeScale[0] / 100);
        g.drawString(s, plotLeft + 1, y - halfFontHeight, Graphics.TOP | Graphics.LEFT);

        // draw upper labels
        g.setColor(risingColor);
        for (int i = 0; i < upperSegments; i++) {
            y = plotTop + fd.scaledValue(i);
            // The top label hangs below the frame's top line instead of being centered, so it
            // stays inside the frame.
            if (i == 0) { // 首行不上移
                if (showLeftLabels) {
                    s = Registry.formatDecimal(upperPrices[i], 3);
                    g.drawString(s, plotLeft, y, Graphics.TOP | Graphics.LEFT);
                }
                if (showRightLabels) {
                    // Percents are in hundredths of a percent, so they get 2 decimal digits, just
                    // as prices in thousandths get 3.
                    s = Registry.formatDecimal(upperPercents[i], 2);
                    g.drawString(s + "%", plotLeft + plotWidth - g.getFont().stringWidth(s + "%"), y, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                if (showLeftLabels) {
                    s = Registry.formatDecimal(upperPrices[i], 3);
                    g.drawString(s, plotLeft, y - halfFontHeight, Graphics.TOP | Graphics.LEFT);
                }
                if (showRightLabels) {
                    s = Registry.formatDecimal(upperPercents[i], 2);
                    g.drawString(s + "%", plotLeft + plotWidth - g.getFont().stringWidth(s + "%"), y - halfFontHeight, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // draw lower labels
        g.setColor(fallingColor);
        for (int i = 0; i < lowerSegments; i++) {
            // lowerPrices[i] belongs to line upper + i + 1, so the last lower label sits on the
            // price/volume boundary.
            y = plotTop + fd.scaledValue(i + upperSegments + 1) - halfFontHeight;
            if (showLeftLabels) {
                g.drawString(
                        Registry.formatDecimal(lowerPrices[i], 3), plotLeft, y,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (showRightLabels) {
                s = Registry.formatDecimal(lowerPercents[i], 2);
                y = plotTop + fd.scaledValue(i + upperSegments + 1) -
                    halfFontHeight;
                g.drawString(
                    s + "%",
                    plotLeft + plotWidth -
                    g.getFont().stringWidth(s + "%"), y,
                    Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setColor(flatColor); // 中线
        // The center line shows basePrice and 0.00%.
        y = plotTop + fd.scaledValue(upperSegments) - halfFontHeight;
        if (showLeftLabels) {
            g.drawString(Registry.formatDecimal(centerPrice, 3), plotLeft,
                         y, Graphics.TOP | Graphics.LEFT);
        }
        if (showRightLabels) {
            g.drawString(Registry.formatDecimal(0, 2) + "%",
                         plotLeft + plotWidth -
                         g.getFont().stringWidth("0.00%"), y,
                         Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Parse data string.
     */
    private void parseData(String s, boolean flag) {
        // Reads the first five comma-separated fields: data type, market, stock code, a Base64
        // UTF-8 stock name, and the base price, which is compared directly with prices in
        // thousandths. Everything after the fifth comma is Base64 point data, stored in dataBytes
        // when flag is true and in updateBytes otherwise.
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        if ((i = s.indexOf(',', l)) != -1) {
            dataType = Integer.parseInt(s.substring(l, i)); // 存储数据前面的类型
        }
        l = i + 1;

        if ((j = s.indexOf(',', i + 1)) != -1) {
            market = Integer.parseInt(s.substring(l, j));
        }
        l = j + 1;

        if ((k = s.indexOf(',', j + 1)) != -1) {
            stockCode = s.substring(l, k);
        }
        l = k + 1;

        if ((i = s.indexOf(',', k + 1)) != -1) {
            try {
                stockName = new String(Base64Codec.decode(s.substring(l, i)), "UTF-8");
            } catch (UnsupportedEncodingException ex1) {
                // A failed name decoding only prints a message, and the previous stockName is
                // kept.
                System.out.println("股票名称解析出错");
            }

        }
        l = i + 1;

        if ((j = s.indexOf(',', i + 1)) != -1) {
            basePrice = Integer.parseInt(s.substring(l, j));
        }
        if (flag) {
            dataBytes = Base64Codec.decode(s.substring(j + 1));
        } else {
            updateBytes = Base64Codec.decode(s.substring(j + 1));
        }
    } // End of parse data

    /**
     * Restarts the countdown from the same _AUTOREFRESH table as the constructor and clears
     * refreshDue. Because it is synchronized on this, it never interleaves with run's decrement.
     */
    public final synchronized void resetRefreshTimer() {
        // 倒计时重新开始
        switch (Integer.parseInt(Registry.getSetting("_AUTOREFRESH"))) {
        case 1:
            refreshCountdown = 300;
            break;
        case 2:
            refreshCountdown = 150;
            break;
        case 3:
            refreshCountdown = 1500;
            break;
        default:
            refreshCountdown = page.refreshInterval * 5;
        }
        refreshDue = false;
    }

    /**
     * Utilities of refreshment
     */
    public final void run() {
        // The constructor sets stopped before any thread starts, so it is cleared here. Setting
        // stopped to true later stops the loop after at most one 200 ms sleep.
        stopped = false;
        // refreshDue is cleared when the loop starts.
        refreshDue = false;
        try {
            while (!stopped) {
                // The setting is read on every tick, so turning auto refresh off pauses the
                // countdown without ending the thread.
                if (Integer.parseInt(Registry.getSetting("_AUTOREFRESH")) > 0) {
                    // Synchronized with resetRefreshTimer, which the worker thread calls.
                    synchronized (this) {
                        refreshCountdown--;
                        // refreshDue is set only when the count is exactly 0, and later ticks take
                        // the count negative, so it is raised once per reset. For example, setting
                        // 2 gives 150 ticks, about 30 s.
                        if (refreshCountdown == 0) {
                            refreshDue = true;
                        }
                    }
                }
                Thread.sleep(200);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the loop after printing a message, and stopped is left false.
            System.out.println("CANVAS自动刷新线程出现异常");
        }
    }
}
