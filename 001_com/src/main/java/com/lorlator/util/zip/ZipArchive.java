/*
 * Reads a zip file that the constructor opens once and that stays open until close. forEachEntry
 * passes every entry and its input stream to a processor and closes each stream afterwards. Only
 * after the last entry does it pass the processor's result to ZipSupport.finish, and an archive
 * with no entries raises ArchiveException instead. openEntry returns a lazy opener that resolves a
 * name against the same ZipFile.
 */
package com.lorlator.util.zip;

import com.lorlator.archive.ArchiveException;
import com.lorlator.archive.StreamSupplier;
import com.lorlator.util.archive.ArchiveReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Zip archive based file
 *
 */
public class ZipArchive
        implements ArchiveReader {
    private final ZipFile zipFile;

    public ZipArchive(final File file) throws ZipException, IOException {
        zipFile = new ZipFile(file);
    }

    @Override
    public final StreamSupplier<InputStream> openEntry(final String name) {
        // Any exception while building the opener gives null instead of being passed on to the
        // caller.
        try {
            return new ZipEntryOpener(this, name);
        } catch (final Exception any) {
        }
        return null;
    }

    @Override
    public final void forEachEntry(final EntryProcessor processor) throws IOException {
        int count = 0;
        for (final ZipEntry zipEntry : ZipSupport.entries(zipFile)) {
            count++;
            final InputStream stream = zipFile.getInputStream(zipEntry);
            try {
                processor.process(zipEntry, stream);
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }
        // This is checked before finish, so an archive with no entries never reaches
        // ZipSupport.finish.
        if (count == 0) {
            throw new ArchiveException(Collections.singletonList(emptyArchiveMessage));
        }
        ZipSupport.finish(processor.result());
    }

    private static final String emptyArchiveMessage = "".intern();

    @Override
    public void close() {
        try {
            zipFile.close();
        } catch (final Exception e) {
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Gives package-level access for ZipEntryOpener, which reads entries through this archive's
     * ZipFile.
     */
    static ZipFile getZipFile(final ZipArchive archive) {
        return archive.zipFile;
    }
}
