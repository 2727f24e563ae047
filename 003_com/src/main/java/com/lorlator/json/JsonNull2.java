/*
 * Writes the JSON null value by emitting a literal that is unmasked once, when the class loads.
 */
package com.lorlator.json;

import java.io.IOException;

/**
 * Representation of <code>null</code>.
 */
final class JsonNull2 extends JsonValue {

  private static final String LITERAL = decode("");

  /** Unmasks an embedded literal. */
  private static String decode(final String masked) {
    final char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      final int key;
      // The key cycles with period seven over the character position, so equal characters at
      // different positions map differently.
      switch (i % 7) {
        case 0:
          key = 190;
          break;
        case 1:
          key = 142;
          break;
        case 2:
          key = 50;
          break;
        case 3:
          key = 51;
          break;
        case 4:
          key = 26;
          break;
        case 5:
          key = 61;
          break;
        default:
          key = 165;
          break;
      }
      // Each character is XORed with its key combined with a fixed constant; applying the same
      // step again restores the input.
      chars[i] = (char) (chars[i] ^ (143 ^ key));
    }
    return new String(chars).intern();
  }

  @Override
  final void writeTo(final JsonWriter writer) throws IOException { writer.write(LITERAL); }
}
