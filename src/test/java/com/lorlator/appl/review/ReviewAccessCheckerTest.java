/*
 * Runs ReviewAccessChecker against a real database whose URL, user and password come from system
 * properties, with a local MariaDB default. data() opens the connection, clears leftover rows,
 * installs a proxy ContextManager that hands out that connection, and inserts one organization
 * with an enabled review policy, three users and one reviewer pair. cleanUp() deletes the same
 * rows, restores the previous ContextManager and closes the connection. Each test looks up users
 * through User.lookup on that connection and calls checkAccess with two CompletionStatus levels
 * and an organization key and group key.
 */
package com.lorlator.appl.review;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.learning.model.activity.status.CompletionStatus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The review level a reviewer gets on a learner of an organization whose review policy is
 * enabled: the student reviewer of the learner's (organization, group) pair gets the policy's top
 * level, anyone else its default level.
 */
class ReviewAccessCheckerTest {

	private Connection connection;
	private ContextManager previous;

	@BeforeEach
	void data() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		// Deleting before inserting removes rows a failed earlier run left behind, so the inserts
		// below do not collide with them.
		deleteRows();
		// Saved before the swap below so cleanUp() can reinstate it.
		previous = ContextManager.current();
		ContextManager.setInstance((ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
				new Class<?>[] { ContextManager.class }, (cm, method, args) -> {
					if (method.isDefault()) {
						return InvocationHandler.invokeDefault(cm, method, args);
					}
					// Only getConnection answers with the test connection; methods returning
					// primitive boolean answer false, since returning null for them would throw
					// when unboxed, and all others answer null.
					return method.getName().equals("getConnection") ? connection
							: method.getReturnType() == boolean.class ? false : null;
				}));
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO organizations (org_id, name) VALUES ('rac-org', 'Review org')");
			statement.executeUpdate("INSERT INTO organization_review_policy (org_id, enabled, top_status, bottom_status, default_status) "
					+ "VALUES ('rac-org', 1, 2, 1, 0)");
			statement.executeUpdate("INSERT INTO users (user_id, login_name) VALUES ('rac-rev', 'rac-rev')");
			// Only rac-tgt belongs to rac-org; rac-rev and rac-free have no organization, and
			// rac-free serves as the learner without one.
			statement.executeUpdate("INSERT INTO users (user_id, login_name, organization_id) VALUES ('rac-tgt', 'rac-tgt', 'rac-org')");
			statement.executeUpdate("INSERT INTO users (user_id, login_name) VALUES ('rac-free', 'rac-free')");
			// The keys O1 and G1 are the pair the first checkAccess call passes, which ties
			// rac-rev to the learner as student reviewer.
			statement.executeUpdate("INSERT INTO reviewer_pair (reviewer_id, org_key, group_key) VALUES ('rac-rev', 'O1', 'G1')");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		deleteRows();
		ContextManager.setInstance(previous);
		connection.close();
	}

	private void deleteRows() throws Exception {
		try (Statement statement = connection.createStatement()) {
			// Rows go in the reverse of the order data() inserts them: pair and users first, then
			// the policy and the organization.
			statement.executeUpdate("DELETE FROM reviewer_pair WHERE reviewer_id = 'rac-rev'");
			statement.executeUpdate("DELETE FROM users WHERE user_id IN ('rac-rev', 'rac-tgt', 'rac-free')");
			statement.executeUpdate("DELETE FROM organization_review_policy WHERE org_id = 'rac-org'");
			statement.executeUpdate("DELETE FROM organizations WHERE org_id = 'rac-org'");
		}
	}

	@Test
	void studentReviewerSeesFullDetailOthersOnlyTheDefault() {
		User reviewer = User.lookup(null, connection, "rac-rev");
		User learner = User.lookup(null, connection, "rac-tgt");
		// The first and last constructor arguments are null; only the reviewer and the connection
		// are supplied.
		ReviewAccessChecker checker = new ReviewAccessChecker(null, reviewer, connection, null);

		// The pair (O1, G1) matches the reviewer's row, so FULL_DETAIL is granted; with O2 no pair
		// matches and the call below is refused. Each call uses its own checker instance.
		assertTrue(checker.checkAccess(learner, CompletionStatus.COMPLETION_STATUS_ONLY, CompletionStatus.FULL_DETAIL, "O1", "G1"));
		assertFalse(new ReviewAccessChecker(null, reviewer, connection, null)
				.checkAccess(learner, CompletionStatus.COMPLETION_STATUS_ONLY, CompletionStatus.FULL_DETAIL, "O2", "G1"));
	}

	@Test
	void learnerWithoutOrganizationIsNotShown() {
		User reviewer = User.lookup(null, connection, "rac-rev");
		User learner = User.lookup(null, connection, "rac-free");

		// The pair matches, but rac-free has no organization_id, so access is refused anyway.
		assertFalse(new ReviewAccessChecker(null, reviewer, connection, null)
				.checkAccess(learner, CompletionStatus.COMPLETION_STATUS_ONLY, CompletionStatus.FULL_DETAIL, "O1", "G1"));
	}
}
