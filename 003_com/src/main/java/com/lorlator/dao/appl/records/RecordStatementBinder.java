/*
 * Binds a PageConfig and an update signature to the 20 placeholders of a prepared statement, in a
 * fixed order that must match the SQL text. The first twelve values come from the config and the
 * next four from the signature. The last four are the config's scope, category, owner id and
 * sequence. pi advances after each bind, so inserting or moving one line shifts every later
 * parameter.
 */
package com.lorlator.dao.appl.records;

import com.lorlator.appl.ap.assessment.PageConfig;
import com.lorlator.appl.esignature.UpdateSignature;
import com.lorlator.db.params.PreparedStatementSetter;
import com.lorlator.util.ParamParser;
import com.lorlator.util.Values;

import java.sql.PreparedStatement;
import java.sql.SQLException;

final class RecordStatementBinder implements PreparedStatementSetter {
    final PageConfig config;
    final UpdateSignature context;

    RecordStatementBinder(PageConfig config, UpdateSignature context) {
        this.config = config;
        this.context = context;
    }

    @Override
    public void setValues(PreparedStatement ps) throws SQLException {
        int pi = 1;
        try {
            ps.setString(pi++, this.config.getName());
            // The description goes through ParamParser.truncate with 255, which
            // UpdateStatementBinder does not do.
            ps.setString(pi++, ParamParser.truncate(this.config.getDescription(), 255));
            ps.setInt(pi++, this.config.getCount());
            ps.setInt(pi++, this.config.getOrder());
            ps.setFloat(pi++, this.config.getWeight());
            ps.setInt(pi++, this.config.getLimit());
            ps.setString(pi++, this.config.getMode().getCode());
            ps.setInt(pi++, this.config.getType());
            // Enabled is stored as 2 and disabled as 1.
            ps.setInt(pi++, this.config.isEnabled() ? 2 : 1);
            ps.setFloat(pi++, this.config.getScore());
            ps.setString(pi++, Values.booleanToText(this.config.isShared()));
            ps.setString(pi++, this.config.getStatus().getCode());
        } catch (SQLException e) {
            throw unwrap(e);
        }
        ps.setString(pi++, this.context.getLastUpdatedByUid());
        ps.setTimestamp(pi++, this.context.getLastUpdatedDate());
        ps.setString(pi++, this.context.getUpdateMeaning());
        ps.setString(pi++, this.context.getUpdaterLegalName());
        ps.setInt(pi++, SectionDao.toDbValue(this.config.getScope()));
        ps.setInt(pi++, this.config.getCategory().getValue());
        ps.setString(pi++, this.config.getOwnerId());
        ps.setInt(pi++, this.config.getSequence());
    }

    private static SQLException unwrap(SQLException e) {
        return e;
    }
}
