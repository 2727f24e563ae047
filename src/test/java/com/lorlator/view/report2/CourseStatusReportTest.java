/*
 * Writes a CourseStatusReport at ROOT level that was searched by the text "PH", with one top-level
 * enrollment, and reads the sheet back. Row 0 holds the user, row 1 the heading and row 2 the
 * enrollment. The test checks that no totals rows follow. The view context is wrapped as in the
 * other report tests so that name formatting has a ContextManager to draw on.
 */
package com.lorlator.view.report2;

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
 * A course status report searched by text, written out as a spreadsheet: the user's row and the table,
 * without the totals.
 */
class CourseStatusReportTest {

	@Test
	void aSearchedReportHasNoTotals() throws Exception {
		final ViewContext page = TestPageContext.create("CourseStatus", Map.of());
		final ContextManager app = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
				new Class<?>[] { ContextManager.class },
				(p, m, a) -> m.getName().startsWith("getNameFormat") ? new NameFormat(false, false) : null);
		final ViewContext context = (ViewContext) Proxy.newProxyInstance(ViewContext.class.getClassLoader(),
				new Class<?>[] { ViewContext.class }, (p, m, a) -> m.getName().equals("getContextManager") ? app : m.invoke(page, a));
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The fourth argument "PH" is the search text; the enrollment is TOP_LEVEL, not dropped,
		// with credited left null.
		new CourseStatusReport(Collections.singletonList(new Enrollment("c", "t", Department.TOP_LEVEL, "01", "PH", "301", null,
				null, null, null, false, null, null, null, null, null)), new MatchContext(), context, "PH", "g", NodeKind.ROOT, null,
				Map.of(), new User("u-3"), out).write();
		final HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
		// The title cell joins "PH" and "301".
		assertEquals("PH301", sheet.getRow(2).getCell(0).getStringCellValue());
		// At ROOT level the compliance column is present at cell 7, and an enrollment whose
		// credited value is null reads notCompliant.
		assertEquals("notCompliant", sheet.getRow(2).getCell(7).getStringCellValue());
		// getLastRowNum is zero-based, so 2 means rows 0 to 2 only: user, heading and enrollment,
		// with no totals below.
		assertEquals(2, sheet.getLastRowNum());
	}
}
