/*
 * Looks up a competency record by the identifier held in one result-set column. Its expiry date,
 * formatted with the pattern given at construction, becomes the report cell.
 */
package com.lorlator.newreports.columns;

import com.lorlator.dao.competency.CompetencyRecord;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.ReportCells.ReportCell;
import com.lorlator.util.ReportCells.CellFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

class UserCompetencyExpiryDateColumn extends Column {

	private final String competencyColumn;

	private final String dateFormat;

	public UserCompetencyExpiryDateColumn(final String name, final String competencyColumn, final String dateFormat) {
		super(name);
		this.competencyColumn = competencyColumn;
		this.dateFormat = dateFormat;

	}

	@Override
	public final ReportCell readValue(final ResultSet resultSet, final ReportContext reportContext) throws SQLException {
		
		final String competencyPid = resultSet.getString(this.competencyColumn);
		// A new CompetencyRecord is created for every row that is read.
		final CompetencyRecord cBean = new CompetencyRecord(competencyPid);
		// A record with no expiry date yields a cell holding an empty string rather than null.
		String expiryDate = "";
		Timestamp date = null;
		if ((date = cBean.getExpiryDate()) != null) {
			// A new SimpleDateFormat is built on each call from the stored pattern. An invalid
			// pattern makes its constructor throw IllegalArgumentException.
			expiryDate = new SimpleDateFormat(this.dateFormat).format(date);
		}
		return CellFactory.createCell(expiryDate);

	}
}
