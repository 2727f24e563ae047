package com.lorlator.util.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;

/**
 * Base of the handlers that take the entries of an archive under include and exclude patterns;
 * it keeps the patterns, whether links are followed, and the result of the read.
 */
public abstract class ZipEntryVisitor implements ZipEntryHandler
{
    protected final List<String> includes;
    protected final List<String> excludes;
    protected final boolean includeLinks;
    /**
     * One result per visitor; errors pile up over every read it handles.
     */
    private final ArchiveResult result = new ArchiveResult();

    @SuppressWarnings("unchecked")
    protected ZipEntryVisitor(List includes, List excludes, boolean includeLinks)
    {
        // Null lists become empty immutable lists. Given lists are kept as they are, not copied,
        // so the caller's later changes show here.
        this.includes = includes == null ? Collections.<String> emptyList() : includes;
        this.excludes = excludes == null ? Collections.<String> emptyList() : excludes;
        this.includeLinks = includeLinks;
    }

    /** Handles one entry with its content. */
    public abstract void processEntry(ZipEntry entry, InputStream in) throws IOException;

    @Override
    public void handleEntry(ZipEntry entry, InputStream in) throws IOException
    {
        processEntry(entry, in);
    }

    @Override
    public ArchiveResult getResult()
    {
        return result;
    }
}
