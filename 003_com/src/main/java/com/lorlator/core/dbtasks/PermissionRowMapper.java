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
    TemplateRecord localTemplateRecord = new TemplateRecord();
    localTemplateRecord.setName(ResultSetReader.getString(rs, 1));
    localTemplateRecord.setDescription(ResultSetReader.getString(rs, 2));
    localTemplateRecord.setCode(ResultSetReader.getString(rs, 3));
    localTemplateRecord.setType(Module.fromLabel(ResultSetReader.getString(rs, 4)));
    localTemplateRecord.setLabel(ResultSetReader.getString(rs, 5));
    return localTemplateRecord;
  }
}
