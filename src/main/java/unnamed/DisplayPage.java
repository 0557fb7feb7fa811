/*
 * Page whose view is created from its type when getDisplayable is called. Type 4 gives a Sample
 * view, type 5 gives a ProgressScreen running on its own thread, and any other type gives null.
 */
package unnamed;

public final class DisplayPage extends Page {
    public DisplayPage(String url, int type) {
        super(url);
        this.type = type;
    }

    /**
     * Set by MainWorker.parsePackages from a type 2 package before the page is shown.
     */
    public DataItem item;
    public Sample klineView;

    public ProgressScreen timeShareView;


    public final javax.microedition.lcdui.Displayable getDisplayable() {
        if (this.type == 4) {
            this.klineView = new Sample(this);
            this.displayable = this.klineView;
            return this.klineView;
        }

        if (this.type == 5) {
            this.timeShareView = new ProgressScreen(this);
            this.displayable = this.timeShareView;
            new Thread(this.timeShareView).start();
            return this.timeShareView;
        }

        return null;
    }
}
