/*
 * Tests the static helpers of Registry: URL comparison, the history stack, the page cache,
 * settings, version flags, big-endian reads, fixed-point formatting and UTF-8 conversion. History,
 * cache and settings live in static fields, so freshRegistry calls Registry.initialize() before
 * each test to keep one test's entries from reaching the next.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import unnamed.Page;
import unnamed.Param;
import unnamed.Registry;

public class RegistryTest {

    @Before
    public void freshRegistry() {
        Registry.initialize();
    }

    static Page page(String url, String target) {
        Page p = new Page(target);
        p.url = url;
        return p;
    }

    @Test
    public void sameUrlIgnoresParameterOrderOnly() {
        // Expected equal only when the base and the set of name=value pairs agree; swapped order
        // passes, while another value, another base, an extra query or a null URL fails.
        assertTrue(Registry.sameUrl("MSR?T=1&_SA=600000,", "MSR?_SA=600000,&T=1"));
        assertFalse(Registry.sameUrl("MSR?T=1&_SA=600000,", "MSR?T=1&_SA=600036,"));
        assertFalse(Registry.sameUrl("MSR?T=1", "FAV?T=1"));
        assertFalse(Registry.sameUrl("MSR", "MSR?T=1"));
        assertFalse(Registry.sameUrl(null, "MSR"));
    }

    @Test
    public void historySkipsRepeatsAndPopsPastTheCurrentPage() {
        Registry.pushHistory("START");
        Registry.pushHistory("MSR");
        Registry.pushHistory("MSR");
        // Of these four calls only START and the first MSR are expected to stay: the repeat and
        // the visit to a _SELF page leave history at 2, and popping with MSR then returns START.
        Registry.recordVisit(page("CFG_MySecu?SecuCode=1", "_SELF"));
        assertEquals(2, Registry.history.size());
        assertEquals("START", Registry.popHistory("MSR"));
        assertEquals(1, Registry.history.size());
        // Forty distinct pushes onto one entry would make 41, so the expected 30 shows a cap.
        for (int i = 0; i < 40; i++) Registry.pushHistory("p" + i);
        assertEquals(30, Registry.history.size());
    }

    @Test
    public void cacheFindsPagesByUrlReplacesSameUrlAndDropsOldest() {
        Page first = page("info?a=1&b=2", "info");
        Registry.rememberPage(first);
        // Lookup ignores parameter order as sameUrl does, and a later page with the same URL
        // replaces the earlier one.
        assertSame(first, Registry.findPage("info?b=2&a=1"));
        Page second = page("info?a=1&b=2", "info");
        Registry.rememberPage(second);
        assertSame(second, Registry.findPage("info?a=1&b=2"));
        // A _SELF page is expected to stay out of the cache; twenty more then fill it to 20 and
        // push out the oldest, the info page.
        Registry.rememberPage(page("x", "_SELF"));
        assertNull(Registry.findPage("x"));
        for (int i = 0; i < 20; i++) Registry.rememberPage(page("p" + i, "p"));
        assertEquals(20, Registry.recentPages.size());
        assertNull(Registry.findPage("info?a=1&b=2"));
    }

    @Test
    public void emptySettingValueDeletesTheKey() {
        Registry.applySettings(new Param[] {new Param("_SA", "600000,"), new Param("AK", "k")});
        assertEquals("600000,", Registry.getSetting("_SA"));
        // An empty string deletes the key just as null does.
        Registry.setSetting("_SA", "");
        assertNull(Registry.getSetting("_SA"));
        Registry.setSetting("AK", null);
        assertNull(Registry.getSetting("AK"));
    }

    @Test
    public void onlyAHigherVersionMarksAChange() {
        Registry.recordVersion("FAVO", 2);
        Registry.recordVersion("FAVO", 2);
        // The same version twice, or a lower one, leaves the flag at 0; only 3, above the stored
        // 2, sets it, and an unrecorded name reads 0.
        assertEquals(0, Registry.getVersionFlag("FAVO"));
        Registry.recordVersion("FAVO", 1);
        assertEquals(0, Registry.getVersionFlag("FAVO"));
        Registry.recordVersion("FAVO", 3);
        assertEquals(1, Registry.getVersionFlag("FAVO"));
        assertEquals(0, Registry.getVersionFlag("Help"));
    }

    @Test
    public void readsBigEndianNumbers() {
        // Offset 1 reads bytes 0,0,1,2 as 0x00000102 = 1*256 + 2 = 258; four 0xFF bytes give -1,
        // so the top byte carries the sign.
        assertEquals(258, Registry.readInt(new byte[] {9, 0, 0, 1, 2}, 1));
        assertEquals(-1, Registry.readInt(new byte[] {-1, -1, -1, -1}, 0));
        int f = Float.floatToIntBits(10.25f);
        assertEquals(10.25f, Registry.readFloat(new byte[] {(byte) (f >> 24), (byte) (f >> 16), (byte) (f >> 8), (byte) f}, 0), 0f);
        long d = Double.doubleToLongBits(-1520.125);
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) b[i] = (byte) (d >> (56 - 8 * i));
        assertEquals(-1520.125, Registry.readDouble(b, 0), 0);
    }

    @Test
    public void formatsFixedPointWithDecimals() {
        assertEquals("5", Registry.formatDecimal(5, 0));
        assertEquals("1.2", Registry.formatDecimal(12, 1));
        assertEquals("12.34", Registry.formatDecimal(1234, 2));
        assertEquals("10.050", Registry.formatDecimal(10050, 3));
        // 105 with four decimals is padded to 0.0105, and 10050 with three keeps its trailing
        // zero; five decimals gives null.
        assertEquals("0.0105", Registry.formatDecimal(105, 4));
        assertNull(Registry.formatDecimal(1, 5));
    }

    @Test
    public void utf8EncodesAndDecodesAsciiAndChinese() throws Exception {
        assertArrayEquals("A\u00e9\u0141手机".getBytes("UTF-8"), Registry.encodeUtf8("A\u00e9\u0141手机", "UTF-16BE"));
        byte[] utf8 = "A\u00e9手机".getBytes("UTF-8");
        assertEquals("A\u00e9手机", Registry.decodeUtf8(utf8, 0, utf8.length));
        // A takes 1 byte, é 2 and 手 3, so 机 starts at offset 6 and spans 3 bytes.
        assertEquals("机", Registry.decodeUtf8(utf8, 6, 3));
    }
}
