/*
 * Row callback that adds one Option per result row to a caller-owned list, using trimmed column 1
 * as the key and trimmed column 2 as the text.
 */
package com.lorlator.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.ecs.html.Option;

import com.lorlator.db.RowProcessor;

final class SelectOptionsRowHandler implements RowProcessor
{
	final List options;
	final String selectedValue;

	SelectOptionsRowHandler(final List options,final String selectedValue)
	{
		this.options = options;
		this.selectedValue = selectedValue;
	}

	@Override
	public void processRow(final ResultSet rs) throws SQLException
	{
		final String k = rs.getString(1).trim();
		final String v = rs.getString(2).trim();
		// The key is trimmed but selectedValue is not, so a match needs selectedValue without
		// padding.
		options.add(new Option(v,k,v).setSelected(k.equals(selectedValue)));
	}
}
