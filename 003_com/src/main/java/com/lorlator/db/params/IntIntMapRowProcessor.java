/*
 * Copies each row's first two columns into a caller-owned integer map, one entry per processed
 * row.
 */
package com.lorlator.db.params;

import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class IntIntMapRowProcessor implements RowProcessor {

    private final Map<Integer, Integer> map;

    public IntIntMapRowProcessor(Map<Integer, Integer> map) {
        super();
        this.map = map;
    }

    @Override
    public void processRow(ResultSet rs) throws SQLException {
        // Under the usual Map contract a repeated key overwrites the earlier value, so the last
        // row for that key wins.
        map.put(ResultSetReader.getInteger(rs, 1), ResultSetReader.getInteger(rs, 2));
    }

}
