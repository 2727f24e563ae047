/*
 * Turns the current ResultSet row into a PermissionTemplateRow by column position, with columns 1
 * to 5 filling key, title, description, type and note, so the query's select list must keep that
 * order.
 */
package com.lorlator.core.indexing;

import com.lorlator.appl.allocation.NavItem;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

final class PermissionTemplateRowMapper implements RowMapper<PermissionTemplateRow> {

	@Override
	public final PermissionTemplateRow mapRow(ResultSet rs) throws SQLException {
		PermissionTemplateRow c = new PermissionTemplateRow();

		c.setKey(ResultSetReader.readString(rs, 1));
		c.setTitle(ResultSetReader.readString(rs, 2));
		c.setDescription(ResultSetReader.readString(rs, 3));
		// The fourth column holds a key string that NavItem.fromKey turns into the type.
		c.setType(NavItem.fromKey(ResultSetReader.readString(rs, 4)));
		c.setNote(ResultSetReader.readString(rs, 5));

		return c;
	}
}
