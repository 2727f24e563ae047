/*
 * Turns each roster result-set row into eleven display cells and appends them as one row to the
 * owning Scope's table. Names, course status and dates are formatted with the name format, bundle,
 * time zone and report context given at construction. processRow reads columns one to twelve
 * except column eight. Column three feeds both the name cell and its own cell, and column seven
 * feeds both a plain cell and the module lookup.
 */
package com.lorlator.custom.report.rows;

import com.lorlator.appl.report.wizard.criteria.UserAttr;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.TimeZone;

class RosterRowProcessor implements RowProcessor {
	final NameFormat	nameFormat;
	final ResourceBundle	bundle;
	final TimeZone			timeZone;
	final ReportContext		reportContext;
	final Scope				owner;

	RosterRowProcessor(final Scope owner, final NameFormat nameFormat, final ResourceBundle bundle,
			final TimeZone timeZone, final ReportContext reportContext) {
		this.owner = owner;
		this.nameFormat = nameFormat;
		this.bundle = bundle;
		this.timeZone = timeZone;
		this.reportContext = reportContext;
	}

	/**
	 * Converts one roster row into eleven cells and adds them to the owner's table.
	 */
	@Override
	public final void processRow(final ResultSet rs) throws SQLException {
		// Cell positions 0 to 10 set the order within the added row, which is not the result-set
		// order. Status and dates come after the module cell.
		final CellValue[] cvs = new CellValue[11];
		// columns are read in order: the two name parts, then the PID
		final String firstName = ResultSetReader.getString(rs, 1);
		final String lastName = ResultSetReader.getString(rs, 2);
		final String pid = ResultSetReader.getString(rs, 3);
		final UserName userName = new UserName(pid, firstName, lastName);
		cvs[0] = CellFactory.of(this.nameFormat.formatNameAndPid(userName));
		cvs[1] = CellFactory.of(ResultSetReader.getString(rs, 3));
		// Column four goes through UserAttr.ATTR_7's conversion with the bundle's locale, whereas
		// status and dates below use the report context's locale.
		cvs[2] = UserAttr.ATTR_7.db2CellValue(ResultSetReader.getString(rs, 4), this.bundle.getLocale(), //
				this.timeZone);
		cvs[3] = CellFactory.of(ResultSetReader.getString(rs, 5));
		cvs[4] = CellFactory.of(ResultSetReader.getString(rs, 6));
		cvs[5] = CellFactory.of(ResultSetReader.getString(rs, 7));
		// Column nine is read as an int status code. CourseStatus.fromCode maps it to a status
		// whose label is localised.
		final String displayStatus = CourseStatus.fromCode(rs.getInt(9)).getLabel()
				.localize(this.reportContext.getLocale());

		// The module found from the column-seven label and the session drives both date cells and
		// the availability cell.
		final Module module = Module.fromLabel(this.reportContext.getSession(), ResultSetReader.getString(rs, 7));
		String szStartDate = EKPDate.showCourseDate(rs.getTimestamp(10), //
				this.timeZone.getID(), module, this.reportContext.getDateFormat(),
				this.reportContext.getLocale());
		String szEndDate = EKPDate.showCourseDate(rs.getTimestamp(11), //
				this.timeZone.getID(), module, this.reportContext.getDateFormat(),
				this.reportContext.getLocale());

		cvs[6] = CellFactory.of(module.isAvailableFor(this.reportContext.getLocale()));
		cvs[7] = CellFactory.of(displayStatus);
		cvs[8] = CellFactory.of(szStartDate);
		cvs[9] = CellFactory.of(szEndDate);
		cvs[10] = CellFactory.of(ResultSetReader.getString(rs, 12));

		// The row is added only after all eleven cells are built, so an SQLException part-way
		// through adds nothing to the table.
		Scope.getTable(this.owner).addRow(cvs);
	}

}
