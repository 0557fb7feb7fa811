/*
 * Holds one node of a parsed configuration tree and turns subtrees into page, action, form-item,
 * variable and draw-data objects. A node is a leaf with a string value until addChild gives it a
 * children Vector. Lookups by tag accept both the full tag name and its short code from
 * TagCodec.shorten, and values beginning with '~' are decoded before use. parsePage reads pageType
 * and hands off to a per-type parser. Each page parser fills the shared page attributes through
 * parsePageAttrs, then builds its own item array from matching children via parseAction, parseItem
 * or parseDrawData.
 */
package unnamed;

import java.util.Vector;

/**
 * Represents an item in configuration file.
 *
 */
public final class ConfigNode {
    private String name;
    private String value;

    /**
     * Child nodes in insertion order; this stays null until the first addChild, and lookups treat
     * null as having no children.
     */
    public Vector children;
    /**
     * True while the node holds a value rather than children; addChild clears it.
     */
    public boolean leaf;

    public ConfigNode(String name) {
        this.name = name;
        leaf = true;
    }

    /**
     * Decodes a value that starts with '~'; other values are returned unchanged.
     * @param value original value
     * @return the value as a string
     */
    private static String decodeValue(String value) {
        byte[] b = null;
        // Values of fewer than two characters are returned as they are, so a lone '~' is not
        // decoded.
        if (value.length() < 2) {
            return value;
        }
        // A leading '~' marks an encoded value: the whole string is passed to Base64Codec.decode,
        // and Registry.decodeUtf8 turns the resulting bytes into a String.
        if (value.substring(0, 1).equals("~")) {
            b = Base64Codec.decode(value);
            return Registry.decodeUtf8(b, 0, b.length);
        } else {
            return value;
        }
    }

    /**
     * Gets the ConfigNode as Vector.
     * @return a Vector object
     */
    public final Vector getChildren() {
        // Returns null for a leaf node, so callers must check before iterating.
        if (!leaf) {
            return children;
        } else {
            return null;
        }
    }

    /**
     * Searches the sub children for the node and returns the Node content with
     * the decoding process.
     * @param name the name to search
     * @return the content
     */
    public final String getValue(String name) {
        ConfigNode sub;
        if (children == null) {
            return null;
        }
        // The short code is tried first, then the full name, and the first child with a matching
        // name decides the result. For example, getValue("pageCode") checks children named "c"
        // before any named "pageCode". When the name has no short code, shorten returns it
        // unchanged and only the second loop runs.
        String shortCut = TagCodec.shorten(name);
        if (!shortCut.equals(name)) {
            for (int i = 0; i < children.size(); i++) {
                sub = (ConfigNode) children.elementAt(i);
                if (sub.name.equals(TagCodec.shorten(name))) {
                    // A matching child that has children of its own yields null; the search does
                    // not go on to later children with the same name.
                    if (sub.leaf) {
                        return decodeValue((String) sub.value);
                    } else {
                        return null;
                    }
                }
            }
        }
        for (int i = 0; i < children.size(); i++) {
            sub = (ConfigNode) children.elementAt(i);
            if (sub.name.equals(name)) {
                if (sub.leaf) {
                    return decodeValue((String) sub.value);
                } else {
                    return null;
                }
            }
        }
        return null;
    }


    /**
     * Collects every child whose name equals the full tag, then every child whose name equals its
     * short code, in that order. The result is an empty Vector when nothing matches, but null when
     * this node has no children at all.
     */
    private Vector findChildren(String name) {
        Vector vReturn;
        ConfigNode sub;
        if (this.children == null) {
            return null;
        }
        vReturn = new Vector();
        for (int i = 0; i < this.children.size(); i++) {
            sub = (ConfigNode) this.children.elementAt(i);
            if (sub.name.equals(name)) {
                vReturn.addElement(sub);
            }
        }
        String shortCut = TagCodec.shorten(name);
        // Skipped when the tag has no short code, so the same child is not added twice.
        if (!shortCut.equals(name)) {
            for (int i = 0; i < this.children.size(); i++) {
                sub = (ConfigNode) this.children.elementAt(i);
                if (sub.name.equals(TagCodec.shorten(name))) {
                    vReturn.addElement(sub);
                }
            }
        }
        return vReturn;
    }

    /**
     * Sets a value to the node.
     * @param v the value to store
     */
    public final void setValue(String v) {
        // A value is stored only while the node has no children; on a node with children the call
        // does nothing.
        if (children == null) {
            value = v;
            leaf = true;
        }

    }

    /**
     * Adds a child to the node.
     * @param n child node
     */
    public final void addChild(ConfigNode n) {
        if (children == null) {
            children = new Vector();
        }
        children.addElement(n);
        leaf = false;
    }

    /**
     * Parses the node as a setting.
     * @return a new created setting
     */
    private Param parseVariable() {
        // A variable needs a varName. Its value is set only when varValue is present and not
        // empty, so an empty varValue keeps Param's default.
        String varname = getValue("varName");
        if (varname == null) {
            return null;
        }
        Param var = new Param(varname);
        varname = getValue("varValue");
        if (varname != null && !varname.equals("")) {
            var.value = varname;
        }
        return var;
    }

    /**
     * Parses the node as ACTION form.
     * @return the new created ACTION
     */
    private Request parseAction() {
        // Without an actionCode the node yields null. Each numeric field goes through
        // Integer.parseInt, so a non-numeric value throws NumberFormatException out of the parse.
        String itemName = getValue("actionCode");
        if (itemName == null) {
            return null;
        }
        Request action = new Request(itemName);
        String stmp = getValue("shortLabel");
        if (stmp != null) {
            action.label = stmp;
        }
        stmp = getValue("commandType");
        if (stmp != null) {
            action.commandType = Integer.parseInt(stmp);
        }
        stmp = getValue("priority");
        if (stmp != null) {
            action.priority = Integer.parseInt(stmp);
        }
        stmp = getValue("GetType");
        if (stmp != null) {
            action.getType = Integer.parseInt(stmp);
        }
        stmp = getValue("preText");
        if (stmp != null) {
            action.preText = stmp;
        }
        stmp = getValue("preTextName");
        if (stmp != null) {
            action.preTextName = stmp;
        }
        stmp = getValue("preTextType");
        if (stmp != null) {
            action.preTextType = Integer.parseInt(stmp);
        }
        stmp = getValue("preTextLen");
        if (stmp != null) {
            action.preTextLen = Integer.parseInt(stmp);
        }
        stmp = getValue("preType");
        if (stmp != null) {
            action.preType = Integer.parseInt(stmp);
        }
        // Each getVar child becomes one Param, in the order findChildren returns them; a child
        // without varName leaves a null entry in params.
        Vector vars = findChildren("getVar");
        action.params = new Param[vars.size()];
        for (int i = 0; i < vars.size(); i++) {
            ConfigNode n = (ConfigNode) vars.elementAt(i);
            // add a var
            action.params[i] = n.parseVariable();
        }
        return action;
    }

    /**
     * Parses the node as ITEM from.
     * @return the new created ITEM
     */
    private Message parseItem() {
        // itemText is required; it becomes the Message caption and is also copied into text.
        String itemCaption = getValue("itemText");
        if (itemCaption == null) {
            return null;
        }
        Message m = new Message(itemCaption);
        String stmp = getValue("itemType");
        if (stmp != null) {
            m.itemType = Integer.parseInt(stmp);
        }
        stmp = getValue("itemText");
        if (stmp != null) {
            m.text = stmp;
        }
        stmp = getValue("itemTextType");
        if (stmp != null) {
            m.textType = Integer.parseInt(stmp);
        }
        stmp = getValue("itemName");
        if (stmp != null) {
            m.name = stmp;
        }
        stmp = getValue("itemValue");
        if (stmp != null) {
            m.value = stmp;
        }
        stmp = getValue("itemLen");
        if (stmp != null) {
            m.maxLength = Integer.parseInt(stmp);
        }
        return m;
    }

    /**
     * Fills the fields that every page type shares, then rebuilds entries from ntgAction children
     * and pairs from setVar children; absent tags leave the page's existing values.
     */
    private void parsePageAttrs(Page page) {
        String stmp = getValue("pageTitle");
        if (stmp != null) {
            page.label = stmp;
        }

        stmp = getValue("pageType");
        if (stmp != null) {
            page.type = Integer.parseInt(stmp);
        }
        stmp = getValue("pageVer");
        if (stmp != null) {
            Integer.parseInt(stmp);
        }

        stmp = getValue("bufferType");
        if (stmp != null) {
            page.bufferType = Integer.parseInt(stmp);
        }
        stmp = getValue("backType");
        if (stmp != null) {
            page.backType = Integer.parseInt(stmp);
        }
        stmp = getValue("canAddFavo");
        if (stmp != null) {
            page.canAddFavo = Integer.parseInt(stmp);
        }
        stmp = getValue("url");
        if (stmp != null) {
            page.url = stmp;
        }
        stmp = getValue("refresh");
        if (stmp != null) {
            page.refreshInterval = Integer.parseInt(stmp);
        }

        Vector actions = findChildren("ntgAction");
        page.entries = new Request[actions.size()];
        for (int i = 0; i < actions.size(); i++) {
            ConfigNode n = (ConfigNode) actions.elementAt(i);
            page.entries[i] = n.parseAction();
        }
        // Entries whose node lacks an actionCode stay null in the array but are still counted.
        page.entryCount = page.entries.length;

        Vector variables = findChildren("setVar");
        page.pairs = new Param[variables.size()];
        for (int i = 0; i < variables.size(); i++) {
            ConfigNode n = (ConfigNode) variables.elementAt(i);
            page.pairs[i] = n.parseVariable();
        }
    }

    private ListPage parseListPage() {
        String pageCode = getValue("pageCode");
        if (pageCode == null) {
            return null;
        }
        ListPage listPage = new ListPage(pageCode);
        parsePageAttrs(listPage);
        // Rows are listItem children parsed as actions, matched by full name or short code.
        Vector itms = findChildren("listItem");
        listPage.items = new Request[itms.size()];
        for (int i = 0; i < itms.size(); i++) {
            ConfigNode n = (ConfigNode) itms.elementAt(i);
            listPage.items[i] = n.parseAction();
        }
        listPage.itemCount = listPage.items.length;
        return listPage;
    }

    private FormPage parseFormPage() {
        String pageCode = getValue("pageCode");
        if (pageCode == null) {
            return null;
        }
        FormPage formPage = new FormPage(pageCode);
        parsePageAttrs(formPage);
        // formItem children become Message items; a child without itemText leaves a null slot that
        // itemCount still counts.
        Vector itms = findChildren("formItem");
        formPage.items = new Message[itms.size()];
        for (int i = 0; i < itms.size(); i++) {
            ConfigNode n = (ConfigNode) itms.elementAt(i);
            formPage.items[i] = n.parseItem();
        }
        formPage.itemCount = formPage.items.length;
        return formPage;
    }

    private FetchPage parseRealtimePage() {
        String pageCode = getValue("pageCode");
        if (pageCode == null) {
            return null;
        }
        FetchPage realtimePage = new FetchPage(pageCode);
        parsePageAttrs(realtimePage);
        // At least one RFAction child is needed, since elementAt(0) throws on an empty Vector;
        // only the first one becomes the page's request.
        Vector vctRealFetchActions = findChildren("RFAction");
        realtimePage.request = ((ConfigNode) vctRealFetchActions.elementAt(0)).parseAction();
        realtimePage.data = getValue("data");
        return realtimePage;
    }

    private ListPage2 parseChartPage() {
        String pageCode = getValue("pageCode");
        if (pageCode == null) {
            return null;
        }
        ListPage2 chartPage = new ListPage2(pageCode);
        parsePageAttrs(chartPage);
        // Each drawData child becomes a DataItem; itemCount is set before the array is filled.
        Vector itms = findChildren("drawData");
        chartPage.itemCount = itms.size();
        chartPage.items = new DataItem[itms.size()];
        for (int i = 0; i < itms.size(); i++) {
            ConfigNode n = (ConfigNode) itms.elementAt(i);
            chartPage.items[i] = n.parseDrawData();
        }
        return chartPage;
    }

    private DisplayPage parseTextPage(int pageType) {
        DisplayPage displayPage;
        String pageCode = getValue("pageCode");
        if (pageCode == null) {
            return null;
        }
        // Types 4 and 5 both build a DisplayPage and differ only in the type number passed to its
        // constructor.
        displayPage = new DisplayPage(pageCode, pageType);
        parsePageAttrs(displayPage);
        return displayPage;
    }

    /**
     * Parses the node as page form.
     * @return the new created Page object
     */
    public final Page parsePage() {
        // Both pageType and pageCode must be present; pageCode is checked here and again in each
        // per-type parser.
        String pageType = getValue("pageType");
        if (pageType == null) {
            return null;
        }
        int pt = Integer.parseInt(pageType);
        String pageCode = getValue("pageCode");
        if (pageCode == null) {
            return null;
        }
        Page page = null;
        // Type numbers map as follows: 1 chart, 2 list, 3 form, 4 and 5 text, 6 realtime; any
        // other number leaves page null. For example, pageType "3" builds a FormPage from formItem
        // children.
        switch (pt) {
            case 1:
                page = parseChartPage();
                break;
            case 2:
                page = parseListPage();
                break;
            case 3:
                page = parseFormPage();
                break;
            case 4:
                page = parseTextPage(pt);
                break;
            case 5:
                page = parseTextPage(pt);
                break;
            case 6:
                page = parseRealtimePage();
                break;
        }
        return page;
    }

    /**
     * Parses the node as DrawItem.
     * @return a new created DrawItem object
     */
    public final DataItem parseDrawData() {
        // A draw item needs a dataCode; data and dataID fill value and dataId when they are
        // present.
        String ci = getValue("dataCode");
        if (ci == null) {
            return null;
        }
        DataItem item = new DataItem(ci);
        ci = getValue("dataCode");
        if (ci != null) {
            item.code = ci;
        }
        ci = getValue("refreshType");
        if (ci != null) {
            Integer.parseInt(ci);
        }
        ci = getValue("refreshInter");
        if (ci != null) {
            Integer.parseInt(ci);
        }
        ci = getValue("data");
        if (ci != null) {
            item.value = ci;
        }
        ci = getValue("dataType");
        if (ci != null) {
            Integer.parseInt(ci);
        }
        ci = getValue("dataID");
        if (ci != null) {
            item.dataId = ci;
        }
        return item;
    }
}
