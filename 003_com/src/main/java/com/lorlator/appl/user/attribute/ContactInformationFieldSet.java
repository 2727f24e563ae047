/*
 * Field set section for FieldType.CONTACT_INFORMATION_FIELDSET; all rendering and applying is
 * inherited.
 */
package com.lorlator.appl.user.attribute;

public class ContactInformationFieldSet extends FieldSetSection {

  @Override
  public FieldType getFieldSet() {
    return FieldType.CONTACT_INFORMATION_FIELDSET;
  }
  
  public static final ContactInformationFieldSet instance = 
      new ContactInformationFieldSet();
  
}
