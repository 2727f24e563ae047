/*
 * Turns each result-set row into an Item2 and reads its name, description and category from
 * columns one to three through ResultSetReader.
 */
package com.lorlator.custom.report.rows;

import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class ItemRowMapper implements RowMapper<Item2> {
	final ItemReport	owner;

	ItemRowMapper(final ItemReport owner) {
		this.owner = owner;
	}

	@Override
	public Item2 mapRow(final ResultSet rs) throws SQLException {
		// Every Item2 this mapper produces shares the one ItemReport passed to its constructor.
		final Item2 rv = new Item2(this.owner);
		rv.name = ResultSetReader.getString(rs, 1);
		rv.description = ResultSetReader.getString(rs, 2);
		rv.category = ResultSetReader.getString(rs, 3);
		return rv;
	}
}
