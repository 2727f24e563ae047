package com.lorlator.external.skillsoft.olsa;

/**
 * Who defined a report source: settings made in the application are talent-suite defined,
 * those that come with the provider are Skillsoft defined.
 */
public enum SourceType {
  /**
   * Adding or reordering constants changes their ordinal() values.
   */
  TALENTSUITE_DEFINED,
  SKILLSOFT_DEFINED
}
