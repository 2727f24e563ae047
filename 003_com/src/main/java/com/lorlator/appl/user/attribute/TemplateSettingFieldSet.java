package com.lorlator.appl.user.attribute;

public class TemplateSettingFieldSet extends FieldSetSection {
  
  @Override
  public FieldType getFieldSet() {
    return FieldType.TEMPLATE_SETTING_FIELDSET;
  }
  
  public static final TemplateSettingFieldSet instance =
      new TemplateSettingFieldSet();
  
}
