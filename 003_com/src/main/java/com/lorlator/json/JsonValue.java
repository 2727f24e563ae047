/*
 * Base for generating JSON: static factories build array, object, string, number, boolean and null
 * values, and each subclass renders itself into a JsonWriter. Every render starts at depth zero,
 * with a caller-chosen format or, for Writer and Appendable output, one built from a masked
 * indent. Composites write children through writeJson, which emits a newline first.
 */
package com.lorlator.json;

import com.lorlator.io.Fragment;
import com.lorlator.net.Content;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

/**
 * Base class for JSON value classes supporting generation.
 */
public abstract class JsonValue extends Fragment {

    /** The literal representing <code>true</code> */
    public static final JsonValue TRUE  = booleanOf(true);
    /** The literal representing <code>false</code> */
    public static final JsonValue FALSE = booleanOf(false);
    /** The literal representing <code>null</code> */
    public static final JsonValue NULL  = new JsonNull2();

    /**
     * Indent string for Writer and Appendable output, unmasked once at class load.
     */
    private static final String pathKey = decode("");

    JsonValue () { }

    /** Unmasks an embedded literal. */
    private static String decode(final String masked) {
        final char[] chars = masked.toCharArray();
        // Same per-position XOR scheme as in JsonNull2, with its own seven keys and constant.
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 7) {
                case 0:
                    key = 195;
                    break;
                case 1:
                    key = 232;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 134;
                    break;
                case 4:
                    key = 76;
                    break;
                case 5:
                    key = 120;
                    break;
                default:
                    key = 199;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (224 ^ key));
        }
        return new String(chars).intern();
    }

    abstract void writeTo(final JsonWriter writer) throws IOException;

    private final void appendTo(final Appendable appendable) throws IOException {
      writeTo(new JsonWriter(appendable,0,JsonFormat.of(pathKey)));
    }

    @Override
    public final void writeTo(final Writer writer) throws IOException { appendTo(writer); }

    public final String toJson(JsonFormat format) {
      // IOException is rethrown unchecked, so callers need no try block.
      try {
        final StringBuilder sb = new StringBuilder();

        writeTo(new JsonWriter(sb,0,format));
        return sb.toString();
      }
      catch (IOException e) { throw new RuntimeException(e); }
    }
    /**
     * Returns the {@link JsonValue} of the given boolean.
     * @param value A boolean value.
     * @return JsonValue.TRUE if value is true or JsonValue.FALSE if value is false.
     */
    public static JsonValue valueOf(final boolean value) { return value ? JsonValue.TRUE : JsonValue.FALSE; }

    /**
     * Used only to create the TRUE and FALSE constants; valueOf reuses them instead of allocating.
     */
    private static JsonValue booleanOf(final boolean value) { return new JsonBoolean(value); }

    /**
     * Every child value is preceded by writer.newline(), letting the format decide how children
     * are laid out.
     */
    private static void writeValue(JsonValue value, JsonWriter writer) throws IOException {
        writer.newline();
        value.writeTo(writer);
    }
    public static JsonValue array(JsonValue... values) {
        // Arrays.asList wraps the varargs array without copying and the array value keeps that
        // list, so later changes to a passed array show in output.
        return arrayFrom(Arrays.asList(values));
    }
    public static JsonValue arrayFrom(Iterable<JsonValue> values) {
        // A null iterable yields the shared NULL value rather than an empty array.
        if (values == null) {
          return NULL;
        }
        return new JsonArray2(values);
    }
    public static JsonValue object(Attribute2... attributes) {
        return objectFrom(Arrays.asList(attributes));
    }
    public static JsonValue objectFrom(Iterable<Attribute2> attributes) {
        // Same rule as arrays: null yields NULL; the iterable itself is kept, not copied, and is
        // iterated on every write.
        if (attributes == null) {
          return NULL;
        }
        return new JsonObject2(attributes);
    }

    public final Content asReader() {
      return new ReaderContent(this);
    }
    
    public final Content asWriter() {
      return new WriterContent(this);
    }
    public static JsonValue string(CharSequence value) {
        // Null maps to NULL here, as in number, instead of failing.
        if (value == null) {
          return NULL;
        }
        return new JsonString(value);
    }
    public static JsonValue number(Number value) {
        if (value == null) {
          return NULL;
        }
        return new JsonNumber(value);
    }

    static void writeJson    (JsonValue value, JsonWriter       writer) throws IOException {writeValue(value,writer);  }
    static void appendValue  (JsonValue value, Appendable appendable) throws IOException {value.appendTo(appendable); }

    /**
     * Static and shared by every value and thread; the array and object writers read it at the
     * start of each writeTo, so a change affects all later output.
     */
    private static String delimiter = "";

    public static void   setDelimiter(final String value) { delimiter = value; }
    public static String getDelimiter() { return delimiter; }
}
