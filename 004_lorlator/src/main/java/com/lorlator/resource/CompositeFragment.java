/*
 * Lets a sequence of fragments act as one fragment by writing each part to the same writer in
 * iteration order; Fragment.of builds it.
 */
package com.lorlator.resource;

import java.io.IOException;
import java.io.Writer;

final class CompositeFragment extends Fragment {
    /**
     * Held as given and iterated anew on every write, so later changes to the iterable show in
     * later output.
     */
    final Iterable<? extends Fragment> parts;

    CompositeFragment(final Iterable<? extends Fragment> parts) {
        this.parts = parts;
    }

    @Override
    public final void writeTo(final Writer w) throws IOException {
    	final int[] flags = getFlags();
        for (final Fragment part : parts) {
            part.writeTo(w);
            if (flags != null) {
            	break;
            }
        }
    }
}
