/*
 * Fills a table cell from a condition's last value. The Column's options, the label joined with
 * this class's own suffix, and the final entry go to the owning ValueRenderer, whose result
 * becomes the cell text.
 */
package com.lorlator.appl.user.search2;

import java.util.List;

class LastValueColumn extends ConditionColumn {
  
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
          mask = 3;
          break;
        case 1:
          mask = 41;
          break;
        case 2:
          mask = 3;
          break;
        case 3:
          mask = 186;
          break;
        case 4:
          mask = 40;
          break;
        case 5:
          mask = 136;
          break;
        default:
          mask = 139;
          break;
      }
      chars[index] = (char) (chars[index] ^ (74 ^ mask));
      index++;
    } while (index < chars.length);
    KEY_SUFFIX = new String(chars).intern();
  }

  LastValueColumn(ValueRenderer owner, String header) {
    super(header);
    
    this.owner = owner;
  }

  @Override
  protected String getCellValue(Condition s) {
    List<String> options = s.getColumn().options;
    List<String> values = s.getValues();
    // For values [a, b, c] the index is 3 - 1 = 2, giving c; an empty list gives index -1, which
    // get rejects with an exception.
    String value =  values.get(values.size() - 1);
    return owner.renderValue(
        s.getLabel() + KEY_SUFFIX, options, value).toString();
  }
}
