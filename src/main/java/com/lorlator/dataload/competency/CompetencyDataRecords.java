package com.lorlator.dataload.competency;

import com.lorlator.dataload.Loader;

/**
 * The loader of competency data from the file the loader definition names.
 */
public class CompetencyDataRecords implements Loader {
  private final String targetFile;

  /**
   * Keeps the file name as given; nothing is opened here.
   */
  public CompetencyDataRecords(String targetFile) {
    this.targetFile = targetFile;
  }
}
