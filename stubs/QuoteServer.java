/*
 * Stand-in for the broker's mobile quote server (http://HOST/N4/...), which can't be had here.
 * It answers the requests the client sends, in the format the client reads (shared PROTOCOL.md),
 * computing every answer from the request and the data in stubs/quotes.txt: a day of minute
 * prices and about 100 daily bars derived from each stock's previous close and seed, news items,
 * branch stations and favourites kept in memory. Sign-in and the subscription (billing) service
 * are plain stand-ins: sign-in names the account it got, billing answers that nothing is paid.
 * Listens on 127.0.0.1 only and takes both "/N4/<url>" and the absolute "http://host/N4/<url>"
 * that a proxy receives.  Run: java stubs/QuoteServer.java <port>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteServer {

    /** Milliseconds of server time per new minute point of the day; the day starts 120 points in. */
    public static long pointMillis = 5000;

    static final class Stock {
        String code, name;
        int market, seed;
        double prev;
    }

    static final List<Stock> stocks = new ArrayList<>();
    static final List<String[]> news = new ArrayList<>();
    static final List<String[]> stations = new ArrayList<>();
    static final List<String[]> favourites = new ArrayList<>();
    static long started;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("quote server stand-in on 127.0.0.1:" + args[0]);
    }

    public static synchronized HttpServer start(int port) throws IOException {
        if (stocks.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get("stubs/quotes.txt"), StandardCharsets.UTF_8)) {
                String[] f = line.split("\\|");
                if (f[0].equals("S")) {
                    Stock s = new Stock();
                    s.code = f[1];
                    s.market = Integer.parseInt(f[2]);
                    s.name = f[3];
                    s.prev = Double.parseDouble(f[4]);
                    s.seed = Integer.parseInt(f[5]);
                    stocks.add(s);
                } else if (f[0].equals("N")) {
                    news.add(f);
                } else if (f[0].equals("T")) {
                    stations.add(f);
                }
            }
        }
        started = System.currentTimeMillis();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", QuoteServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        int n4 = path.indexOf("/N4/");
        String name = n4 == -1 ? "" : path.substring(n4 + 4);
        Map<String, String> q = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq == -1) continue;
                String v = pair.substring(eq + 1);
                if (v.startsWith("~")) v = new String(Base64.getDecoder().decode(v.substring(1)), StandardCharsets.UTF_8);
                q.put(pair.substring(0, eq), v);
            }
        }
        String body;
        synchronized (QuoteServer.class) {
            body = answer(name, q, ex);
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.US_ASCII);
        ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String answer(String name, Map<String, String> q, HttpExchange ex) {
        String code = q.getOrDefault("SecuCode", q.get("SC"));
        switch (name) {
            case "HotK":
                return page("HotK", "快捷键", 2, 1, 0, 0,
                        action("ntgAction", "h_quote", "01-分时走势", var("SecuCode", null))
                        + action("ntgAction", "kline", "02-K线图", var("SecuCode", null))
                        + action("ntgAction", "CFG_MySecu", "03-加入自选股", var("SecuCode", null))
                        + action("ntgAction", "MSR", "04-我的自选股", var("T", "1") + var("_SA", "")))
                        + versions();
            case "MSR":
                boolean mine = "1".equals(q.get("T"));
                List<Stock> shown = new ArrayList<>();
                for (Stock s : stocks) {
                    if (!mine || ("," + q.getOrDefault("_SA", "")).contains("," + s.code + ",")) shown.add(s);
                }
                String table = table(mine ? "0002" : "0001", shown);
                if (q.containsKey("RF")) return table;
                String refresh = mine ? var("T", "1") + var("RF", "1") + var("_SA", "") : var("RF", "1");
                return page("MSR", mine ? "我的自选股" : "动态行情", 6, 1, 1, 10,
                        (mine ? action("ntgAction", "DelMySecu", "删除", "") : action("ntgAction", "Draw", "涨跌分布", ""))
                        + action("RFAction", "MSR", "刷新", refresh) + tag("data", table));
            case "h_quote":
            case "kline": {
                Stock s = find(code);
                if (s == null) return text("h_quote", "提示", "没有找到股票" + code + "。");
                boolean k = name.equals("kline");
                return page(name, s.name + (k ? " 日K线" : " 分时走势"), k ? 4 : 5, 1, 1, 10, "")
                        + item(name, k ? "0" : "1", header(s) + (k ? bars(s) : points(s, 0)));
            }
            case "Data": {
                Stock s = find(code);
                if (s == null) return null;
                return item("h_quote", "1", header(s) + points(s, Integer.parseInt(q.getOrDefault("MN", "0"))));
            }
            case "Draw":
                return page("Draw", "涨跌分布", 1, 1, 1, 5,
                        "<drawData>" + tag("dataCode", "Draw") + tag("dataID", "0") + tag("data", drawing()) + "</drawData>");
            case "logon":
            case "Logon":
                String account = q.getOrDefault("_ACOUNT1", "");
                if (!account.isEmpty() && !q.getOrDefault("PWD", "").isEmpty()) {
                    return text("Logon", "在线交易", "资金帐号" + account + "（营业部" + q.getOrDefault("_STATIONCODE", "")
                            + "）已登录。本服务为模拟交易，不办理委托。");
                }
                return page("logon", "在线交易", 3, 1, 1, 0,
                        field("营业部代码", "_STATIONCODE", q.get("_STATIONCODE"), 2, 6)
                        + field("资金帐号", "_ACOUNT1", q.get("_ACOUNT1"), 2, 20)
                        + field("交易密码", "PWD", "", 65536, 12)
                        + action("ntgAction", "Logon", "确定", ""));
            case "info_main": {
                StringBuilder items = new StringBuilder();
                for (String[] f : news) items.append(action("listItem", "News", f[2], var("ID", f[1])));
                return page("info_main", "财经资讯", 2, 0, 1, 0, items.toString());
            }
            case "News":
                for (String[] f : news) {
                    if (f[1].equals(q.get("ID"))) {
                        return page("News?ID=" + f[1], f[2], 3, 0, 1, 0, tag("canAddFavo", "1") + textItem(f[3]));
                    }
                }
                return null;
            case "Msg": {
                int n = pointsSoFar();
                List<Stock> sorted = new ArrayList<>(stocks);
                sorted.sort((a, b) -> Double.compare(rate(b, n), rate(a, n)));
                StringBuilder items = new StringBuilder();
                for (Stock s : sorted.subList(0, 3)) {
                    items.append(action("listItem", "h_quote", s.name + " " + fmt(rate(s, n)) + "%", var("SecuCode", s.code)));
                }
                return page("Msg", "最新推荐", 2, 1, 1, 0, items.toString());
            }
            case "MyInfo":
                favourites.add(new String[] {q.get("infoCode"), q.get("infoName")});
                return text("MyInfo", "我的收藏", "已将" + q.get("infoName") + "加入我的收藏。") + versions();
            case "FAVO": {
                StringBuilder items = new StringBuilder();
                for (String[] f : favourites) {
                    String[] parts = f[0].split("\\?", 2);
                    StringBuilder vars = new StringBuilder();
                    if (parts.length > 1) {
                        for (String pair : parts[1].split("&")) vars.append(var(pair.split("=", 2)[0], pair.split("=", 2)[1]));
                    }
                    items.append(action("listItem", parts[0], f[1], vars.toString()));
                }
                if (favourites.isEmpty()) return page("FAVO", "我的收藏", 3, 0, 1, 0, textItem("您还没有收藏。"));
                return page("FAVO", "我的收藏", 2, 0, 1, 0, items.toString());
            }
            case "Help":
                return page("Help", "在线帮助", 3, 0, 1, 0, textItem("在行情、图表和列表页面按数字键或#键输入股票代码，按确认键查看分时走势；"
                        + "输入05在分时走势和K线图之间切换。左软键打开菜单，右软键打开导航。"));
            case "netTest":
                return text("_SELF", "网络测试", "服务器时间：" + new Date() + "\n主机：" + ex.getRequestHeaders().getFirst("Host")
                        + "\nX-Online-Host：" + ex.getRequestHeaders().getFirst("X-Online-Host")
                        + "\n请求：" + ex.getRequestURI());
            case "SetStation": {
                String station = q.get("STATION");
                if (station != null) {
                    return page("_SELF", "营业部设置", 3, 1, 1, 0, textItem("营业部已设置为" + station + "。")
                            + "<setVar>" + tag("varName", "_STATIONCODE") + tag("varValue", station) + "</setVar>");
                }
                StringBuilder items = new StringBuilder();
                for (String[] f : stations) {
                    items.append(action("listItem", "SetStation", f[1] + " " + f[2], var("STATION", f[1])
                            + tag("preType", "2") + tag("preText", "确定将营业部设置为" + f[2] + "？")));
                }
                return page("SetStation", "营业部设置", 2, 1, 1, 0, items.toString());
            }
            case "Cancel":
                return text("Cancel", "定购管理", "您目前没有订购任何业务，也没有需要支付的费用。");
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- packages

    static String enc(String v) {
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c > 126 || c == '<' || c == '~' || c == '\n') {
                return "~" + Base64.getEncoder().encodeToString(v.getBytes(StandardCharsets.UTF_8));
            }
        }
        return v;
    }

    static String tag(String name, String value) {
        return "<" + name + ">" + enc(value) + "</" + name + ">";
    }

    static String page(String code, String title, int type, int buffer, int back, int refresh, String body) {
        return "<package><type>1</type><version>1</version><page>" + tag("pageCode", code) + tag("pageTitle", title)
                + tag("pageType", "" + type) + tag("bufferType", "" + buffer) + tag("backType", "" + back)
                + (refresh > 0 ? tag("refresh", "" + refresh) : "") + body + "</page></package>";
    }

    static String text(String code, String title, String text) {
        return page(code, title, 3, 1, 1, 0, textItem(text));
    }

    static String textItem(String text) {
        return "<formItem>" + tag("itemType", "0") + tag("itemText", text) + "</formItem>";
    }

    static String field(String label, String name, String value, int type, int len) {
        return "<formItem>" + tag("itemType", "1") + tag("itemText", label) + tag("itemTextType", "" + type)
                + tag("itemName", name) + tag("itemValue", value == null ? "" : value) + tag("itemLen", "" + len) + "</formItem>";
    }

    static String action(String kind, String code, String label, String vars) {
        return "<" + kind + ">" + tag("actionCode", code) + tag("shortLabel", label) + tag("commandType", "0") + vars + "</" + kind + ">";
    }

    static String var(String name, String value) {
        return "<getVar>" + tag("varName", name) + (value == null ? "" : tag("varValue", value)) + "</getVar>";
    }

    static String item(String code, String id, String data) {
        return "<package><type>2</type><item>" + tag("dataCode", code) + tag("dataID", id) + tag("data", data) + "</item></package>";
    }

    /** CheckVersion: FAVO's version counts the favourites, so an added one makes the client fetch FAVO anew. */
    static String versions() {
        return "<package><type>3</type><item>" + tag("dataCode", "CheckVersion")
                + tag("data", "FAVO," + (favourites.size() + 1) + ";info_main,1;Help,1;") + "</item></package>";
    }

    // ---------------------------------------------------------------- data

    static Stock find(String code) {
        for (Stock s : stocks) if (s.code.equals(code)) return s;
        return null;
    }

    static int pointsSoFar() {
        return (int) Math.min(241, 120 + (System.currentTimeMillis() - started) / pointMillis);
    }

    static double price(Stock s, int i) {
        return Math.round(s.prev * (1 + 0.03 * Math.sin((i + s.seed * 7) / 23.0) * Math.sin(s.seed + i / 61.0)) * 100) / 100.0;
    }

    static long minuteVolume(Stock s, int m) {
        return 100 * (20 + (s.seed * 31 + m * 17) % 80);
    }

    static long cumulativeVolume(Stock s, int i) {
        long v = 0;
        for (int m = 0; m <= i; m++) v += minuteVolume(s, m);
        return v;
    }

    static double close(Stock s, int d) {
        return Math.round(s.prev * (1 + 0.1 * (Math.sin((d + s.seed) / 9.0) - Math.sin((99 + s.seed) / 9.0))) * 100) / 100.0;
    }

    /** The change rate in percent at the last of the day's first n minute points. */
    static double rate(Stock s, int n) {
        return (price(s, n - 1) - s.prev) / s.prev * 100;
    }

    static String fmt(double v) {
        return String.format("%.2f", v);
    }

    static String header(Stock s) {
        return "0," + s.market + "," + s.code + "," + Base64.getEncoder().encodeToString(s.name.getBytes(StandardCharsets.UTF_8))
                + "," + Math.round(s.prev * 1000) + ",";
    }

    /** Minute points from index from to the day so far: float price, float cumulative volume. */
    static String points(Stock s, int from) {
        int n = pointsSoFar();
        ByteBuffer buf = ByteBuffer.allocate(Math.max(0, n - from) * 8);
        for (int i = from; i < n; i++) buf.putFloat((float) price(s, i)).putFloat(cumulativeVolume(s, i));
        return Base64.getEncoder().encodeToString(buf.array());
    }

    /** 100 daily bars: float open, high, low, close, volume; the last close is the previous close. */
    static String bars(Stock s) {
        ByteBuffer buf = ByteBuffer.allocate(100 * 20);
        for (int d = 0; d < 100; d++) {
            double c = close(s, d), o = d == 0 ? c : close(s, d - 1);
            buf.putFloat((float) o).putFloat((float) (Math.max(o, c) * (1 + 0.005 * (1 + (d * s.seed) % 4))))
                    .putFloat((float) (Math.min(o, c) * (1 - 0.005 * (1 + (d + s.seed) % 4))))
                    .putFloat((float) c).putFloat(1000000f * (1 + (d * 7 + s.seed) % 10));
        }
        return Base64.getEncoder().encodeToString(buf.array());
    }

    static String table(String market, List<Stock> shown) {
        StringBuilder t = new StringBuilder(market + "|0|0,1,2,3,4,5,6,7,8,9,10,|");
        t.append(Base64.getEncoder().encodeToString("代码,名称,最新,昨收,涨跌,涨幅,最高,最低,成交量,成交额,时间,"
                .getBytes(StandardCharsets.UTF_8))).append('|');
        int n = pointsSoFar();
        for (Stock s : shown) {
            double p = price(s, n - 1), high = p, low = p, turnover = 0;
            for (int i = 0; i < n; i++) {
                high = Math.max(high, price(s, i));
                low = Math.min(low, price(s, i));
                turnover += price(s, i) * minuteVolume(s, i);
            }
            int minute = n - 1 <= 120 ? 9 * 60 + 30 + n - 1 : 13 * 60 + n - 1 - 120;
            t.append(s.code).append(',').append(Base64.getEncoder().encodeToString(s.name.getBytes(StandardCharsets.UTF_8)))
                    .append(',').append(fmt(p)).append(',').append(fmt(s.prev)).append(',').append(fmt(p - s.prev))
                    .append(',').append(fmt(rate(s, n))).append(",").append(fmt(high)).append(',').append(fmt(low))
                    .append(',').append(cumulativeVolume(s, n - 1)).append(',').append(Math.round(turnover))
                    .append(',').append(String.format("%02d:%02d", minute / 60, minute % 60)).append(",|");
        }
        return t.toString();
    }

    /** Drawing commands: the counts of rising, falling and flat stocks as bars with labels. */
    static String drawing() {
        int up = 0, down = 0, n = pointsSoFar();
        for (Stock s : stocks) {
            double rate = rate(s, n);
            if (rate > 0) up++;
            else if (rate < 0) down++;
        }
        int flat = stocks.size() - up - down;
        StringBuilder d = new StringBuilder("A2;E0,涨跌分布,4,4,20;A1;");
        int[] counts = {up, down, flat};
        String[] labels = {"上涨", "下跌", "平盘"};
        int[] colours = {1, 5, 0};
        for (int i = 0; i < 3; i++) {
            int h = counts[i] * 100 / stocks.size();
            d.append('B').append(colours[i]).append(',').append(20 + i * 50).append(',').append(125 - h).append(",30,").append(h).append(';');
            d.append('E').append(colours[i]).append(',').append(labels[i]).append(counts[i]).append(',').append(20 + i * 50).append(",130,20;");
        }
        return d.append("G0,10,125,170,125;").toString();
    }
}
