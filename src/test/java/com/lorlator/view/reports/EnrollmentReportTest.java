/*
 * Writes a learner's EnrollmentReport at ROOT level from three enrollments and reads the sheet
 * back. The context helper wraps the TestPageContext so that getContextManager returns a proxy
 * giving a NameFormat, and the write helper builds the learner and the enrollments for a given
 * filter. Row 0 holds the name, row 1 the heading, rows 2 to 4 the enrollments, and rows 5 to 7
 * the totals. A second write with a filter checks that the totals rows are dropped.
 */
package com.lorlator.view.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.joda.time.Instant;
import org.junit.jupiter.api.Test;

/**
 * A learner's enrollment report written out as a spreadsheet: the learner's name, the table of the
 * enrollments (with the compliance column above the leaf level), then the totals of the top-level
 * enrollments, which a filtered report leaves out.
 */
class EnrollmentReportTest {

	private static ViewContext context() {
		final ViewContext page = TestPageContext.create("EnrollmentReport", Map.of());
		// Only the exact names getNameFormat and getNameFormatter get a NameFormat, and any other
		// method answers null.
		final ContextManager app = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
				new Class<?>[] { ContextManager.class },
				(p, m, a) -> m.getName().equals("getNameFormat") || m.getName().equals("getNameFormatter")
						? new NameFormat(false, false) : null);
		return (ViewContext) Proxy.newProxyInstance(ViewContext.class.getClassLoader(), new Class<?>[] { ViewContext.class },
				(p, m, a) -> m.getName().equals("getContextManager") ? app : m.invoke(page, a));
	}

	/**
	 * Every enrollment shares the code "CS" and last activity at instant 0, so only the course
	 * number, department, dropped flag and credited value vary.
	 */
	private static Enrollment enrollment(String course, Department department, boolean dropped, Boolean credited) {
		return new Enrollment("c", "t", department, "01", "CS", course, null, null, null, null, dropped, credited,
				new Instant(0L), null, null, null);
	}

	private static HSSFSheet write(String filter) throws Exception {
		final User learner = new User("u-1");
		learner.setFirstName("Ada");
		learner.setLastName("Lovelace");
		// CS101 is top-level and credited, CS102 is top-level, dropped and not credited, and CS103
		// is a credited submodule.
		final List<Enrollment> enrollments = Arrays.asList(enrollment("101", Department.TOP_LEVEL, false, Boolean.TRUE),
				enrollment("102", Department.TOP_LEVEL, true, Boolean.FALSE),
				enrollment("103", Department.SUBMODULE, false, Boolean.TRUE));
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		new EnrollmentReport(enrollments, new MatchContext(), context(), filter, "r", NodeKind.ROOT, null, Map.of(), learner,
				out).write();
		return new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
	}

	@Test
	void writesTheLearnerTheEnrollmentsAndTheTotals() throws Exception {
		final HSSFSheet sheet = write(null);
		// Cell 1 of the first row must carry the learner's last name.
		assertTrue(sheet.getRow(0).getCell(1).getStringCellValue().contains("Lovelace"));
		assertEquals("title", sheet.getRow(1).getCell(0).getStringCellValue());
		// At ROOT level, which is above the leaf level, the compliance column sits at cell 7 of
		// the heading.
		assertEquals("complianceStatus", sheet.getRow(1).getCell(7).getStringCellValue());
		assertEquals("CS101", sheet.getRow(2).getCell(0).getStringCellValue());
		assertEquals("compliant", sheet.getRow(2).getCell(7).getStringCellValue());
		// Row 3 is CS102, whose credited FALSE reads notCompliant.
		assertEquals("notCompliant", sheet.getRow(3).getCell(7).getStringCellValue());
		// The totals begin at row 5, right after the three enrollment rows.
		assertEquals("totalEnrollments", sheet.getRow(5).getCell(0).getStringCellValue());
		// The count is 2, not 3, because only CS101 and CS102 are top-level and the submodule
		// CS103 is left out.
		assertEquals(2, (int) sheet.getRow(5).getCell(1).getNumericCellValue());
		// Rows 6 and 7 each hold 1; of the two top-level enrollments, one is credited and one is
		// dropped.
		assertEquals(1, (int) sheet.getRow(6).getCell(1).getNumericCellValue());
		assertEquals(1, (int) sheet.getRow(7).getCell(1).getNumericCellValue());
		// With the filter "CS10" the last row index is 4: name, heading and three enrollments,
		// with the totals rows 5 to 7 gone.
		assertEquals(4, write("CS10").getLastRowNum());
	}
}
