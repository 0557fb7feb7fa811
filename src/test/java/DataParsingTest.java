/*
 * Feeds hand-built data texts to the quote row parser, the quote table task and the time-share
 * chart. It checks the fields, the selected row and the per-point volumes they derive.
 */
import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.*;

/** The data texts of the quote table and the time-share chart. */
public class DataParsingTest extends AppHarness {

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String row(String code) {
        // Eleven fields, each followed by a comma, with the name in Base64.
        return code + "," + b64("浦发银行") + ",10.55,10.50,0.05,0.48,10.60,10.40,12345,130000,10:15,";
    }

    @Test
    public void quoteRowReadsEveryCommaTerminatedField() throws Exception {
        QuoteRow r = new QuoteRow(null, row("600000"));
        assertEquals("600000", r.code);
        assertEquals("浦发银行", r.name);
        assertEquals("10.55", r.price);
        assertEquals("0.48", r.changeRate);
        assertEquals("10.40", r.low);
        assertEquals("10:15", r.updateTime);
    }

    @Test
    public void tableTextGivesMarketAndRowsAndAReloadReplacesTheRows() {
        String head = "|0|0,1,2,3,4,5,6,7,8,9,10,|" + b64("代码,名称,最新,昨收,涨跌,涨幅,最高,最低,成交量,成交额,时间,") + "|";
        FetchPage page = new FetchPage("MSR");
        page.label = "动态行情";
        // Two rows follow the head, and the first becomes the selection; loadData with one new row
        // replaces both rows.
        FetchTask table = new FetchTask("0002" + head + row("600036") + "|" + row("000001") + "|", page);
        Image image = Image.createImage(176, 220);
        table.paint(image.getGraphics());
        assertEquals("0002", table.marketCode);
        assertEquals("600036", table.selectedCode());
        table.loadData("0002" + head + row("601318") + "|");
        assertEquals("601318", table.selectedCode());
    }

    /** A time-share data text of points (price, cumulative volume) as floats or as doubles. */
    static String shares(int type, double... pointsAndVolumes) {
        // Each value takes 4 bytes when type is 0 and 8 bytes otherwise.
        ByteBuffer b = ByteBuffer.allocate(pointsAndVolumes.length * (type == 0 ? 4 : 8));
        for (double v : pointsAndVolumes) {
            if (type == 0) b.putFloat((float) v);
            else b.putDouble(v);
        }
        // Fields: the type, a 0, the code, the Base64 name, 10500, then the Base64 payload.
        return type + ",0,600000," + b64("浦发银行") + ",10500," + Base64.getEncoder().encodeToString(b.array());
    }

    static long volume(ProgressScreen chart, int i) {
        return ((PricePoint) chart.points.elementAt(i)).volume;
    }

    @Test
    public void timeShareVolumesAreDifferencedAlsoAcrossAppendedPoints() {
        DisplayPage page = new DisplayPage("h_quote", 5);
        page.item = new DataItem("h_quote");
        // Cumulative volumes 100, 250 and 450 give per-point volumes 150 and 200 at points 1 and
        // 2.
        page.item.value = shares(0, 10.5, 100, 10.52, 250, 10.49, 450);
        ProgressScreen chart = new ProgressScreen(page);
        assertEquals(3, chart.pointCount);
        assertEquals("浦发银行", chart.stockName);
        assertEquals(10520, ((PricePoint) chart.points.elementAt(1)).price);
        assertEquals(150, volume(chart, 1));
        assertEquals(200, volume(chart, 2));
        // The appended cumulative volumes 600 and 700 are differenced against the last held 450,
        // giving 150 and 100.
        chart.loadData(shares(0, 10.6, 600, 10.61, 700));
        assertEquals(5, chart.pointCount);
        assertEquals(150, volume(chart, 3));
        assertEquals(100, volume(chart, 4));
        // In doubles, 1521.5 scaled by 1000 is 1521500, and 1600 - 1000 gives 600.
        page.item.value = shares(1, 1520.125, 1000, 1521.5, 1600);
        chart = new ProgressScreen(page);
        assertEquals(2, chart.pointCount);
        assertEquals(1521500, ((PricePoint) chart.points.elementAt(1)).price);
        assertEquals(600, volume(chart, 1));
    }
}
