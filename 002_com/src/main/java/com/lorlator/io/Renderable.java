package com.lorlator.io;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * A Renderable object writes its text representation to a {@link Writer}.
 */
public abstract class Renderable {

    protected Renderable() {
    }

    /**
     * Called to write the text representation of this instance to {@code w}.
     * @param w to write the renderable instance to
     * @throws IOException if writing to {@code w} fails
     */
    public abstract void writeTo(Writer w) throws IOException;

    /**
     * Renders this instance as a {@link String}.
     * @return this instance as a {@link String}
     */
    @Override
    public final String toString() {
        StringWriter sw = new StringWriter();
        try {
            writeTo(sw);
            return sw.toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a composite {@link Renderable} object that writes all the parts in {@code parts} in the order in which
     * they appear when iterating the collection.
     * @param parts {@link Renderable} objects to concatenate together
     * @return a composite {@link Renderable} object that writes all the parts in {@code parts}
     */
    public static final Renderable concat(Iterable<? extends Renderable> parts) {
        return new ConcatRenderable(parts);
    }

    /**
     * Set the shared strings
     * @param value, the value to set.
     */
    public static void setSharedStrings(String[] value) {
        Renderable.sharedStrings = value;
    }

    /**
     * Get the shared strings.
     * @return the shared strings array.
     */
    public static String[] indented() {
        return sharedStrings;
    }

    static {
        if (Renderable.indented() == null)
            setSharedStrings(new String[2]);
    }

    private static String[] sharedStrings;
}
