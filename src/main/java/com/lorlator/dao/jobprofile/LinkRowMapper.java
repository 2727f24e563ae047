package com.lorlator.dao.jobprofile;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a link of a job profile to a competency: competency id, required level, weight, sort
 * order, and (where the mapper is not built visible) the stored visibility flag.
 */
public class LinkRowMapper implements RowMapper<NavigationMode> {

	private final boolean visible;

	public LinkRowMapper(boolean visible) {
		this.visible = visible;
	}

	@Override
	public NavigationMode mapRow(ResultSet rs) throws SQLException {
		// When built visible, column 5 is never read because of the short circuit, so the query
		// may leave it out. Otherwise only "Y" shows the link.
		return new NavigationMode(rs.getString(1), rs.getString(2), rs.getInt(3), rs.getInt(4),
				visible || "Y".equals(rs.getString(5)));
	}
}
