/*
 * Builds form inputs through FormFields.createInput, passing a single class-wide string first,
 * then the caller's value, then the caller's key.
 */
package com.lorlator.util;

import org.apache.ecs.html.Input;

final class LookupInputFactory implements com.lorlator.util.InputFactory {
   @Override
   public Input createInput(String key, String value) {
      // The argument order differs from this interface: the caller's key goes last and lookupKey
      // takes the first position.
      return FormFields.createInput(lookupKey, value, key);
  }

  private static final String lookupKey;

  static {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    // each character is XORed with 201 and a key that repeats every seven positions
    do {
      int key;
      switch (index % 7) {
        case 0: key = 104; break;
        case 1: key = 38; break;
        case 2: key = 31; break;
        case 3: key = 107; break;
        case 4: key = 79; break;
        case 5: key = 22; break;
        default: key = 72; break;
      }
      chars[index] = (char) (chars[index] ^ (201 ^ key));
      index++;
    } while (index < length);
    // Runs once when the class initializes; interning gives all calls one canonical String.
    lookupKey = new String(chars).intern();
  }
}
