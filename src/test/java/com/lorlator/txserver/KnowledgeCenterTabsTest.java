/*
 * Before each test, seeds learning_space_items with three rows for each of seven tabs. One row
 * belongs to kc-learner in kc-course and has status OPEN and a URL. One belongs to kc-other in
 * kc-course. One belongs to kc-learner in course kc-elsewhere. Each test runs one Knowledge Center
 * browser on that connection for course kc-course as kc-learner, writes only the page body and
 * checks it. Shared tabs must list both kc-course rows, the personal tabs only the learner's own,
 * and no tab may show the other course's row. Rows whose ids start with "kc-" are deleted before
 * and after each test.
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.transaction.Transaction;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The tabs of a course's learning space in the Knowledge Center, as the transaction dispatch runs
 * them: each lists the items of its tab for the course the request names, the tabs of the user's
 * own records only the signed-in user's.
 */
class KnowledgeCenterTabsTest {

	/**
	 * Opened in items and closed in cleanUp; the transaction reaches it through the DataSource
	 * proxy built in run.
	 */
	private Connection connection;

	/**
	 * getParameter looks the parameter name up in the answer map, and other methods are looked up
	 * by their own name. Default methods run their body, and the rest get null, false or an
	 * Integer zero.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, called, args) -> {
			if (called.getName().equals("getParameter")) {
				return answers.get(args[0]);
			}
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
	void items() throws Exception {
		// The database comes from the lorlator.db.* system properties, with a local MariaDB as the
		// default.
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		// Deleting first makes the inserts start from none of these rows, even after a run that
		// ended before its cleanup.
		delete();
		try (Statement statement = connection.createStatement()) {
			// Each pass inserts ids such as kc-FORUM-1, kc-FORUM-2 and kc-FORUM-3, so every tab
			// has one row of each kind, and the "kc-%" pattern of delete matches them all.
			for (String tab : new String[] { "FORUM", "FILE_SHARE", "NOTEBOOK", "RESOURCE", "TRANSCRIPT", "CERTIFICATION", "ASSESSMENT_WORKFLOW" }) {
				statement.executeUpdate("INSERT INTO learning_space_items (item_id, course_id, tab, owner_id, title, status, url) VALUES "
						+ "('kc-" + tab + "-1', 'kc-course', '" + tab + "', 'kc-learner', 'Mine " + tab + "', 'OPEN', 'https://files.example/" + tab + "'), "
						+ "('kc-" + tab + "-2', 'kc-course', '" + tab + "', 'kc-other', 'Theirs " + tab + "', NULL, NULL), "
						+ "('kc-" + tab + "-3', 'kc-elsewhere', '" + tab + "', 'kc-learner', 'Elsewhere " + tab + "', NULL, NULL)");
			}
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		// the request's connection ends in a transaction of its own: commit it, then remove the rows
		connection.setAutoCommit(true);
		// The delete runs only after auto-commit is back on, which also commits whatever the
		// request's work left open.
		delete();
		connection.close();
	}

	private void delete() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM learning_space_items WHERE item_id LIKE 'kc-%'");
		}
	}

	private String run(final String txCode) throws Exception {
		// getConnection always returns the test's connection, so the transaction reads the seeded
		// rows.
		final ConnectionProvider provider = new ConnectionProvider(proxy(DataSource.class, Map.of("getConnection", connection)));
		// The request answers GET and the parameter courseId=kc-course; the context manager
		// answers the connection provider and the application settings.
		final TransactionContextImpl context = new TransactionContextImpl(
				proxy(HttpServletRequest.class, Map.of("getMethod", "GET", "courseId", "kc-course")), null,
				proxy(ContextManager.class, Map.of("getConnectionProvider", provider, "getSettings", AppSettings.getInstance())),
				new UserSession(new UserAssignment("kc-learner"), null, true, TimeZone.getTimeZone("UTC")));
		((Transaction) TransactionRegistry.create(getClass().getClassLoader()).getTransactionClass(txCode)
				.getDeclaredConstructor().newInstance()).execute(context);
		// the page's head needs JQuery, whose string table is left encoded: its body is written alone
		final Method formatBody = BasePage.class.getDeclaredMethod("formatBody", ViewContext.class);
		formatBody.setAccessible(true);
		formatBody.invoke(context.getView(), context);
		return context.getPageBuffer().toString();
	}

	/**
	 * Checks one tab's page. The learner's row must appear as a link to its URL followed by an
	 * OPEN status cell. The other user's row must appear only when ownOnly is false, and the other
	 * course's row must never appear.
	 */
	private void assertLists(final String txCode, final String tab, final boolean ownOnly) throws Exception {
		final String page = run(txCode);
		assertTrue(page.contains("<tr><td><a href=\"https://files.example/" + tab + "\">Mine " + tab + "</a></td><td>OPEN</td><td>"), page);
		// With ownOnly true, "Theirs" must be absent; with false, it must be present.
		assertTrue(page.contains("Theirs " + tab) != ownOnly, page);
		// Checking "Elsewhere" without the tab name covers the other course's row of every tab.
		assertFalse(page.contains("Elsewhere"), page);
	}

	@Test
	void theForumListsTheCoursesTopics() throws Exception {
		assertLists("KCForumBrowser", "FORUM", false);
	}

	@Test
	void theFileShareListsTheCoursesFiles() throws Exception {
		assertLists("KCFileShareAreaBrowser", "FILE_SHARE", false);
	}

	@Test
	void theResourcesListTheCoursesResources() throws Exception {
		assertLists("KCResourceBrowser", "RESOURCE", false);
	}

	@Test
	void theAssessmentWorkflowListsTheCoursesSteps() throws Exception {
		assertLists("KCAssessmentWorkflowBrowser", "ASSESSMENT_WORKFLOW", false);
	}

	@Test
	void theNotebookListsTheUsersOwnNotes() throws Exception {
		assertLists("KCPersonalNotebookBrowser", "NOTEBOOK", true);
	}

	@Test
	void theTranscriptListsTheUsersOwnRecords() throws Exception {
		assertLists("KCTranscriptBrowser", "TRANSCRIPT", true);
	}

	@Test
	void theCertificationsListTheUsersOwn() throws Exception {
		assertLists("KCCertificationBrowser", "CERTIFICATION", true);
	}
}
