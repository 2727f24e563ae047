package com.lorlator.appl.user.attribute;

public class TemplateSettingSection extends FieldSetSection {
	public static final TemplateSettingSection INSTANCE = new TemplateSettingSection();
	public UserAttributeKey getFieldSet() {
		return UserAttributeKey.TEMPLATE_SETTING_FIELDSET;
	}
}
