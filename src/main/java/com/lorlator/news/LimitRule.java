package com.lorlator.news;

import com.lorlator.hierarchy.RowCallback;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/** Collects the name of each role target the query finds for the news editor page. */
final class LimitRule implements RowCallback {

	private final ArticleEditPage page;
	private final List<String> names;

	LimitRule(ArticleEditPage page, List<String> names) {
		this.page = page;
		this.names = names;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		// Adds to the given list, not to the page; a null name is added as null.
		names.add(rs.getString(1));
	}
}
