package com.lorlator.dao.enrollment;

import com.lorlator.db.params.ResultSetExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

// Returns the first column of the first row plus one,
// or 0 when there is no row or the value is NULL.
class CountExtractor implements ResultSetExtractor<Integer> {
    @Override
    public final Integer extractData(ResultSet rs) throws SQLException {
        if (rs.next()) {
            int count = rs.getInt(1);
            return rs.wasNull() ? 0 : count + 1;
        }
        return 0;
    }

    CountExtractor(EnrollmentQueries outer) {
        this.outer = outer;
    }

    final EnrollmentQueries outer;
}
