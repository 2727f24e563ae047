/*
 * Data holder of public boxed fields, all null until assigned, creatable only within this package
 * or by subclasses.
 */
package com.lorlator.custom.jdbc.script;

import java.sql.Timestamp;

public class FormRecord
{
  public String name;
  public Integer size;

  protected FormRecord()
  {
  }

  public Boolean enabled;
  public Integer limit;
  public Timestamp createdAt;
  public Float ratio;
  public Float scale;
  public Integer priority;
}
