/*
 * Maps each result row to a display label, formatting three columns through the held resource
 * bundle.
 */
package com.lorlator.appl.allocation;

import com.lorlator.appl.facility.Facility;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

class LabelRowMapper implements RowMapper<String> {

    final AssignmentLoader owner;
    final ResourceBundle bundle;

    LabelRowMapper(final AssignmentLoader owner, final ResourceBundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    @Override
    public String mapRow(final ResultSet rs) throws SQLException {
        // Columns are read by index, so the query's first three selected columns must be the label
        // parts.
        return Facility.format(rs.getString(1), rs.getString(2), rs.getString(3), bundle);
    }
}
