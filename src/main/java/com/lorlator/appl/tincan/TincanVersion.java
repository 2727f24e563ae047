package com.lorlator.appl.tincan;

/**
 * The versions of the Tin Can (xAPI) specification a statement may be written in.
 */
public enum TincanVersion {
    V0_9("0.9"),
    V0_95("0.95"),
    V1_0_0("1.0.0"),
    V1_0_1("1.0.1"),
    V1_0_2("1.0.2"),
    V1_0_3("1.0.3");

    private final String text;

    TincanVersion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * The version a statement's version text names; null for a blank or unknown text.
     */
    public static TincanVersion fromString(String version) {
        // A null text gives null instead of failing on trim.
        if (version == null) {
            return null;
        }
        String trimmed = version.trim();
        // After trimming the text must match exactly: " 1.0.3 " gives V1_0_3, while "1.0" gives
        // null, not V1_0_0.
        for (TincanVersion v : values()) {
            if (v.text.equals(trimmed)) {
                return v;
            }
        }
        return null;
    }
}
