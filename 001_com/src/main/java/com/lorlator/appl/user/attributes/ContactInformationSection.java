/*
 * Groups the child fields of CONTACT_INFORMATION_FIELDSET into one composite fieldset, used
 * through its shared instance.
 */
package com.lorlator.appl.user.attributes;

public class ContactInformationSection extends CompositeFieldSection {

    @Override
    public FieldKey getFieldSet() {
        return FieldKey.CONTACT_INFORMATION_FIELDSET;
    }

    public static final ContactInformationSection instance = new ContactInformationSection();

}
