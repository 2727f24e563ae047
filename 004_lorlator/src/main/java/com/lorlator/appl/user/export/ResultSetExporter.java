/*
 * Writes a JDBC result set as a table through an OutputFormatter: the column names become the
 * header, then each row becomes an array of report cells. As the C callback with a Void result, it
 * must call writeHeader, then startRows, then writeRow once per row, in that order.
 */
package com.lorlator.appl.user.export;

import com.lorlator.A.a.C;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.ReportCells;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

class ResultSetExporter implements C<Void>
{
	
	final UserExporter source;
	final OutputFormatter formatter;
	
	ResultSetExporter(final UserExporter source, final OutputFormatter formatter)
	{
		this.source = source;
		this.formatter = formatter;
	}
	
	@Override
	public final Void extractData(final ResultSet rs) throws SQLException
	{
		final List<String> dispNames = JdbcUtils.getColumnNames(rs);
		formatter.writeHeader(null, null,
				dispNames.toArray(new String[] {}));
		final int colCount = dispNames.size();
		formatter.startRows();
		while (rs.next())
		{
			final ReportCells.ReportCell[] vals = new ReportCells.ReportCell[colCount];
			// JDBC columns are 1-based, so column i fills slot i - 1; with three columns, slots
			// 0..2 come from columns 1..3.
			for (int i = 1; i <= colCount; i++)
			{
				try
				{
					vals[i - 1] =
							ReportCells.CellFactory.create(rs
									.getString(i));
				} catch (final Exception e)
				{
					// fall back to the raw bytes when the column cannot be read as a string
					final byte[] raw = rs.getBytes(i);
					vals[i - 1] =
							ReportCells.CellFactory.create(new String(
									raw));
				}
			}
			formatter.writeRow(vals);
		}
		return null;
	}
}
