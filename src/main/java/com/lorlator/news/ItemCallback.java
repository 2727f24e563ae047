package com.lorlator.news;

import com.lorlator.hierarchy.RowCallback;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Adds the name of each group target the query finds to the page's list of group names, a line each. */
final class ItemCallback implements RowCallback {

	private final ArticleEditPage page;

	ItemCallback(ArticleEditPage page) {
		this.page = page;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		// One name per line, newline after the last too; a null name appends "null".
		page.list14Buffer.append(rs.getString(1)).append('\n');
	}
}
