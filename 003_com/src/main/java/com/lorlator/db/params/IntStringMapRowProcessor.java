/*
 * Collects rows into an immutable integer-to-string map, with column one as key and column two as
 * value. Call build only after every row has been processed.
 */
package com.lorlator.db.params;

import com.google.common.collect.ImmutableMap;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class IntStringMapRowProcessor implements RowProcessor {

    private final ImmutableMap.Builder<Integer, String> builder;

    public IntStringMapRowProcessor() {
        super();
        builder = ImmutableMap.builder();
    }

    @Override
    public void processRow(ResultSet rs) throws SQLException {
        // Guava's builder throws on a null key or value, and build throws if two rows share a key.
        builder.put(ResultSetReader.getInteger(rs, 1), ResultSetReader.getString(rs, 2));
    }

    public ImmutableMap<Integer, String> build() {
        return builder.build();
    }

}
