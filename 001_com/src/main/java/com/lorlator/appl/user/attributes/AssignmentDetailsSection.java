/*
 * Groups the child fields of ASSIGNMENT_DETAILS_FIELDSET into one composite fieldset, used through
 * its shared instance.
 */
package com.lorlator.appl.user.attributes;

public class AssignmentDetailsSection extends CompositeFieldSection {

    @Override
    public FieldKey getFieldSet() {
        return FieldKey.ASSIGNMENT_DETAILS_FIELDSET;
    }

    public static final AssignmentDetailsSection instance = new AssignmentDetailsSection();

}
