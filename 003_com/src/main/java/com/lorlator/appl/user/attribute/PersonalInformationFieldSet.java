/*
 * Shows the user's personal information fields, using one of two field layouts depending on
 * whether user IDs are generated automatically. There are two shared instances, one per layout,
 * and the private constructor allows no others. render follows the FieldSetSection pattern but
 * sets no ID on the field set, and it adds a paragraph holding an extra empty text input before
 * adding the set to the container.
 */
package com.lorlator.appl.user.attribute;

import com.lorlator.util.FormFields;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.CellPair;
import com.lorlator.appl.user.User;

import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.P;

/**
 * The personal information field set on the user form.
 */
public class PersonalInformationFieldSet extends FieldSetSection {
  
  @Override
  public FieldType getFieldSet() {
    // withAutogenUserId selects the USERID_AUTOGEN field set, while standard selects the plain
    // one.
    return this.autogenUserId ?
      FieldType.PERSONAL_INFORMATION_FIELDSET_USERID_AUTOGEN :
      FieldType.PERSONAL_INFORMATION_FIELDSET;
  }
  
  /**
   * Renders the fields like the superclass, without setting the field set's ID,
   * and appends a paragraph holding an empty field.
   */
  @Override
  public void render(ViewContext ctx, Element container, User user,
                     boolean readOnly, Map<FieldType, Object> values,
                     java.util.Map<FieldType, String> errors) {
	  
    ResourceBundle bundle = ctx.getBundle();
    
    
    int[] flags = getFlags();
    
    FieldSet fieldSet = FormFields.createFieldSet(bundle.getString(getFieldSet().getKey()));
   
    
    FieldType[] fields = getFieldSet().getFields();
    
    
    int[] flags1 = flags;
    
    
    int length = fields.length;
    int i = 0;
    while (i < length) {
    	FieldType field = fields[i];
    	field.render(ctx, fieldSet, user, readOnly, values, errors);
    	
    	 i++;
    	 
    	 if (flags1 != null) {
    		 break;
    	 }
    }
   
    // Builds a text field with an empty value, sizes 1 and 1, an empty class and a null label;
    // only its input element is used below.
    CellPair pair = FormFields.createTextField(readOnly, "", 1, 1, "", null);
    P autogErrorLine = new P();
    autogErrorLine.setClass(paragraphClass);
    // Forces the paragraph to be written with an explicit closing tag.
    autogErrorLine.setNeedClosingTag(true);
    autogErrorLine.addElement(pair.getInput());
    // The paragraph goes last in the field set, after all member fields; the container must then
    // be a Div for the cast that follows.
    fieldSet.addElement(autogErrorLine);
    ((Div) container).addElement(fieldSet);
  }
  

  public static final PersonalInformationFieldSet standard =
      new PersonalInformationFieldSet(false);
  
  public static final PersonalInformationFieldSet withAutogenUserId =
      new PersonalInformationFieldSet(true);

  /**
   * Set at construction and read by getFieldSet, so each instance always uses the same layout.
   */
  private boolean autogenUserId;
  
  private PersonalInformationFieldSet(boolean autogenUserId) {
    this.autogenUserId = autogenUserId;
  }
  
  // The CSS class of the paragraph appended below the fields.
  private static final String paragraphClass;
  static
  {
    char[] chars = "".toCharArray();
    int index = 0;
    // XOR-decodes the literal with a key that rotates every seven characters.
    do {
      int key;
      switch (index % 7) {
        case 0:
          key = 22;
          break;
        case 1:
          key = 127;
          break;
        case 2:
          key = 32;
          break;
        case 3:
          key = 172;
          break;
        case 4:
          key = 93;
          break;
        case 5:
          key = 159;
          break;
        default:
          key = 50;
          break;
      }
      // Index 5 uses key 159 from case 5, which is then combined with 117.
      chars[index] = (char) (chars[index] ^ (117 ^ key));
      index++;
    } while (index < chars.length);
    paragraphClass = new String(chars).intern();
  }

}
