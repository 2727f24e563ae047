/*
 * Wraps a ZipFile as an ArchiveSource. openEntry hands out lazy per-entry stream suppliers, and
 * readAll pushes each entry's stream through a ZipEntryHandler before passing the handler's result
 * to ZipUtils. The ZipFile opened in the constructor is shared with ZipEntryStreamProvider through
 * getZipFile, so suppliers only work until close is called.
 */
package com.lorlator.util.zip;

import com.lorlator.io.ArchiveException;
import com.lorlator.io.Supplier2;
import com.lorlator.util.source.ArchiveSource;
import com.lorlator.view.ViewContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipArchiveSource implements ArchiveSource
{

    private final ZipFile zipFile;

    public ZipArchiveSource(final File file) throws ZipException, IOException
    {
        zipFile = new ZipFile(file);
    }

    @Override
    public final Supplier2<InputStream> openEntry(final String entryName)
    {
        try
        {
            // No lookup happens here; a missing entry only surfaces when the supplier's get is
            // called.
            return new ZipEntryStreamProvider(this, entryName);
        }
        catch (final Exception e)
        {
            return null;
        }
    }

    @Override
    public final void readAll(final ZipEntryHandler reader) throws IOException
    {
        int entryCount = 0;
        // If viewContexts returns null, the loop stops after handling the first entry.
        ViewContext[] contexts = ZipUtils.viewContexts();
        Iterator iterator = ZipUtils.entries(zipFile).iterator();
        while (iterator.hasNext())
        {
            final Object next = iterator.next();
            ZipEntry entry = (ZipEntry) next;

            entryCount++;
            // Each stream is closed in finally even when handleEntry throws, so the handler must
            // consume it before returning.
            InputStream in = zipFile.getInputStream(entry);
            try
            {
                reader.handleEntry(entry, in);
            }
            finally
            {
                if (in != null) in.close();
            }
            if (contexts == null)
            {
                break;
            }
        }
        // An archive with no entries is reported as an ArchiveException rather than as an empty
        // result.
        if (entryCount == 0)
        {
            throw new ArchiveException(Collections.<String> singletonList(emptyMessage));
        }
        // The handler's result is only checked after all visited entries have been handled.
        ZipUtils.handleResult(reader.getResult());
    }

    @Override
    public void close()
    {
        // Failures while closing are swallowed, so close never throws.
        try
        {
            zipFile.close();
        }
        catch (final Exception ignore)
        {
        }
    }

    @Override
    public boolean isRandomAccess()
    {
        return true;
    }

    /**
     * Package-level access to the wrapped ZipFile, used by ZipEntryStreamProvider, which has no
     * other route to it.
     */
    static ZipFile getZipFile(final ZipArchiveSource zipArchiveSource)
    {
        return zipArchiveSource.zipFile;
    }

    /**
     * Message for an archive with no entries, built once by the static block below.
     */
    private static final String emptyMessage;

    static
    {
        // the message text is stored XOR-masked
        final char[] chars = "".toCharArray();
        int index = 0;
        do
        {
            final int mask;
            switch (index % 7)
            {
                case 0:
                    mask = 166;
                    break;
                case 1:
                    mask = 154;
                    break;
                case 2:
                    mask = 142;
                    break;
                case 3:
                    mask = 212;
                    break;
                case 4:
                    mask = 98;
                    break;
                case 5:
                    mask = 89;
                    break;
                default:
                    mask = 251;
                    break;
            }
            // Each char is XORed with 118 combined with a key picked by the index modulo 7.
            chars[index] = (char) (chars[index] ^ (118 ^ mask));
            index++;
        }
        while (index < chars.length);
        emptyMessage = new String(chars).intern();
    }
}
