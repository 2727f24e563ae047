/*
 * Fills the caller's multimap with one entry per row, so rows that share a first column can gather
 * several second-column values under that one key.
 */
package com.lorlator.dao.jobprofile;

import com.google.common.collect.Multimap;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Puts each row's second column under its first one.
 */
public class Iterator6 implements RowProcessor {

	private final Multimap<String, String> pageMap;

	public Iterator6(Multimap<String, String> pageMap) {
		this.pageMap = pageMap;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		pageMap.put(rs.getString(1), rs.getString(2));
	}
}
