package unnamed;

/**
 * A level of -100 marks a setting not yet assigned a level.
 */
public final class Setting {
    public String name;
    public int level;
    public String label;
    public int score;
    public String note = "";

    public Setting(String name) {
        this.name = name;
        this.note = "";
        this.level = -100;
    }
}
