/*
 * Groups the child fields of TEMPLATE_SETTING_FIELDSET into one composite fieldset, used through
 * its shared instance.
 */
package com.lorlator.appl.user.attributes;

public class TemplateSettingSection extends CompositeFieldSection {

    @Override
    public FieldKey getFieldSet() {
        return FieldKey.TEMPLATE_SETTING_FIELDSET;
    }

    public static final TemplateSettingSection instance = new TemplateSettingSection();

}
