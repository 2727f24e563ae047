package com.lorlator.appl.dataimport;

/**
 * An attribute value read by an import: the value, the record it belongs to and the definition it
 * is a value of.
 */
public class ImportAttribute
{
  /**
   * All three stay null until set, and what is set goes unchecked.
   */
  private String value;
  private String recordId;
  private String definition;

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public void setRecordId(String recordId)
  {
    this.recordId = recordId;
  }

  public void setDefinition(String definition)
  {
    this.definition = definition;
  }
}
