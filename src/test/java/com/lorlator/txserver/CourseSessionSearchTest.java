/*
 * Inserts a course and three of its sessions over one connection with auto-commit off, then runs
 * the search controller on that same connection, so the controller's queries see the uncommitted
 * rows. The connection reaches the controller through proxies of DataSource, ContextManager and
 * HttpServletRequest. A search for "zebra" must return only cssTestA, which is active and starts
 * in three days. cssTestB has status 0, and cssTestC started two days ago. The rollback at the end
 * undoes the inserts.
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.api.rest.core.dto.PaginatedResult;
import com.lorlator.api.rest.coursesession.a.CourseSessionSearchController;
import com.lorlator.api.rest.coursesession.dto.CourseSession;
import com.lorlator.api.rest.coursesession.dto.SearchParameters;
import com.lorlator.api.rest.coursesession.result.CourseSessionSearchService;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.hierarchy.ConnectionProvider;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.validation.BeanPropertyBindingResult;

/**
 * Searches the course sessions through the REST controller on the application's database: of a
 * course's three sessions, the inactive one and the one already started are left out.
 */
class CourseSessionSearchTest {

	/**
	 * Builds a JDK dynamic proxy of one interface whose methods answer through the given handler.
	 * A null answer on a default method runs that method's own body. Any other null is returned as
	 * it is, except that a primitive return type gets Boolean.FALSE for boolean and an Integer
	 * zero otherwise, because null can't be unboxed.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final InvocationHandler answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, called, args) -> {
			final Object answer = answers.invoke(p, called, args);
			if (answer != null || !called.isDefault()) {
				// For example, the request proxy, whose handler answers null to everything, gives
				// false for isSecure and 0 for getContentLength instead of failing on unboxing.
				return answer != null || !called.getReturnType().isPrimitive() ? answer : called.getReturnType() == boolean.class ? Boolean.FALSE : (Object) 0;
			}
			// The default body runs on the proxy itself, so any abstract method it calls comes
			// back through this same handler.
			return InvocationHandler.invokeDefault(p, called, args);
		});
	}

	@Test
	void activeSessionsNotYetStartedAreFound() throws Exception {
		try (Connection connection = TransactionRun.connect()) {
			// With auto-commit off, the inserts stay in an open transaction that the rollback
			// below undoes; the controller can only see them because it is given this very
			// connection.
			connection.setAutoCommit(false);
			try (Statement statement = connection.createStatement()) {
				statement.executeUpdate("INSERT INTO courses (course_id, code, title) VALUES ('cssTest1', 'CSS1', 'Zebra husbandry')");
				// The start dates are relative to NOW(), so the test holds on any day: A is active
				// (status 1) and starts in 3 days, B starts in 4 days but has status 0, and C is
				// active but started 2 days ago.
				statement.executeUpdate("INSERT INTO course_sessions (session_id, course_id, code, name, status, start_date) VALUES"
						+ " ('cssTestA', 'cssTest1', 'A', 'Zebra morning', 1, DATE_ADD(NOW(), INTERVAL 3 DAY)),"
						+ " ('cssTestB', 'cssTest1', 'B', 'Zebra closed', 0, DATE_ADD(NOW(), INTERVAL 4 DAY)),"
						+ " ('cssTestC', 'cssTest1', 'C', 'Zebra past', 1, DATE_SUB(NOW(), INTERVAL 2 DAY))");
			}
			// The DataSource proxy returns the test's connection for every call, so the provider
			// hands out the connection that holds the uncommitted rows.
			final ConnectionProvider provider = new ConnectionProvider(proxy(DataSource.class, (p, called, args) -> connection));
			// Only getConnectionProvider and getSettings get real answers; every other call
			// returns null, false or 0, or runs its default body.
			final ContextManager contextManager = proxy(ContextManager.class, (p, called, args) -> called.getName().equals("getConnectionProvider")
					? provider : called.getName().equals("getSettings") ? AppSettings.getInstance() : null);
			final TransactionContextImpl context = new TransactionContextImpl(proxy(HttpServletRequest.class, (p, called, args) -> null), null,
					contextManager, new UserSession(new UserAssignment("admin"), null, true, TimeZone.getTimeZone("UTC")));
			final SearchParameters params = new SearchParameters();
			// All three session names start with "Zebra", so the keyword alone can't tell them
			// apart; only status and start date can.
			params.setKeyword("zebra");

			// The binding result carries no errors for params, as Spring MVC would pass it after a
			// clean binding.
			final PaginatedResult<CourseSession> result = new CourseSessionSearchController(context, new CourseSessionSearchService())
					.searchByQuery(params, new BeanPropertyBindingResult(params, "params"));

			// Joining the ids makes a failure show the whole list, for example "cssTestA,cssTestC"
			// if the started session were not left out.
			assertEquals("cssTestA", result.getResults().stream().map(CourseSession::getId).collect(Collectors.joining(",")));
			// The total in the pagination must agree with the single row returned, so the count
			// query applies the same filters as the listing.
			assertEquals(1, result.getPagination().getTotalResults());
			connection.rollback();
		}
	}
}
