package com.lorlator.appl.catalog.policy;

import com.lorlator.core.ContextManager;
import com.lorlator.db.RowMapper;
import com.lorlator.session.user.UserContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns a row of a policy's section list (the section id, then the columns Entity reads) into
 * the section, its names resolved.
 */
class SessionMatcher implements RowMapper<Section> {

	private final ContextManager session;
	private final UserContext lookup;
	private final Connection connection;

	SessionMatcher(ContextManager session, UserContext lookup, Connection connection) {
		this.session = session;
		this.lookup = lookup;
		this.connection = connection;
	}

	@Override
	public Section mapRow(ResultSet rs) throws SQLException {
		// Column 1 holds the section id, so Entity reads from column 2. Unlike AttributeTypeMap,
		// every row becomes a section, built with the given context.
		Section section = Entity.fill(new Section(session, rs.getString(1), lookup), rs, 2);
		section.resolveNames(connection);
		return section;
	}
}
