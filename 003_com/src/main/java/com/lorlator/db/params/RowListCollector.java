package com.lorlator.db.params;

import com.lorlator.db.RowMapper;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * {@link RowProcessor} implementation that adds rows to a {@link List}.
 */
final class RowListCollector implements RowProcessor {
    /** Where to add mapped rows */
    final List rows;
    /** Row mapper that maps each row to an output object */
    final RowMapper mapper;
    /**
     * Construct a row collector
     * @param rows where to add mapped rows
     * @param mapper row mapper
     */
    RowListCollector(List rows, RowMapper mapper) {
        this.rows = rows;
        this.mapper = mapper;
    }
    /**
     * Add the next row to the list
     * @param rs result set to read the row from
     */
    @Override
    public final void processRow(ResultSet rs)
            throws SQLException {
        rows.add(mapper.mapRow(rs));
    }
}
