package com.lorlator.appl.report.wizard;

import com.lorlator.db.RowMapper;
import com.lorlator.newreports.reportOptionsKey.CSVFormat;
import com.lorlator.util.BooleanStrings;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the stored row of a wizard report into its DAO (the columns in the order the report is
 * saved: id, owner, report type, description, sort order, filter, grouped, visible, format,
 * encoding, catalog name, sorted, CSV format); answers that the report exists.
 */
class ReportWizardDAO$1 implements RowMapper<Boolean> {

	private final ReportWizardDAO dao;

	ReportWizardDAO$1(ReportWizardDAO dao) {
		this.dao = dao;
	}

	@Override
	public Boolean mapRow(ResultSet rs) throws SQLException {
		// Columns are read by position, so the select must list them in this order. Column 1, the
		// id, is not read.
		dao.owner = rs.getString(2);
		dao.setReportType(rs.getString(3));
		dao.description = rs.getString(4);
		dao.setSortOrder(rs.getString(5));
		dao.setFilterExpression(rs.getString(6));
		// Flags are stored as strings; anything but TRUE_FLAG, null included, reads as false.
		dao.setGrouped(BooleanStrings.TRUE_FLAG.equals(rs.getString(7)));
		dao.setVisible(BooleanStrings.TRUE_FLAG.equals(rs.getString(8)));
		dao.setFormat(rs.getString(9));
		dao.setEncoding(rs.getString(10));
		dao.catalogName = rs.getString(11);
		dao.setSorted(BooleanStrings.TRUE_FLAG.equals(rs.getString(12)));
		dao.setCsvFormat(CSVFormat.Formats.fromCode(rs.getString(13)));
		// The value does not depend on the row; a row read means the report exists.
		return Boolean.TRUE;
	}
}
