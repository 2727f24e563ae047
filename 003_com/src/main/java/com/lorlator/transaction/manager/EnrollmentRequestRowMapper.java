/*
 * Turns one result-set row into an EnrollmentRequest tied to the reviewer given at construction,
 * reading columns 1 to 7 by position, so the query's select order must match.
 */
package com.lorlator.transaction.manager;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

class EnrollmentRequestRowMapper implements RowMapper<EnrollmentRequest>{

    final Reviewer reviewer;
    
    EnrollmentRequestRowMapper(Reviewer reviewer) {
        this.reviewer = reviewer;
    }
    
    @Override
    public EnrollmentRequest mapRow(ResultSet rs) throws SQLException {
            EnrollmentRequest request = new EnrollmentRequest(reviewer);
            request.id = rs.getString(1);
            // Name and code must not be SQL NULL, since trim and toUpperCase are called on them.
            request.name = rs.getString(2).trim();
            request.code = rs.getString(3).toUpperCase();
            request.email = rs.getString(4);
            request.phone = rs.getString(5);
            // SQL NULL notes become an empty string.
            request.notes = StringUtils.defaultString(rs.getString(6));
            request.position = rs.getInt(7);
            return request;
    }
}
