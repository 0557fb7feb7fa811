/*
 * Boots the application: the MIDlet takes its Display and, on the first start, initializes the
 * registry, loads stored settings, builds the navigation controller and starts the background
 * worker. It then builds the START page on the calling thread and shows it. On destroy it raises
 * the worker's static stop flag and saves settings before reporting itself destroyed.
 */
package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.MainWorker;
import unnamed.NavigationController;
import unnamed.Page;
import unnamed.Registry;
import unnamed.Request;
import unnamed.SettingsStore;

public class NTG2MIDlet extends MIDlet implements CommandListener
{
    public Display display;
    public MainWorker session;
    public NavigationController navigator;

    public NTG2MIDlet()
    {
        this.display = Display.getDisplay(this);
    }

    public void startApp() throws MIDletStateChangeException
    {
        // A session starts only when nothing is on screen yet, so a resume after pauseApp keeps
        // the current screen instead of rebuilding it.
        if(this.display.getCurrent() == null)
        {
            this.startSession();
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        // The worker's static stop flag is raised before settings are saved and before the MIDlet
        // reports itself destroyed.
        MainWorker.stopped = true;
        SettingsStore.saveSettings();
        this.notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d){}

    private void startSession()
    {
        //create and start the background worker thread
        Registry.initialize();
        SettingsStore.loadSettings();
        this.navigator = new NavigationController(this);
        this.session = new MainWorker(this);
        this.session.start();

        String boot_app = "HotK";
        this.session.sendRequest(boot_app);
        // The pending URL is set to the same boot request that was just sent to the worker.
        Registry.pendingUrl = boot_app;

        //load start page
        final Request request = new Request("START");
        final Page page = this.session.handleRequest(request); // return page
        this.navigator.showPage(page);
    }
}
