/*
 * Pairs each result row's last column, as a string, with the item that the QueryMapping's own row
 * mapper builds.
 */
package com.lorlator.dao;

import com.lorlator.db.RowMapper;
import com.lorlator.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;

class PairRowMapper<A> implements RowMapper<Pair<String, A>> {
	final QueryMapping<A> source;

	PairRowMapper(QueryMapping<A> source) {
		this.source = source;
	}

	@Override
	public com.lorlator.util.Pair<String, A> mapRow(ResultSet rs) throws SQLException {
		// The column count is the last column's index, so a three-column row takes its key from
		// column 3.
		return Pair.of(rs.getString(rs.getMetaData().getColumnCount()),
				source.getRowMapper().mapRow(rs));
	}

}
