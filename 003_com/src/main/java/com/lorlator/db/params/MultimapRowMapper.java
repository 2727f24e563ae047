/*
 * Template base that turns each row into one key/value pair of an immutable set multimap.
 * Subclasses choose how the key and value are read, and build returns everything accumulated so
 * far.
 */
package com.lorlator.db.params;

import com.google.common.collect.ImmutableSetMultimap;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class MultimapRowMapper<K, V> implements RowProcessor {

    private final ImmutableSetMultimap.Builder<K, V> builder = new ImmutableSetMultimap.Builder<K, V>();

    public MultimapRowMapper() {
    }

    @Override
    public void processRow(ResultSet rs) throws SQLException {
        // mapKey runs before mapValue. Identical pairs collapse because values are held in sets,
        // and Guava rejects null keys or values.
        builder.put(mapKey(rs), mapValue(rs));
    }

    public abstract K mapKey(ResultSet rs) throws SQLException;

    public abstract V mapValue(ResultSet rs) throws SQLException;

    public ImmutableSetMultimap<K, V> build() {
        return builder.build();
    }

}
