package com.lorlator.appl.dataimport;

/**
 * A record read by an import: the category it belongs to, its code, its key and a note.
 */
public class ImportRecord
{
  /**
   * Every field stays null until set, and only the key can be read back here.
   */
  private String categoryId;
  private String code;
  private String key;
  private String note;

  public void setCategoryId(String categoryId)
  {
    this.categoryId = categoryId;
  }

  public void setCode(String code)
  {
    this.code = code;
  }

  public String getKey()
  {
    return key;
  }

  public void setKey(String key)
  {
    this.key = key;
  }

  public void setNote(String note)
  {
    this.note = note;
  }
}
