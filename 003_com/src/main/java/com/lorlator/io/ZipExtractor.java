/*
 * ArchiveLoader that copies the selected entries of an archive to outputs from an OutputLocator,
 * using an EntryCopier for each entry.
 */
package com.lorlator.io;

import com.lorlator.flow.AbortException;
import com.lorlator.util.source.ArchiveSource;
import com.lorlator.util.zip.ArchiveLoader;
import com.lorlator.util.zip.ArchiveResult;
import com.lorlator.util.zip.ZipEntryHandler;

import java.io.IOException;
import java.util.List;

final class ZipExtractor implements ArchiveLoader<ArchiveResult> {

    ZipExtractor(List includes, List excludes, boolean includeLinks, OutputLocator sink, boolean encrypt) {
        this.includes = includes;
        this.excludes = excludes;
        this.followLinks = includeLinks;
        this.sink = sink;
        this.encrypt = encrypt;
    }

    @Override
    public final ArchiveResult load(ArchiveSource reader) throws IOException {
        ZipEntryHandler handler = new EntryCopier(this, includes, excludes, followLinks);
        try {
            reader.readAll(handler);
        } catch (AbortException e1) {
            // ignored
        }

        return handler.getResult();
    }

    /**
     * Package-visible so EntryCopier can read sink and encrypt through its owner reference.
     */
    final List includes;
    final List excludes;
    final boolean followLinks;
    final OutputLocator sink;
    final boolean encrypt;

}
