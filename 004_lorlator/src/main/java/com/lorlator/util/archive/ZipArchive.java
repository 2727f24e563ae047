/*
 * Serves content from a zip file opened once at construction, either one entry at a time through
 * lazily resolving suppliers or all entries through a handler walk. The ZipFile is shared with
 * ZipEntryStreamSupplier via zipFileOf and stays open until close.
 */
package com.lorlator.util.archive;

import com.lorlator.resource.ArchiveException;
import com.lorlator.resource.Supplier2;
import com.lorlator.util.content.ContentSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipArchive implements ContentSource {

  private final ZipFile zipFile;

  private static final String noEntriesMessage = "";

  public ZipArchive(File zipFile) throws ZipException, IOException {
    this.zipFile = new ZipFile(zipFile);
  }

  @Override
  public final Supplier2<InputStream> getStream(String entry) {
    // Lookup is deferred to the supplier's get; any exception while building the supplier yields
    // null.
    try {
      return new ZipEntryStreamSupplier(this, entry);
    } catch (Exception ignore) {
      return null;
    }
  }

  @Override
  public final void forEachEntry(EntryHandler handler) throws IOException {
    int count = 0;
    for (ZipEntry entry : ZipUtils.entriesOf(zipFile)) {
      count++;
      InputStream input = zipFile.getInputStream(entry);
      try {
        handler.handle(entry, input);
      } finally {
        // Closing in finally releases each entry stream even when the handler throws.
        if (input != null) input.close();
      }
    }
    // An archive with no entries at all, directories included, fails here; results are passed on
    // only after the full walk.
    if (count == 0) throw new ArchiveException(Collections.singletonList(noEntriesMessage));
    ZipUtils.handleResults(handler.getResults());
  }

  @Override
  public void close() {
    try {
      zipFile.close();
    } catch (Exception ignore) { }
  }

  @Override
  public boolean isReusable() {
    return true;
  }

  static ZipFile zipFileOf(ZipArchive archive) {
    return archive.zipFile;
  }

}
