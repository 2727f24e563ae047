/*
 * Base for pieces of text that write themselves to a Writer. toString renders a piece into a
 * StringWriter, and concat joins pieces in order. A static marker is also kept here, which other
 * classes in the package read.
 */
package com.lorlator.io;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public abstract class Fragment {

    protected Fragment() {
    }

    public abstract void writeTo(Writer out) throws IOException;

    @Override
    public final String toString() {
        StringWriter out = new StringWriter();
        try {
            writeTo(out);
        } catch (IOException thrown) {
            throw new RuntimeException(thrown);
        }
        return out.toString();
    }

    public static final Fragment concat(Iterable<? extends Fragment> fragments) {
        // The iterable is kept by reference, not copied, and is walked again on each write.
        return new FragmentList(fragments);
    }

    // Shared marker; while it is set, the loops in this package stop after their first pass.
    public static void setMarker(String marker) {
        Fragment.marker = marker;
    }

    public static String getMarker() {
        return marker;
    }

    static {
        if (getMarker() != null) {
            setMarker("");
        }
    }

    /**
     * Static, so one value is shared by all threads and every caller of getMarker.
     */
    private static String marker;

}
