/*
 * Renders the user's first address line as a text field and, on submit, copies the submitted first
 * line into the user's address. render reads the current value from user.getAddress(), and
 * applyValues takes the new value from the action context without validating it.
 */
package com.lorlator.appl.user.attribute;

import com.lorlator.util.FormFields;
import com.lorlator.view.ViewContext;
import com.lorlator.appl.user.ActionContext;
import com.lorlator.appl.user.User;

import java.util.Map;

import org.apache.ecs.Element;
import org.apache.ecs.html.FieldSet;

public class Address1Field extends FormSection {

  @Override
  public void render(ViewContext ctx, Element container, User user,
                     boolean readOnly, Map<FieldType, Object> values,
                     Map<FieldType, String> errors) {
 
    // The container must be a FieldSet; any other Element type makes this cast throw
    // ClassCastException.
    FieldSet container2 = (FieldSet) container;
    
    
    container2.addElement(FormFields.createTextField(
        readOnly, user.getAddress().getLine1(),
        150,
        40,
        fieldClass,
        ctx.getBundle().getString(FieldType.ADDRESS_1.getKey())).toElement());
  }  
  
  @Override
  public void applyValues(ActionContext ctx) {

    String addr1 = ctx.getAddress1();
    
    User user = ctx.getUser();
    
    // Writes straight into the address object returned by the user, so getAddress() must not
    // return null here.
    user.getAddress().setLine1(addr1);
  }
  
  /**
   * One shared instance; the class has no instance fields, so it keeps no per-request state.
   */
  public static final Address1Field instance = new Address1Field();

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
          key = 108;
          break;
        case 1:
          key = 139;
          break;
        case 2:
          key = 192;
          break;
        case 3:
          key = 23;
          break;
        case 4:
          key = 112;
          break;
        case 5:
          key = 128;
          break;
        default:
          key = 119;
          break;
      }
      // The key for a position comes from index % 7, so index 8 uses the case 1 value, 139, which
      // is then XORed with 101.
      chars[index] = (char) (chars[index] ^ (101 ^ key));
      index++;
    } while (index < chars.length);
    fieldClass = new String(chars).intern();
  }

}
