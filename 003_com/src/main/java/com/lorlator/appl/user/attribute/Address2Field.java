/*
 * Handles the second address line the same way as the first-line field. render shows getLine2() in
 * a text field labelled from the ADDRESS_2 bundle key, and applyValues stores the submitted second
 * line on the user's address without validation.
 */
package com.lorlator.appl.user.attribute;

import com.lorlator.util.FormFields;
import com.lorlator.view.ViewContext;
import com.lorlator.appl.user.ActionContext;
import com.lorlator.appl.user.User;

import java.util.Map;

import org.apache.ecs.Element;
import org.apache.ecs.html.FieldSet;

public class Address2Field extends FormSection {

  @Override
  public void render(ViewContext ctx, Element container, User user,
                     boolean readOnly, Map<FieldType, Object> values,
                     Map<FieldType, String> errors) {
    // Callers must pass a FieldSet container; otherwise the cast fails with ClassCastException.
    FieldSet container2 = (FieldSet) container;
    
    container2.addElement(FormFields.createTextField(
        readOnly, 
        user.getAddress().getLine2(), 
        150,
        40,
        fieldClass,
        ctx.getBundle().getString(FieldType.ADDRESS_2.getKey())).toElement());
  }

  @Override
  public void applyValues(ActionContext ctx) {
    String addr2 = ctx.getAddress2();
    
    User user = ctx.getUser();
    // Replaces the stored second line with whatever was submitted, even an empty value;
    // getAddress() must be non-null.
    user.getAddress().setLine2(addr2);
  }
    
  /**
   * Shared instance; with no instance fields, it can be reused across requests.
   */
  public static final Address2Field instance = new Address2Field();

  private static final String fieldClass;
  static
  {
    char[] chars = "".toCharArray();
    int index = 0;
    // XOR-decodes the literal with a key that rotates every seven characters.
    do {
      int key;
      switch (index % 7) {
        case 0:
          key = 26;
          break;
        case 1:
          key = 213;
          break;
        case 2:
          key = 138;
          break;
        case 3:
          key = 113;
          break;
        case 4:
          key = 2;
          break;
        case 5:
          key = 105;
          break;
        default:
          key = 253;
          break;
      }
      // Position 13 gives 13 % 7 = 6, which falls to the default key 253; that key is then
      // combined with 171.
      chars[index] = (char) (chars[index] ^ (171 ^ key));
      index++;
    } while (index < chars.length);
    fieldClass = new String(chars).intern();
  }


}
