package com.lorlator.appl.report.wizard;

import com.lorlator.appl.CourseListing;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Adds a row of the list of wizard reports to the list: its id, its title and, as the line below
 * the title, the value of the column the list names for it.
 */
class ReportWizardDAO$2 implements RowProcessor {

	private final List<CourseListing> list;
	private final String subLabelColumn;

	ReportWizardDAO$2(List<CourseListing> list, String subLabelColumn) {
		this.list = list;
		this.subLabelColumn = subLabelColumn;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		// The first two columns are read by position and the sub-label by name, so the query must
		// return a column of that name.
		list.add(new CourseListing(rs.getString(1), rs.getString(2), rs.getString(subLabelColumn)));
	}
}
