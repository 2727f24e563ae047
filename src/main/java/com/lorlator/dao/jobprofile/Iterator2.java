package com.lorlator.dao.jobprofile;

import com.lorlator.db.RowMapper;
import com.lorlator.s.compare.Page;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a page of a certification type: id, name, whether it takes several skills and how many
 * skills it needs at least.
 */
public class Iterator2 implements RowMapper<Page> {

	@Override
	public Page mapRow(ResultSet rs) throws SQLException {
		Page page = new Page(rs.getString(1), rs.getString(2));
		// Only exactly "Y" counts as multi-skill; "y", "N" and NULL read as false.
		page.multiSkill = "Y".equals(rs.getString(3));
		// A NULL count reads as 0.
		page.minSkillCount = rs.getInt(4);
		return page;
	}
}
