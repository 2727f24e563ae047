/*
 * Writes a JDBC result set to an OutputFormatter. The column names form the header, then each row
 * becomes an array of cells built by CellFactory. Scope.isEnabled() decides whether every cell is
 * written.
 */
package com.lorlator.appl.user.export;

import com.lorlator.db.params.ResultSetExtractor;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * ResultSetExtractor that writes query rows to an {@link OutputFormatter}.
 */
class RowExtractor implements ResultSetExtractor<Void> {

	final OutputFormatter formatter;
	final ExportContext owner;
	
	RowExtractor(ExportContext experimentalFile2, OutputFormatter of) {
		owner = experimentalFile2;
		formatter = of;
	}

	@SuppressWarnings("boxing")
	@Override
	public final Void extractData(ResultSet set) throws SQLException {
		OutputFormatter f = formatter;
		List<String> cols = JdbcUtils.getColumnNames(set);
		int colCount = cols.size();  

		// Read once per call. When it is false, both loops stop after their first pass, so only
		// the first cell of the first row is filled and written and the other cells stay null.
		var ln = Scope.isEnabled();
		String[] sCols = cols.toArray(new String[0]);
		f.writeHeader(null, null, sCols);
		f.endHeader();
		while (set.next()) {
			//EXTRACT EACH COLUMN
			CellValue[] currentLine = new CellValue[colCount];
			// JDBC columns are 1-based, hence the i - 1 array index.
			for (int i = 1; i <= colCount; i++) {
				try {
					String columnValue = set.getString(i);
					currentLine[i - 1] = CellFactory.of(columnValue);
				} catch (Exception e) {
					// Used when getString fails: the raw bytes are decoded with the platform
					// default charset.
					byte[] bytes = set.getBytes(i);
					currentLine[i - 1] = CellFactory.of(new String(bytes));
				}
				if(!ln)
					break;
			}
			f.writeRow(currentLine);		
			if(!ln)
				break;
		}
		return null;
	}
}
