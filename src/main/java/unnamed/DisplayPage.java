package unnamed;

public final class DisplayPage extends Page {
    public DisplayPage(String url, int type) {
        super(url);
        this.type = type;
    }

    public DataItem item;
    public Sample listView;

    public ProgressScreen progressView;


    public final javax.microedition.lcdui.Displayable getDisplayable() {
        if (this.type == 4) {
            this.listView = new Sample(this);
            this.displayable = this.listView;
            return this.listView;
        }

        if (this.type == 5) {
            this.progressView = new ProgressScreen(this);
            this.displayable = this.progressView;
            new Thread(this.progressView).start();
            return this.progressView;
        }

        return null;
    }
}
