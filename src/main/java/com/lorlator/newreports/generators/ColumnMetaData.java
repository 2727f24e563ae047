package com.lorlator.newreports.generators;

/**
 * A column of an audit trail: its name and its SQL type (a java.sql.Types code).
 */
public class ColumnMetaData
{
  private final String name;
  /**
   * The type is held as given; nothing checks it against java.sql.Types.
   */
  private final int type;

  public ColumnMetaData(String name, int type)
  {
    this.name = name;
    this.type = type;
  }

  public String getName()
  {
    return this.name;
  }

  public int getType()
  {
    return this.type;
  }
}
