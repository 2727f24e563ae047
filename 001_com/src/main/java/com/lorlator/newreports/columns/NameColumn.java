/*
 * Builds one report cell holding a person's name: the last, first and middle name columns become a
 * PersonName, and the context's name formatter renders it through formatNameAndPid.
 */
package com.lorlator.newreports.columns;

import com.lorlator.appl.user.name.PersonName;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;

class NameColumn
  extends Column
{
  private final String lastNameField;
  private final String firstNameField;
  private final String middleNameField;
  
  public NameColumn(String title, String lastNameField, String firstNameField, String middleNameField)
  {
    super(title);
    
    this.firstNameField = firstNameField;
    this.middleNameField = middleNameField;
    this.lastNameField = lastNameField;
  }
  
  @Override
  public final CellValue readValue(ResultSet rs, ReportContext ctx)
    throws SQLException
  {
    String col = getDefaultValue();
    CellValue value = CellFactory.create(
      ctx.getNameFormatter().formatNameAndPid(
      new PersonName(rs.getString(this.lastNameField), rs
      .getString(this.firstNameField), rs.getString(this.middleNameField))));
    // Reading a name cell also sets Column's shared default whenever ViewContext has one, which
    // changes what later Columns walks see.
    if (ViewContext.getDefaultValue() != null) {
      Column.setDefaultValue(DEFAULT_VALUE);
    }
    return value;
  }
  
  private static final String DEFAULT_VALUE = "".intern();
}
