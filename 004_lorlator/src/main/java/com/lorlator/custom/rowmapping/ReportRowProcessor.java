/*
 * Turns each result-set row of a course report into an eleven-cell row and passes it to the owning
 * collector. The constructor fixes the name format, bundle, time zone and report context.
 * processRow reads columns by position, looks up a Module for each row through the context's
 * connection, formats the status and dates with the context's locale, and adds the array through
 * RowCollector.collectorOf(owner).
 */
package com.lorlator.custom.rowmapping;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.report.wizard.criteria.UserAttr;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.ReportCells;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.TimeZone;

class ReportRowProcessor implements RowProcessor {
	final NameFormat nameFormat;
	final ResourceBundle bundle;
	final TimeZone timeZone;
	final ReportContext reportContext;
	final RowCollector owner;
	
	ReportRowProcessor(RowCollector reportRows, NameFormat nameFormat, ResourceBundle bundle, TimeZone timeZone, ReportContext reportContext) { 
		this.owner = reportRows;
		this.nameFormat = nameFormat; 
		this.bundle = bundle; 
		this.timeZone = timeZone;
		this.reportContext = reportContext;
	}
	
	@Override
	public final void processRow(ResultSet rs) throws SQLException {
		
		// Each cell index 0 to 10 holds one fixed value, so moving a line below changes which
		// value lands in which cell.
		CellValue[] row = new CellValue[11];

		String first = ResultSetReader.getString(rs, 1);
		
		String mi = ResultSetReader.getString(rs, 2); 
		
		String last = ResultSetReader.getString(rs, 3);
	
		// Column 3 feeds both this formatted name and the bare last-name cell on the next line.
		row[0] = ReportCells.wrapR(nameFormat.formatNameAndPid(new UserName(last, first, mi)));
		
		row[1] = ReportCells.wrapR(ResultSetReader.getString(rs, 3));
		
		row[2] = UserAttr.ATTR_7.db2CellValue(ResultSetReader.getString(rs, 4), bundle.getLocale(), timeZone);
		row[3] = ReportCells.wrapR(ResultSetReader.getString(rs, 5));
		row[4] = ReportCells.wrapR(ResultSetReader.getString(rs, 6));
		row[5] = ReportCells.wrapR(ResultSetReader.getString(rs, 7));
	
		// Column 9 is read as an int code and mapped to a status, whose label uses the context's
		// locale rather than the bundle's.
		String state = CourseStatus.forCode(rs.getInt(9)).getDescriptor().localize(reportContext.getLocale());

		// Column 7 is read again here, and the Module it names sets both the label in cell 6 and
		// how the two dates are shown; this lookup runs once for every row.
		Module mode = Module.get(reportContext.getConnection(), ResultSetReader.getString(rs, 7));
								
		String startDate = EKPDate.showCourseDate(rs.getTimestamp(10), timeZone.getID(), mode, reportContext.getFlags(), reportContext.getLocale());
		String endDate = EKPDate.showCourseDate(rs.getTimestamp(11), timeZone.getID(), mode, reportContext.getFlags(), reportContext.getLocale());

		row[6] = ReportCells.wrapR(mode.getLabel(reportContext.getLocale()));
		row[7] = ReportCells.wrapR(state);
		row[8] = ReportCells.wrapR(startDate);
		row[9] = ReportCells.wrapR(endDate);
		row[10] = ReportCells.wrapR(ResultSetReader.getString(rs, 12));

		RowCollector.collectorOf(owner).add(row);
	}
}
