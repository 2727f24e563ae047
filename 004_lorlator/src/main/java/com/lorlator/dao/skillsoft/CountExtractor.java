package com.lorlator.dao.skillsoft;

import com.lorlator.db.params.ResultSetExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads only the first row's first column; an empty result or a SQL NULL both give 0.
 */
class CountExtractor implements ResultSetExtractor<Integer> {

    final ReportDao owner;

    CountExtractor(ReportDao _outer) {
        owner = _outer;
    }

    @Override
    public final Integer extractData(final ResultSet resultSet)
            throws SQLException {
        if (resultSet.next()) {
            int result = resultSet.getInt(1);

            // A stored value is returned one higher, so 4 yields 5.
            return Integer.valueOf(resultSet.wasNull() ? 0 : (result + 1));
        }

        return Integer.valueOf(0);
    }
}
