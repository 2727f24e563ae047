/*
 * Fills a caller-owned map, keyed by the string in column one, with column two read as a Boolean.
 */
package com.lorlator.db.params;

import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class StringBooleanMapRowProcessor implements RowProcessor {

    private final Map<String, Boolean> map;

    public StringBooleanMapRowProcessor(Map<String, Boolean> map) {
        super();
        this.map = map;
    }

    @Override
    public void processRow(ResultSet rs) throws SQLException {
        // A later row with the same key replaces the earlier value under the usual Map contract.
        map.put(ResultSetReader.getString(rs, 1), ResultSetReader.getBoolean(rs, 2));
    }

}
