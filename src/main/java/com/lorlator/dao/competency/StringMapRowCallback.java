package com.lorlator.dao.competency;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Collects the first two columns of each row as a key and its value.
 */
public class StringMapRowCallback implements RowMapper<String> {

	private final Map<String, String> map;

	public StringMapRowCallback(Map<String, String> map) {
		this.map = map;
	}

	@Override
	public String mapRow(ResultSet rs) throws SQLException {
		// A repeated key overwrites the earlier value. The key also serves as the row's result.
		map.put(rs.getString(1), rs.getString(2));
		return rs.getString(1);
	}
}
