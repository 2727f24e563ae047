package com.lorlator.appl.course.enrollment;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Copies data from a {@link ResultSet} to an {@link EnrollmentEntry}.
 *
 */
final class EnrollmentRowMapper
        implements
        RowMapper<EnrollmentEntry> {

    @Override
    public final EnrollmentEntry mapRow(final ResultSet rs) throws SQLException {
        final EnrollmentEntry f = new EnrollmentEntry();
        EnrollmentEntry.load(f, rs);
        return f;
    }

}
