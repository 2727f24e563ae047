/*
 * Writes each accepted zip entry to a file resolved from the owning task's target, passing the
 * bytes through a cipher when the task is marked encrypted. Entry names are checked and their
 * separators rewritten before a path is resolved; each entry's stream is closed before visit
 * returns, and copy failures surface as RuntimeException.
 */
package com.lorlator.io;

import com.lorlator.util.CipherFactory;
import com.lorlator.util.archive.FilteringZipEntryVisitor;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;

import javax.crypto.CipherOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * A {@link FilteringZipEntryVisitor} that writes each zip entry to the target location, optionally encrypted.
 */
class ZipEntryExtractor extends FilteringZipEntryVisitor {

    /**
     * Supplies the output target and the encrypted flag read on every visit.
     */
    final ZipExtractTask owner;
    private static final String separatorRegex;

    ZipEntryExtractor(ZipExtractTask owner, List includes, List excludes, boolean preserveDirs) {
        super(includes, excludes, preserveDirs);
        this.owner = owner;
    }

    @Override
    public final void visit(ZipEntry entry, InputStream in) throws IOException {
        // Rejected names end the visit with an IOException before any output stream is opened.
        if (!isRelativeWithinRoot(entry.getName()))
            throw new IOException("Zip entry name leaves the target location: " + entry.getName());
        // quoteReplacement is needed because replaceAll treats a backslash in the replacement as
        // an escape, so a backslash File.separator would otherwise be dropped or fail.
        String entryName = entry.getName().replaceAll(separatorRegex, Matcher.quoteReplacement(File.separator));
        OutputStream os = owner.target.resolve(entryName).open();
        OutputStream crypto = os;
        try {
            // A new cipher is created for each entry, so no cipher state is shared between files.
            if (owner.encrypted)
                crypto = new CipherOutputStream(os,
                    (new CipherFactory()).createCipher());
            // Any exception from here is logged by message and rethrown wrapped in
            // RuntimeException, so callers see an unchecked exception rather than IOException.
            IOUtils.copy(in, crypto);
            crypto.flush();
            if (owner.encrypted)
                os.flush();
        } catch (Exception e) {
            LoggerFactory.getLogger().error(e.getMessage());
            throw new RuntimeException(e);
        } finally {
            try {
                // Closing a CipherOutputStream finishes the cipher and also closes the stream
                // beneath it.
                crypto.close();
                if (owner.encrypted)
                    os.close();
            } catch (Exception cex) {
                throw cex;
            }
        }
        try {
            // With no current ViewContext, the shared strings in Renderable are replaced by a new
            // one-element array after each entry.
            ViewContext fac = ViewContext.current();
            if (fac == null)
                Renderable.setSharedStrings(new String[1]);
        } catch (Exception iex) {
            throw iex;
        }
    }

    /**
     * Refuses names starting with a slash or backslash, names whose second character is a colon,
     * and names with a ".." segment; "a/../b" splits into "a", "..", "b" and fails, while "a..b"
     * passes.
     */
    private static boolean isRelativeWithinRoot(String name) {
        if (name.startsWith("/") || name.startsWith("\\") || (name.length() > 1 && name.charAt(1) == ':'))
            return false;
        // Splits on both slash and backslash, so ".." is caught under either separator.
        for (String part : name.split("[/\\\\]")) {
            if (part.equals(".."))
                return false;
        }
        return true;
    }

    static {
        // decodes the obfuscated literal
        int i = 0;
        char ac[] = "".toCharArray();
        int j = ac.length;
        // Each character is XORed with a key picked by its index modulo 7 and combined with the
        // constant 107; index 8 takes the case-1 key.
        for (; j > i; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 246;
                    break;
                case 3:
                    key = 46;
                    break;
                case 4:
                    key = 66;
                    break;
                case 5:
                    key = 67;
                    break;
                default:
                    key = 214;
                    break;
            }
            ac[i] ^= 107 ^ key;
        }

        // Used as a regular expression by replaceAll in visit, not as literal text.
        separatorRegex = (new String(ac)).intern();
    }
}
