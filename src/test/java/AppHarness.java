import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.NTG2MIDlet;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.NavigationController;
import unnamed.Page;
import unnamed.Request;

/**
 * Starts the server stand-in of stubs/ on a free port and the real MIDlet in MicroEmulator's
 * headless emulator in this JVM (each test class gets its own JVM), every HTTP request going to
 * the stand-in through http.proxyHost/http.proxyPort, and drives it with the user's keys.
 */
public abstract class AppHarness {

    static NTG2MIDlet midlet;

    /** The page on screen when the last key or request was sent; waitPage waits for another. */
    static Page before;

    @BeforeClass
    public static void startApp() throws Exception {
        // The app starts only once per JVM.
        if (midlet != null) return;
        QuoteServer.pointMillis = 1000;
        // Port 0 lets the system choose a free port, whose number then goes into the proxy
        // properties.
        int port = QuoteServer.start(0).getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
        // The system class loader makes the MIDlet run on the classes the tests load, so statics
        // such as NavigationController.getMidlet() are shared.
        Headless.main(new String[] {"--usesystemclassloader", "main.NTG2MIDlet"});
        waitFor("the MIDlet starts", () -> NavigationController.getMidlet() != null
                && NavigationController.getMidlet().navigator != null);
        midlet = NavigationController.getMidlet();
        // Later tests rely on the shortcuts being loaded before any key is sent.
        waitFor("the HotK shortcuts arrive", () -> midlet.navigator.mainMenu.codeInput.shortcuts != null);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // The limit is 15 s, polled every 30 ms. The condition is checked before the time, so a
        // late success still passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A key pressed and released on the phone, delivered as the emulator delivers it. */
    static void key(int... codes) {
        // Recorded before the keys, so waitPage can tell a page they open from the one already
        // shown.
        before = page();
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        for (int code : codes) {
            display.keyPressed(code);
            display.keyReleased(code);
        }
        settle();
    }

    /** Lets the emulator's event thread deliver what is queued: keys, and the screens they show. */
    static void settle() {
        try {
            // A key can queue a screen change that queues further events. Each round waits until
            // everything queued before it has run.
            for (int i = 0; i < 3; i++) {
                CountDownLatch done = new CountDownLatch(1);
                midlet.navigator.display.callSerially(done::countDown);
                assertTrue("the event thread is stuck", done.await(10, TimeUnit.SECONDS));
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static Displayable current() {
        return midlet.navigator.display.getCurrent();
    }

    static Page page() {
        return midlet.navigator.currentPage;
    }

    /** Waits until the page of this target and type is on screen, and returns its screen. */
    static Displayable waitPage(String target, int type) {
        // Pages are compared by identity, so reopening the same target passes only with a new Page
        // object.
        waitFor("page " + target + " of type " + type + " is shown", () -> page() != before
                && page().target.equals(target) && page().type == type);
        settle();
        // A request shows the wait screen first, and the page's own screen follows it.
        waitFor("its screen is current", () -> current() != midlet.session.waitScreen);
        return current();
    }

    /** Back to the main menu as the 首页 tab does it. */
    static void home() {
        midlet.navigator.showPage(midlet.session.handleRequest(new Request("START", "首页")));
        settle();
        waitFor("the main menu is shown", () -> current() == midlet.navigator.mainMenu);
        // Hidden so that digits left by an earlier test do not catch the next keys.
        midlet.navigator.mainMenu.codeInput.visible = false;
    }

    /** Opens a page the way the main menu and the tabs open one. */
    static Displayable open(String url, String target, int type) {
        before = page();
        midlet.navigator.showPage(midlet.session.handleRequest(new Request(url)));
        return waitPage(target, type);
    }

    /** Paints the screen shown into an image, as the phone's display would, and returns it. */
    static Image paint() {
        Displayable d = current();
        Image image = Image.createImage(d.getWidth(), d.getHeight());
        try {
            // paint is protected in Canvas, hence reflection. The current screen must be a Canvas.
            Method paint = Canvas.class.getDeclaredMethod("paint", Graphics.class);
            paint.setAccessible(true);
            paint.invoke(d, image.getGraphics());
        } catch (InvocationTargetException e) {
            // Unwrapped so the screen's own exception shows.
            throw new AssertionError(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return image;
    }

    /** The pixels of an image that a screen painted, row by row. */
    static int[] rgb(Image image) {
        int[] data = new int[image.getWidth() * image.getHeight()];
        image.getRGB(data, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return data;
    }

    /** Counts the pixels of one colour in an image that a screen painted. */
    static int pixels(Image image, int rgb) {
        int n = 0;
        // Alpha is masked off, so rgb is given as 0xRRGGBB.
        for (int p : rgb(image)) if ((p & 0xffffff) == rgb) n++;
        return n;
    }
}
