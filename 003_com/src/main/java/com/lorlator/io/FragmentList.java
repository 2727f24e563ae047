/*
 * Fragment that writes its parts one after another to the same Writer.
 */
package com.lorlator.io;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

final class FragmentList extends Fragment {

    FragmentList(Iterable<? extends Fragment> parts) {
        this.parts = parts;
    }

    @Override
    public final void writeTo(Writer out) throws IOException {
        String mark = Fragment.getMarker();
        for (Iterator<? extends Fragment> parts = this.parts.iterator(); parts.hasNext(); ) {
            Fragment part = parts.next();
            part.writeTo(out);
            if (mark != null) break;
        }

    }

    final Iterable<? extends Fragment> parts;

}
