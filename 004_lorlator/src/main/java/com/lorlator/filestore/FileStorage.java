/*
 * Maps string URLs and paths onto files under the root directories that info supplies, picking the
 * local or non-local root from Locator.parse, and serves, reads, copies, imports, deletes and
 * archives those files. Most lookups go through resolveStrict, which demands that the file exist,
 * while fileAt only builds the File and leaves the existence check to the caller. A static
 * ViewContext array shared by every instance through getPool and setPool changes behaviour: evict
 * and purge depend on it being non-null, archiveFile can replace it, and importStream reads it
 * before copying.
 */
package com.lorlator.filestore;

import com.google.common.io.ByteSource;
import com.google.common.io.Files;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.net.DataUriEncoder;
import com.lorlator.resource.Archiver;
import com.lorlator.storage.CacheEntry;
import com.lorlator.storage.FieldOptions;
import com.lorlator.storage.FileStore;
import com.lorlator.storage.Locator;
import com.lorlator.util.Pair;
import com.lorlator.util.archive.ExtractionResult;
import com.lorlator.util.http.FileResponses;
import com.lorlator.util.http.ResponseCustomizer;
import com.lorlator.view.ViewContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class FileStorage extends FileStore {
	
	public FileStorage(Info info) {
		super(info);
	}
	
	@Override
	protected CacheEntry newEntry(String url, File file) {
		return new CacheEntry(url, file);
	}
	
	@Override
	public void serve(String url, ContextManager cm, HttpServletResponse response) throws IOException {
		serve(url, cm, response, null);
	}
	
	@Override
	public void serve(String url, ContextManager cm, HttpServletResponse response, ResponseCustomizer customizer) throws IOException {
		// resolveStrict throws FileNotFoundException for an absent file, so nothing reaches the
		// response in that case.
		File file = resolveStrict(url);
		FileResponses.serve(file, cm, response, customizer);		
	}
	
	@Override
	public Pair<ByteSource, String> load(String url, String dataUri, ContextManager cm) throws IOException {
		File file = resolveStrict(url);
		
		// A caller-supplied dataUri is kept as is; only a null one is built from the servlet
		// context's MIME type for the file name and the file's URL.
		dataUri = dataUri == null ? DataUriEncoder.encode(cm.getServletContext().getMimeType(file.getName()), file.toURI().toURL()).toString() : dataUri;
		
		// Guava's file ByteSource reads lazily, opening the file each time it is read, so later
		// changes to the file are seen.
		return Pair.of(Files.asByteSource(file), dataUri);
	}

	@Override
	public ByteSource readBytes(String url) throws FileNotFoundException {
		File file = resolveStrict(url);
		return Files.asByteSource(file);
	}

	@Override
	public InputStream openStream(String url) throws FileNotFoundException {
		File file = resolveStrict(url);
		// The caller owns the returned stream and must close it.
		return new FileInputStream(file);
	}


	@Override
	public File locate(CacheEntry entry) throws FileNotFoundException {
		return fileFor(entry);
	}

	@Override
	public File resolveFile(String url, boolean isLocal) throws FileNotFoundException {
		// Existence is the only test here, so a directory also counts as found, which purge relies
		// on.
		File f = new File(info.getRoot(isLocal), relativePath(url));
		if (f.exists())
			return f;
		throw new FileNotFoundException();
	}
	
	@Override
	public boolean evict(Set<String> urls, boolean isLocal) {
		// res starts true and becomes false only when a URL does not resolve to an existing path.
		boolean res = true;
		ViewContext[] current = getPool();
		for (Iterator<String> it = urls.iterator(); it.hasNext();) {
			String url = it.next();
			try {
				File f = resolveFile(url, isLocal);
				f.delete();
			} catch (FileNotFoundException e) {
				res = false;
			}
			// without a pool only the first entry is handled
			if (current == null) {
				break;
			}
		}
		return res;
	}


	@Override
	public boolean purge(Set<String> urls, boolean isLocal) {
		ViewContext[] current = getPool();
		// IOException covers both an unresolved URL and a failed deleteDirectory, so either one
		// sets res to false.
		boolean res = true;
		for (Iterator<String> it = urls.iterator(); it.hasNext();) {
			String url = it.next();
			try {
				File dir = resolveFile(url, isLocal);
				FileUtils.deleteDirectory(dir);
			} catch (IOException e) {
				res = false;
			}
			// without a pool only the first entry is handled
			if (current == null) {
				break;
			}
		}
		return res;
	}
	
	@Override
	public boolean isAvailable() {
		return true;
	}


	@Override
	public Pair<String, ExtractionResult> archiveFile(Locator loc, String path, File archive, boolean first,
			List<String> preamble, List<String> epilogue, boolean update)
			throws IOException {
		// The archive is extracted under loc.rootPath plus path, and the returned URL is built
		// from the same path with an empty suffix.
		File dir = new File(loc.rootPath(info), path);
		ExtractionResult result = archive(archive, dir, first, preamble, epilogue, update);
		Pair<String, ExtractionResult> res = Pair.of(loc.urlPath(info, path, ""), result);
		// With no current ViewContext the shared pool becomes a new four-slot array, so it is
		// non-null for later evict and purge calls.
		if (ViewContext.current() == null) {
			setPool(new ViewContext[4]);
		}
		return res;
	}

	
	@Override
	public void writeTo(String path, OutputStream out) throws IOException {
		File archive = resolveStrict(path);
		Archiver.writeTo(archive, out);
	}

	@Override
	public void write(String src, String dest) throws IOException {
		// A missing source makes this a no-op rather than an error.
		File source = fileAt(src);
		if (source.exists()) {
			File destination = fileAt(dest);
			FileUtils.copyFile(source, destination);
		}
	}
	
	@Override
	public void append(String src, String dest) throws IOException {
		File source = fileAt(src);
		if (source.exists()) {
			File destination = fileAt(dest);
			// copyDirectory needs the source to be a directory; existing files at the destination
			// are overwritten.
			FileUtils.copyDirectory(source, destination);
		}
	}
	
	@Override
	public void copy(String src, String dest) throws IOException {
		File source = fileAt(src);
		if (source.exists()) {
			File destination = fileAt(dest);
			// Moves the source by renaming it instead of duplicating it, so the source path no
			// longer exists afterwards.
			source.renameTo(destination);
		}
	}
	
	@Override
	public void importFile(Locator loc, String realm, String path, File source) throws IOException {
		// The realm directory is created when absent; childOf then rejects any path that escapes
		// it.
		File destDir = new File(loc.filePath(info, realm, ""));
		if (!destDir.exists())
			destDir.mkdirs();
		File destFile = childOf(destDir, path);
		FileUtils.copyFile(source, destFile);
	}


	private static final String label = decode("");
	
	@Override
	public void importStream(Locator loc, String realm, String path, InputStream in, long size) throws IOException {
		// pool is read before the copy, so the check after it uses the state at entry.
		ViewContext[] current = getPool();
		File dir = new File(loc.filePath(info, realm, ""));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File destFile = childOf(dir, path);
		// try-with-resources closes only the output file; the input stream stays open for the
		// caller.
		try (OutputStream out = new FileOutputStream(destFile)) {
			IOUtils.copy(in, out);
		}
		if (current == null) {
			ViewContext.mark(label);
		}
	}



	@Override
	public boolean exists2(String path) {
		return fileAt(path).exists();
	}

	
	@Override
	public FieldOptions getMetadata(String path) {
		return toInfo(fileAt(path));
	}

	/**
	 * A missing file yields FieldOptions.EMPTY instead of null.
	 */
	private FieldOptions toInfo(File file) {
		if (file.exists())
			return new FieldOptions(file.lastModified(), file.length(), file.getName());
		else
			return FieldOptions.EMPTY;
	}

	@Override
	public int getSize(String url) {
		File f = fileAt(url);
		if (f.exists() && f.isDirectory()) {
			// Only directories are measured; a plain file or missing path gives 0, and the long
			// total is cast to int, so totals above Integer.MAX_VALUE wrap.
			return (int) FileUtils.sizeOfDirectory(f);
		}
		return 0;
	}



	private static File childOf(File dir, String path) throws IOException {
		File file = new File(dir, path);
		// Comparing canonical paths resolves "..": with dir /data/r, "a/b.txt" becomes
		// /data/r/a/b.txt and passes, while "../s" becomes /data/s and throws. Appending the
		// separator stops a sibling such as /data/rx from matching /data/r.
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid path: " + path);
		}
		return file;
	}

	private File fileAt(String path) {
		Locator loc = Locator.parse(path);
		// A null locator counts as local, as in resolveStrict.
		return new File(info.getRoot(loc == null || loc.isLocal()), relativePath(path));
	}

	private File resolveStrict(String url) throws FileNotFoundException {
		Locator loc = Locator.parse(url);
		boolean isLocal = loc == null || loc.isLocal();
		
		return resolveFile(url, isLocal);
	}
	
	
	@Override
	public String getContentType(String url) {
		Locator loc = Locator.parse(url);
		String fileName = FilenameUtils.getName(url);
		String realm = loc.filePath(info, "", fileName);
		return realm;
	}

	@Override
	public Pair<ByteSource, FieldOptions> loadSource(String path) throws IOException {
		File file = resolveStrict(path);
		Pair<ByteSource, FieldOptions> res = Pair.of(Files.asByteSource(file), toInfo(file));
		return res;
	}

	/**
	 * @param pool
	 *            the pool to set
	 */
	public static void setPool(ViewContext[] pool) {
		FileStorage.pool = pool;
	}

	/**
	 * @return the pool
	 */
	public static ViewContext[] getPool() {
		return pool;
	}

	/**
	 * Static, so a single array is shared across every FileStorage instance; it starts as a
	 * non-null four-slot array.
	 */
	private static ViewContext[] pool = new ViewContext[4];
	
	// XOR-decodes a string with a repeating seven-value key
	private static String decode(String s) {
		char[] z = s.toCharArray(); for (int i=0, l=z.length; i<l; i++)
			z[i]^=(85^new char[]{0x47,0x1,0xaf,0xc2,0x1d,0xb5,0xf5}[i%7]);
		String k = new String(z).intern(); return k;}

}
