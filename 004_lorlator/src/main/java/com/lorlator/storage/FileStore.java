package com.lorlator.storage;

import com.google.common.io.ByteSource;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.resource.ArchiveException;
import com.lorlator.resource.Archiver;
import com.lorlator.resource.FileSink;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.archive.ExtractionResult;
import com.lorlator.util.response.ResponseCustomizer;
import com.lorlator.view.ViewContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

public abstract class FileStore {

    protected final Info info;

	private static final String REPORT_MESSAGE = "";
	
	protected FileStore(Info info) {
		this.info = info;
	}
	
	/**
	 * Open a file
	 * @param locator the locator
	 * @param contentId the content ID
	 * @param pathinfo the path info
	 * @return the cache entry
	 */
	public CacheEntry openFile(Locator locator, String contentId, String pathinfo) {
		String[] flags = StorageFlags.get();
		String key = locator.getKey(info, contentId, pathinfo);
	    File contentDir = new File(locator.getDirectory(info, contentId, ""));
	    if (!contentDir.exists()) {
	    	contentDir.mkdirs();
	    }
	    CacheEntry entry = newEntry(key, resolveWithin(contentDir, pathinfo));
	    // report only when flags are set
	    if (flags != null) {
	    	ViewContext.report(REPORT_MESSAGE);
	    }
	    return entry;
	}

	/**
	 * Resolve a relative path against a directory, keeping the result inside it
	 * @param dir the directory
	 * @param child the relative path
	 * @return the resolved file
	 */
	private static File resolveWithin(File dir, String child) {
		File file = new File(dir, child);
		Path base = dir.toPath().toAbsolutePath().normalize();
		if (!file.toPath().toAbsolutePath().normalize().startsWith(base)) {
			throw new IllegalArgumentException("Path outside content directory: " + child);
		}
		return file;
	}

	/**
	 * Strip the content prefix is there is one
	 * @param filePath the file path
	 * @return the string
	 */
	protected String stripContextPrefix(String filePath) {
		return stripContextPrefix(info, filePath);
	}
	
	/**
	 * Strip the content prefix is there is one
	 * @param info the Info
	 * @param filePath the file path
	 * @return the string
	 */
	public static String stripContextPrefix(Info info, String filePath) {
		String contextPath = info.getContextPrefix();
		if (!Validate.isBlank(contextPath) && filePath.startsWith(contextPath+"")) {
			filePath = filePath.substring(contextPath.length()+1);
		}
		return filePath;
	}
	
	/**
	 * Convert a cache entry to a file
	 * @param entry the cache entry
	 * @return the file
	 */
	protected File toFile(CacheEntry entry) {
		return entry.getFile();
	}

	/**
	 * Extract an archive into a target directory
	 * @param archive the archive file
	 * @param targetDir the target directory
	 * @param flat whether or not it is flat
	 * @param exclusions the exclusions
	 * @param defaultExclusions the default exclusions
	 * @param last the last flag
	 * @return the result of the extraction
	 * @throws IOException if the extraction fails
	 */
	protected ExtractionResult extract(File archive, File targetDir, boolean flat, List<String> exclusions,
			List<String> defaultExclusions, boolean last) throws IOException {
		try {
			return Archiver.extract(archive, new FileSink(targetDir), flat, exclusions, defaultExclusions, last);
		} catch (ArchiveException e) {
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		}
	}

	/**
	 * Append the suffix if the path does not already end with it
	 * @param path the path
	 * @return the path ending with the suffix
	 */
	protected String ensureSuffix(String path) {
		if (!path.endsWith("")) {
			path = path + "";
		}
		return path;
	}
	
	/**
	 * Build a cache entry
	 * @param id the id
	 * @param value the file
	 * @return the cache entry
	 */
	protected abstract CacheEntry newEntry(String id, File value);
	
	/**
	 * Check if the resource service is available.
	 * @return true if it is, false otherwise
	 */
	public abstract boolean isAvailable();
	
	/**
	 * Convert a cache entry to a file
	 * @param cacheEntry the cache entry
	 * @return the file of the cache entry
	 */
	public abstract File locate(CacheEntry cacheEntry) throws FileNotFoundException;
	
	/**
	 * Service the file
	 * @param contentId the content id
	 * @param context the context
	 * @param response the response
	 */
	public abstract void serve(String contentId, ContextManager context, HttpServletResponse response) throws IOException;
	
	/**
	 * Service a file
	 * @param contentId the content ID
	 * @param context the context
	 * @param response the response
	 * @param customizer the customizer
	 * @throws IOException
	 */
	public abstract void serve(String contentId, ContextManager context, HttpServletResponse response, ResponseCustomizer customizer) throws IOException;

	/**
	 * Load a file
	 * @param contentId the content ID
	 * @param pathinfo the path info
	 * @param context the context
	 * @return a pair of the byte source and a string
	 */
	public abstract Pair<ByteSource,String> load(String contentId, String pathinfo, ContextManager context) throws IOException;
	
	/**
	 * Load the source
	 * @param contentId the content id
	 * @return the byte source and its field options
	 */
	public abstract Pair<ByteSource,FieldOptions> loadSource(String contentId) throws IOException;

	/**
	 * Read the bytes
	 * @param id the id
	 * @return the byte source
	 * @throws FileNotFoundException
	 */
	public abstract ByteSource readBytes(String id) throws FileNotFoundException;

	/**
	 * Open a stream to the file
	 * @param id the id
	 * @return the input stream
	 * @throws FileNotFoundException
	 */
	public abstract InputStream openStream(String id) throws FileNotFoundException;

	/**
	 * Resolve a file
	 * @param contentId the id
	 * @param compress whether or not to compress the file
	 * @return the file
	 */
	public abstract File resolveFile(String contentId, boolean compress) throws FileNotFoundException;

	/**
	 * Evict the keys
	 * @param affected the keys to evict
	 * @param all whether or not to evict all
	 * @return true if it did, false otherwise
	 */
	public abstract boolean evict(Set<String> affected, boolean all);

	/**
	 * Purge the keys
	 * @param affected the keys to purge
	 * @param all whether or not to purge all
	 * @return true if it did, false otherwise
	 */
	public abstract boolean purge(Set<String> affected, boolean all);

	/**
	 * Archive the archive file
	 * @param locator the locator
	 * @param contentId the content id
	 * @param archive the archive file
	 * @param flat whether or not it is flat
	 * @param exclusions the exclusions
	 * @param defaultExclusions the default exclusions
	 * @param last the last flag
	 * @return the result of the extraction
	 * @throws IOException if IO goes wrong
	 */
	public abstract Pair<String, ExtractionResult> archiveFile(
			Locator locator,
			String contentId, File archive, boolean flat,
			List<String> exclusions, List<String> defaultExclusions, boolean last
	) throws IOException;

	/**
	 * Write a file to an {@link OutputStream}
	 * @param path the path
	 * @param out the stream to write to
	 * @throws IOException if IO goes wrong
	 */
	public abstract void writeTo(String path, OutputStream out) throws IOException;
	
	/**
	 * Don't use me for writing large things
	 * @param path the file path
	 * @param string the string value
	 */
	public abstract void write(String path, String string) throws IOException;

	/**
	 * Append to a file in context
	 * @param path the file path
	 * @param string the string value
	 */
	public abstract void append(String path, String string) throws IOException;
	
	/**
	 * Copy from one file to another
	 * @param from the file to copy from
	 * @param to the file to copy to
	 */
	public abstract void copy(String from, String to) throws IOException;
	
	/**
	 * Import a file from a file to a requested content entry in the content store.
	 * @param locator the locator
	 * @param contentId the content id
	 * @param pathinfo the pathinfo
	 * @param from the source file
	 * @throws IOException if IO goes wrong
	 */
	public abstract void importFile(Locator locator, String contentId, String pathinfo, File from) throws IOException;
	
	/**
	 * Import a file from a stream to a requested content entry in the content store.
	 * @param locator the locator
	 * @param contentId the content id
	 * @param pathinfo the pathinfo
	 * @param from the source stream
	 * @param length the length of the source stream
	 * @throws IOException if IO goes wrong
	 */
	public abstract void importStream(
			Locator locator, String contentId, String pathinfo, InputStream from, long length
	) throws IOException;
	
	/**
	 * Does this path exist internally or externally?
	 * @param string the path
	 * @return the result
	 */
	public abstract boolean exists2(String string);
	
	/**
	 * Retrieve the metadata
	 * @param path the path
	 * @return the field options
	 */
	public abstract FieldOptions getMetadata(String path);
	 
	/**
	 * Get the size of the resource in bytes based on the resource path.
	 * @param path the path
	 * @return the size
	 */
	public abstract int getSize(String path);

	/**
	 * Get the content type.
	 * @param path the path
	 * @return the content type
	 */
	public abstract String getContentType(String path);
}
