package com.lorlator.db.params;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * {@link ResultSetHandler} implementation that retrieves a single row and converts
 * it to an object.
 */
@SuppressWarnings("unchecked")
final class SingleRowMapper implements ResultSetHandler {
    /** Mapper to run */
    final RowMapper mapper;
    /**
     * Construct the mapper
     * @param mapper row mapper to run
     */
    SingleRowMapper(RowMapper mapper) {
        this.mapper = mapper;
    }
    /**
     * Extract the first row in the result set, or {@code null} if empty.
     * @param rs result set that may contain rows
     * @return extracted value
     */
    @Override
    public Object extractData(ResultSet rs) throws SQLException {
        try {
            return rs.next() ? mapper.mapRow(new InternedResultSet(rs)) : null;
        } catch (SQLException ex) {
            throw unwrap(ex);
        }
    }
    private static SQLException unwrap(SQLException ex) {
        return ex;
    }
}
