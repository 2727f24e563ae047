package com.lorlator.util.archive;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

/**
 * Takes the entries of an archive one by one and keeps the result of handling them.
 */
public interface EntryHandler {

  /**
   * input is the content of the given entry.
   */
  void handle(ZipEntry entry, InputStream input) throws IOException;

  /**
   * What the handle calls so far have come to.
   */
  ExtractionResult getResults();
}
