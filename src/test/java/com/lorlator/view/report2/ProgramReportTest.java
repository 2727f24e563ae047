/*
 * Writes a ProgramReport for program "p1" with one module and reads the sheet back. It checks that
 * the heading is row 0, so no header row comes before it, and that the module follows in row 1
 * with its share done.
 */
package com.lorlator.view.report2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.dao.enrollment2.ModuleProgress;
import com.lorlator.view.TestPageContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;

/**
 * A program report without its header row, written out as a spreadsheet: the heading row, then a row
 * a module.
 */
class ProgramReportTest {

	@Test
	void writesTheModulesUnderTheHeadingRow() throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ProgramReport(Collections.singletonList(
				new ModuleProgress("m1", null, null, "Fire", "Fire", 1, 2, 0.5f, 0, 1, Boolean.FALSE, null)), "p1",
				new MatchContext(), TestPageContext.create("ProgramReport", Map.of()), null, Map.of(), true, Map.of(), out).write();
		final HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
		// The heading is the first row, and cell 1 is lastUpdatedOn.
		assertEquals("lastUpdatedOn", sheet.getRow(0).getCell(1).getStringCellValue());
		assertEquals("Fire", sheet.getRow(1).getCell(0).getStringCellValue());
		// The module has 1 of 2 done and share 0.5f, which is written as "50%".
		assertEquals("50%", sheet.getRow(1).getCell(2).getStringCellValue());
	}
}
