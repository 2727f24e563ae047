package com.lorlator.json;

/**
 * Format decorator for nested JSON output.
 */
public abstract class JsonFormat {

  abstract String separator();
  abstract String indent(final int depth);
  JsonFormat() { }

    /**
   * Returns a new JSON format that uses the specified indent string.
   *
   * @param indent The indent string.
   * @return A new JSON format that uses the specified indent string to decorate output.
   */
  public static JsonFormat of(final String indent) { return new IndentFormat(indent); }
  /**
   * Returns a new compact JSON format used for compact representation.
   */
  public static JsonFormat compact() { return new CompactFormat(); }
}
