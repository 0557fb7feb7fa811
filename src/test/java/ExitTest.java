import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import unnamed.*;

/** Exit in a JVM of its own: the MIDlet does not come back after it ends. */
public class ExitTest extends AppHarness {

    @Test
    public void job15_exitAsksThenSavesSettingsAndEnds() {
        midlet.navigator.showPage(midlet.session.handleRequest(new Request("CFG_Change_Mline?Area=true")));
        // Set before exiting, so the reload below shows that exit saved it.
        assertEquals("1", Registry.getSetting("_MAREA"));
        home();
        paint();
        // Cell 8 is the one whose Fire opens the isExit page.
        for (int i = 0; i < 9 && midlet.navigator.mainMenu.selectedIndex != 8; i++) key(Config.keyRight);
        key(Config.keyFire);
        waitPage("isExit", 3);
        assertFalse(MainWorker.stopped);
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // Sent straight to the display rather than through key(). Its settle would wait on the
        // event thread that this ends.
        display.keyReleased(Config.keyLeftSoft); // the lone 确定; the MIDlet's event thread ends with it
        waitFor("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertTrue(MainWorker.stopped);
        // An empty Vector, so only what loadSettings reads back can answer.
        Registry.settings = new Vector();
        SettingsStore.loadSettings(); // as the next start does
        assertEquals("1", Registry.getSetting("_MAREA"));
    }
}
