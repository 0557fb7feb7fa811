/*
 * Feeds XML strings to XmlParser.readMessage and checks the packageType of the Message and what
 * its body parses into. It covers short tag names, self-closing and empty elements, raw Chinese
 * text, empty input and a mismatched end tag.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.*;

public class XmlParserTest {

    @Test
    public void readsAPackageInShortTagsIntoAPage() throws Exception {
        Message m = new XmlParser("<package><type>1</type><version>2</version><p><c>HotK</c><d>~5b+r</d><e>2</e>"
                + "<i><n>h_quote</n><k>01-x</k><l>0</l><u><a>SecuCode</a></u></i>"
                + "<j><a>_S</a><b>1</b></j></p></package>").readMessage();
        assertEquals(1, m.packageType);
        // As the asserts show, c gives the target and d the label, read from its tilde form. Each
        // i gives one entry, whose u/a is a parameter name with a null value, and j gives a pair.
        ListPage page = (ListPage) m.body.parsePage();
        assertEquals("HotK", page.target);
        assertEquals("快", page.label);
        assertEquals(1, page.entryCount);
        assertEquals("h_quote", page.entries[0].baseUrl);
        assertEquals("SecuCode", page.entries[0].params[0].name);
        assertNull(page.entries[0].params[0].value);
        assertEquals("1", page.pairs[0].value);
    }

    @Test
    public void selfClosingAndEmptyElementsAreLeaves() throws Exception {
        Message m = new XmlParser("<package><type>3</type><x><dataCode>CheckVersion</dataCode><note/>"
                + "<dataID></dataID><data>FAVO,2;</data></x></package>").readMessage();
        assertEquals(3, m.packageType);
        DataItem item = m.body.parseDrawData();
        assertEquals("CheckVersion", item.code);
        // The empty dataID reads as an empty string, not null, and the self-closing note before it
        // does not shift the later fields.
        assertEquals("", item.dataId);
        assertEquals("FAVO,2;", item.value);
    }

    @Test
    public void plainChineseTextIsReadAsIsAndNoTagIsNoMessage() throws Exception {
        Message m = new XmlParser("<package><type>2</type><x><dataCode>h_quote</dataCode><dataID>1</dataID>"
                + "<data>浦发银行</data></x></package>").readMessage();
        assertEquals("浦发银行", m.body.parseDrawData().value);
        // Input with no tag at all gives no message instead of an error.
        assertNull(new XmlParser("").readMessage());
    }

    @Test
    public void aWrongEndTagIsAnError() throws Exception {
        try {
            new XmlParser("<package><type>1</type><x><a>1</b></x></package>").readMessage();
            fail();
        } catch (AppException e) {
            // The end tag b does not close the open a, so parsing stops with this message.
            assertEquals("xml-end-tag-missing", e.getMessage());
        }
    }
}
