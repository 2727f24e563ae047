/*
 * Supplies an input stream for one named entry of a ZipArchive, and looks the name up only when
 * open is called. Lookup tries the exact name first, then the name with forward slashes replaced
 * by backslashes. It then compares each of those two against every entry ignoring case, and throws
 * FileNotFoundException when all four tries miss.
 */
package com.lorlator.util.zip;

import com.lorlator.archive.StreamSupplier;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

class ZipEntryOpener
        implements StreamSupplier<InputStream> {
    final String entryName;
    final ZipArchive archive;

    ZipEntryOpener(final ZipArchive archive, final String name) {
        this.archive = archive;
        entryName = name;
    }

    @Override
    public final InputStream open() throws IOException {
        final ZipEntry findEntry = findEntry();
        return ZipArchive.getZipFile(archive).getInputStream(findEntry);
    }

    // Falls back to backslash separators and then to case-insensitive matching.
    private final ZipEntry findEntry() throws FileNotFoundException {
        final ZipEntry first = ZipArchive.getZipFile(archive).getEntry(entryName);
        if (first != null) {
            return first;
        }
        // For example, dir/File.txt becomes dir\File.txt here.
        final String BACK_SLASH_AS_PATH_SEPARATOR = entryName.replace('/', '\\');
        final ZipEntry second = ZipArchive.getZipFile(archive).getEntry(BACK_SLASH_AS_PATH_SEPARATOR);
        if (second != null) {
            return second;
        }
        // Both exact lookups failed, so this scans every entry; DIR/file.TXT would match
        // dir/File.txt, and the first match in iteration order wins.
        for (final ZipEntry entry : ZipSupport.entries(ZipArchive.getZipFile(archive))) {
            if (entryName.equalsIgnoreCase(entry.getName())) {
                return entry;
            }
        }
        for (final ZipEntry entry : ZipSupport.entries(ZipArchive.getZipFile(archive))) {
            if (BACK_SLASH_AS_PATH_SEPARATOR.equalsIgnoreCase(entry.getName())) {
                return entry;
            }
        }
        throw new FileNotFoundException(notFoundPrefix + entryName + "");
    }

    private static final String notFoundPrefix = "".intern();
}
