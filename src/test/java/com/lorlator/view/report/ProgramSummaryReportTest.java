/*
 * Writes the ProgramSummaryReport of group "g1" with one module and reads the sheet back. It
 * checks that a title row comes first, then the heading at row 1, then the module row with its
 * share done and its compliance. The view context is wrapped so that getContextManager returns a
 * proxy giving a NameFormat, and all other calls reach the TestPageContext.
 */
package com.lorlator.view.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.enrollment2.ModuleProgress;
import com.lorlator.view.TestPageContext;
import com.lorlator.view.ViewContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.joda.time.Instant;
import org.junit.jupiter.api.Test;

/**
 * The program summary of one group written out as a spreadsheet: the group's title row, then a row a
 * module with its share done and compliance.
 */
class ProgramSummaryReportTest {

	@Test
	void writesTheTitleRowThenTheModules() throws Exception {
		final ViewContext page = TestPageContext.create("ProgramSummary", Map.of());
		final ContextManager app = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
				new Class<?>[] { ContextManager.class },
				(p, m, a) -> m.getName().startsWith("getNameFormat") ? new NameFormat(false, false) : null);
		final ViewContext context = (ViewContext) Proxy.newProxyInstance(ViewContext.class.getClassLoader(),
				new Class<?>[] { ViewContext.class }, (p, m, a) -> m.getName().equals("getContextManager") ? app : m.invoke(page, a));
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The module has 1 of 1 counted, share 1f and compliance TRUE, with last activity at
		// instant 0.
		new ProgramSummaryReport(Collections.singletonList(
				new ModuleProgress("m1", null, null, "Safety", "Safety", 1, 1, 1f, 2, 2, Boolean.TRUE, new Instant(0L))),
				"g1", new MatchContext(), context, null, Map.of(), false, Map.of(),
				out).write();
		final HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
		// The title row has two cells, ahead of the heading row.
		assertEquals(2, sheet.getRow(0).getLastCellNum());
		// The heading sits one row lower than in reports that have no title row.
		assertEquals("name", sheet.getRow(1).getCell(0).getStringCellValue());
		// A share of 1f is written as the text "100%", not as a number.
		assertEquals("100%", sheet.getRow(2).getCell(2).getStringCellValue());
		// Compliance TRUE appears as "compliant" in cell 3.
		assertEquals("compliant", sheet.getRow(2).getCell(3).getStringCellValue());
	}
}
