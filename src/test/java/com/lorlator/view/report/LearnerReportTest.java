/*
 * Writes a LearnerReport at LEAF level for one submodule enrollment and reads the sheet back. The
 * TestPageContext is wrapped in a second ViewContext proxy, which answers getContextManager with a
 * ContextManager proxy and forwards every other call by reflection. That ContextManager proxy
 * gives a NameFormat for any method whose name starts with getNameFormat and null for the rest.
 * The checks cover the heading width, the title cell and the totals count.
 */
package com.lorlator.view.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.enrollment3.NodeKind;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.enrollment2.Department;
import com.lorlator.dao.enrollment2.Enrollment;
import com.lorlator.view.TestPageContext;
import com.lorlator.view.ViewContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;

/**
 * A learner's report at the leaf level written out as a spreadsheet: no compliance column, and the
 * totals count every enrollment.
 */
class LearnerReportTest {

	@Test
	void leafLevelHasNoComplianceColumnAndCountsEveryEnrollment() throws Exception {
		final ViewContext page = TestPageContext.create("LearnerReport", Map.of());
		final ContextManager app = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
				new Class<?>[] { ContextManager.class },
				(p, m, a) -> m.getName().startsWith("getNameFormat") ? new NameFormat(false, false) : null);
		final ViewContext context = (ViewContext) Proxy.newProxyInstance(ViewContext.class.getClassLoader(),
				new Class<?>[] { ViewContext.class }, (p, m, a) -> m.getName().equals("getContextManager") ? app : m.invoke(page, a));
		final User learner = new User("u-2");
		learner.setLastName("Hopper");
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The single enrollment is SUBMODULE, with codes "MA" and "201", not dropped and credited
		// TRUE.
		new LearnerReport(Collections.singletonList(new Enrollment("c", "t", Department.SUBMODULE, "01", "MA", "201", null,
				null, null, null, false, Boolean.TRUE, null, null, null, null)), new MatchContext(), context, null, "hopper",
				NodeKind.LEAF, null, Map.of(), learner, out).write();
		final HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
		// Row 1 is the heading, and 7 cells mean indices 0 to 6, so there is no compliance cell at
		// index 7 as there is in the root-level enrollment report.
		assertEquals(7, sheet.getRow(1).getLastCellNum());
		// The title cell joins the two codes: "MA" and "201" give "MA201".
		assertEquals("MA201", sheet.getRow(2).getCell(0).getStringCellValue());
		// The totals count the single submodule enrollment, so row 3 holds 1.
		assertEquals(1, (int) sheet.getRow(3).getCell(1).getNumericCellValue());
	}
}
