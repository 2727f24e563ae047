/*
 * Checked exception carrying a single static reason text. The text is computed once during class
 * initialization and shared by every instance through getReason.
 */
package com.lorlator.appl.course.approval;

/**
 * An enrollment exception that carries a fixed reason text.
 */
public final class ErrorTextException extends Exception {
  private static final long serialVersionUID = 1L;

  private static final String reason;

  // Decodes the reason text in place
  static {
    final char[] chars = "".toCharArray();
    final int length = chars.length;
    int index = 0;
    // Position i is XORed with key ^ mask, with mask chosen from seven cases by i % 7; for
    // example, position 9 uses the case 2 mask.
    final int key = 255;
    // The flag switches between transforming one character and checking whether all positions are
    // done; the inner loop stops after one character because key is non-zero.
    boolean check = length > 1;
    String decodedText;
    while (true) {
      if (!check) {
        while (true) {
          final int mask;
          switch (index % 7) {
            case 0:
              mask = 162;
              break;
            case 1:
              mask = 64;
              break;
            case 2:
              mask = 8;
              break;
            case 3:
              mask = 144;
              break;
            case 4:
              mask = 224;
              break;
            case 5:
              mask = 190;
              break;
            default:
              mask = 42;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
          if (key != 0) {
            break;
          }
        }
        check = true;
        continue;
      }
      if (length <= index) {
        decodedText = new String(chars).intern();
        break;
      }
      check = false;
    }
    reason = decodedText;
  }

  /**
   * Gets the error information.
   *
   * @return The reason.
   */
  public String getReason() {
    return reason;
  }
}
