/*
 * Builds one PageLayout from a result-set row. It combines nine positional columns with a key
 * value and an items list that are both fixed when the mapper is created.
 */
package com.lorlator.dao.appl.rowmapping;

import com.lorlator.appl.layout.page.PageLayout;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

class ResourceRowMapper implements RowMapper<PageLayout> {

	final String keyValue;

	/**
	 * This raw List is passed unchanged to every PageLayout this mapper builds, so all layouts
	 * from one mapper share the same list.
	 */
	final List items;

	final ItemDao owner;

	ResourceRowMapper(ItemDao owner, String keyValue, List items) {
		this.owner = owner;
		this.keyValue = keyValue;
		this.items = items;
	}

	@Override
	public PageLayout mapRow(ResultSet rs) throws SQLException {
		// Column order 1 to 9 must match the query; NULL integer columns come back as 0 and NULL
		// string columns as null.
		int resourceId = rs.getInt(1);
		String resourceName = rs.getString(2);
		String defaultView = rs.getString(3);
		String viewOption = rs.getString(4);
		String preferedView = rs.getString(5);
		int bottomLeft = rs.getInt(6);
		String optionList = rs.getString(7);
		int pageSize = rs.getInt(8);
		int fieldReset = rs.getInt(9);
		return new PageLayout(keyValue, resourceId, resourceName, defaultView, viewOption, preferedView, bottomLeft,
				optionList, pageSize, fieldReset, items);
	}

}
