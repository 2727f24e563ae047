package com.lorlator.db.params;

import com.lorlator.db.RowMapper;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * {@link RowProcessor} implementation that creates a {@link List} of
 * mapped objects.
 */
final class ListRowAdder implements RowProcessor {
    /** Where to add the mapped values */
    final List rows;
    /** Row mapper to run */
    final RowMapper mapper;
    /**
     * Construct a row adder
     * @param rows list of rows to add
     * @param mapper row mapper to perform the mapping
     */
    ListRowAdder(List rows, RowMapper mapper) {
        this.rows = rows;
        this.mapper = mapper;
    }
    @Override
    public final void processRow(ResultSet rs)
            throws SQLException {
        rows.add(mapper.mapRow(rs));
    }
}
