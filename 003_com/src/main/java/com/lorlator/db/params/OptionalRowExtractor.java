package com.lorlator.db.params;

import com.google.common.base.Optional;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * ResultSetExtractor implementation that retrieves a single row and converts
 * it to an object.
 */
@SuppressWarnings("unchecked")
final class OptionalRowExtractor implements ResultSetExtractor {
    /** Mapper to run */
    final RowMapper mapper;
    /**
     * Construct the mapper
     * @param mapper row mapper to run
     */
    OptionalRowExtractor(RowMapper mapper) {
        this.mapper = mapper;
    }
    /**
     * Extract the first row in the result set
     * @param rs result set that may contain rows
     * @return extracted value
     * @throws java.sql.SQLException if failed to extract
     */
    @Override
    public final Optional extractData(ResultSet rs) throws SQLException {
        try {
            return rs.next() ? 
                    Optional.fromNullable(mapper.mapRow(rs)) : 
                    Optional.absent();
        } catch (SQLException ex) {
            throw unwrap(ex);
        }
    }
    private static SQLException unwrap(SQLException ex) {
        return ex;
    }
}
