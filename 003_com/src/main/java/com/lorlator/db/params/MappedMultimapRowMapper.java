/*
 * Builds a set multimap by delegating key and value extraction to two separate row mappers, both
 * applied to the same current row.
 */
package com.lorlator.db.params;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MappedMultimapRowMapper<K, V> extends MultimapRowMapper<K, V> {

    private RowMapper<K> keyMapper;
    private RowMapper<V> valueMapper;

    public MappedMultimapRowMapper(RowMapper<K> keyMapper, RowMapper<V> valueMapper) {
        super();
        this.keyMapper = keyMapper;
        this.valueMapper = valueMapper;
    }

    @Override
    public K mapKey(ResultSet rs) throws SQLException {
        // Both mappers read the same cursor position, so neither may advance the result set.
        return keyMapper.mapRow(rs);
    }

    @Override
    public V mapValue(ResultSet rs) throws SQLException {
        return valueMapper.mapRow(rs);
    }

    /**
     * Static factory equal to the constructor, letting type arguments be inferred from the
     * mappers.
     */
    public static <K, V> MappedMultimapRowMapper<K, V> of(RowMapper<K> keyMapper, RowMapper<V> valueMapper) {
        return new MappedMultimapRowMapper<K, V>(keyMapper, valueMapper);
    }

}
