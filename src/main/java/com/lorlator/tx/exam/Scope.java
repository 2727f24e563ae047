package com.lorlator.tx.exam;

import com.google.common.html.HtmlEscapers;
import com.lorlator.db.RowProcessor;
import com.lorlator.transaction.TransactionContext;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ecs.html.BR;

/**
 * Lists the question pools of a scope: each row's title, one a line.
 */
class Scope implements RowProcessor {

	private final StringBuilder list;

	Scope(TransactionContext context, StringBuilder list) {
		this.list = list;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		// Titles are HTML-escaped, and the escaper throws on a null title. The BR is appended as
		// its markup text.
		list.append(HtmlEscapers.htmlEscaper().escape(rs.getString(1))).append(new BR());
	}
}
