package unnamed;

/**
 * A status of -100 marks a request that got no HTTP status.
 */
public final class Setting {
    public String url;
    public int status;
    public String body;
    public int length;
    public String note = "";

    public Setting(String url) {
        this.url = url;
        this.note = "";
        this.status = -100;
    }
}
