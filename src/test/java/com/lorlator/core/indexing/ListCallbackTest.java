/*
 * Feeds one hand-built result row through ListCallback.processRow and checks the request it adds
 * to the supplied list. The row comes from a SELECT of literals, so the test needs a reachable
 * database but no table.
 */
package com.lorlator.core.indexing;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lorlator.core.enrollment.EnrollmentRequest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A training item's rule row read into its section request: a validity without an amount stays
 * undefined, whatever unit the row names.
 */
class ListCallbackTest {

	@Test
	void aValidityWithoutAmountIsNotActive() throws Exception {
		try (Connection connection = DriverManager.getConnection(
				System.getProperty("lorlator.db.url", "jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"),
				System.getProperty("lorlator.db.user", "lorlator"), System.getProperty("lorlator.db.password", ""));
				Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT 'item-1', 1, 0, 0, 'course-1', 'A', 1, NULL, "
						+ "NULL, 'YEARS', 0, NULL, 0, NULL, NULL")) {
			final List<EnrollmentRequest> rows = new ArrayList<>();
			// Moves the cursor onto the only row, because processRow is handed a result set that
			// is already positioned.
			rs.next();
			new ListCallback(null, rows).processRow(rs);
			// The request is looked up by the 'course-1' section id taken from the row. isActive
			// returning false shows that the expiry stayed undefined even though the row names the
			// 'YEARS' unit.
			assertFalse(rows.get(0).sections.get("course-1").expiry.isActive());
		}
	}
}
