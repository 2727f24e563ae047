/*
 * Holds the code, name and description of an item read by an import, each a plain field with a
 * getter and setter, null until set.
 */
package com.lorlator.appl.dataimport.model;

/**
 * An item read by an import: its code, name and description.
 */
public class ImportItem
{
  private String code;
  private String name;
  private String description;

  public String getCode()
  {
    return code;
  }

  public void setCode(String code)
  {
    this.code = code;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }
}
