/*
 * Row callback that appends one HTML option per result row to a caller-supplied StringBuilder,
 * taking an int id from column 1 and trimmed text from column 2, and marks the option selected
 * when the id equals selectedId.
 */
package com.lorlator.util;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ecs.html.Option;

import com.lorlator.db.RowProcessor;

final class OptionHtmlRowHandler implements RowProcessor
{
	final StringBuilder builder;
	final int selectedId;

	OptionHtmlRowHandler(final StringBuilder builder,final int selectedId)
	{
		this.builder = builder;
		this.selectedId = selectedId;
	}

	@Override
	public void processRow(final ResultSet rs) throws SQLException
	{
		final int k = rs.getInt(1);
		final String v = rs.getString(2).trim();
		builder.append(new Option(v,k,v).setSelected(k == selectedId));
	}
}
