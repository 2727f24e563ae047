/*
 * Runs each non-directory zip entry through a name filter and then a subclass hook. Outcomes go
 * into one ExtractionResult that lasts as long as the handler. handle is final, so subclasses act
 * only through processEntry, which sees an entry only after its normalized name passes the filter.
 */
package com.lorlator.util.archive;

import com.lorlator.X.EntryFilter;
import com.lorlator.X.EntryFilterException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;

public abstract class BaseEntryHandler implements EntryHandler {

  private final List<String> includes;
  private final List<String> excludes;
  private final boolean strict;

  private final ExtractionResult result = new ExtractionResult();

  protected BaseEntryHandler(List<String> includes, List<String> excludes, boolean strict) {
    this.includes = includes;
    this.excludes = excludes;
    this.strict = strict;
  }

  private void checkEntryName(String entryName) throws EntryFilterException {
    new EntryFilter(entryName, includes, excludes, strict).apply();
  }

  public abstract void processEntry(ZipEntry entry, InputStream input) throws IOException, EntryFilterException;

  @Override
  public final void handle(ZipEntry entry, InputStream input) throws IOException {
    try {
      // Directories are skipped silently and appear in neither list.
      if (entry.isDirectory()) return;
      String entryName = EntryFilter.normalize(entry.getName());
      checkEntryName(entryName);
      processEntry(entry, input);
      result.getSucceeded().add(entryName);
    } catch (EntryFilterException ignore) {
      // Failures record the raw entry name while successes record the normalized one; an
      // IOException escapes without being recorded.
      result.getFailed().add(entry.getName());
    }
  }

  @Override
  public ExtractionResult getResults() {
    return result;
  }

}
