/*
 * Records one acceptance for a learner, terms tag and enrollment, then checks that a lookup finds
 * it only when all three match. Each negative lookup changes exactly one of the three.
 */
package com.lorlator.appl.course;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The acceptance the registration pages check before a learner proceeds: it holds only for the learner,
 * the terms (source tag) and the enrollment it was recorded for.
 */
class ExternalRegistrationTest {

	private Connection connection;

	@BeforeEach
	void data() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		// Deleting everything under the er- prefix first means an earlier run's rows can't make a
		// lookup succeed.
		cleanUp();
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO external_registrations (user_id, source_tag, enrollment_id, external_id)"
					+ " VALUES ('er-user', 'er-terms', 'er-enr', 'x1')");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM external_registrations WHERE user_id LIKE 'er-%'");
		}
	}

	@Test
	void acceptanceHoldsOnlyForItsLearnerTermsAndEnrollment() {
		// All three keys match the inserted row.
		assertTrue(ExternalRegistration.exists(ExternalRegistration.load(connection, "er-user", "er-terms", "er-enr")));
		assertFalse(ExternalRegistration.exists(ExternalRegistration.load(connection, "er-other", "er-terms", "er-enr")));
		assertFalse(ExternalRegistration.exists(ExternalRegistration.load(connection, "er-user", "er-terms", "er-enr2")));
		assertFalse(ExternalRegistration.exists(ExternalRegistration.load(connection, "er-user", "er-other", "er-enr")));
	}
}
