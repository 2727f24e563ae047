/*
 * Holds one record: a fixed key, limits source, type name and JSON object, plus a value and an
 * expiry date that can be set later. Each construction checks a static guard array, set when the
 * class loads, and calls ViewContext.fail if it is null.
 */
package com.lorlator.core.competency.record;

import com.google.gson.JsonObject;
import com.lorlator.util.cache.model.ReportLimits;
import com.lorlator.view.ViewContext;

import java.util.Date;

public class DataRecord {

    private final String key;
    private final ReportLimits source;
    private final String type;
    private final JsonObject json;
    private String value;
    private Date expiry;
    private static final String errorMessage;
    /**
     * Set to a one-element array when the class loads; only a call to setGuard(null) makes it
     * null.
     */
    private static int[] guard;
    static {
        setGuard(new int[1]);
        errorMessage = decode("");
    }

    public DataRecord(String key, ReportLimits source, String type, JsonObject json) {
        // The guard is read once at the start, so a change to it later in this constructor does
        // not affect the check.
        int[] guard = getGuard();
        this.key = key;
        this.source = source;
        this.type = type;
        this.json = json;
        // All fields are already assigned when this runs; whether construction completes depends
        // on what fail does.
        if (guard == null) {
            ViewContext.fail(errorMessage);
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getExpiry() {
        return expiry;
    }

    public void setExpiry(Date expiry) {
        // The Date is stored as given, not copied, so later changes the caller makes to it show up
        // in getExpiry.
        this.expiry = expiry;
    }

    public String getKey() {
        return key;
    }

    public ReportLimits getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public JsonObject getJson() {
        return json;
    }

	public static void setGuard(int[] guard) {
		DataRecord.guard = guard;
	}

	public static int[] getGuard() {
		return guard;
	}

    // Reverses the XOR encoding of the class's string constants.
    private static String decode(String encoded) {
        // Each character is XORed with a mask chosen by its position modulo 7 and combined with a
        // fixed value; applying the method twice returns the input, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 172;
                    break;
                case 3:
                    key = 245;
                    break;
                case 4:
                    key = 128;
                    break;
                case 5:
                    key = 120;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (213 ^ key));
        }
        return new String(chars).intern();
    }

}
