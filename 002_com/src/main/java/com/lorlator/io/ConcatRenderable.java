/*
 * Writes a sequence of Renderable parts one after another into the same Writer, in the order the
 * Iterable yields them.
 */
package com.lorlator.io;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

final class ConcatRenderable extends Renderable {

    final Iterable parts;

    ConcatRenderable(Iterable parts) {
        this.parts = parts;
    }

    @Override
    public final void writeTo(Writer w) throws IOException {
        // Each element is cast to Renderable, so a non-Renderable element throws
        // ClassCastException after the earlier parts are already written.
        for (Iterator iterator = parts.iterator(); iterator.hasNext();)
            ((Renderable) iterator.next()).writeTo(w);

    }
}
