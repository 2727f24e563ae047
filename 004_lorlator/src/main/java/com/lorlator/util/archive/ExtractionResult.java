/*
 * Holds succeeded and failed entry names in two mutable lists that callers append to directly
 * through the getters.
 */
package com.lorlator.util.archive;

import java.util.ArrayList;
import java.util.List;

public class ExtractionResult {

  public List<String> getFailed() {
    return failed;
  }

  private final List<String> succeeded = new ArrayList<>();
  private final List<String> failed = new ArrayList<>();

  public List<String> getSucceeded() {
    return succeeded;
  }

}
