package com.lorlator.external.skillsoft.olsa;

/**
 * The kind of service a report setting reads from.
 */
public enum SourceKind {
  /**
   * valueOf is case-sensitive: the name must be given as "Skillsoft".
   */
  Skillsoft
}
