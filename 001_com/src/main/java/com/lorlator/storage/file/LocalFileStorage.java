/*
 * Stores library files on the local filesystem, below a root directory taken from info for either
 * private or public use. Path strings become Files by stripping a prefix and resolving the rest
 * under that root. isWithin compares canonical paths and rejects targets that escape the base.
 * Reads, serving and streaming go through getExistingFile, which requires the file to exist and
 * throws FileNotFoundException otherwise. Copy, move, existence, length and metadata go through
 * resolveFile, which accepts missing files but throws IllegalArgumentException for escaping paths.
 * Privacy comes from PathResolver.forPath, and a path it cannot resolve is treated as private.
 */
package com.lorlator.storage.file;

import com.google.common.io.ByteSource;
import com.google.common.io.Files;
import com.lorlator.storage.FileStorage;
import com.lorlator.storage.FileInfo;
import com.lorlator.storage.PathResolver;
import com.lorlator.storage.StoredFile;
import com.lorlator.archive.FileCopier;
import com.lorlator.core.Info;
import com.lorlator.core.ContextManager;
import com.lorlator.net.ContentLoader;
import com.lorlator.util.Pair;
import com.lorlator.util.serving.FileServer;
import com.lorlator.util.serving.ServeCustomizer;
import com.lorlator.util.zip.FileResult;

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

public class LocalFileStorage extends FileStorage {

	public LocalFileStorage(final Info i) {
		super(i);
	}

	@Override
	protected StoredFile loadFile(final String path, final File file) {
		return new StoredFile(path, file);
	}

	@Override
	public void serve(final String path, final ContextManager w, final HttpServletResponse resp) throws IOException {
		serve(path, w, resp, null);
	}

	@Override
	public void serve(final String path, final ContextManager w, final HttpServletResponse resp, final ServeCustomizer customizer)
			throws IOException {
		FileServer.serve(getExistingFile(path), w, resp, customizer);
	}

	@Override
	public Pair<ByteSource, String> fetch(final String path, final String mime_type, final ContextManager w)
			throws IOException {
		final File file = getExistingFile(path);
		// A null type is detected from the servlet's extension-based MIME type together with the
		// file's URL. Any given type is used unchanged.
		final String resolved_mime = mime_type == null ? ContentLoader.detectContentType(w.getServletContext().getMimeType(file.getName()), file.toURI().toURL()).toString()
				: mime_type;
		return Pair.of(Files.asByteSource(file), resolved_mime);
	}

	@Override
	public ByteSource asByteSource(final String path) throws FileNotFoundException {
		return Files.asByteSource(getExistingFile(path));
	}

	@Override
	public InputStream openStream(final String path) throws FileNotFoundException {
		return new FileInputStream(getExistingFile(path));
	}

	@Override
	public File fileFor(final StoredFile file) throws FileNotFoundException {
		return toFile(file);
	}

	@Override
	public File getFileAt(final String pathInLib, final boolean is_private) throws FileNotFoundException {
		// Existence is tested before containment, and either failure gives the same
		// FileNotFoundException. For example, a path containing "../" that lands outside the root
		// is rejected even when that file exists.
		final File org_path = new File(info.getRootDir(is_private), stripPrefix(pathInLib));
		if (!org_path.exists() || !isWithin(new File(info.getRootDir(is_private), ""), org_path)) {
			throw new FileNotFoundException();
		}
		return org_path;
	}

	/**
	 * The separator is appended so that with base /data/lib the file /data/lib2/a is rejected,
	 * even though its path starts with /data/lib. The base itself counts as within. A
	 * canonicalization error counts as outside.
	 */
	private static boolean isWithin(final File base, final File file) {
		try {
			final String basePath = base.getCanonicalPath();
			final String filePath = file.getCanonicalPath();
			final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.equals(basePath) || filePath.startsWith(prefix);
		} catch (final IOException e) {
			return false;
		}
	}

	@Override
	public boolean deleteFiles(final Set<String> pathsInLib, final boolean is_private) {
		boolean error = false;
		for (final String path : pathsInLib) {
			try {
				final File file = getFileAt(path, is_private);
				file.delete();
			} catch (final FileNotFoundException e) {
				error = true;
			}
		}
		return !error;
	}

	@Override
	public boolean deleteDirectories(final Set<String> pathsInLib, final boolean is_private) {
		boolean failed = false;
		for (final String path : pathsInLib) {
			try {
				final File file = getFileAt(path, is_private);
				FileUtils.deleteDirectory(file);
			} catch (final IOException ignored) {
				failed = true;
			}
		}
		return !failed;
	}

	@Override
	public boolean isAvailable() {
		// filesystem is always available
		return true;
	}

	@Override
	public Pair<String, FileResult> transfer(final PathResolver group_path, final String resource,
			final File fileReceivedFromUpload, final boolean isPrivate, final List<String> filenames,
			final List<String> labels, boolean editable) throws IOException {
		// The resource is resolved under the group's directory and must stay inside it before the
		// inherited processFile handles the upload. The returned URL is built for the same
		// resource.
		final File file = new File(group_path.getDirectory(info), resource);
		if (!isWithin(new File(group_path.getDirectory(info), ""), file)) {
			throw new FileNotFoundException(resource);
		}
		final FileResult result = processFile(fileReceivedFromUpload, file, isPrivate, filenames, labels, editable);
		return Pair.of(group_path.getUrl(info, resource, ""), result);
	}

	@Override
	public void writeTo(final String path, final OutputStream out) throws IOException {
		final File originalFile = getExistingFile(path);
		FileCopier.copy(originalFile, out);
	}

	@Override
	public void copyFile(final String path, final String newPath) throws IOException {
		// A missing source makes this a no-op, while a source or target outside its root throws
		// IllegalArgumentException.
		final File file1 = resolveFile(path);
		if (file1.exists()) {
			final File file2 = resolveFile(newPath);
			FileUtils.copyFile(file1, file2);
		}
	}

	@Override
	public void copyDirectory(final String path, final String newPath) throws IOException {
		final File file1 = resolveFile(path);
		if (file1.exists()) {
			final File file2 = resolveFile(newPath);
			FileUtils.copyDirectory(file1, file2);
		}
	}

	@Override
	public void move(final String path, final String newPath) throws IOException {
		// Like copyFile, nothing happens when the source does not exist.
		final File file1 = resolveFile(path);
		if (file1.exists()) {
			final File file2 = resolveFile(newPath);
			file1.renameTo(file2);
		}
	}

	@Override
	public void saveFile(final PathResolver group_path, final String folder, final String filename, final File file) throws IOException {
		// The folder is created before the filename is checked. A name such as "../x" is then
		// rejected with FileNotFoundException, and nothing is copied.
		final File group_folder_path = new File(group_path.getPath(info, folder, ""));
		if (!group_folder_path.exists()) {
			group_folder_path.mkdirs();
		}
		final File target = new File(group_folder_path, filename);
		if (!isWithin(group_folder_path, target)) {
			throw new FileNotFoundException(filename);
		}
		FileUtils.copyFile(file, target);
	}

	@Override
	public void saveStream(final PathResolver group_path, final String folder, final String filename, final InputStream input,
			final long fileSize) throws IOException {
		final File group_folder_path = new File(group_path.getPath(info, folder, ""));
		if (!group_folder_path.exists()) {
			group_folder_path.mkdirs();
		}
		final File file = new File(group_folder_path, filename);
		if (!isWithin(group_folder_path, file)) {
			throw new FileNotFoundException(filename);
		}
		// Only the output stream is closed here; the input stream is not closed by this method.
		try (final OutputStream output = new FileOutputStream(file)) {
			IOUtils.copy(input, output);
		}
	}

	@Override
	public boolean exists(final String path) {
		final File file = resolveFile(path);
		return file.exists();
	}

	@Override
	public FileInfo getMetadata(final String path) {
		return infoOf(resolveFile(path));
	}

	/**
	 * A missing file yields the FileInfo.MISSING value rather than null.
	 */
	private FileInfo infoOf(final File file) {
		if (file.exists()) {
			return new FileInfo(file.lastModified(), file.length(), file.getName());
		} else {
			return FileInfo.MISSING;
		}
	}

	/**
	 * Only directories are measured, as the total size of their contents. Regular files and
	 * missing paths report 0.
	 */
	@Override
	public int getLength(final String path) {
		final File file = resolveFile(path);
		int size = 0;
		if (file.exists() && file.isDirectory()) {
			final long size_long = org.apache.commons.io.FileUtils.sizeOfDirectory(file);
			size = (int) size_long;
		}
		return size;
	}

	private File resolveFile(final String path) {
		final PathResolver group_path = PathResolver.forPath(path);
		// The private root is chosen when forPath returns null or a private resolver, and the same
		// choice is repeated for the containment base.
		final File file = new File(info.getRootDir(group_path == null || group_path.isPrivate()), stripPrefix(path));
		if (!isWithin(new File(info.getRootDir(group_path == null || group_path.isPrivate()), ""), file)) {
			throw new IllegalArgumentException(path);
		}
		return file;
	}

	private File getExistingFile(final String path) throws FileNotFoundException {
		final PathResolver group_path = PathResolver.forPath(path);
		final boolean isprivate = group_path == null || group_path.isPrivate();
		final File file = getFileAt(path, isprivate);
		return file;
	}

	/**
	 * Only the last name component is kept, so for "a/b/c.txt" the resolver for that path builds
	 * the result from "c.txt".
	 */
	@Override
	public String getFilePath(final String filepath) {
		final PathResolver pathResolver = PathResolver.forPath(filepath);
		final String filename = FilenameUtils.getName(filepath);
		final String filePath = pathResolver.getPath(info, "", filename);
		return filePath;
	}

	/**
	 * The file must exist. The metadata is read now, while the byte source reads the file only
	 * when it is opened.
	 */
	@Override
	public Pair<ByteSource, FileInfo> readBytes(final String path) throws IOException {
		final File file = getExistingFile(path);
		return Pair.of(Files.asByteSource(file), infoOf(file));
	}

}
