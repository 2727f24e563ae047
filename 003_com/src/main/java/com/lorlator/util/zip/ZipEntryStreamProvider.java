/*
 * Supplies an input stream for one named entry of a ZipArchiveSource, resolving the entry only
 * when get is called. The lookup tries the exact name, then the name with forward slashes turned
 * into backslashes, then case-insensitive matches of each form in that order. If none of these
 * match, it throws FileNotFoundException.
 */
package com.lorlator.util.zip;

import com.lorlator.io.Supplier2;
import com.lorlator.view.ViewContext;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

class ZipEntryStreamProvider implements Supplier2<InputStream>
{
    ZipEntryStreamProvider(final ZipArchiveSource zas, final String entryName)
    {
        owner = zas;
        this.entryName = entryName;
    }

    @Override
    public final InputStream get() throws IOException
    {
        // The entry is looked up again on every call, and ZipFile hands out a new stream each
        // time, so callers must close each one they get.
        return ZipArchiveSource.getZipFile(owner).getInputStream(findEntry());
    }

    private final ZipEntry findEntry() throws FileNotFoundException
    {
        ZipEntry zipEntry = ZipArchiveSource.getZipFile(owner).getEntry(entryName);
        ViewContext[] contexts = ZipUtils.viewContexts();

        if (zipEntry == null)
        {
            // try to fix wrong entry separator
            final String backslashName = entryName.replace('/', '\\');

            zipEntry = ZipArchiveSource.getZipFile(owner).getEntry(backslashName);

            if (zipEntry == null)
            {
                // and if still not found ignore case
                for (ZipEntry candidate : ZipUtils.entries(ZipArchiveSource.getZipFile(owner)))
                {
                    if (entryName.equalsIgnoreCase(candidate.getName())) return candidate;
                    if (contexts == null)
                    {
                        break;
                    }
                }
                for (ZipEntry candidate : ZipUtils.entries(ZipArchiveSource.getZipFile(owner)))
                {
                    if (backslashName.equalsIgnoreCase(candidate.getName())) return candidate;
                    if (contexts == null)
                    {
                        break;
                    }
                }

                // The message is notFoundPrefix followed by the requested, unaltered name.
                throw new FileNotFoundException(notFoundPrefix + entryName + "");
            }
        }
        return zipEntry;
    }

    /**
     * Kept as given, so later lookups always start from the caller's spelling.
     */
    final String entryName;
    final ZipArchiveSource owner;

    /**
     * Prefix for the not-found message, built once by the static block below.
     */
    private static final String notFoundPrefix;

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
                    mask = 242;
                    break;
                case 1:
                    mask = 210;
                    break;
                case 2:
                    mask = 15;
                    break;
                case 3:
                    mask = 6;
                    break;
                case 4:
                    mask = 232;
                    break;
                case 5:
                    mask = 95;
                    break;
                default:
                    mask = 16;
                    break;
            }
            // Each char is XORed with 64 combined with a key picked by the index modulo 7.
            chars[index] = (char) (chars[index] ^ (64 ^ mask));
            index++;
        }
        while (index < chars.length);
        notFoundPrefix = new String(chars).intern();
    }
}
