/*
 * Field set section whose members come from FieldType.ASSIGNMENT_DETAILS_FIELDSET; FieldSetSection
 * does the rendering and applying.
 */
package com.lorlator.appl.user.attribute;

public class AssignmentDetailsFieldSet extends FieldSetSection {

  @Override
  public FieldType getFieldSet() {
    return FieldType.ASSIGNMENT_DETAILS_FIELDSET;
  }
  
  public static final AssignmentDetailsFieldSet instance =
      new AssignmentDetailsFieldSet();

}
