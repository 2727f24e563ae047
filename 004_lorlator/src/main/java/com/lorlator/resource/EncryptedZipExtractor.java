/*
 * Writes each zip entry it is handed to an output that the provider creates under a filtered form
 * of the entry name, passing the bytes through a cipher from CipherFactory when encrypt is set.
 * The include paths, exclude paths and archive flag go to BaseEntryHandler.
 */
package com.lorlator.resource;

import com.lorlator.X.EntryFilter;
import com.lorlator.util.CipherFactory;
import com.lorlator.util.archive.BaseEntryHandler;
import com.lorlator.util.logging.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;

import javax.crypto.CipherOutputStream;

import org.apache.commons.io.IOUtils;

final class EncryptedZipExtractor extends BaseEntryHandler {

    final OutputProvider provider;
    final boolean encrypt;

    EncryptedZipExtractor(final List includePaths,
                                 final List excludePaths,
                                 final boolean archive,
                                 final OutputProvider provider,
                                 final boolean encrypt) {
        super(includePaths, excludePaths, archive);
        this.provider = provider;
        this.encrypt = encrypt;
    }

    @Override
    public void processEntry(final ZipEntry entry, final InputStream in) throws IOException {
        final String filename = EntryFilter.filterName(entry.getName());
        final OutputStream out = provider.create(filename).openStream();

        OutputStream filteredOut = out;
        try {
            if (encrypt) {
                final CipherFactory cipherProvider = new CipherFactory();
                // The cipher stream wraps out, and closing a CipherOutputStream also closes the
                // stream it wraps.
                filteredOut = new CipherOutputStream(out, cipherProvider.createCipher());
            }
            IOUtils.copy(in, filteredOut);
            filteredOut.flush();
            if (encrypt) {
                out.flush();
            }
        } catch (Exception e) {
            LoggerFactory.getLogger().error(e.getMessage());
            // Every failure, IOException included, is logged by its message and rethrown
            // unchecked, so callers get a RuntimeException with the cause attached.
            throw new RuntimeException(e);
        } finally {
            // Closing filteredOut writes the cipher's final block; without encryption filteredOut
            // is out itself.
            filteredOut.close();
            if (encrypt) {
                out.close();
            }
        }
    }

}
