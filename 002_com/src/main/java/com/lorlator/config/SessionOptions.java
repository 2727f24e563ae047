/*
 * A mutable settings bean built on BaseConfig, holding a detail text, six boolean flags and four
 * lookup fields (source, attribute name, element name, item type), each read and written through
 * plain getters and setters with no checks. Three public string constants are filled once, when
 * the class loads, by a static initializer that unmasks character data. setSelectedIds is the only
 * member that reaches into the parent class, handing its list to the inherited setSelected.
 */
package com.lorlator.config;

public final class SessionOptions extends BaseConfig {
    /**
     * Set only by the static initializer, which maps decoded slot 0 to labelFirst, slot 1 to
     * labelMiddle and slot 2 to labelLast.
     */
    public static final String labelMiddle;
    public static final String labelLast;
    public static final String labelFirst;
    private String detail;
    private boolean verbose = false;
    private boolean debug = false;
    private boolean trace = false;
    private boolean strict = false;
    /**
     * The only flag that starts out true; the others start false.
     */
    private boolean autoCommit = true;
    private boolean locked = false;
    /**
     * Fixes the serialized form's version, so changing it stops previously serialized instances
     * from being read back.
     */
    private static final long serialVersionUID = -1510642007722703146L;

    static {
        // Decodes the obfuscated labels; each segment after the first is prefixed by its length.
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Starts at 13, the length of the first segment, which has no length character in front of
        // it.
        char segmentLength = '\r';
        // Starts at -1 because each pass increments before reading; after a segment ends, the
        // increment also steps over the length character read at the bottom of the loop (first
        // segment 0..12, length at 13, next segment from 14).
        int position = -1;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every 7 characters, and each character is XORed with 220 ^
                // mask, so running the same step twice gives back the input.
                switch (index % 7) {
                    case 0:
                        mask = 57;
                        break;
                    case 1:
                        mask = 204;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 210;
                        break;
                    case 4:
                        mask = 170;
                        break;
                    case 5:
                        mask = 3;
                        break;
                    default:
                        mask = 190;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (220 ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal label strings share one instance; the array has three slots, so
            // more than three segments would overflow it.
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            // The loop ends once position reaches the end of the data; otherwise the character at
            // position gives the next segment's length.
            if (position >= dataLength) {
                break;
            }
            segmentLength = data.charAt(position);
        }
        labelLast = decoded[2];
        labelFirst = decoded[0];
        labelMiddle = decoded[1];
    }

    public SessionOptions(String name) {
        super(name);
    }

    public SessionOptions(int id) {
        super(id);
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isTrace() {
        return trace;
    }

    public void setTrace(boolean trace) {
        this.trace = trace;
    }

    public boolean isStrict() {
        return strict;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    public boolean isAutoCommit() {
        return autoCommit;
    }


    public final boolean isLocked() {
        return locked;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Where the lookup takes its values from, the attribute and form element they are for, and the kind of item. */
    private String source;
    private String attributeName;
    private String elementName;
    private int itemType;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /** The ids chosen so far. */
    public void setSelectedIds(java.util.List<String> selectedIds) {
        // Passes the list straight to the inherited setSelected; this class keeps no copy of its
        // own.
        setSelected(selectedIds);
    }
}
