package unnamed;

public final class Message {
    public int code;
    public String text;
    public int size;
    public String label;
    public String detail;
    public int index;
    public int count;
    public ConfigNode child;

    public Message() {
    }

    public Message(String msg) {
        this.text = msg;
    }

    public Message(int errorCode, String errorText) {
        this.code = errorCode;
        this.text = errorText;
    }

    public Message(int msgLevel, String msgText, int itemCount, int startIdx, String msgLabel) {
        this.code = msgLevel;
        this.text = msgText;
        this.size = itemCount;
        this.index = startIdx;
        this.label = msgLabel;
    }
}
