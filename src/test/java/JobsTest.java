/*
 * Drives the running MIDlet through each user job, key by key, and checks the screens, settings
 * and requests that result. Methods run in name order, job01 to job20, on one MIDlet and one
 * QuoteServer, so the settings, history and cached pages left by one job are what the next starts
 * from; many jobs call home or open first to reach a known screen. Jobs that change a global, such
 * as the proxy port, _MZB, _AUTOREFRESH, canvasMode or Registry.settings, set it back before they
 * end.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import unnamed.*;

/** One test a job the client offers (exit is ExitTest), each driving the running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest extends AppHarness {

    /**
     * Shorthand for the phone's keys; MENU is the left soft key and TABS the right one.
     */
    static final int UP = Config.keyUp, DOWN = Config.keyDown, LEFT = Config.keyLeft, RIGHT = Config.keyRight,
            FIRE = Config.keyFire, MENU = Config.keyLeftSoft, TABS = Config.keyRightSoft;

    /** Digits and letters on the keypad as a user presses them. */
    static void type(String digits) {
        int[] codes = new int[digits.length()];
        // '*' maps to the star key. Any other character is sent as its own char code, which for
        // digits is the MIDP keypad code, so "05" presses 0 then 5.
        for (int i = 0; i < codes.length; i++) codes[i] = digits.charAt(i) == '*' ? Config.keyStar : digits.charAt(i);
        key(codes);
    }

    static String text(Page page) {
        // The text of the first item on a form page.
        return ((FormPage) page).items[0].text;
    }

    /** Moves the main menu's selection to a cell with the arrows. */
    static void selectCell(int cell) {
        paint();
        // At most nine right presses reach any of the nine cells; the assertion catches a cell the
        // arrows never reach.
        for (int i = 0; i < 9 && midlet.navigator.mainMenu.selectedIndex != cell; i++) key(RIGHT);
        assertEquals(cell, midlet.navigator.mainMenu.selectedIndex);
    }

    @Test
    public void job01_startOpensMainMenuLoadsSettingsAndFetchesHotK() {
        // job01 runs first, so it sees the state straight after start: the main menu is current
        // and the stored defaults are loaded.
        assertSame(midlet.navigator.mainMenu, current());
        assertEquals("0", Registry.getSetting("_AUTOREFRESH"));
        assertEquals("1", Registry.getSetting("_USEPROXY"));
        Request[] shortcuts = midlet.navigator.mainMenu.codeInput.shortcuts;
        // The four HotK shortcuts that the harness waited for at start.
        assertEquals(4, shortcuts.length);
        assertEquals("01-分时走势", shortcuts[0].label);
        // The painted menu must hold at least one pixel of this colour.
        assertTrue(pixels(paint(), 0xEBEEFA) > 0);
    }

    @Test
    public void job02_mainMenuArrowsPointerAndFire() {
        home();
        selectCell(4);
        key(RIGHT);
        assertEquals(5, midlet.navigator.mainMenu.selectedIndex);
        // The cells form three columns. Up from 5 is 2, and left three times from 2 goes to 1,
        // then 0, then wraps to 8.
        key(UP);
        assertEquals(2, midlet.navigator.mainMenu.selectedIndex);
        key(LEFT, LEFT, LEFT);
        assertEquals(8, midlet.navigator.mainMenu.selectedIndex);
        Image menu = paint();
        // the pointer on the centre cell, 系统设置
        int w = menu.getWidth() / 3, top = MainMenuCanvas.headerImage.getHeight(), h = (menu.getHeight() - top) / 3;
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().pointerPressed(w + w / 2, top + h + h / 2);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().pointerReleased(w + w / 2, top + h + h / 2);
        assertTrue(waitPage("CFG_CFG", 2) instanceof ListCanvas);
        home();
        selectCell(8);
        key(FIRE);
        // Cell 8 opens the exit page. ExitTest follows its Exit entry in its own JVM, because the
        // MIDlet ends there.
        waitPage("isExit", 3);
        assertEquals("Exit", page().entries[0].baseUrl);
    }

    @Test
    public void job03_waitScreenWhileRequestIsOutAndItsSoftKeyGoesBack() throws Exception {
        home();
        String port = System.getProperty("http.proxyPort");
        // A socket on a free port, with backlog 1, from which nothing is ever accepted or
        // answered, so the request stays out and the wait screen stays up.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("http.proxyPort", Integer.toString(silent.getLocalPort())); // the answer stays out
            midlet.session.handleRequest(new Request("Msg", "最新推荐"));
            waitFor("the wait screen is shown", () -> current() == midlet.session.waitScreen);
            paint();
            // The right soft key on the wait screen returns to the main menu while the request is
            // still out.
            key(TABS);
            assertSame(midlet.navigator.mainMenu, current());
        } finally {
            // The real port is restored in finally so later jobs reach QuoteServer again.
            System.setProperty("http.proxyPort", port);
        }
        // the connection retried or failed: its page or its error page follows
        waitFor("the answer that was out arrives", () -> page().target.equals("Msg") || page().entryCount == 3);
        settle();
    }

    @Test
    public void job04_quoteTableScrollsRefreshesAndOpensTheRowsChart() {
        home();
        selectCell(0);
        key(FIRE);
        // Cell 0 opens the quote table; its first market is 0001 and its first row is 600000.
        FetchTask table = (FetchTask) waitPage("MSR", 6);
        paint();
        assertEquals("0001", table.marketCode);
        assertEquals("600000", table.selectedCode());
        key(RIGHT, RIGHT); // 涨跌 and 涨幅 come into view
        Image image = paint();
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // A column is four CJK glyphs plus 2 pixels wide, and a row is the font height plus 2. The
        // slice taken below is the fourth column slot of each of the six rows under the head row.
        int width = font.stringWidth("\u7426") * 4 + 2, height = font.getHeight() + 2;
        for (int row = 1; row <= 6; row++) { // the 涨幅 slot of each row line is red or green
            Image cell = Image.createImage(image, 3 * width, MainMenuCanvas.headerImage.getHeight() + row * height, width, height, 0);
            assertTrue("rate of row " + row, pixels(cell, 0xff0000) + pixels(cell, 0x00ff00) > 0);
        }
        // Back to the first columns, then one row down to 600036.
        key(LEFT, LEFT, DOWN);
        assertEquals("600036", table.selectedCode());
        table.refreshDue = true; // the refresh timer fires
        // The wait ends once the flag is cleared and the latest answer is the reload request with
        // status 200.
        waitFor("the table is re-requested", () -> !table.refreshDue && midlet.session.response != null
                && midlet.session.response.url.equals("MSR?RF=1") && midlet.session.response.status == 200);
        // A reload keeps the selected code.
        assertEquals("600036", table.selectedCode());
        key(FIRE);
        // Fire on a row opens the time-share chart of that row's code.
        assertEquals("600036", ((ProgressScreen) waitPage("h_quote", 5)).stockCode);
    }

    @Test
    public void job05_timeShareChartDrawsAndAppendsNewPoints() throws Exception {
        Registry.setSetting("_MZB", "1");
        // _MZB is set to 1 before the chart opens and back to 0 after the append check.
        ProgressScreen chart = (ProgressScreen) open("h_quote?SecuCode=600000", "h_quote", 5);
        int points = chart.pointCount;
        assertTrue(points >= 120);
        Image image = paint();
        assertTrue("price line", pixels(image, 0xffffff) > 0);
        assertTrue("average line", pixels(image, 0xff54ff) > 0);
        int macd = 0;
        // The OR of all values is non-zero as soon as any one value is.
        for (int i = 0; i < points; i++) macd |= chart.macdValues[i];
        assertTrue("MACD values", macd != 0);
        // Sleeps just over QuoteServer.pointMillis, which the harness sets to 1000, before forcing
        // the refresh.
        Thread.sleep(1100);
        chart.refreshDue = true;
        waitFor("new points are appended", () -> chart.pointCount > points);
        // The append request names the stock and, in MN, the number of points already held.
        assertEquals("Data?TP=1&SC=600000&MN=" + points, midlet.session.response.url);
        Registry.setSetting("_MZB", "0");
        // a day with every price at the previous close still draws its lines and bars
        DisplayPage flat = new DisplayPage("h_quote", 5);
        flat.item = new DataItem("h_quote");
        flat.item.value = DataParsingTest.shares(0, 10.5, 100, 10.5, 200, 10.5, 300);
        // Shown directly without a request, as a page whose three prices are all 10.5.
        midlet.navigator.showPage(flat);
        settle();
        assertTrue("flat average line", pixels(paint(), 0xff54ff) > 0);
    }

    @Test
    public void job06_kLineChartShowsBarsIndicatorsAnd05SwitchesBack() {
        Sample chart = (Sample) open("kline?SecuCode=600000", "kline", 4);
        assertEquals(100, chart.barCount);
        for (int i = 0; i < chart.barCount; i++) {
            Sample.Bar bar = chart.bars[i];
            assertTrue(bar.low <= Math.min(bar.open, bar.close) && bar.high >= Math.max(bar.open, bar.close));
        }
        // A last close of 10.5 is stored as 10500.
        assertEquals(10500, chart.bars[99].close);
        // Five down presses visit indicators 0 to 4 in turn, and each painted screen must hold the
        // rising colour.
        for (int indicator = 0; indicator < 5; indicator++) {
            assertEquals(indicator, chart.indicator);
            assertTrue(pixels(paint(), 0xff0000) > 0);
            key(DOWN);
        }
        key(LEFT);
        // Left from the default selection, the last bar 99, selects 98.
        assertEquals(98, chart.selectedIndex);
        type("05");
        key(FIRE);
        // 05 with fire switches back to the time-share chart of the same code.
        assertEquals("600000", ((ProgressScreen) waitPage("h_quote", 5)).stockCode);
    }

    @Test
    public void job07_codeEntryOpensCodesShortcutsAndSwitchesScreenKind() throws Exception {
        open("h_quote?SecuCode=600000", "h_quote", 5);
        type("60003");
        key(Config.keyClear); // the 3 taken back and pressed again at once
        type("36");
        assertTrue(midlet.navigator.mainMenu.codeInput.visible);
        // Fire opens the typed code in the same kind of chart.
        key(FIRE);
        waitFor("600036 is shown", () -> current() instanceof ProgressScreen && "600036".equals(((ProgressScreen) current()).stockCode));
        type("02");
        key(FIRE);
        // 02 with fire switches 600036 to the K-line chart.
        assertEquals("600036", ((Sample) waitPage("kline", 4)).stockCode);
        // IWANTTOCHANGE in multi-tap letters; the two Ts need a pause between them
        String iwantt = "4444" + "99" + "22" + "666" + "88", tochange = "88" + "6666" + "2222" + "444" + "22" + "666" + "44" + "333";
        type(iwantt);
        // The pause lets the second T start a new letter on the same key.
        Thread.sleep(1600);
        type(tochange);
        key(FIRE);
        // The first IWANTTOCHANGE stores _ISCANVAS as 1 and leaves canvas mode; the second one
        // below reverses both.
        assertEquals("1", Registry.getSetting("_ISCANVAS"));
        assertFalse(Config.canvasMode);
        type(iwantt);
        Thread.sleep(1600);
        type(tochange);
        key(FIRE);
        assertEquals("0", Registry.getSetting("_ISCANVAS"));
        assertTrue(Config.canvasMode);
    }

    @Test
    public void job08_listPageMovesAndOpensTheSelectedRow() {
        ListCanvas list = (ListCanvas) open("info_main", "info_main", 2);
        paint();
        // Down selects row 1, and fire opens News?ID=2, whose text is then checked.
        key(DOWN);
        assertEquals(1, list.selectedIndex);
        key(FIRE);
        waitPage("News?ID=2", 3);
        assertTrue(text(page()).startsWith("沪深两市"));
    }

    @Test
    public void job09_formFieldsTypedOnKeypadAreSentBySubmit() {
        home();
        selectCell(1);
        key(FIRE);
        // Cell 1 opens the logon form, whose fields are typed one after another with down between
        // them.
        MenuCanvas form = (MenuCanvas) waitPage("logon", 3);
        paint();
        type("0101");
        key(DOWN);
        type("12345");
        key(DOWN);
        // One star gives '.' and two quick stars give ':', so 8*8** reads 8.8:.
        type("8*8**");
        assertEquals("0101", form.getItemText(0));
        assertEquals("8.8:", form.getItemText(2));
        key(MENU); // a lone 确定 runs at once
        waitPage("Logon", 3);
        // The fields go out in order as query parameters; the third field is sent in the '~'
        // Base64 form rather than as typed.
        assertTrue(midlet.session.response.url, midlet.session.response.url
                .matches("Logon\\?_STATIONCODE=0101&_ACOUNT1=12345&PWD=~OC44Og==.*"));
        // The answer page echoes the account that was sent.
        assertTrue(text(page()).contains("12345"));
        // Up from the item at the top of page two goes back to the page of the item before it
        FormPage lines = new FormPage("Help", "帮助");
        // Thirty one-line items, more than fit on one page.
        for (int i = 0; i < 30; i++) lines.addItem(new Message(0, "第" + i + "条"));
        midlet.navigator.showPage(lines);
        settle();
        Displayable canvas = current();
        paint();
        // The number of lines that fit between the header and the command bar.
        int perPage = (canvas.getHeight() - MainMenuCanvas.commandBar.barHeight - MainMenuCanvas.headerImage.getHeight())
                / Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        // perPage - 1 presses from the first item reach the last line of page one.
        for (int i = 1; i < perPage; i++) key(DOWN);
        int[] lastOnPageOne = rgb(paint());
        key(DOWN, DOWN, UP);
        // The screen after down, down, up must match the saved one pixel for pixel.
        assertArrayEquals(lastOnPageOne, rgb(paint()));
    }

    @Test
    public void job10_drawingPageDrawsAndRefreshes() {
        open("MSR", "MSR", 6);
        key(MENU);
        key(FIRE); // 涨跌分布
        RefreshCanvas drawing = (RefreshCanvas) waitPage("Draw", 1);
        // The drawing must hold the rising colour.
        assertTrue(pixels(paint(), 0xff0000) > 0);
        midlet.session.handleRequest(new Request("CFG_Change_ReFresh?ReFresh=1")); // 标准型, as its list entry does
        assertEquals("1", Registry.getSetting("_AUTOREFRESH"));
        // Once auto refresh is on, a new RefreshCanvas replaces the old one.
        waitFor("the page is re-requested", () -> current() instanceof RefreshCanvas && current() != drawing);
        // Turned off again so later jobs are not refreshed under them.
        Registry.setSetting("_AUTOREFRESH", "0");
        key(TABS, FIRE); // 返回
        waitPage("MSR", 6);
    }

    @Test
    public void job11_commandBarTabListOpensQuotes() {
        open("h_quote?SecuCode=600000", "h_quote", 5);
        key(TABS);
        // The right soft key opens the tab list.
        assertTrue(MainMenuCanvas.commandBar.tabOpen);
        key(DOWN, DOWN, FIRE); // 返回, 首页, 行情
        // The third entry opens the quote table for market 0001 and closes the list.
        assertEquals("0001", ((FetchTask) waitPage("MSR", 6)).marketCode);
        assertFalse(MainMenuCanvas.commandBar.tabOpen);
    }

    @Test
    public void job12_settingsProxyCustomServerAndNetState() {
        open("CFG_CFG", "CFG_CFG", 2);
        paint();
        key(DOWN, DOWN, FIRE); // 关闭代理服务器
        waitFor("the proxy is off", () -> "0".equals(Registry.getSetting("_USEPROXY")));
        // Config.useProxy follows the stored setting.
        assertFalse(Config.useProxy);
        paint();
        key(DOWN, DOWN, DOWN, DOWN, FIRE); // 选择服务器
        waitPage("CFG_Change_Svr", 2);
        paint();
        key(DOWN, DOWN, FIRE); // 自定义服务器
        MenuCanvas prompt = (MenuCanvas) waitPage("_SELF", 3);
        paint();
        // Nineteen clears empty the prompt before typing.
        for (int i = 0; i < 19; i++) key(Config.keyClear);
        type("127*0*0*1**" + System.getProperty("http.proxyPort"));
        key(MENU);
        waitFor("the server is set", () -> ("127.0.0.1:" + System.getProperty("http.proxyPort")).equals(Registry.getSetting("_URLROOT")));
        // Submitting leaves the prompt.
        assertNotSame(prompt, current());
        open("Msg", "Msg", 2); // straight to the stand-in, no proxy
        Page state = midlet.session.handleRequest(new Request("CFG_NETSTATE"));
        // The net state form begins with status 200 from the last request.
        assertTrue(((FormPage) state).items[0].text.startsWith("[状态标志]:200[提示]:[返回长度]:"));
        // The proxy is turned back on for the jobs that follow.
        midlet.session.handleRequest(new Request("CFG_CFG?onProxy=true"));
        assertTrue(Config.useProxy);
    }

    @Test
    public void job13_myStocksAddListAndDelete() throws Exception {
        open("h_quote?SecuCode=600519", "h_quote", 5);
        // 03 with fire adds the shown stock to _SA.
        type("03");
        key(FIRE);
        waitFor("600519 is added", () -> Registry.getSetting("_SA") != null && Registry.getSetting("_SA").contains("600519,"));
        open("h_quote?SecuCode=600519", "h_quote", 5);
        type("03"); // within the multi-tap time of the 3 typed before
        key(FIRE);
        // Adding it a second time answers with a _SELF page instead of adding it again.
        waitFor("the answer is shown", () -> page().target.equals("_SELF"));
        assertEquals("股票600519已经在您的自选股中。", text(page()));
        open("h_quote?SecuCode=600519", "h_quote", 5);
        type("04");
        key(FIRE);
        // 04 opens the my-stocks table, market 0002, with the chart's code selected.
        FetchTask mine = (FetchTask) waitPage("MSR", 6);
        paint();
        assertEquals("0002", mine.marketCode);
        assertEquals("600519", mine.selectedCode());
        key(MENU, FIRE); // 删除
        waitFor("the row is deleted", () -> Registry.getSetting("_SA") == null || !Registry.getSetting("_SA").contains("600519"));
        assertEquals("删除成功！", text(page()));
    }

    @Test
    public void job14_settingsSavedAtOnceAreReadBackAtNextStart() {
        // Adding a stock stores the settings at once. Swapping in an empty list and reloading
        // shows what a restart would read.
        midlet.session.handleRequest(new Request("CFG_MySecu?SecuCode=000858"));
        Vector running = Registry.settings;
        Registry.settings = new Vector();
        SettingsStore.loadSettings(); // as the next start does
        try {
            assertTrue(Registry.getSetting("_SA").contains("000858,"));
            assertEquals("0", Registry.getSetting("_ISCANVAS"));
            assertNull("only _-named settings are stored", Registry.getSetting("DISW"));
        } finally {
            // The running list is put back so later jobs keep their settings.
            Registry.settings = running;
        }
    }

    @Test
    public void job16_backReopensThePreviousPageAndSelfPagesAreNotRemembered() {
        open("h_quote?SecuCode=000001", "h_quote", 5);
        open("Msg", "Msg", 2);
        midlet.navigator.showPage(midlet.session.handleRequest(new Request("CFG_MySecu?SecuCode=000001")));
        // _SELF pages are not pushed on the history, whose last entry stays Msg.
        assertEquals("_SELF", page().target);
        assertEquals("Msg", Registry.history.lastElement());
        open("Msg", "Msg", 2);
        key(TABS, FIRE); // 返回
        // Back from the second Msg lands on the chart of 000001, not on Msg or the _SELF page.
        assertEquals("000001", ((ProgressScreen) waitPage("h_quote", 5)).stockCode);
    }

    @Test
    public void job17_cachedPagesComeFromCacheUntilANewerVersion() {
        open("info_main", "info_main", 2);
        Page first = page();
        open("Help", "Help", 3);
        open("info_main", "info_main", 2);
        // Reopening a cached page returns the very same Page object.
        assertSame(first, page());
        open("FAVO", "FAVO", 3);
        Page favourites = page();
        open("Help", "Help", 3);
        open("FAVO", "FAVO", 3);
        assertSame(favourites, page());
        assertEquals(0, Registry.getVersionFlag("FAVO"));
        // MyInfo adds a column, and the test then waits until FAVO's version flag reads 1.
        midlet.navigator.showPage(midlet.session.handleRequest(new Request("MyInfo?infoCode=News?ID=3&infoName=x")));
        waitFor("the newer version is recorded", () -> Registry.getVersionFlag("FAVO") == 1);
        open("FAVO", "FAVO", 2);
        // With the newer version, FAVO is fetched again as a list whose first item is the added x.
        assertEquals("x", ((ListPage) page()).items[0].label);
    }

    @Test
    public void job18_failedRequestShowsErrorPageWhoseEntriesWork() {
        home();
        midlet.navigator.showPage(midlet.session.handleRequest(new Request("Unknown")));
        // An unknown target yields the error page with three entries.
        waitFor("the error page", () -> page().target.equals("_SELF") && page().entryCount == 3);
        assertTrue(text(page()).contains("业务正在调试中"));
        // The first entry repeats the failed request.
        assertEquals("Unknown", page().entries[0].baseUrl);
        paint();
        // Menu, down, fire picks the second menu entry.
        key(MENU, DOWN, FIRE); // 网络测试
        waitFor("the network test answer", () -> text(page()).contains("X-Online-Host"));
        assertTrue(text(page()).contains("/N4/netTest"));
    }

    @Test
    public void job19_promptedAndConfirmedActionsAskFirst() {
        open("CFG_CFG", "CFG_CFG", 2);
        paint();
        key(DOWN, FIRE); // 资金帐号绑定 asks for the account
        waitPage("_SELF", 3);
        paint();
        type("778899");
        key(MENU);
        waitFor("the account is bound", () -> "778899".equals(Registry.getSetting("_ACOUNT1")));
        open("SetStation", "SetStation", 2);
        key(FIRE); // 0101 asks for confirmation
        waitPage("_SELF", 3);
        assertEquals("确定将营业部设置为北京营业部？", text(page()));
        // Nothing is stored until the confirmation is accepted with the left soft key.
        assertNull(Registry.getSetting("_STATIONCODE"));
        key(MENU);
        waitFor("the station is set", () -> "0101".equals(Registry.getSetting("_STATIONCODE")));
    }

    @Test
    public void job20_plainMidpModeHasNativeCommandsBackAndMyInfo() throws Exception {
        Config.canvasMode = false; // as IWANTTOCHANGE switches it
        try {
            List list = (List) open("info_main", "info_main", 2);
            list.setSelectedIndex(0, true);
            // Selects the first row through the native List's select command, delivered as the
            // emulator delivers it.
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(List.SELECT_COMMAND, list);
            Form news = (Form) waitPage("News?ID=1", 3);
            assertEquals("央行开展逆回购操作", news.getTitle());
            assertTrue(((StringItem) news.get(0)).getText().startsWith("央行今日"));
            // Native Form commands are found by label and fired through the command helper.
            command(news, "加入我的栏目");
            waitPage("MyInfo", 3);
            command(current(), "返回");
            waitPage("News?ID=1", 3);
            // canvas pages keep their drawn command bar: 删除 on the my-stocks table
            midlet.session.handleRequest(new Request("CFG_MySecu?SecuCode=601318"));
            FetchTask mine = (FetchTask) open("MSR?T=1&_SA=" + Registry.getSetting("_SA"), "MSR", 6);
            paint();
            String code = mine.selectedCode();
            key(MENU, FIRE);
            waitFor("the row is deleted", () -> !Registry.getSetting("_SA").contains(code));
        } finally {
            // Restored in finally so a failure here does not leave later tests in plain mode.
            Config.canvasMode = true;
        }
    }

    /**
     * Reads Displayable's non-public getCommands by reflection, fires the first command whose
     * label matches through the emulator, and fails if none matches.
     */
    static void command(Displayable d, String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector) commands.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction((Command) c, d);
                return;
            }
        }
        fail("no command " + label);
    }
}
