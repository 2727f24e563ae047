/*
 * Resolves an entry name against the archive's shared ZipFile each time get is called, so every
 * call returns a new stream that the caller must close.
 */
package com.lorlator.util.archive;

import com.lorlator.resource.Supplier2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

class ZipEntryStreamSupplier implements Supplier2<InputStream> {

  final String entryName;
  final ZipArchive archive;

  ZipEntryStreamSupplier(ZipArchive archive, String entryName) {
    this.archive = archive;
    this.entryName = entryName;
  }

  private static final String notFoundPrefix = "";

  /**
   * Tries the exact name, then the backslash form, then case-insensitive scans for each form, and
   * the first match in entry order wins. For example, docs/Readme stored as DOCS\README fails the
   * first three steps and matches in the last scan.
   */
  private final ZipEntry findEntry() throws FileNotFoundException {
    ZipEntry entry = ZipArchive.zipFileOf(archive).getEntry(entryName);
    if (entry == null) {
      // Fall back to backslash separators, then to case-insensitive matching.
      String alternateName = entryName.replace('/', '\\');
      entry = ZipArchive.zipFileOf(archive).getEntry(alternateName);
      if (entry == null) {
        for (ZipEntry next : ZipUtil.entries(ZipArchive.zipFileOf(archive))) {
          if (entryName.equalsIgnoreCase(next.getName())) return next;
        }
        for (ZipEntry next : ZipUtil.entries(ZipArchive.zipFileOf(archive))) {
          if (alternateName.equalsIgnoreCase(next.getName())) return next;
        }
        throw new FileNotFoundException(notFoundPrefix + entryName + "");
      }
    }
    return entry;
  }

  @Override
  public final InputStream get() throws IOException {
    ZipEntry entry = findEntry();
    return ZipArchive.zipFileOf(archive).getInputStream(entry);
  }

}
