/*
 * Fills a caller-owned map with column one as key and column two as value, both read as strings.
 */
package com.lorlator.db.params;

import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class StringStringMapRowProcessor implements RowProcessor {

    private final Map<String, String> map;

    public StringStringMapRowProcessor(Map<String, String> map) {
        super();
        this.map = map;
    }

    @Override
    public void processRow(ResultSet rs) throws SQLException {
        // Under the usual Map contract a repeated key overwrites the earlier value, so the last
        // row wins.
        map.put(ResultSetReader.getString(rs, 1), ResultSetReader.getString(rs, 2));
    }

}
