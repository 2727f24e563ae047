package com.lorlator.appl.dataimport;

/**
 * A category read by an import, by name.
 */
public class ImportCategory
{
  /**
   * Null until set; what is set goes unchecked.
   */
  private String name;

  public void setName(String name)
  {
    this.name = name;
  }
}
