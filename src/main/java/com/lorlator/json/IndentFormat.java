package com.lorlator.json;

import com.google.common.base.Strings;

/**
 * Lays JSON out one value a line, each level of nesting indented by the indent string.
 */
final class IndentFormat extends JsonFormat {

  private final String indent;

  /**
   * A null indent counts as empty: lines still break, but nothing indents them.
   */
  IndentFormat(final String indent) { this.indent = indent == null ? "" : indent; }

  @Override
  String separator() { return "\n"; }

  @Override
  String indent(final int depth) { return Strings.repeat(indent, depth); }
}
