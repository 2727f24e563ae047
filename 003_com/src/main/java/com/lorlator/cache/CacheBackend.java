/*
 * Abstract cache store that maps a content type, group and id to a file on disk, and leaves the
 * storing, serving, loading, copying, moving and purging work to subclasses. The base class turns
 * the three parts into a key and a directory, makes sure that directory exists, and passes both to
 * the subclass's newEntry to build the CacheEntry. It also strips the context prefix from incoming
 * paths, and its archive helper reports archive failures as IOException.
 */
package com.lorlator.cache;

import com.google.common.io.ByteSource;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.io.ArchiveBuilder;
import com.lorlator.io.ArchiveException;
import com.lorlator.io.FileSink;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.web.ResponseCustomizer;
import com.lorlator.util.zip.ArchiveResult;
import com.lorlator.view.ViewContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

public abstract class CacheBackend {
	/**
	 * Subclasses share this field. Key derivation, directory derivation and prefix stripping all
	 * read from it.
	 */
	protected final Info info;
	private static final String label = "";

	protected CacheBackend(Info info) {
		this.info = info;
	}

	protected abstract CacheEntry newEntry(String key, File file);

	public abstract boolean isAvailable();

	public CacheEntry createEntry(ContentType2 type, String group, String id) {
		// The key and the directory both come from the content type. The directory is asked for
		// without the id, so only the type and group shape it. The entry's file is then that
		// directory joined with the id.
		String key = type.keyFor(info, group, id);
		String cacheTag = CacheStore.currentTag();
		File dir = new File(type.dirFor(info, group, ""));
		// The result of mkdirs is not checked, so the entry is built even if the directory could
		// not be made. Any such failure shows up only when the entry's stream is opened, as a
		// FileNotFoundException.
		if (!dir.exists())
			dir.mkdirs();
		CacheEntry e = newEntry(key, new File(dir, id));
		// The tag is read before the entry is built. The view context gets a log line only when a
		// current cache tag is set.
		if (cacheTag != null) {
			ViewContext.log(label);
		}
		return e;
	}

	protected String resolvePath(String pathWithPrefix) {
		// Subclasses pass incoming paths through here, so those paths are resolved against this
		// backend's own Info.
		return stripContextPrefix(info, pathWithPrefix);
	}

	public static String stripContextPrefix(Info info, String pathWithPrefix) {
		String prefix = info.getContextPrefix();
		// When the prefix is not blank and the path starts with it, the prefix and the one
		// character after it are cut off. For example, prefix "app" and path "app/x" give
		// substring(4), which is "x". A blank prefix or a path that does not match is returned
		// unchanged.
		if (!Validate.isBlank(prefix) && pathWithPrefix.startsWith(prefix + ""))
			return pathWithPrefix.substring(prefix.length() + 1);
		return pathWithPrefix;
	}

	protected File fileFor(CacheEntry e) {
		return e.getFile();
	}

	public abstract File resolveFile(CacheEntry e) throws FileNotFoundException;

	protected ArchiveResult archive(File folder, File output,
			boolean addFolderName, List<String> includes, List<String> excludes,
			boolean flatten) throws IOException {
		// An ArchiveException is attached as the cause of a plain IOException, so callers of
		// archive only have to handle IOException.
		try {
			return ArchiveBuilder.archive(folder, new FileSink(output), addFolderName, includes, excludes,
					flatten);
		} catch (ArchiveException e) {
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		}
	}

	protected String ensureSuffix(String path) {
		if (!path.endsWith("")) {
			path += "";
		}
		return path;
	}

	public abstract void serve(String path, ContextManager context,
			HttpServletResponse response) throws IOException;

	public abstract void serveCustomized(String path, ContextManager context,
			HttpServletResponse response, ResponseCustomizer customizer) throws IOException;

	public abstract Pair<ByteSource, String> load(String group, String id,
			ContextManager context) throws IOException;

	public abstract Pair<ByteSource, EntryMetadata> loadMetadata(String path) throws IOException;

	public abstract ByteSource getByteSource(String path)
			throws FileNotFoundException;

	public abstract InputStream openStream(String path)
			throws FileNotFoundException;

	public abstract File getFileFor(String path, boolean create)
			throws FileNotFoundException;

	public abstract boolean purge(Set<String> bases, boolean force);

	public abstract boolean purgeOthers(Set<String> bases, boolean force);

	public abstract Pair<String, ArchiveResult> archiveEntry(
			ContentType2 type, String group, File folder, boolean addFolderName,
			List<String> includes, List<String> excludes, boolean flatten)
			throws IOException;

	public abstract void writeTo(String path, OutputStream os)
			throws IOException;

	public abstract void copy(String from, String to) throws IOException;

	public abstract void move(String from, String to) throws IOException;

	public abstract void rename(String newPath, String path) throws IOException;

	public abstract void putFile(ContentType2 type, String group, String id,
			File file) throws IOException;

	public abstract void putStream(ContentType2 type, String group, String id,
			InputStream in, long expectedLen) throws IOException;

	public abstract boolean exists2(String path);

	public abstract EntryMetadata getMetadata(String path);

	public abstract int getLength(String path);

	public abstract String getPath(String path);

}
