/*
 * Mutable holder for one template row: a name, description, code, Module type and label, each with
 * a getter and a setter. The protected constructor leaves every field null until it is set, and
 * PermissionRowMapper fills all five. The static package-level accessors read the fields directly
 * from the record they are given.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.appl.allocation.Module;

public class TemplateRecord
{
  private String name;
  private String description;
  private String code;
  private Module type;
  private String label;

  /**
   * Protected, so records are built inside this package or by subclasses, as the row mapper does.
   */
  protected TemplateRecord() {}

  public String getName()
  {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return this.description;
  }

  public String getCode()
  {
    return this.code;
  }

  public void setCode(String code)
  {
    this.code = code;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Module getType() {
    return this.type;
  }

  public void setType(Module type)
  {
    this.type = type;
  }

  public String getLabel() {
    return this.label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  static String descriptionOf(TemplateRecord record) {
    return record.description;
  }

  static String nameOf(TemplateRecord record) {
    return record.name;
  }

  static String codeOf(TemplateRecord record) {
    return record.code;
  }

  static Module typeOf(TemplateRecord record) {
    return record.type;
  }

  static String labelOf(TemplateRecord record) {
    return record.label;
  }
}
