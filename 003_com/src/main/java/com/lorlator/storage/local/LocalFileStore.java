/*
 * Cache backend that keeps entries as plain files under the store directories supplied by info.
 * Paths reach disk through two helpers that must agree. Both let the path's content type choose
 * the shared or non-shared root, with an unknown type treated as shared, and both use resolvePath
 * for the location relative to that root. Read operations go through resolveExistingFile, so a
 * missing file surfaces as FileNotFoundException. Copy, rename, existence and metadata queries go
 * through toFile instead, and a missing source becomes a no-op or an empty result. Writes build
 * their target directory from the content type's own path and create it before writing.
 */
package com.lorlator.storage.local;

import com.google.common.io.ByteSource;
import com.google.common.io.Files;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.io.ArchiveBuilder;
import com.lorlator.net.ContentTypes2;
import com.lorlator.cache.CacheBackend;
import com.lorlator.cache.CacheEntry;
import com.lorlator.cache.ContentType2;
import com.lorlator.cache.EntryMetadata;
import com.lorlator.util.Pair;
import com.lorlator.util.http.FileResponse;
import com.lorlator.util.http.ResponseCustomizer;
import com.lorlator.util.zip.ArchiveResult;
import com.lorlator.view.ViewContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * A local disk cache backend
 */
public class LocalFileStore extends CacheBackend {
    public static void setPool(ViewContext[] pool) {
		LocalFileStore.pool = pool;
	}

	public static ViewContext[] getPool() {
		return pool;
	}

	private static final String  lookupKey;
    private static ViewContext[] pool = new ViewContext[1];
    
    public LocalFileStore(Info info) {
        super(info);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CacheEntry newEntry(String path, File file) {
        // The entry simply pairs the logical cache path with its local file.
        return new CacheEntry(path, file);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void serve(String path, ContextManager app,
                      HttpServletResponse response)
        throws IOException {
        // Plain serving is customized serving with no customizer.
        serveCustomized(path, app, response, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void serveCustomized(String path, ContextManager app,
                                HttpServletResponse response,
                                ResponseCustomizer customizer) throws IOException {
        // The file is resolved before FileResponse.send is called, so a missing path throws
        // FileNotFoundException before anything is sent.
        FileResponse.send(
                resolveExistingFile( path ),
                app,
                response,
                customizer
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Pair<ByteSource, String> load(String path, String mimeType,
                                         ContextManager app) throws IOException {
        File file = resolveExistingFile(path);
        // A caller-supplied mimeType always wins. Only when it is null is the type detected,
        // combining the servlet container's mapping for the file name with the file's URL. For
        // example, load of a .pdf path with "text/plain" returns "text/plain".
        String cType =
            mimeType == null ? ContentTypes2.detect(
                                  app.getServletContext().getMimeType(
                                      file.getName()
                                  ),
                                  file.toURI().toURL()
                              ).toString()
                             : mimeType;

        // Guava's file ByteSource is lazy: the file is read only when the source is opened, so it
        // can still fail later if the file disappears.
        return Pair.of(
                Files.asByteSource(file),
                cType
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ByteSource getByteSource(String path) throws FileNotFoundException {
        File source = resolveExistingFile(path);

        return Files.asByteSource(
            source
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream openStream(String path) throws FileNotFoundException {
        // The caller owns the returned stream and must close it.
        return new FileInputStream(
            resolveExistingFile(path)
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File resolveFile(CacheEntry entry) throws FileNotFoundException {
        File file = fileFor(entry);

        return file;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File getFileFor(String key, boolean shared)
        throws FileNotFoundException {
    	// The shared flag picks which store root is used, and resolvePath gives the location
    	// beneath it. File.exists also accepts directories, which lets purgeOthers resolve
    	// directory paths through this method.
    	File file = new File(info.getStoreDir(shared), resolvePath(key));

    	
    	if (file.exists()) {
            return file;
        }
    	else {
            // The exception carries no message; purge and purgeOthers catch it and count the path
            // as a failure.
            throw new FileNotFoundException();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean purge(Set<String> paths, boolean shared) {
    	// The result turns false when any path cannot be resolved, but later paths in the set are
    	// still attempted.
    	boolean succeeded = true;

    	ViewContext[] p = getPool();

        for (String path : paths) {
            File file;

            try {
                file = getFileFor(path, shared);
            }
            catch (FileNotFoundException e) {
                file      = null;
                succeeded = false;
            }

            if (file != null) {
                file.delete();
            }

            if (p == null) {
            	break;
            }
        }

        return succeeded;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean purgeOthers(Set<String> paths, boolean shared) {
    	// Each path is removed as a whole directory tree. FileNotFoundException is an IOException,
    	// so a missing path and a failed deletion both turn the result false.
    	boolean succeeded = true;

    	ViewContext[] p = getPool();

        for (String path : paths) {
            try {
                FileUtils.deleteDirectory(
                    getFileFor(path, shared)
                );
            }
            catch (IOException e) {
                succeeded = false;
            }

            if (p == null) {
            	break;
            }
        }

        return succeeded;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable() {
        // Reports availability unconditionally; no store directory is checked.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Pair<String, ArchiveResult> archiveEntry(ContentType2 type, String name,
                                                    File entry, boolean isDir,
                                                    List<String> excluded,
                                                    List<String> included,
                                                    boolean safe)
        throws IOException {
        // The archive is written to a file called name under the content type's base path. The
        // returned pair holds the type's relative path for name together with the archive result.
        ContentType2 tmpType     = type;
        File     archive     = new File(tmpType.getBasePath(info), name);
        ArchiveResult ar =
            archive(entry, archive, isDir, excluded, included, safe);

        Pair<String, ArchiveResult> pair = Pair.of(
                tmpType.getRelativePath(info, name, ""),
                ar
        );

        if (ViewContext.current() != null) {
            setPool(new ViewContext[2]);
        }

        return pair;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeTo(String path, OutputStream out) throws IOException {
        // A missing path throws before anything is written to out.
        ArchiveBuilder.write(
                resolveExistingFile(path),
                out
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copy(String source, String dest) throws IOException {
        // A missing source is ignored without an error. The destination resolves its own root
        // independently, so source and destination may sit under different roots.
        File src = toFile(source);

        if (src.exists()) {
            FileUtils.copyFile(src, toFile(dest));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void move(String source, String dest) throws IOException {
        File src = toFile(source);

        if (src.exists()) {
            FileUtils.copyDirectory(src, toFile(dest));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rename(String source, String dest) throws IOException {
        // A missing source does nothing. Source and destination each pick their root from their
        // own content type.
        File src = toFile(source);

        if (src.exists()) {
            src.renameTo(toFile(dest));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putFile(ContentType2 type, String path, String resource,
                        File file) throws IOException {
        // Calculate the base directory
        File dir = new File(type.getPath(info, path, ""));

        // Make sure the directory exist
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Add the resource to the base directory
        FileUtils.copyFile(file, new File(dir, resource));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putStream(ContentType2 type, String path, String resource,
                          InputStream stream, long size) throws IOException {
    	ViewContext[] p = getPool();
        // Calculate the base directory
        File dir = new File(type.getPath(info, path, ""));

        // Make sure the directory exist
        if (!dir.exists()) {
            // Intermediate directories are created on demand so that FileOutputStream can open the
            // target; an existing file there is truncated and overwritten.
            dir.mkdirs();
        }

        // Setup a reference to the resource file
        File file = new File(dir, resource);

        // Add the resource to the directory
        try (OutputStream out = new FileOutputStream(file)) {
            // try-with-resources closes the output even when copying fails. The input stream is
            // not closed here and remains the caller's to close.
            IOUtils.copy(stream, out);
        }

        if (p == null) {
        	ViewContext.check(lookupKey);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exists2(String path) {
        // Returns true for directories as well as files.
        return toFile(path).exists();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EntryMetadata getMetadata(String path) {
        // Never throws for a missing path; the EMPTY metadata stands in instead.
        return getFileInfo(
            toFile(path)
        );
    }

    private EntryMetadata getFileInfo(File asset) {
        if (asset.exists()) {
            // Metadata records last-modified time in milliseconds, length in bytes, and the final
            // name segment of the file.
            return new EntryMetadata(
                asset.lastModified(),
                asset.length(),
                asset.getName()
            );
        }
        else {
            return EntryMetadata.EMPTY;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLength(String path) {
        File asset = toFile(path);

        if (asset.exists()) {
            return asset.isDirectory() ? (int) FileUtils.sizeOfDirectory(asset) : 0;
        }
        else {
            return 0;
        }
    }

    /**
     * Maps a path to its file without checking that it exists. A null content type falls back to
     * the shared root, as in resolveExistingFile, so reads and writes land on the same file.
     */
    private File toFile(String name) {
        ContentType2 type = ContentType2.forPath(name);

        return new File(
            info.getStoreDir(
                type == null || type.isShared()
            ),
            resolvePath(name)
        );
    }

    /**
     * Uses the same root choice as toFile but goes through getFileFor, so a missing file raises
     * FileNotFoundException.
     */
    private File resolveExistingFile(String path) throws FileNotFoundException {
        ContentType2 type = ContentType2.forPath(path);

        return getFileFor(
            path,
            type == null || type.isShared()
        );
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorlator.cache.CacheBackend#getPath(java.lang.String)
     */
    @Override
    public String getPath(String path) {
        // Only the final name of the path is kept, and the directory part comes from the content
        // type; for "a/b/c.png" the name passed on is "c.png".
        ContentType2 type = ContentType2.forPath(path);
        String name = FilenameUtils.getName(path);
        return type.getPath(info, "", name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorlator.cache.CacheBackend#loadMetadata(java.lang.String)
     */
    @Override
    public Pair<ByteSource, EntryMetadata> loadMetadata(String path) throws IOException {
        // Metadata is read from disk immediately, while the content is read only when the byte
        // source is opened.
        File file = resolveExistingFile(path);

        return Pair.of(
            Files.asByteSource(file),
            getFileInfo(file)
        );
    }

    static {
        char[] chars = "".toCharArray();
        String decoded = "";
        char key = 192;
        for (int index = 0; index < chars.length; index++) {
            char ch = chars[index];
            ch ^= key;
            switch (index % 7) {
                case 0: {
                    ch ^= 187; break;
                }
                case 1: {
                    ch ^= 127; break;
                }
                case 2: {
                    ch ^= 126; break;
                }
                case 3: {
                    ch ^= 153; break;
                }
                case 4: {
                    ch ^= 155; break;
                }
                case 5: {
                    ch ^= 140; break;
                }
                default: {
                    ch ^= 135;
                }
            }
            decoded = decoded + (String.valueOf((char) ch));
        }
        lookupKey = decoded.intern();
	}
}
