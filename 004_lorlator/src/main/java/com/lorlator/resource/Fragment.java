/*
 * Base for pieces of text that write themselves to a Writer: toString renders a fragment into a
 * StringWriter, and of joins several into a CompositeFragment. The class also holds a static int
 * array, set through setFlags and read through getFlags, that other classes in this package
 * consult.
 */
package com.lorlator.resource;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public abstract class Fragment {

    protected Fragment() {
    }

    public abstract void writeTo(final Writer w) throws IOException;

    @Override
    public final String toString() {
        final StringWriter writer = new StringWriter();
        try {
            writeTo(writer);
            return writer.toString();
        } catch (IOException e) {
            // StringWriter throws no IOException itself, so this runs only when writeTo throws
            // one.
            throw new RuntimeException(e);
        }
    }

    public final static Fragment of(final Iterable<? extends Fragment> fragments) {
        return new CompositeFragment(fragments);
    }
    private static int[] sharedFlags;
    static {
        final int[] flags = getFlags();
    	if (flags != null) {
    		setFlags(new int[5]);
    	}
    }


	public static void setFlags(int[] f) {
		sharedFlags = f;
	}

	public static int[] getFlags() {
		return sharedFlags;
	}

}
