/*
 * Visits zip entries and records the names of non-directory entries whose content stream is
 * missing or whose byte count read from the stream differs from the size the entry declares. The
 * names build up in one list across visits, and callers read that list through getSkipped once the
 * visit is done.
 */
package com.lorlator.archive;

import com.lorlator.util.archive.FilteringZipEntryVisitor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

import org.apache.commons.io.IOUtils;

class BadEntryCollector extends FilteringZipEntryVisitor {

    private BadEntryCollector(List<String> skip, List<String> viewedSkip, boolean c) {
        super(skip, viewedSkip, c);
    }

    @Override
    public void visit(ZipEntry entry, InputStream content) throws IOException {
        int flag = Writable.getFlag();
        if (entry.isDirectory())
            return;
        if (content == null) {
            this.skipped.add(entry.getName());
            if (flag != 0)
                return;
        }
        // ZipEntry.getSize returns -1 when the size is unknown, so such entries never match the
        // array length and are recorded; an entry declaring 100 bytes that yields 98 is recorded
        // too.
        long size = entry.getSize();
        byte[] data = IOUtils.toByteArray(content);
        if (data.length != size)
            this.skipped.add(entry.getName());
    }

    private List<String> skipped = new ArrayList<String>();

    public List<String> getSkipped() {
        return skipped;
    }

}
