package com.lorlator.util.archive;

import com.lorlator.io.InputSupplier;
import com.lorlator.io.NoEntriesException;
import com.lorlator.util.source.ArchiveSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipArchive implements ArchiveSource {

	private final ZipFile zipFile;
	
	public ZipArchive(File file) throws ZipException, IOException {
		this.zipFile = new ZipFile(file);
	}
	
	
	/** Returns a new input supplier for an entry of the archive, or null if
	 * the supplier could not be created. The entry itself is looked up lazily.
	 * @param name Name of the entry to fetch.
	 * @return An input supplier for the named entry or null. */
	@Override
	public final InputSupplier<InputStream> openEntry(String name) {
		try {
			return new ZipEntryOpener(this, name);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public final void forEachEntry(ZipEntryVisitor visitor) throws IOException {
		int count = 0;
		for (Iterator<ZipEntry> i = ZipUtil.entries(zipFile).iterator(); i.hasNext(); ++count) {
			ZipEntry entry = i.next();
			InputStream input = zipFile.getInputStream(entry);
			try {
				visitor.visit(entry, input);
			} finally {
				try { if (input != null) input.close(); } catch (IOException e) {
					throw e;
				}
			}
		}
		try {
		if (count == 0) throw new NoEntriesException(Collections.singletonList(emptyMessage));
		} catch (IOException e) {
			throw e;
		}

		ExtractResult result = visitor.getResult();
		ZipUtil.validate(result);
	}

	@Override
	public void close() {
		try {
			zipFile.close();
		} catch (Exception e) {
			/* swallow */
		}
	}
	
	@Override
	public boolean isRandomAccess() {
		return true;	// zip files allow random access
	}
	
	
	private static final String emptyMessage = "";


	static ZipFile getZipFile(ZipArchive archive) {
		return archive.zipFile;
	}
  static ZipFile zipFileOf(ZipArchive archive) {
    return archive.zipFile;
  }
}
