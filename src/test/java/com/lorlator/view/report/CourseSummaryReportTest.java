/*
 * Writes an empty CourseSummaryReport into an in-memory stream, then reads the bytes back with
 * POI's HSSFWorkbook. It checks that row 0 of the first sheet is the heading, with no title rows
 * above it, and that the heading has five cells. The labels are checked exactly as they come out:
 * "name", "totalParticipants" and "compliance".
 */
package com.lorlator.view.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.view.TestPageContext;
import com.lorlator.view.ViewContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;

/**
 * The course summary written out as a spreadsheet: no title rows, the heading row of its five
 * columns first.
 */
class CourseSummaryReportTest {

	@Test
	void writesTheHeadingRowOfTheCourseColumns() throws Exception {
		final ViewContext context = TestPageContext.create("CourseSummaryReport", Map.of());
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		new CourseSummaryReport(new ArrayList<>(), new MatchContext(), context, null, Map.of(), true, true, out).write();
		final HSSFRow heading = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0).getRow(0);
		// getLastCellNum is one past the last cell index, so 5 means cells 0 to 4, which matches
		// the read of cell 4 below.
		assertEquals(5, heading.getLastCellNum());
		assertEquals("name", heading.getCell(0).getStringCellValue());
		assertEquals("totalParticipants", heading.getCell(1).getStringCellValue());
		assertEquals("compliance", heading.getCell(4).getStringCellValue());
	}
}
