package com.lorlator.core.indexing;

import com.lorlator.appl.allocation.NavItem;
import com.lorlator.db.ResultSets;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

final class PermissionTemplateRowMapper implements RowMapper<PermissionTemplateRow> {

	@Override
	public final PermissionTemplateRow mapRow(ResultSet rs) throws SQLException {
		PermissionTemplateRow c = new PermissionTemplateRow();

		c.setKey(ResultSets.readString(rs, 1));
		c.setTitle(ResultSets.readString(rs, 2));
		c.setDescription(ResultSets.readString(rs, 3));
		c.setType(NavItem.fromKey(ResultSets.readString(rs, 4)));
		c.setNote(ResultSets.readString(rs, 5));

		return c;
	}
}
