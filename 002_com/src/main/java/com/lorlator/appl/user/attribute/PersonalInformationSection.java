/*
 * Fieldset section for personal information in two shared variants, STANDARD and USERID_AUTOGEN.
 * getFieldType picks the matching fieldset key from the constructor flag. render repeats the
 * parent's child loop without setting an id, then appends a checkbox paragraph after the children.
 */
package com.lorlator.appl.user.attribute;

import com.lorlator.appl.user.User;
import com.lorlator.util.FormFields;
import com.lorlator.view.FormFlags;
import com.lorlator.view.ViewContext;

import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.P;

public class PersonalInformationSection
    extends FieldSetSection {

  private static final String cssClass;

  private boolean useAutogenUserId;

  public static final PersonalInformationSection STANDARD = new PersonalInformationSection(false);
  public static final PersonalInformationSection USERID_AUTOGEN = new PersonalInformationSection(true);

  static {
    final String constAttributeKey = "".intern();
    cssClass = constAttributeKey;
  }

  /**
   * Private, so the two constants are the only instances.
   */
  private PersonalInformationSection(boolean autogen) {
    useAutogenUserId = autogen;
  }

  @Override
  public void render(ViewContext viewContext, Element section, User user, boolean editable, Map<AttributeKey, Object> bindValues, Map<AttributeKey, String> errors) {
    ResourceBundle bundle = viewContext.getBundle();
    FieldSet fieldSet = FormFields.createFieldSet(bundle.getString(getFieldType().getBundleKey()));
    for (AttributeKey key : getFieldType().getChildren()) {
      key.render(viewContext, fieldSet, user, editable, bindValues, errors);
    }

    String value = "";
    int size = 1;

    // The checkbox is built from fixed arguments and reads neither the user nor bindValues.
    FormFlags.CheckBox checkbox = FormFields.createInput(editable, value, size, 1, value, null);
    P checkboxP = new P();

    checkboxP.setClass(cssClass);
    // Forces an explicit closing tag on the paragraph that wraps the checkbox.
    checkboxP.setNeedClosingTag(true);
    checkboxP.addElement(checkbox.getElement());

    fieldSet.addElement(checkboxP);
    ((Div) section).addElement(fieldSet);
  }

  @Override
  public AttributeKey getFieldType() {
    if (useAutogenUserId) {
      return AttributeKey.PERSONAL_INFORMATION_FIELDSET_USERID_AUTOGEN;
    } else {
      return AttributeKey.PERSONAL_INFORMATION_FIELDSET;
    }
  }

}
