/*
 * Builds a TinCanFault from an ErrorInfo: the info's code and description go through a pattern
 * decoded once at class load, and its status and details pass on unchanged.
 */
package com.lorlator.rusticiengine;

import com.lorlator.appl.tincan.statement.TinCanFault;
import com.lorlator.common.error.ErrorInfo;

class ServiceFault extends TinCanFault {
  private static final String messageFormat;

  static {
    // Decodes the format of the fault message
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 74;
          break;
        case 1:
          mask = 104;
          break;
        case 2:
          mask = 125;
          break;
        case 3:
          mask = 200;
          break;
        case 4:
          mask = 194;
          break;
        case 5:
          mask = 206;
          break;
        default:
          mask = 74;
          break;
      }
      chars[i] = (char) (chars[i] ^ (193 ^ mask));
    }
    messageFormat = new String(chars).intern();
  }
  
  ServiceFault(ErrorInfo info) {
    // String.format throws MissingFormatArgumentException if the pattern needs more than these two
    // arguments and ignores extra ones; a null info fails here.
    super(String.format(
              messageFormat,
              info.getCode(), 
              info.getDescription()), 
          info.getStatus(), 
          info.getDetails());
  }

}
