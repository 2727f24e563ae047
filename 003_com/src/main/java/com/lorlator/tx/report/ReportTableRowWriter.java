package com.lorlator.tx.report;

import com.lowagie.text.pdf.PdfPTable;
import com.lorlator.aicc.runtime.time.CompletionMapper;
import com.lorlator.appl.quiz.GradingMode;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;

import java.awt.Color;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Writes one table row per result row in column order username, course, passing, failing, score,
 * percent, completion time, and adds the figures to the report totals.
 */
class ReportTableRowWriter
implements RowProcessor {
	
	final PdfPTable table;
	final ReportR317 report;
	
	ReportTableRowWriter(
		ReportR317 report,
		PdfPTable table) {
	
		this.report = report;
		this.table = table;
	
	}

	@Override
	public void processRow(
		ResultSet rs) 
	throws SQLException {
	
		// [x] set username
		table.addCell(
			ReportR317.createCell(
				report,
				ResultSetReader.getString(rs,1),
				false,
				Color.WHITE));
				
		// [x] set course title
		table.addCell(
			ReportR317.createCell(
				report,
				ResultSetReader.getString(rs,9),
				false,
				Color.WHITE));
	
		// [x] get passing
		int passing = 
			rs.getInt(2);
	
		// [+] accumulate passing
		ReportR317.setPassingTotal(
			report, 
			ReportR317.getPassingTotal(
				report)+
				passing);
			
		// [x] set passing
		table.addCell(
			ReportR317.createCell(
				report,
				String.valueOf(
					passing),
				false,
				Color.WHITE));
		
		// [x] get failing
		int failing = 
			rs.getInt(3);
		
		// [+] accumulate number failing
		ReportR317.setFailingTotal(
			report, 
			ReportR317.getFailingTotal(
				report)+
				failing);
	
		// [x] set failing
		table.addCell(
			ReportR317.createCell(
				report,
				String.valueOf(
					failing),
				false,
				Color.WHITE));
	
		// [x] get score
		float score = 
			rs.getFloat(7);
			
		// [+] accumulate score
		ReportR317.setScoreTotal(
			report, 
			ReportR317.getScoreTotal(
				report)+score);
				
		// [x] set score
		table.addCell(
			ReportR317.createCell(
				report,
				String.valueOf(
					score),
				false,
				Color.WHITE));
		
		// [x] get percent complete
		float percentComplete = 
			rs.getFloat(4);
			
		// [+] accumulate percent complete
		ReportR317.setPercentTotal(
			report, 
			ReportR317.getPercentTotal(
				report)+percentComplete);
		
		// [x] set percent complete
		table.addCell(
			ReportR317.createCell(
				report,
				String.valueOf(
					percentComplete),
				false,
				Color.WHITE));
		
		// [x] get initial visit
		Timestamp initialVisit = rs.getTimestamp(5);
		
		// [x] get last visit
		Timestamp lastVisit = rs.getTimestamp(6);
		
		// [+] get elapsed
		long elapsed = rs.getLong(8);
		
		// [+] fall back to the visit span when no elapsed time is stored
		if(rs.wasNull()) {
			
			// With no stored elapsed time, both visit timestamps must be non-null, and the elapsed
			// span is in milliseconds, e.g. visits at 1000 and 61000 give 60000.
			elapsed = 
				lastVisit.getTime()-
				initialVisit.getTime();
		
		}

		// [+] get completion time
		int completionTime = 
			ReportR317.toCompletionTime(elapsed);
		
		// [x] set completion time
		table.addCell(
			ReportR317.createCell(
				report,
				CompletionMapper.map(
					completionTime).toString(),
				false,
				Color.WHITE));
		
		// [+] accumulate elapsed time
		ReportR317.setElapsedTotal(
			report,
			ReportR317.getElapsedTotal(report)+elapsed);

		// [x] set grading mode
		ReportR317.setGradingMode(
			report,
			GradingMode.parse(rs.getString(11)));

		// [x] set target grade
		ReportR317.setTargetGrade(
			report,
			rs.getFloat(10));

	}
}
