/*
 * Checked exception whose only data is one static detail text. The text is built once when the
 * class initializes, and getDetail returns it unchanged for every instance.
 */
package com.lorlator.appl.course.approval;

/**
 * An enrollment exception that carries a fixed detail text.
 */
public final class ErrorCodeException extends Exception {
  private static final long serialVersionUID = 1L;

  private static final String detail;

  // Decodes the detail text in place
  static {
    final char[] chars = "".toCharArray();
    final int length = chars.length;
    int index = 0;
    // Each character is XORed with key ^ mask, and the mask is picked by the character's position
    // modulo 7; for example, position 8 takes the case 1 mask.
    final int key = 140;
    // The check flag alternates. When false, the inner loop handles one character and exits at
    // once because key is non-zero. When true, the loop tests whether every position is done and
    // interns the result.
    boolean check = length > 1;
    String decodedText;
    while (true) {
      if (!check) {
        while (true) {
          final int mask;
          switch (index % 7) {
            case 0:
              mask = 134;
              break;
            case 1:
              mask = 126;
              break;
            case 2:
              mask = 72;
              break;
            case 3:
              mask = 217;
              break;
            case 4:
              mask = 173;
              break;
            case 5:
              mask = 97;
              break;
            default:
              mask = 221;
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
    detail = decodedText;
  }

  /**
   * Gets the information text to display for error.
   *
   * @return The information.
   */
  public String getDetail() {
    return detail;
  }
}
