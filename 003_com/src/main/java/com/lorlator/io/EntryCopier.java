/*
 * Zip entry visitor that writes each accepted entry to an output stream taken from the owner's
 * OutputLocator. Data goes through a cipher first when the owner's encrypt flag is set. The entry
 * name is checked by entryPath before any output is opened.
 */
package com.lorlator.io;

import com.lorlator.util.CipherFactory;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.zip.ZipEntryVisitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;

import javax.crypto.CipherOutputStream;

import org.apache.commons.io.IOUtils;

class EntryCopier extends ZipEntryVisitor {

    EntryCopier(ZipExtractor owner, List includes, List excludes, boolean includeLinks) {
        super(includes, excludes, includeLinks);
        this.owner = owner;
    }

    @Override
    public final void processEntry(ZipEntry zipEntry, InputStream zipStream) throws IOException {
        // entryPath runs before open, so a rejected name throws before any output stream exists.
        OutputStream sink = owner.sink.resolve(entryPath(zipEntry.getName())).open();

        OutputStream out = sink;
        try {
            // CipherOutputStream writes its final cipher block on close, so the close in the
            // finally block completes the encrypted output.
            if (owner.encrypt) out = new CipherOutputStream(sink, new CipherFactory().createCipher());
            try {
                IOUtils.copy(zipStream, out);
                out.flush();
                if (owner.encrypt) sink.flush();
            } catch (Exception exc) {
                throw passThrough(exc);
            }
        } catch (Exception t) {
            BaseLogger.getDefaultLogger().error(t.getMessage());
            throw new RuntimeException(t);
        } finally {
            try {
                out.close();
                if (owner.encrypt) sink.close();
            } catch (Exception thrown) {
                throw thrown;
            }
        }
    }

    private static java.lang.Exception passThrough(java.lang.Exception expt) {
        return expt;
    }

    /**
     * Rejects names that, after backslashes become slashes, start with "/", have a drive colon at
     * index 1 such as "C:/x", or contain a ".." segment such as "a/../b"; "a/..b" passes, and the
     * name is returned unchanged.
     */
    private static String entryPath(String name) throws IOException {
        String path = name.replace('\\', '/');
        if (path.startsWith("/") || (path.length() > 1 && path.charAt(1) == ':')) {
            throw new IOException("Invalid zip entry name: " + name);
        }
        for (String part : path.split("/")) {
            if ("..".equals(part)) {
                throw new IOException("Invalid zip entry name: " + name);
            }
        }
        return name;
    }

    final ZipExtractor owner;

}
