/*
 * Starts the REST dispatcher over proxy objects for the database, the context manager and the
 * servlet API, then sends a DELETE for course review 7. Every query returns an empty result, so
 * the request is expected to end in a 404, and the connection it used should be rolled back and
 * closed. Two shared collections carry the results back to the assertions: the connection proxies
 * record each SQL text they prepare and each rollback, commit or close call. The response proxy
 * records the status it is given. Setup installs a global ContextManager, and teardown puts back
 * the one that was there before.
 */
package com.lorlator.api.rest.coursereviews;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.mvcsupport.config.WebMvcDispatcherConfig;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.servlet.DispatcherType;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Builds the REST context as web.xml does (DispatcherServlet, WebMvcDispatcherConfig) on a
 * database stand-in that finds nothing, and asks for a course review that does not exist: the
 * request runs through the controller, the transactional service and the MVC transaction side,
 * is answered 404, and its connection is rolled back and closed.
 */
class CourseReviewsRouteTest {

	/**
	 * Each SQL text passed to prepareStatement, in call order, across every connection the data
	 * source hands out.
	 */
	private final List<String> statements = new ArrayList<>();
	/**
	 * Filled by both the connection proxies (rollback, commit, close mapped to true) and the
	 * response proxy ("status"), so the test can check both the transaction outcome and the HTTP
	 * answer.
	 */
	private final Map<String, Object> seen = new HashMap<>();
	/**
	 * The global ContextManager found before the test, put back in stop so later tests don't see
	 * this proxy.
	 */
	private ContextManager previous;
	private DispatcherServlet servlet;

	/** A stand-in of the interface whose calls are answered by the given function, else with empty values. */
	@SuppressWarnings("unchecked")
	private static <T> T stub(final Class<T> type, final InvocationHandler answers) {
		// hashCode, equals and toString are answered by identity before the handler is asked, so
		// proxies can be kept in hash-based collections and compared. A non-null answer, or any
		// void method, passes straight through. Otherwise a default is filled in, because
		// returning null from a proxy method with a primitive return type throws a
		// NullPointerException.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			case "toString":
				return type.getSimpleName() + " stand-in";
			default:
			}
			final Object answer = answers.invoke(proxy, method, args);
			if (answer != null || method.getReturnType() == void.class) {
				return answer;
			}
			if (method.getReturnType() == java.util.Enumeration.class) {
				return Collections.emptyEnumeration();
			}
			if (method.getReturnType() == boolean.class) {
				return false;
			}
			if (method.getReturnType().isPrimitive()) {
				// long gets 0L and double gets 0.0, while any other primitive type gets an Integer
				// 0.
				return method.getReturnType() == long.class ? 0L : method.getReturnType() == double.class ? 0.0 : 0;
			}
			return null;
		});
	}

	/**
	 * ResultSet.next falls back to false, so every query finds no rows. prepareStatement also
	 * hands back the same statement for every SQL text.
	 */
	private Connection connection() {
		final ResultSet empty = stub(ResultSet.class, (p, m, a) -> null);
		final PreparedStatement statement = stub(PreparedStatement.class, (p, m, a) -> "executeQuery".equals(m.getName()) ? empty : null);
		return stub(Connection.class, (p, m, a) -> {
			switch (m.getName()) {
			case "prepareStatement":
				statements.add((String) a[0]);
				return statement;
			// Reports auto-commit as on, which is the state a transaction manager sees when it
			// first takes the connection.
			case "getAutoCommit":
				return true;
			case "rollback":
			case "commit":
			case "close":
				seen.put(m.getName(), true);
				return null;
			default:
				return null;
			}
		});
	}

	@BeforeEach
	void start() throws Exception {
		// Each getConnection call builds a new connection proxy, but all of them write into the
		// same statements list and seen map.
		final DataSource dataSource = stub(DataSource.class, (p, m, a) -> "getConnection".equals(m.getName()) ? connection() : null);
		// Grants UNRESTRICTED for every right, so no access check stops the request before it
		// reaches the database.
		final AccessRights rights = new AccessRights("reviewer") {
			private static final long serialVersionUID = 1L;

			@Override
			public int levelOf(final Enum<?> right) {
				return UNRESTRICTED;
			}
		};
		final UserSession session = new UserSession(null, rights, true, TimeZone.getTimeZone("UTC"));
		// Default interface methods run their real code through invokeDefault, so anything derived
		// from the data source, config or session still works.
		final ContextManager context = stub(ContextManager.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getDataSource":
				return dataSource;
			case "getConfig":
				return new ContextSettings(new Properties());
			case "getUserSession":
				return session;
			default:
				return m.isDefault() ? InvocationHandler.invokeDefault(p, m, a) : null;
			}
		});
		previous = ContextManager.getInstance();
		// Installed globally, because the controller and service path looks up the context through
		// ContextManager.getInstance.
		ContextManager.setInstance(context);

		final ServletContext servletContext = stub(ServletContext.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getContextPath":
				return "/lms";
			case "getClassLoader":
				// Lets Spring load classes with the test's own class loader while it scans
				// WebMvcDispatcherConfig.
				return getClass().getClassLoader();
			default:
				return null;
			}
		});
		final AnnotationConfigWebApplicationContext spring = new AnnotationConfigWebApplicationContext();
		spring.register(WebMvcDispatcherConfig.class);
		servlet = new DispatcherServlet(spring);
		// init refreshes the Spring context with this config, so the controllers and transaction
		// setup exist before service is called.
		servlet.init(stub(ServletConfig.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getServletContext":
				return servletContext;
			case "getServletName":
				return "rest";
			default:
				return null;
			}
		}));
	}

	@AfterEach
	void stop() {
		// Shuts down the Spring context first, then restores the previous global context manager.
		servlet.destroy();
		ContextManager.setInstance(previous);
	}

	/**
	 * The path must start with "/api", because getPathInfo cuts off its first four characters. For
	 * "/api/v1/course-reviews/7", the URI is "/lms/api/v1/course-reviews/7", the servlet path is
	 * "/api" and the path info is "/v1/course-reviews/7".
	 */
	private HttpServletRequest request(final String method, final String path) {
		// Each request keeps its own attribute map, which Spring uses for get, set and remove
		// while it dispatches.
		final Map<String, Object> attributes = new HashMap<>();
		return stub(HttpServletRequest.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getMethod":
				return method;
			case "getRequestURI":
				return "/lms" + path;
			case "getContextPath":
				return "/lms";
			case "getServletPath":
				return "/api";
			case "getPathInfo":
				return path.substring("/api".length());
			case "getRequestURL":
				return new StringBuffer("http://localhost/lms" + path);
			case "getDispatcherType":
				return DispatcherType.REQUEST;
			case "getLocale":
				return Locale.ENGLISH;
			case "getParameterMap":
				return Collections.emptyMap();
			case "getAttribute":
				return attributes.get(a[0]);
			case "setAttribute":
				attributes.put((String) a[0], a[1]);
				return null;
			case "removeAttribute":
				attributes.remove(a[0]);
				return null;
			case "getAttributeNames":
				return Collections.enumeration(new ArrayList<>(attributes.keySet()));
			default:
				return null;
			}
		});
	}

	private HttpServletResponse response() {
		return stub(HttpServletResponse.class, (p, m, a) -> {
			switch (m.getName()) {
			case "setStatus":
			// setStatus and sendError both store their first argument, so the 404 is seen
			// whichever one the error handling calls.
			case "sendError":
				seen.put("status", a[0]);
				return null;
			case "getStatus":
				// Reports 200 until a status has been stored.
				return seen.getOrDefault("status", 200);
			case "getHeaders":
			case "getHeaderNames":
				return Collections.emptyList();
			default:
				return null;
			}
		});
	}

	@Test
	void deletingAReviewThatDoesNotExistIsNotFound() throws Exception {
		servlet.service(request("DELETE", "/api/v1/course-reviews/7"), response());

		assertEquals(404, seen.get("status"));
		// Shows that the lookup reached the database. The statement list is printed if the
		// assertion fails.
		assertTrue(statements.stream().anyMatch(sql -> sql.contains("peer_comment")), statements.toString());
		// With no review found, the transaction must be rolled back rather than committed, and the
		// connection must then be closed.
		assertEquals(true, seen.get("rollback"));
		assertEquals(true, seen.get("close"));
	}
}
