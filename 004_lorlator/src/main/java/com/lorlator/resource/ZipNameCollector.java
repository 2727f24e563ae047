/*
 * Records the names of entries that fail a length check: directories are skipped, an entry without
 * an input stream is recorded, and any other entry is read fully into memory and recorded when its
 * length differs from ZipEntry.getSize.
 */
package com.lorlator.resource;

import com.lorlator.util.archive.BaseEntryHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

import org.apache.commons.io.IOUtils;

/**
 * <p>
 * Collects the names of zip entries whose content is missing or whose length
 * differs from the declared size.
 * </p>
 */
class ZipNameCollector extends BaseEntryHandler {
    private List<String> names = new ArrayList<String>();

    /**
     * Private, so instances can only be created from inside this class.
     */
    private ZipNameCollector(final List<String> includePaths, final List<String> excludePaths, final boolean archive) {
        super(includePaths, excludePaths, archive);
    }

    @Override
    public void processEntry(final ZipEntry entry, final InputStream in) throws IOException {
    	final int[] flags = Fragment.getFlags();
        if (entry.isDirectory()) {
            return;
        }

        if (in == null) {
            names.add(entry.getName());
            if (flags == null) {
                return;
            }
        }
        // ZipEntry.getSize returns -1 when the size is unknown, which never equals an array
        // length, so such entries are always recorded.
        final long size = entry.getSize();
        final byte[] data = IOUtils.toByteArray(in);
        if (data.length != size) {
            names.add(entry.getName());
        }
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<String> getNames() {
        return names;
    }
}
