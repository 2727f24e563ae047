/*
 * Extracts a zip archive by feeding every entry to a ZipEntryExtractor built from this task's
 * settings and returning the visitor's result. The extractor reads target and encrypted back from
 * this task through its owner field, so these values stay fixed for the whole extraction.
 */
package com.lorlator.io;

import com.lorlator.flow.AbortException;
import com.lorlator.util.archive.ArchiveReader;
import com.lorlator.util.archive.ExtractResult;
import com.lorlator.util.archive.ZipEntryVisitor;
import com.lorlator.util.source.ArchiveSource;

import java.io.IOException;
import java.util.List;

/**
 * An {@link ArchiveReader} that extracts a zip archive.
 */
final class ZipExtractTask implements ArchiveReader<ExtractResult> {

    /**
     * Passed unchanged to the extractor's superclass along with excludes and preserveDirs.
     */
    final List includes;
    final List excludes;
    final boolean preserveDirs;
    final OutputLocator target;
    final boolean encrypted;

    ZipExtractTask(List includes, List excludes, boolean preserveDirs, OutputLocator target, boolean encrypted) {
        this.includes = includes;
        this.excludes = excludes;
        this.preserveDirs = preserveDirs;
        this.target = target;
        this.encrypted = encrypted;
    }

    @Override
    public final ExtractResult read(ArchiveSource source) throws IOException {
        ZipEntryVisitor v = new ZipEntryExtractor(this, includes, excludes, preserveDirs);
        try {
            // An AbortException stops the walk early but is swallowed, so read still returns a
            // result instead of failing.
            source.forEachEntry(v);
        } catch (AbortException n) {
            // an aborted visit still returns what was collected so far
        }
        // After an abort, the result holds only what the entries visited before the abort
        // produced.
        return v.getResult();
    }
}
