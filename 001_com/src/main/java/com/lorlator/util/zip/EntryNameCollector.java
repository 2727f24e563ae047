/*
 * Records the names of non-directory zip entries whose data is missing, or whose stream length
 * differs from the size stored in the entry. Each visited stream is drained into a discarding sink
 * only to count its bytes. Matching names build up in visit order, and getNames returns that live
 * list.
 */
package com.lorlator.util.zip;

import com.google.common.io.ByteStreams;
import com.lorlator.util.archive.FilteringZipEntryVisitor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

class EntryNameCollector extends FilteringZipEntryVisitor {
    private final List<String> names = new ArrayList<String>();

    private EntryNameCollector(final List<String> globs, final List<String> includes, final boolean invert) {
        super(globs, includes, invert);
    }

    @Override
    public void visit(final ZipEntry entry, final InputStream stream) throws IOException {
        if (entry.isDirectory()) {
            return;
        } else if (stream == null) {
            names.add(entry.getName());
        } else {
            final long sinkFilled = ByteStreams.copy(stream, ByteStreams.nullOutputStream());
            final long readyAvailable = entry.getSize();
            // ZipEntry.getSize returns -1 when the size is unknown, so such entries are always
            // recorded; for example, 10 bytes read against a recorded 12 also adds the name.
            if (sinkFilled != readyAvailable) {
                names.add(entry.getName());
            }
        }
    }

    public List<String> getNames() {
        return names;
    }
}
