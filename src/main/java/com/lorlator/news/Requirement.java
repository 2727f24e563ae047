package com.lorlator.news;

import com.lorlator.hierarchy.RowCallback;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Adds the name of each user target the query finds to the page's list of user names, a line each. */
final class Requirement implements RowCallback {

	private final ArticleEditPage page;

	Requirement(ArticleEditPage page) {
		this.page = page;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		page.list13Buffer.append(rs.getString(1)).append('\n');
	}
}
