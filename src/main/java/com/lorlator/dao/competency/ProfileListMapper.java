package com.lorlator.dao.competency;

import com.lorlator.db.RowMapper;
import com.lorlator.model.profile.SelectionItem;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a job profile of a list: its id, code, title and description.
 */
public class ProfileListMapper implements RowMapper<SelectionItem> {

	@Override
	public SelectionItem mapRow(ResultSet rs) throws SQLException {
		// Columns are read by position, so the query must select id, code, title and description
		// in that order.
		return new SelectionItem(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
	}
}
