/*
 * Turns one result-set row into a TemplateRecord by column position: columns 1 to 5 fill name,
 * description, code, type and label in that order, and the type text is converted through
 * Module.fromLabel.
 */
package com.lorlator.core.dbtasks;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.lorlator.appl.allocation.Module;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;

final class PermissionRowMapper
  implements RowMapper<TemplateRecord>
{
  @Override
  public final TemplateRecord mapRow(ResultSet rs)
    throws SQLException
  {
    TemplateRecord template = new TemplateRecord();
    template.setName(ResultSetReader.getString(rs, 1));
    template.setDescription(ResultSetReader.getString(rs, 2));
    template.setCode(ResultSetReader.getString(rs, 3));
    template.setType(Module.fromLabel(ResultSetReader.getString(rs, 4)));
    template.setLabel(ResultSetReader.getString(rs, 5));
    return template;
  }
}
