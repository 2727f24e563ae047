package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The assigned job profiles gadget as the transaction dispatch runs it, on the application's
 * database: the profiles assigned to the signed-in user, each by the title of its language bundle,
 * sorted by those titles; a profile assigned to someone else is not shown.
 */
class AssignedJobProfilesGadgetTxTest {

	@Test
	void listsTheUsersProfilesByTheirBundleTitles() throws Exception {
		try (Connection connection = TransactionRun.connect(); Statement statement = connection.createStatement()) {
			// With autocommit off, every change below stays in this transaction. The run only sees
			// the rows because it is handed this same connection.
			connection.setAutoCommit(false);
			statement.executeUpdate("DELETE FROM users WHERE user_id IN ('gadget-u1', 'gadget-u2')");
			statement.executeUpdate("INSERT INTO users (user_id, login_name, first_name, last_name) VALUES "
					+ "('gadget-u1', 'gadget1', 'Jane', 'Doe'), ('gadget-u2', 'gadget2', 'John', 'Roe')");
			statement.executeUpdate("DELETE FROM job_profiles WHERE profile_id LIKE 'gadget-p%'");
			statement.executeUpdate("INSERT INTO job_profiles (profile_id, code, title) VALUES "
					+ "('gadget-p1', 'GP1', 'A stored'), ('gadget-p2', 'GP2', 'B stored'), ('gadget-p3', 'GP3', 'C stored')");
			// In LIKE, GP_ matches GP followed by any one character.
			statement.executeUpdate("DELETE FROM job_profile_bundles WHERE profile_code LIKE 'GP_'");
			// Bundle titles sort against the stored ones: p1 comes before p2 by stored title, yet
			// Pilot comes before Welder. The brackets check escaping.
			statement.executeUpdate("INSERT INTO job_profile_bundles (profile_code, language_id, title) VALUES "
					+ "('GP1', 'en', 'Welder <senior>'), ('GP2', 'en', 'Pilot'), ('GP3', 'en', 'Baker')");
			statement.executeUpdate("DELETE FROM user_job_profiles WHERE user_id IN ('gadget-u1', 'gadget-u2')");
			// gadget-p3 belongs to the other user, so Baker must not appear.
			statement.executeUpdate("INSERT INTO user_job_profiles (user_id, profile_id) VALUES "
					+ "('gadget-u1', 'gadget-p1'), ('gadget-u1', 'gadget-p2'), ('gadget-u2', 'gadget-p3')");
			final String page = TransactionRun.run(connection, "gadget-u1", "AssignedJobProfilesGadgetTx", Map.of(), null)
					.getPageBuffer().toString();
			// The rollback comes before the assertion, so a failing check still leaves no rows
			// behind.
			connection.rollback();
			assertEquals("<ul class=\"jobProfiles\"><li>Pilot</li><li>Welder &lt;senior&gt;</li></ul>", page);
		}
	}
}
