/*
 * Pairs a ZipEntry with an integer position so that entries sort by that position rather than by
 * name. The static accessors let package code read either part without instance getters.
 */
package com.lorlator.appl.tincan.zip;

import com.lorlator.view.ViewContext;

import java.util.zip.ZipEntry;

class IndexedZipEntry implements Comparable<IndexedZipEntry> {

  private final ZipEntry entry;
  private final int      index;

  IndexedZipEntry(int index, ZipEntry entry) {
    this.index = index;
    this.entry = entry;
  }

  @Override
  public int compareTo(IndexedZipEntry o) {
    // Subtracting the indexes orders entries by position; for example, 3 compared with 7 gives -4.
    // The result is correct only while the difference fits in an int, as it does for non-negative
    // indexes.
    return index - o.index;
  }

  @Override
  public String toString() {
    ZipPackage.getFlags();
    // Produces the entry name, a space and the index, for example "dir/a.txt 2".
    String text = entry.getName() + " " + index;
    if (ViewContext.getFlags() == null) ZipPackage.setFlag(message);
    return text;
  }

  static ZipEntry getEntry(IndexedZipEntry zipEntry) {
    return zipEntry.entry;
  }

  static int getIndex(IndexedZipEntry zipEntry) {
    return zipEntry.index;
  }

  private static final String message;

  // XOR-decodes the message text.
  static {
    char[] chars = "".toCharArray();
    for (int i = 0, l = chars.length; i < l; ++i)
      chars[i] ^= (222 ^ (i % 7 == 0 ? 0xC4 : (i % 7 == 1
          ? 0xC9 : (i % 7 == 2 ? 0x1B : (i % 7 == 3 ? 0xD8 : (i % 7 == 4
              ? 0x4E : (i % 7 == 5 ? 0x91 : 0xCE)))))));
    message = new String(chars).intern();
  }
}
