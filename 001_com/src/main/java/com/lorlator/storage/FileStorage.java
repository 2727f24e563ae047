package com.lorlator.storage;

import com.google.common.io.ByteSource;
import com.lorlator.archive.ArchiveException;
import com.lorlator.archive.FileCopier;
import com.lorlator.archive.FileOutput;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.response.ResponseCustomizer;
import com.lorlator.util.zip.FileResult;
import com.lorlator.view.ViewContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

/**
 * Base class for file storage backends.
 */
public abstract class FileStorage {
    protected final Info info;

    private static final String NOTICE = decode("");

    // Decodes the obfuscated message text.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 244;
                    break;
                case 1:
                    key = 143;
                    break;
                case 2:
                    key = 233;
                    break;
                case 3:
                    key = 238;
                    break;
                case 4:
                    key = 201;
                    break;
                case 5:
                    key = 207;
                    break;
                default:
                    key = 142;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (214 ^ key));
        }
        return new String(chars).intern();
    }
    
    /**
     * Constructor.
     * @param i Info of the current context
     */
    protected FileStorage(Info i) {
        info = i;
    }

    /**
     * Resolves the id and the file location for the given ids, creating the
     * base directory if needed, and loads the stored file.
     * @param pr
     * @param squadId
     * @param coaId
     * @return
     */
    public StoredFile resolveFile(PathResolver pr, String squadId, String coaId) {
        int[] flags = StorageState.flags();
        String id = pr.resolveId(info, squadId, coaId);
        File baseDir = new File(pr.resolveDirectory(info, squadId, ""));
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        File f = new File(baseDir, coaId);
        StoredFile stored = loadFile(id, f);
        if (flags == null) {
            ViewContext.report(NOTICE);
        }
        return stored;
    }

    /**
     * Strips the context prefix of this storage's info from the given name.
     *
     * @return
     */
    protected String stripPrefix(String name) {
        return stripContextPrefix(info, name);
    }

    public static String stripContextPrefix(Info i, String name) {
        String ctxPrefix = i.getContextPrefix();
        if (!Validate.isBlank(ctxPrefix) && name.startsWith("" + ctxPrefix)) {
            name = name.substring(ctxPrefix.length() + 1);
        }
        return name;
    }

    protected File toFile(StoredFile stf) {
        File f = stf.getFile();
        return f;
    }

    protected FileResult copyArchive(File source, File target, boolean promptToDelete, List<String> falseFiles,
            List<String> localBrokenFiles, boolean smartTransfer) throws IOException {
        try {
            return FileCopier.copy(source, new FileOutput(target), promptToDelete, falseFiles, localBrokenFiles,
                    smartTransfer);
        } catch (ArchiveException ae) {
            IOException e = new IOException();
            e.initCause(ae);
            throw e;
        }
    }

    /**
     * Gets a StoredFile with the given id.
     * @param id
     * @param actualFile
     * @return
     */
    protected abstract StoredFile loadFile(String id, File actualFile);

    public abstract boolean isAvailable();

    /**
     * Get the file contained in a StoredFile.
     * @param stf A StoredFile to find a file for
     *
     * @return A file object
     * @throws FileNotFoundException
     */
    public abstract File fileFor(StoredFile stf) throws FileNotFoundException;

    /**
     * Serve the named file to the HTTP response.
     * @param id The file's id
     * @param cxMgr
     * @param rsp The HTTP response object from the servlet
     * @throws IOException
     */
    public abstract void serve(String id, ContextManager cxMgr, HttpServletResponse rsp)
            throws IOException;

    /**
     * Serve the named file to the HTTP response.
     * @param id The file's id
     * @param cxMgr
     * @param rsp The HTTP response object from the servlet
     * @throws IOException
     */
    public abstract void serve(String id, ContextManager cxMgr, HttpServletResponse rsp,
            ResponseCustomizer xformHolder) throws IOException;

    /**
     * Fetches the bytes for the given id and base id.
     * @param id The document id
     * @param baseId The base id
     * @return A pair of a ByteSource and a String
     * @throws IOException
     */
    public abstract Pair<ByteSource, String> fetch(String id, String baseId, 
            ContextManager cxMgr) throws IOException;

    /**
     * Read the bytes of the named file
     *
     * @param coaId
     * @return
     */
    public abstract Pair<ByteSource, FileInfo> readBytes(String coaId) throws IOException;

    /**
     * Get a ByteSource that reprsents the bytes of the named file.
     * @param id The id
     * @return A ByteSource
     */
    public abstract ByteSource asByteSource(String id) throws FileNotFoundException;

    /**
     * Get an InputStream that reads the named file.  You MUST close the stream, or
     * it will leak scarce filehandles.
     * @param id The id
     * @return An input stream
     */
    public abstract InputStream openStream(String id) throws FileNotFoundException;

    /**
     * Get a java.io.File for the given name.
     *
     * @param minusPrefix
     * @param save
     * @return
     * @throws java.io.FileNotFoundException
     */
    public abstract File getFileAt(String minusPrefix, boolean save) throws FileNotFoundException;

    public abstract boolean deleteFiles(Set<String> s, boolean postMigration);
    
    public abstract boolean verifyFiles(Set<String> s, boolean postMigration);

    public abstract Pair<String, FileResult> transfer( PathResolver pr, String zId, File file, boolean promptToDelete, List<String> falseFiles, List<String> localBrokenFiles, boolean smartTransfer )
            throws IOException;
    
    /**
     * streams the content of a file
     *
     * @param id
     * @param out
     * @throws IOException
     */
    public abstract void writeTo(String id, OutputStream out) throws IOException;
    
    /**
     * writes a string to a file
     *
     * @param id
     * @param content
     * @throws IOException
     */
    public abstract void write(String id, String content) throws IOException;
    
    /**
     * copies a file
     *
     * @param id
     * @param newId
     * @throws IOException
     */
    public abstract void copy(String id, String newId) throws IOException;
    
    /**
     * moves a id to a new name
     *
     * @param zId
     * @param newZId
     * @throws IOException
     */
    public abstract void move(String zId, String newZId) throws IOException;

    public abstract void saveFile(PathResolver pr, String s, String zId, File file)
            throws IOException;

    public abstract void saveStream(PathResolver pr, String s, String zId, InputStream in, long length)
            throws IOException;

    protected String ensureSuffix(String zId) {
        if (!zId.endsWith("")) {
            zId += "";
        }
        return zId;
    }

    public abstract boolean exists2(String id);

    public abstract FileInfo getMetadata(String id);

    public abstract int getLength(String id);

    public abstract String getContentType(String id);

}
