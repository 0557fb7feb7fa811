/*
 * Holds data for either a form item or a received package. The constructors fill item fields.
 * parsePackages reads packageType, handling 1 as a page, 2 as draw data and 3 as a version list,
 * and parses body.
 */
package unnamed;

public final class Message {
    public int itemType;
    public String text;
    public int textType;
    public String name;
    public String value;
    public int maxLength;
    public int packageType;
    public ConfigNode body;

    public Message() {
    }

    public Message(String text) {
        this.text = text;
    }

    public Message(int itemType, String text) {
        this.itemType = itemType;
        this.text = text;
    }

    public Message(int itemType, String text, int textType, int maxLength, String name) {
        this.itemType = itemType;
        this.text = text;
        this.textType = textType;
        this.maxLength = maxLength;
        this.name = name;
    }
}
