/*
 * Checks how Request splits a URL into base and parameters, how buildUrl writes them back using
 * settings, and that copy is independent. Registry is reset first because buildUrl reads settings.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import unnamed.Registry;
import unnamed.Request;

public class RequestTest {

    @Before
    public void freshRegistry() {
        Registry.initialize();
    }

    @Test
    public void parsesBaseAndPairsAtTheFirstEqualsDecodingTildeValues() {
        Request r = new Request("MyInfo?infoCode=News?ID=1&infoName=~5rWm5Y+R&x=a+b=c");
        assertEquals("MyInfo", r.baseUrl);
        // Only the first ? ends the base and only the first = splits a pair, so infoCode keeps
        // News?ID=1 and x keeps a+b=c with its + unchanged.
        assertEquals("News?ID=1", r.getParam("infoCode"));
        assertEquals("浦发", r.getParam("infoName"));
        assertEquals("a+b=c", r.getParam("x"));
        r = new Request("MSR?flag&T=1&last");
        // A name without = reads as an empty value; with no query at all, params stays null.
        assertEquals("", r.getParam("flag"));
        assertEquals("1", r.getParam("T"));
        assertEquals("", r.getParam("last"));
        assertNull(new Request("Help").params);
    }

    @Test
    public void buildUrlFillsEmptyValuesFromSettingsLeavesOutUnsetAndEncodes() {
        Registry.setSetting("_ACOUNT1", "12345");
        Request r = new Request("logon", "在线交易");
        r.addEmptyParam("_STATIONCODE");
        r.addEmptyParam("_ACOUNT1");
        r.addParam("PWD", "abc");
        r.addParam("N", "a b");
        r.addParam("SA", "600000,");
        // _STATIONCODE has no setting after initialize and is left out, and _ACOUNT1 takes 12345
        // from its setting. PWD and N come out behind a tilde while SA stays plain.
        assertEquals("logon?_ACOUNT1=12345&PWD=~YWJj&N=~YSBi&SA=600000,", r.buildUrl());
    }

    @Test
    public void copyKeepsItsOwnParameters() {
        Request template = new Request("h_quote", "01-分时走势");
        template.addParam("SecuCode", null);
        template.preType = 2;
        Request filled = template.copy();
        filled.setParam("SecuCode", "600000");
        assertNull(template.getParam("SecuCode"));
        assertEquals("h_quote?SecuCode=600000", filled.buildUrl());
        assertEquals(2, filled.preType);
    }
}
