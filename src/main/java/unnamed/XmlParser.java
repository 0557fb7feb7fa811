/*
 * Parses a tag-structured string into a tree of ConfigNode elements and reads a Message from it.
 * TokenReader scans characters through ByteReader, whose unread steps back one character, so it
 * can peek for "</" and leave the position at '<' for the next call. readElement reads the root
 * start tag, then readChildren recurses until it meets an end tag or the input ends. Each child's
 * end tag is consumed, but the root's is left unread. Text after a tag name is dropped, and text
 * before a child's start tag is skipped.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class XmlParser {
    /**
     * Holds the single read position that all parsing calls advance.
     */
    public TokenReader reader;

    public XmlParser(String _input) {
        reader = new TokenReader(_input);

    }

    /**
     * The self-closing flag of the root tag is ignored, so children are read either way.
     */
    private ConfigNode readElement() throws IOException, AppException {
        StringBuffer tagname = new StringBuffer();
        this.reader.readStartTag(tagname);
        String localname = tagname.toString();
        // toString never gives null; the name is empty when no start tag was found, at end of
        // input or before an end tag.
        if (localname != null && localname.length() > 0) {
            ConfigNode node = new ConfigNode(localname);
            this.readChildren(node);
            return node;
        }
        return null;
    }

    /**
     * Each pass reads one child. The loop stops when the next tag is an end tag, which belongs to
     * _node's own closing tag, or when the input runs out.
     */
    private void readChildren(ConfigNode _node) throws IOException, AppException {
        while (true) {
            StringBuffer tagname = new StringBuffer();
            boolean isClosed = this.reader.readStartTag(tagname);
            String localname = tagname.toString();
            if (localname == null || localname.equals("")) {
                break;
            }
            ConfigNode newNode = new ConfigNode(localname);

            // A self-closing child is added with no value and no children.
            if (!isClosed) {
                StringBuffer data = new StringBuffer();
                // Text followed directly by "</" is a leaf: "<type>3</type>" gives the value "3".
                // Otherwise the collected text is discarded and the child's children are read.
                boolean isLeafNode = this.reader.readLeaf(data);
                if (isLeafNode) {
                    if (localname.length() > 0) {
                        newNode.setValue(data.toString());
                    }
                } else {
                    this.readChildren(newNode);
                }

                // A mismatched or missing end tag raises AppException "xml-end-tag-missing".
                this.reader.readEndTag(localname);
            }
            _node.addChild(newNode);
        }
    }

    /**
     * Returns null when there is no root element or no "type" child. A non-numeric type makes
     * parseInt throw NumberFormatException.
     */
    public final Message readMessage() throws IOException, AppException {
        Message message = new Message();
        ConfigNode root = this.readElement();
        // No start tag at all gives no message, as a missing "type" does.
        if (root == null) {
            return null;
        }
        String value = root.getValue("type");
        if (value == null) {
            return null;
        }
        message.packageType = Integer.parseInt(value);
        value = root.getValue("version");
        if (value != null) {
            // A non-numeric version also throws NumberFormatException here.
            Integer.parseInt(value);
        }

        value = root.getValue("isCompress");
        if (value != null) {
            if ((value.equals("0"))) ;
        }

        Vector children = root.getChildren();
        // If several children are non-leaf, the last one becomes message.body.
        for (int i = 0; i < children.size(); i++) {
            ConfigNode node = (ConfigNode) children.elementAt(i);
            if (!node.leaf) {
                message.body = node;
            }
        }
        return message;

    }

    /**
     * Character cursor over the input: read returns the next character as an int, or -1 at the end
     * without advancing, and unread moves back one.
     */
    static final class ByteReader {
        /**
         * Reads the characters of the string itself, so text outside ASCII keeps its characters.
         */
        public ByteReader(String _imput) {
            this.data = _imput.toCharArray();
            this.index = 0;
        }

        public final boolean hasMore() {
            if (this.index < this.data.length) {
                return true;
            }
            return false;
        }

        public final int read() throws IOException {
            if (this.index >= this.data.length) {
                return -1;
            }
            int index = this.index;
            this.index++;
            return this.data[index];
        }

        /**
         * Unreading at the start throws IOException.
         */
        public final void unread() throws IOException {
            if (index < 1) {
                throw new IOException();
            }
            this.index--;
        }

        private char[] data;
        private int index;
    }

    /**
     * Tag-level scanning on top of ByteReader. Each method leaves the cursor at the next '<' or
     * just after a '>', so calls can follow one another.
     */
    static final class TokenReader {

        private ByteReader source;

        public TokenReader(String _input) {
            this.source = new ByteReader(_input);
        }

        /**
         * Returns true for a self-closing tag. For "<a/>" the first '/' is at index 2 = 4 - 2,
         * giving true; "<a>" has no '/', so indexOf gives -1 and the result is false.
         */
        public final boolean readStartTag(StringBuffer _name)
                throws IOException, AppException {
            String tagText = this.readTagText(true);
            if (tagText == null) {
                return false;
            }

            // The name runs from after '<' up to the first space, or up to the closing '>' or "/>".
            // "<a>", "<a x>" and "<a/>" yield "a".
            int pos = tagText.indexOf(" ");
            if (pos == -1) {
                pos = tagText.length() - (tagText.endsWith("/>") ? 2 : 1);
            }

            _name.append(tagText.substring(1, pos));

            int lastCharPos = tagText.indexOf("/");

            return (lastCharPos == tagText.length() - 2);
        }

        /**
         * The name runs from index 2 up to the first space or the final '>': "</a>" gives "a".
         * Anything but a matching end tag raises AppException.
         */
        public final void readEndTag(String localName) throws IOException, AppException {
            String tagText = this.readTagText(false);
            if (tagText == null) {
                throw new AppException("xml-end-tag-missing");
            }
            if (tagText.charAt(1) != '/') {
                throw new AppException("xml-end-tag-missing");
            }

            int pos = tagText.indexOf(" ");
            if (pos == -1) {
                pos = tagText.length() - 1;
            }

            String actualLocalName = tagText.substring(2, pos);
            if (!localName.equals(actualLocalName)) {
                throw new AppException("xml-end-tag-missing");
            }
        }

        /**
         * Skips text up to '<' and leaves that '<' unread. When canReadEndTag is set, it peeks at
         * the next two characters and returns null at an end tag, with the cursor back on '<'.
         * Otherwise it returns everything through '>' inclusive, and raises AppException if no '>'
         * follows.
         */
        private String readTagText(boolean canReadEndTag) throws IOException, AppException {
            boolean found = this.scanUntil((char) 60, null, false);
            if (!found) {
                return null;
            }

            if (canReadEndTag) {
                boolean isEndTag = false;
                if (this.source.hasMore()) {
                    char ch = (char) this.source.read();
                    if (ch == '<') {
                        ch = (char) this.source.read();
                        if (ch == '/') {
                            isEndTag = true;
                        }

                        this.source.unread();
                    }

                    this.source.unread();
                    if (isEndTag) {
                        return null;
                    }
                }
            }

            StringBuffer tagText = new StringBuffer();
            found = this.scanUntil((char) 62, tagText, true);
            if (!found) {
                throw new AppException("soap-tag-not-closed");
            }

            return tagText.toString();
        }

        /**
         * Appends the text up to the next '<' to _data and returns true if that '<' opens an end
         * tag. The cursor is left on the '<' in both cases.
         */
        public final boolean readLeaf(StringBuffer _data)
                throws IOException, AppException {
            boolean found = this.scanUntil((char) 60, _data, false);
            if (!found) {
                throw new AppException("xml-tag-not-closed");
            }

            boolean isEndTag = false;
            if (this.source.hasMore()) {
                char ch = (char) this.source.read();
                if (ch == '<') {
                    ch = (char) this.source.read();
                    if (ch == '/') {
                        isEndTag = true;
                    }

                    this.source.unread();
                }

                this.source.unread();
            }

            return isEndTag;
        }

        /**
         * Copies characters into output until limiter is found. The limiter is appended when
         * addLimiter is set; otherwise it is pushed back for the next read. Returns false at end
         * of input, after copying the rest.
         */
        private boolean scanUntil(char limiter, StringBuffer output, boolean addLimiter) throws IOException {
            int current;
            while ((current = this.source.read()) != -1) {
                if ((char) current == limiter) {
                    if (addLimiter) {
                        if (output != null) {
                            output.append((char) current);
                        }
                    } else {
                        this.source.unread();
                    }
                    return true;
                }

                if (output != null) {
                    output.append((char) current);
                }
            }

            return false;
        }
    }
}
