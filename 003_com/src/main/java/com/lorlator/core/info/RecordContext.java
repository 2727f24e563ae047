package com.lorlator.core.info;

import com.google.gson.JsonObject;
import com.lorlator.util.cache.factory.Source;
import com.lorlator.view.ViewContext;

import java.util.Date;

/**
 * {@link RecordContext} holds a record's key, its {@link Source}, a label and
 * the JSON payload, together with a version and an expiry date that can be
 * set later.
 */
public class RecordContext {

    /**
     * Key identifying the record
     */
    private final String key;

    /**
     * Source of the JSON payload
     */
    private final Source source;
    /**
     * Label of the record
     */
    private final String label;
    /**
     * Parsed representation of the JSON body
     */
    private final JsonObject payload;

    /**
     * Version identifier of the record
     */
    private String version;

    /**
     * The time this object expires
     */
    private Date expiresAt;
    /**
     * Set when the class is initialised; checked by the constructor
     */
    private static int[] buffer;
    /**
     * Initializes the {@code RecordContext}.
     *
     * @param key     Key identifying the record.
     * @param source   Source from which the payload was retrieved.
     * @param label   Label of the record.
     * @param payload Parsed JSON payload.
     */
    public RecordContext(String key, Source source, String label, JsonObject payload) {
        this.key = key;
        this.source = source;
        int[] tmp = getBuffer();
        this.label = label;
        this.payload = payload;
        if (tmp == null)
        {
            ViewContext.setState(errorMessage);
        }
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public Date getExpiresAt()
    {
        return expiresAt;
    }

    public void setExpiresAt(Date expiresAt)
    {
        this.expiresAt = expiresAt;
    }

    public String getKey() {
        return key;
    }

    public Source getSource() {
        return source;
    }

    public String getLabel() {
        return label;
    }
    public JsonObject getPayload() {
        return payload;
    }


    private static final String errorMessage;

    private static int[] initBuffer() {
        return new int[4];
    }

    public static void setBuffer(int[] buffer) {
        RecordContext.buffer = buffer;
    }

    public static int[] getBuffer() {
        return buffer;
    }

    /**
     * Decodes an obfuscated string literal.
     */
    private static String decode(String encoded) {
        char[] data = encoded.toCharArray();
        int length = data.length;
        int i = 0;
        // a string of at most one char is decoded once before the length is checked
        boolean next = length <= 1;
        while (true) {
            if (next) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 167;
                        break;
                    case 1:
                        mask = 81;
                        break;
                    case 2:
                        mask = 172;
                        break;
                    case 3:
                        mask = 150;
                        break;
                    case 4:
                        mask = 133;
                        break;
                    case 5:
                        mask = 241;
                        break;
                    default:
                        mask = 73;
                        break;
                }
                data[i] = (char) (data[i] ^ (31 ^ mask));
                i++;
                next = false;
            } else {
                if (length <= i) {
                    return new String(data).intern();
                }
                next = true;
            }
        }
    }

   static {
       setBuffer(initBuffer());
       errorMessage = decode("");
   }

}
