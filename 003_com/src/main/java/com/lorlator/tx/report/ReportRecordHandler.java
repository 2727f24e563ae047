package com.lorlator.tx.report;

import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Finds or adds the record for the row's user and course, makes it current, then copies the row's
 * user and course fields onto the report.
 */
class ReportRecordHandler
implements RowProcessor
{
	
	final ReportR317 report;
	
	ReportRecordHandler(ReportR317 report)
	{
		this.report = report;
	}
	
	@Override
	public void processRow(ResultSet rs) throws SQLException
	{

		// [x] get user ID
		int userId =
			rs.getInt(1);

		// [x] get user name
		String userName =
			ResultSetReader.getString(rs,2);

		// [x] get course ID
		String courseId =
			ResultSetReader.getString(rs,4);
			
		// [x] get course title
		String courseTitle =
			ResultSetReader.getString(rs,5);
		
		// [x] get has record (1 or 0)
		int hasRecord =
			rs.getInt(6)>0?(1):(0);
			
		// [x] find or add the record and make it current
		ReportR317.setCurrentRecord(
				report,
				ReportR317.findOrAddRecord(
						report,
						userName,
						courseTitle,
						userId,
						hasRecord));
		
		{
			// [x] update user name
			ReportR317.setUserName(report, userName);

			// [x] update user ID
			ReportR317.setUserId(report, userId);
		
			// [x] update course ID
			ReportR317.setCourseId(report, courseId);
		
			// [x] update has record
			ReportR317.setHasRecord(
				report, 
				hasRecord);
		}
	}
}
