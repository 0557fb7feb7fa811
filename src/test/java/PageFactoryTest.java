/*
 * Drives DelMySecu through PageFactory.createPage and checks two things: the message in the
 * returned form, and the _SA setting afterwards. It covers a missing selection, an empty list, an
 * unknown code and removal at each position.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.*;

/** DelMySecu, answered by the client itself from the my-stocks list in the setting _SA. */
public class PageFactoryTest extends AppHarness {

    /**
     * Assumes the answer is a FormPage whose first item holds the message; a null page would fail
     * here with a NullPointerException rather than a cast error.
     */
    static String delete(String select) {
        Page page = PageFactory.createPage(new Request("DelMySecu?SELECT=" + select));
        return ((FormPage) page).items[0].text;
    }

    @Test
    public void deleteAnswersNothingSelectedNoStocksAndNotInList() {
        assertNull(PageFactory.createPage(new Request("DelMySecu")));
        Registry.setSetting("_SA", null);
        assertEquals("没有自选股！", delete("600000"));
        Registry.setSetting("_SA", "600000,");
        assertEquals("选择有误，请重新检查后删除！", delete("600036"));
        assertEquals("600000,", Registry.getSetting("_SA"));
    }

    @Test
    public void deleteRemovesTheFirstMiddleOrLastCode() {
        Registry.setSetting("_SA", "600000,600036,000001,");
        assertEquals("删除成功！", delete("600036"));
        assertEquals("600000,000001,", Registry.getSetting("_SA"));
        delete("600000");
        assertEquals("000001,", Registry.getSetting("_SA"));
        Registry.setSetting("_SA", "600000,000001,");
        delete("000001");
        assertEquals("600000,", Registry.getSetting("_SA"));
        Registry.setSetting("_SA", "600036,60003,"); // a code that begins another one
        // The entry must match as a whole code; a plain prefix search for 60003 would hit 600036
        // first and remove the wrong one.
        delete("60003");
        assertEquals("600036,", Registry.getSetting("_SA"));
    }
}
