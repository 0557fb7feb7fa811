package unnamed;

/**
 * A plain holder of a count and an XmlElement, with no rules enforced.
 */
public final class Message {
    public int count;
    public XmlElement child;
}
