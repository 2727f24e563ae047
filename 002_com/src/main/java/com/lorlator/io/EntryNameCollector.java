/*
 * Visits zip entries and records the names of non-directory entries that either come without a
 * content stream or whose byte count differs from the size the entry declares.
 */
package com.lorlator.io;

import com.lorlator.util.archive.FilteringZipEntryVisitor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

import org.apache.commons.io.IOUtils;

/**
 * Collects the names of file entries that have no content stream or whose content length differs from the declared
 * size.
 */
class EntryNameCollector extends FilteringZipEntryVisitor {
    private List<String> names;

    private EntryNameCollector(List<String> includes, List<String> excludes, boolean preserveDirs) {
        super(includes, excludes, preserveDirs);
        names = new ArrayList<String>();
    }

    /**
     * Reads the whole entry into memory to count its bytes, so memory use grows with the largest
     * entry visited.
     */
    @Override
    public void visit(ZipEntry entry, InputStream in) throws IOException {
        if (!entry.isDirectory()) {
            if (in != null) {
                // ZipEntry.getSize returns -1 when the size is unknown; a byte array length is
                // never -1, so such an entry is always recorded.
                long expectedLen = entry.getSize();
                byte[] entryContents = IOUtils.toByteArray(in);
                if (entryContents.length != expectedLen) {
                    names.add(entry.getName());
                }
            } else {
                names.add(entry.getName());
            }
        }
    }

    /**
     * Returns the live list, so names added by later visits show up in it too.
     */
    public List<String> getNames() {
        return names;
    }
}
