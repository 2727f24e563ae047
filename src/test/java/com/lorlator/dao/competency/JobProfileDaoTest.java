/*
 * Writes one job profile with two competencies straight into the database, then reads it back
 * through JobProfileDao. The checks cover the id found by code, the profile's required count and
 * all-required flag, and its competency rows.
 */
package com.lorlator.dao.competency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.model.profile.JobProfile;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The job profile look-ups the progress reports run: the profile of a node's code, how many of
 * its competencies are needed, and its competencies with their mandatory flags.
 */
class JobProfileDaoTest {

	@Test
	void findsTheProfileOfACodeAndItsCompetencies() throws Exception {
		try (Connection connection = DriverManager.getConnection(
				System.getProperty("lorlator.db.url", "jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"),
				System.getProperty("lorlator.db.user", "lorlator"), System.getProperty("lorlator.db.password", ""));
				Statement statement = connection.createStatement()) {
			// Competencies are removed before the profile, so a rerun starts from the same rows.
			statement.executeUpdate("DELETE FROM job_profile_competencies WHERE profile_id = 'jpd-test-1'");
			statement.executeUpdate("DELETE FROM job_profiles WHERE profile_id = 'jpd-test-1'");
			statement.executeUpdate("INSERT INTO job_profiles (profile_id, code, required_count, all_required) VALUES ('jpd-test-1', 'JPD-NODE', 2, FALSE)");
			// jpd-comp-b goes in first, so finding jpd-comp-a at index 0 shows the rows come back
			// in an order other than insertion.
			statement.executeUpdate("INSERT INTO job_profile_competencies (profile_id, competency_id, mandatory) VALUES "
					+ "('jpd-test-1', 'jpd-comp-b', FALSE), ('jpd-test-1', 'jpd-comp-a', TRUE)");

			assertEquals("jpd-test-1", JobProfileDao.findProfileId(connection, "JPD-NODE"));
			// An unknown code gives null rather than throwing.
			assertNull(JobProfileDao.findProfileId(connection, "JPD-NO-SUCH-NODE"));
			final JobProfile profile = JobProfileDao.getProfile(connection, "jpd-test-1");
			// required_count 2 and all_required FALSE reach the profile's fields unchanged.
			assertEquals(2, profile.requiredCount);
			assertFalse(profile.allRequired);
			final List<JobProfileCompetencyRow> rows = JobProfileDao.getCompetencies(connection, "jpd-test-1");
			assertEquals(2, rows.size());
			assertEquals("jpd-comp-a", rows.get(0).competencyId);
			// Each row carries its own mandatory flag: TRUE for jpd-comp-a and FALSE for
			// jpd-comp-b.
			assertTrue(rows.get(0).mandatory);
			assertFalse(rows.get(1).mandatory);
		}
	}
}
