package unnamed;

import java.util.Hashtable;

/**
 * Maps tag names to their short codes.
 */
public final class TagCodec {
    /** Stores the table of tags for shorter codes. */
    private static Hashtable shortNames;

    /**
     * Creates the table of short names for tags.
     */
    private static void initShortNames() {
        shortNames = new Hashtable();
        shortNames.put("varName", "a");
        shortNames.put("varValue", "b");
        shortNames.put("pageCode", "c");
        shortNames.put("pageTitle", "d");
        shortNames.put("pageType", "e");
        shortNames.put("pageVer", "f");
        shortNames.put("bufferType", "g");
        shortNames.put("backType", "h");
        shortNames.put("ntgAction", "i");
        shortNames.put("setVar", "j");
        shortNames.put("shortLabel", "k");
        shortNames.put("commandType", "l");
        shortNames.put("priority", "m");
        shortNames.put("actionCode", "n");
        shortNames.put("GetType", "o");
        shortNames.put("preType", "p");
        shortNames.put("preText", "q");
        shortNames.put("preTextName", "r");
        shortNames.put("preTextType", "s");
        shortNames.put("preTextLen", "t");
        shortNames.put("getVar", "u");
        shortNames.put("itemType", "v");
        shortNames.put("itemText", "w");
        shortNames.put("itemTextType", "x");
        shortNames.put("itemName", "y");
        shortNames.put("itemValue", "z");
        shortNames.put("itemLen", "a1");
        shortNames.put("formItem", "a2");
        shortNames.put("listItem", "a3");
        shortNames.put("drawData", "a4");
        shortNames.put("dataCode", "a5");
        shortNames.put("dataID", "a6");
        shortNames.put("refreshType", "a7");
        shortNames.put("refreshInter", "a8");
        shortNames.put("data", "a9");
        shortNames.put("dataType", "a0");
        shortNames.put("canAddFavo", "b1");
    }

    /** Gets the short code of a tag.
     * The table for shorter tags is created when first called.
     * @param name to shorten.
     * @return the short code, or the name itself if it has none.
     */
    public static String shorten(String name) {
        if (shortNames == null) {
            initShortNames();
        }
        // The table is looked up twice; a null name throws NullPointerException from Hashtable.
        if (shortNames.get(name) != null) {
            return (String) shortNames.get(name);
        } else {
            return name;
        }
    }
}
