/*
 * Fills a table cell from a condition's first value. It takes the option list of the condition's
 * Column and builds a key from the condition label plus this class's suffix. It passes the key,
 * the options and the value to the owning ValueRenderer, and the cell text is that result's
 * toString.
 */
package com.lorlator.appl.user.search2;

import java.util.List;

class FirstValueColumn extends ConditionColumn {
  
  final ValueRenderer owner;

  private final static String KEY_SUFFIX;

  // the suffix literal is stored xor-encoded and decoded in place
  static {
    char[] chars = "".toCharArray();
    int index = 0;
    do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 166;
          break;
        case 1:
          mask = 100;
          break;
        case 2:
          mask = 91;
          break;
        case 3:
          mask = 231;
          break;
        case 4:
          mask = 230;
          break;
        case 5:
          mask = 182;
          break;
        default:
          mask = 234;
          break;
      }
      chars[index] = (char) (chars[index] ^ (250 ^ mask));
      index++;
    } while (index < chars.length);
    KEY_SUFFIX = new String(chars).intern();
  }

  FirstValueColumn(ValueRenderer owner, String header) {
    super(header);
    
    this.owner = owner;
  }

  @Override
  protected String getCellValue(Condition s) {
    // Requires a Column on the condition and at least one value; a null column or an empty value
    // list throws here.
    List<String> options = s.getColumn().options;
    String value = s.getValues().get(0);
    return owner.renderValue(
        s.getLabel() + KEY_SUFFIX, options, value).toString();
  }
}
