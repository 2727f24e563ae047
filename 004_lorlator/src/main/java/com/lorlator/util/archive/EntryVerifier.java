/*
 * Finds corrupt entries by draining each stream and comparing the byte count with the size stored
 * in the entry, keeping mismatched names apart from the shared result.
 */
package com.lorlator.util.archive;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

class EntryVerifier extends BaseEntryHandler {

  private final List<String> corrupt = new ArrayList<>();

  private EntryVerifier(List<String> includes, List<String> excludes, boolean strict) {
    super(includes, excludes, strict);
  }

  @Override
  public void processEntry(ZipEntry entry, InputStream input) throws IOException {
    if (entry.isDirectory()) {
      return;
    } else if (input == null) {
      corrupt.add(entry.getName());
      return;
    }
    long read = ByteStreams.copy(input, ByteStreams.nullOutputStream());
    long size = entry.getSize();
    // A corrupt entry still returns normally, so the base handler also lists it as succeeded.
    if (read != size) {
      corrupt.add(entry.getName());
    }
  }

  public List<String> getCollected() {
    return corrupt;
  }

}
