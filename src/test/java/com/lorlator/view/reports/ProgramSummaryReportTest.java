/*
 * Writes a ProgramSummaryReport for program "p1" with two modules and a plain TestPageContext,
 * then reads the sheet back. It checks the heading at row 0, one row per module with its name,
 * share and compliance, and nothing after the last module. The second module has nothing counted
 * and shows how an empty compliance value comes out.
 */
package com.lorlator.view.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.dao.enrollment2.ModuleProgress;
import com.lorlator.view.TestPageContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.joda.time.Instant;
import org.junit.jupiter.api.Test;

/**
 * The program summary written out as a spreadsheet for a match of all enrollments: a row a module with
 * its name, last activity, share done and compliance (none while nothing was counted).
 */
class ProgramSummaryReportTest {

	@Test
	void writesARowAModuleWithItsCompliance() throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Safety has 3 of 4 done, share 0.75f and compliance FALSE; Ethics has only zeros, null
		// compliance and no last activity.
		new ProgramSummaryReport(Arrays.asList(
				new ModuleProgress("m1", null, null, "Safety", "Safety", 3, 4, 0.75f, 1, 2, Boolean.FALSE, new Instant(0L)),
				new ModuleProgress("m2", null, null, "Ethics", "Ethics", 0, 0, 0f, 0, 0, null, null)),
				"p1", new MatchContext(), TestPageContext.create("ProgramSummary", Map.of()), null, Map.of(), true, Map.of(),
				out).write();
		final HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
		assertEquals("name", sheet.getRow(0).getCell(0).getStringCellValue());
		// Compliance is cell 3 of the heading, after the name, last activity and share columns.
		assertEquals("complianceStatus", sheet.getRow(0).getCell(3).getStringCellValue());
		assertEquals("Safety", sheet.getRow(1).getCell(0).getStringCellValue());
		// A share of 0.75f is written as "75%".
		assertEquals("75%", sheet.getRow(1).getCell(2).getStringCellValue());
		assertEquals("notCompliant", sheet.getRow(1).getCell(3).getStringCellValue());
		// A null compliance gives an empty text cell rather than notCompliant.
		assertEquals("", sheet.getRow(2).getCell(3).getStringCellValue());
		// The last row index is 2: the heading and the two modules.
		assertEquals(2, sheet.getLastRowNum());
	}
}
