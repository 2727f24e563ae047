/*
 * Writes each visited zip entry into the archiver's storage, encrypting it on the way when the
 * archiver asks for that. The entry name has every match of NAME replaced with the platform file
 * separator. It is then rejected if it is absolute or climbs above the extraction root. Otherwise
 * it is resolved in archiver.storage to an output stream that receives the content through
 * IOUtils.copy. After a successful write with a current ViewContext, the shared Writable level is
 * raised.
 */
package com.lorlator.archive;

import com.lorlator.util.CipherFactory;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.archive.FilteringZipEntryVisitor;
import com.lorlator.view.ViewContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;

import javax.crypto.CipherOutputStream;

import org.apache.commons.io.IOUtils;

class ZipExtractor extends FilteringZipEntryVisitor {

    final Archiver archiver;

    private static final String NAME;

    static {
        // decode the XOR-masked constant
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 237;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 119;
                    break;
                case 4:
                    key = 202;
                    break;
                case 5:
                    key = 108;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (220 ^ key));
            index++;
        } while (index < chars.length);
        NAME = new String(chars).intern();
    }

    ZipExtractor(Archiver archiver, List<String> skip, List<String> onlyToView,
                 boolean c) {
        super(skip, onlyToView, c);
        this.archiver = archiver;
    }

    @Override
    public final void visit(ZipEntry entry, InputStream content) throws IOException {
        // replaceAll treats NAME as a regular expression, and Matcher.quoteReplacement keeps a
        // backslash separator from being read as an escape in the replacement.
        String entryName = entry.getName().replaceAll(NAME, Matcher.quoteReplacement(File.separator));
        // The check runs after the separators are rewritten, so it sees the name as the file
        // system will.
        if (leavesExtractionRoot(entryName)) {
            throw new IOException("Invalid zip entry name: " + entry.getName());
        }
        int flag = Writable.getFlag();
        OutputStream target = this.archiver.storage.resolve(entryName).open();
        OutputStream out = target;
        try {
            // When encrypting, out wraps target; closing the CipherOutputStream writes the final
            // cipher block.
            if (archiver.encrypt) {
                out = new CipherOutputStream(target, (new CipherFactory()).createCipher());
            }
            IOUtils.copy(content, out);
            out.flush();
            if (archiver.encrypt) {
                target.flush();
            }
        } catch (Exception e) {
            AbstractLogger.getLogger().error(e.getMessage());
            throw new RuntimeException(e);
        } finally {
            out.close();
            if (archiver.encrypt) {
                target.close();
            }
        }
        // While the level is zero, flag is 61, so this sets the level to 62, after which getFlag
        // returns 0 for every caller.
        if (ViewContext.getCurrent() != null) {
            flag++;
            Writable.setLevel(flag);
        }
        return;
    }

    /**
     * Path.startsWith compares whole name elements. a/../b normalizes to b and passes, ../x and
     * a/../../x are refused, and ..data/x is not refused. Names with a root, such as /etc/x, fail
     * at once.
     */
    private static boolean leavesExtractionRoot(String name) {
        Path path = Paths.get(name);
        if (path.isAbsolute() || path.getRoot() != null) {
            return true;
        }
        Path normalized = path.normalize();
        return normalized.startsWith("..");
    }

}
