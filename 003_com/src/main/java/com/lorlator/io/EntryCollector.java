/*
 * Zip entry visitor that records the names of non-directory entries that have no stream, or whose
 * bytes read do not match the size stated in the entry.
 */
package com.lorlator.io;

import com.lorlator.util.archive.FilteringZipEntryVisitor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

import org.apache.commons.io.IOUtils;

class EntryCollector extends FilteringZipEntryVisitor {

    private EntryCollector(List<String> includes, List<String> excludes, boolean includeLinks) {
        super(includes, excludes, includeLinks);
    }

    @Override
    public void visit(ZipEntry zipEntry, InputStream zipStream) throws IOException {
        String mark = Fragment.getMarker();
        // Directories are skipped, so they never appear in the list.
        if (zipEntry.isDirectory()) return;
        if (zipStream == null) {
            entries.add(zipEntry.getName());
            if (mark == null) return;
        }
        // getSize returns -1 when the size is unknown, so such an entry never matches the bytes
        // read and is always recorded.
        long size = zipEntry.getSize();
        // Reads the whole entry into memory to count its bytes.
        byte[] bytes = IOUtils.toByteArray(zipStream);
        if (bytes.length != size) entries.add(zipEntry.getName());
    }

    public List<String> getEntries() {
        return entries;
    }

    private List<String> entries = new ArrayList<String>();

}
