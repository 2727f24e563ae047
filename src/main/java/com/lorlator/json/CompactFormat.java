package com.lorlator.json;

/**
 * Lays JSON out on one line, without spaces.
 */
final class CompactFormat extends JsonFormat {

  /**
   * An empty separator and indent at every depth keep all output on one line.
   */
  @Override
  String separator() { return ""; }

  @Override
  String indent(final int depth) { return ""; }
}
