/*
 * Turns the current result-set row into a TemplateRecord. It reads columns 1 to 5 by position as
 * id, name, description, object-type label and external id, so the query's column order must
 * match.
 */
package com.lorlator.core.maintenance;

import com.lorlator.appl.allocation.Module;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

final class TemplateRecordMapper
        implements RowMapper<TemplateRecord> {
    @Override
    public final TemplateRecord mapRow(ResultSet rs) throws SQLException {
        TemplateRecord record = new TemplateRecord();
        record.setId(ResultSetReader.getString(rs, 1));
        record.setName(ResultSetReader.getString(rs, 2));
        record.setDescription(ResultSetReader.getString(rs, 3));
        record.setObjectType(Module.fromLabel(ResultSetReader.getString(rs, 4)));
        record.setExternalId(ResultSetReader.getString(rs, 5));
        return record;
    }
}
