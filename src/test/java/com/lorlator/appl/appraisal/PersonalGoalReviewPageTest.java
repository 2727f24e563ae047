/*
 * Renders the personal goal review page for appraisal 9101 over the configured database and
 * compares the exact HTML. Setup inserts one pending goal with a stored rating and one completed
 * goal, and teardown deletes both by test user and appraisal id. The page reads the connection,
 * the session, the message bundle and its output buffer from a ViewContext proxy answered by
 * method name.
 */
package com.lorlator.appl.appraisal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.UserSession;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.ViewContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The personal goal review page on the application's database: an appraisee who may edit the personal goals
 * rates the open goals of the appraisal; a completed goal is left out of the review and listed below it.
 */
class PersonalGoalReviewPageTest {

	private Connection connection;

	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, called, args) -> {
			if (answers.containsKey(called.getName())) {
				return answers.get(called.getName());
			}
			if (called.isDefault()) {
				return InvocationHandler.invokeDefault(p, called, args);
			}
			return !called.getReturnType().isPrimitive() ? null
					: called.getReturnType() == boolean.class ? Boolean.FALSE : (Object) 0;
		});
	}

	@BeforeEach
	void fill() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		try (Statement statement = connection.createStatement()) {
			// Deletes leftovers of a failed run before inserting.
			cleanUp(statement);
			statement.executeUpdate("INSERT INTO goals (goal_id, user_id, scope, title, status) VALUES"
					+ " ('pgr-1', 'pgr-user', 'PERSONAL', 'Learn SQL', 'PENDING'), ('pgr-2', 'pgr-user', 'PERSONAL', 'Ship <v2>', 'COMPLETED')");
			statement.executeUpdate("INSERT INTO appraisal_goal_ratings (appraisal_id, goal_id, rating, self_rating, comments)"
					+ " VALUES (9101, 'pgr-1', 3, 4, 'on track')");
		}
	}

	private static void cleanUp(Statement statement) throws Exception {
		statement.executeUpdate("DELETE FROM goals WHERE user_id = 'pgr-user'");
		statement.executeUpdate("DELETE FROM appraisal_goal_ratings WHERE appraisal_id = 9101");
	}

	@AfterEach
	void empty() throws Exception {
		try (Statement statement = connection.createStatement()) {
			cleanUp(statement);
		}
		// The connection is closed only after the rows are removed, since the cleanup needs it.
		connection.close();
	}

	@Test
	void appraiseeRatesOpenGoals() {
		final AccessRights rights = new AccessRights("appraisee") {
			{
				// The instance initializer grants UNRESTRICTED on the goal right before the page
				// checks it.
				setLevel(AccessRight.PERFORMANCE_AND_ORGANIZATION_GOAL.getId(), UNRESTRICTED);
			}
		};
		final StringBuilder buffer = new StringBuilder();
		// The request proxy answers no method by name, so every call on it falls back to the
		// default values.
		final ViewContext context = proxy(ViewContext.class, Map.of("getPageBuffer", buffer, "getConnection", connection,
				"getUserSession", new UserSession(new UserAssignment("pgr-user"), rights, true, TimeZone.getTimeZone("UTC")),
				"getBundle", new MessageBundle(Locale.ENGLISH, null), "getLocale", Locale.ENGLISH, "timeZone", TimeZone.getTimeZone("UTC"),
				"getRequest", proxy(HttpServletRequest.class, Map.of())));
		// 9101 must match the appraisal_id of the inserted rating. "OPEN" shows up as the table's
		// data-status.
		final PersonalGoalReviewPage page = new PersonalGoalReviewPage("Review 2026", "2026", "start", "mid", 9101,
				Collections.emptyList(), "OPEN", new AppraisalController("pgr-user", false));
		page.renderContent(context);
		// The pending goal is row 1, with an input named rating_pgr-1. The completed goal appears
		// only in the otherGoals list, with its title escaped to &lt;v2&gt;.
		assertEquals("<div class=\"goalReview\" data-mode=\"EDIT\" data-right=\"REVIEW_PERFORMANCE_AND_ORGANIZATION_GOAL\" data-period=\"2026\">"
				+ "<table class=\"review\" data-status=\"OPEN\"><tr><td>1</td><td>Learn SQL</td>"
				+ "<td><input type=\"text\" name=\"rating_pgr-1\" value=\"3\"></td><td>on track</td></tr></table>"
				+ "<ul class=\"otherGoals\"><li>Ship &lt;v2&gt;</li></ul></div>", buffer.toString());
		// The title is the first constructor argument followed by " - Personal goals".
		assertEquals("Review 2026 - Personal goals", page.getPageTitle(context));
	}
}
