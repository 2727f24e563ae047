package com.lorlator.appl.catalog.policy;

import com.lorlator.core.ContextManager;
import com.lorlator.db.params.ResultSetExtractor;
import com.lorlator.session.user.UserContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the one section a query finds (the section id, then the columns Entity reads), its
 * names resolved; null where the query finds none.
 */
class AttributeTypeMap implements ResultSetExtractor<Section> {

	private final UserContext lookup;
	private final Connection connection;

	AttributeTypeMap(UserContext lookup, Connection connection) {
		this.lookup = lookup;
		this.connection = connection;
	}

	@Override
	public Section extractData(ResultSet rs) throws SQLException {
		// Only the first row is read. Any further rows the query finds are ignored.
		if (!rs.next()) {
			return null;
		}
		// Column 1 holds the section id, so the fill starts at column 2.
		Section section = Entity.fill(new Section(ContextManager.current(), rs.getString(1), lookup), rs, 2);
		section.resolveNames(connection);
		return section;
	}
}
