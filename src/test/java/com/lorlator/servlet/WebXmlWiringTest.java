/*
 * Creates listeners, filters and servlets from the class names in web.xml and drives them through
 * fake servlet objects. One stub() builds every fake from a callback on the method name. The
 * servletContext fake keeps its attributes and log lines in this test's maps and reads context
 * parameters from web.xml. response() records the status, cookies and written text into the
 * answer, cookies and body fields. These fields belong to the test instance, so each test starts
 * with empty records, and ContextManager's static instance is cleared after each one.
 */
package com.lorlator.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.appl.al.SessionTimeoutCookieWriter;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.core.WebContextManager;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BiFunction;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.quartz.impl.StdSchedulerFactory;
import org.w3c.dom.NodeList;

/**
 * The listeners, filters and servlets as web.xml declares them (their classes and parameters read
 * from it): the application starts with its context and without the tasks that cannot start, a
 * signed-in session's timeout cookie is kept up to date, and the handlers whose static set-up fails
 * answer 500 naming their class.
 */
class WebXmlWiringTest {

	/**
	 * Holds the fake servlet context's attributes. The start-up test expects it to be empty again
	 * after shutdown.
	 */
	private final Map<String, Object> attributes = new HashMap<>();
	/**
	 * Holds the messages passed to the fake context's log(String).
	 */
	private final List<String> log = new ArrayList<>();
	/**
	 * Holds what the fake response was told; only setStatus is recorded, under the key status.
	 */
	private final Map<String, Object> answer = new HashMap<>();
	/**
	 * Holds the cookies added to any response in this test, in order.
	 */
	private final List<Cookie> cookies = new ArrayList<>();
	/**
	 * Holds all text written through any response's writer.
	 */
	private final StringWriter body = new StringWriter();

	/** The texts of the elements of web.xml the path selects. */
	private static List<String> webXml(final String path) throws Exception {
		// Parses web.xml afresh from a path relative to the working directory on every call, so
		// tests must run from the project root. The DocumentBuilderFactory keeps its default of
		// not being namespace-aware.
		final NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(path,
				DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new File("src/main/webapp/WEB-INF/web.xml")),
				XPathConstants.NODESET);
		final List<String> texts = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			// Trims each text so that indented class names and values load and compare as plain
			// strings.
			texts.add(nodes.item(i).getTextContent().trim());
		}
		return texts;
	}

	@SuppressWarnings("unchecked")
	private static <T> T stub(final Class<T> type, final BiFunction<String, Object[], Object> answers) {
		// Sends every call to answers by method name. A method with a primitive result can't
		// return null from a proxy, so a null answer becomes that type's default value, read from
		// a fresh one-element array. For example, an unanswered getMaxInactiveInterval would yield
		// 0.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					final Object value = answers.apply(method.getName(), args);
					final Class<?> returned = method.getReturnType();
					return value != null || !returned.isPrimitive() || returned == void.class ? value
							: Array.get(Array.newInstance(returned, 1), 0);
				});
	}

	private final ServletContext servletContext = stub(ServletContext.class, (name, args) -> {
		switch (name) {
		case "getInitParameter":
			try {
				// Looks up the context-param with the given name and gives null when it is absent.
				// The name is placed inside single quotes in the XPath, so it must not contain a
				// quote itself.
				return webXml("//context-param[param-name='" + args[0] + "']/param-value").stream().findFirst()
						.orElse(null);
			} catch (final Exception e) {
				// Wraps parse failures, since the callback cannot throw checked exceptions.
				throw new IllegalStateException(e);
			}
		case "getAttribute":
			return attributes.get(args[0]);
		case "setAttribute":
			// The map's previous value is returned, but the proxy ignores it because both
			// setAttribute and removeAttribute are void.
			return attributes.put((String) args[0], args[1]);
		case "removeAttribute":
			return attributes.remove(args[0]);
		case "log":
			return log.add((String) args[0]);
		default:
			return null;
		}
	});

	private HttpServletResponse response() {
		// Each response gets one writer, which every getWriter call returns; it writes into the
		// test's shared body.
		final PrintWriter writer = new PrintWriter(body, true);
		return stub(HttpServletResponse.class, (name, args) -> {
			switch (name) {
			case "setStatus":
				return answer.put("status", args[0]);
			case "addCookie":
				return cookies.add((Cookie) args[0]);
			case "getWriter":
				return writer;
			case "isCommitted":
				// The response is always reported as uncommitted.
				return false;
			default:
				return null;
			}
		});
	}

	/** The init parameter of the filter or servlet with the given name. */
	private static String initParameter(final String kind, final String handler, final String parameter)
			throws Exception {
		// Selects the param-value of the named init-param inside the filter or servlet whose name
		// matches. For example, filter with set-character-encoding gives
		// //filter[filter-name='set-character-encoding']/init-param[...]/param-value. The result
		// is null when there is no such parameter.
		return webXml("//" + kind + "[" + kind + "-name='" + handler + "']/init-param[param-name='" + parameter
				+ "']/param-value").stream().findFirst().orElse(null);
	}

	@AfterEach
	void uninstall() {
		ContextManager.setInstance(null);
	}

	@Test
	void theApplicationStartsWithItsContextAndWithoutTheTasksThatCannotStart() throws Exception {
		final List<ServletContextListener> listeners = new ArrayList<>();
		// Creates the listeners in document order, each through its no-argument constructor, and
		// initializes all of them before any check.
		for (final String className : webXml("//listener/listener-class")) {
			listeners.add((ServletContextListener) Class.forName(className).getDeclaredConstructor().newInstance());
		}
		final ServletContextEvent event = new ServletContextEvent(servletContext);
		listeners.forEach(listener -> listener.contextInitialized(event));

		final ContextManager context = ContextManager.current();
		// If the installed manager is not a WebContextManager, the message shows what was
		// installed instead.
		assertTrue(context instanceof WebContextManager, String.valueOf(context));
		// The manager is also published as a context attribute named after the ContextManager
		// class.
		assertSame(context, attributes.get(ContextManager.class.getName()));
		// The scheduled tasks fail to start under this fake context, and start-up only logs that
		// instead of stopping.
		assertTrue(log.stream().anyMatch(line -> line.startsWith("The scheduled tasks could not be started")
				&& line.contains("QuartzTaskScheduler")), log.toString());
		// No scheduler is left registered after the failed start.
		assertEquals(0, new StdSchedulerFactory().getAllSchedulers().size());

		// Destroys the listeners in reverse order of initialization, as a container does.
		for (int i = listeners.size() - 1; i >= 0; i--) {
			listeners.get(i).contextDestroyed(event);
		}
		// Shutdown uninstalls the manager and removes every attribute that start-up set.
		assertNull(ContextManager.current());
		assertEquals(Map.of(), attributes);
	}

	@Test
	void eachRequestSetsTheTimeoutCookieOfASignedInSessionAndDropsItWithout() throws Exception {
		// Installs the manager before the filter runs; the @AfterEach method clears it again.
		ContextManager.setInstance(new WebContextManager(servletContext));
		final Filter filter = (Filter) Class
				.forName(webXml("//filter[filter-name='session-timeout-info']/filter-class").get(0))
				.getDeclaredConstructor().newInstance();
		final UserSession userSession = new UserSession(null, null, true, TimeZone.getTimeZone("UTC"));
		// The session has a timeout of 1800 seconds (30 minutes) and holds the user session under
		// WebContextManager's attribute. Every other call gets null, or 0 for a primitive result.
		final HttpSession session = stub(HttpSession.class, (name, args) -> name.equals("getMaxInactiveInterval") ? 1800
				: name.equals("getAttribute") && args[0].equals(WebContextManager.USER_SESSION_ATTRIBUTE) ? userSession
						: null);
		final List<Object> passed = new ArrayList<>();

		// Gives a lower bound for the time the filter stamps into the cookie.
		final long before = System.currentTimeMillis();
		// The first request has that session. The second answers null to every call, getSession
		// included, so it has no session.
		filter.doFilter(stub(HttpServletRequest.class, (name, args) -> name.equals("getSession") ? session : null),
				response(), (req, res) -> passed.add(req));
		filter.doFilter(stub(HttpServletRequest.class, (name, args) -> null), response(),
				(req, res) -> passed.add(req));

		// Both requests go on down the chain, and each one leaves exactly one cookie.
		assertEquals(2, passed.size());
		assertEquals(2, cookies.size());
		assertEquals(SessionTimeoutCookieWriter.COOKIE_NAME, cookies.get(0).getName());
		// The cookie value is two millisecond times joined by an underscore, the second being the
		// first plus the timeout. For example, a stamp of 1000 with 1800 seconds gives
		// 1000_1801000.
		final String[] times = cookies.get(0).getValue().split("_");
		assertTrue(Long.parseLong(times[0]) >= before, cookies.get(0).getValue());
		assertEquals(Long.parseLong(times[0]) + 1800000L, Long.parseLong(times[1]));
		// A max age of -1 makes it a cookie that lasts only for the browser session.
		assertEquals(-1, cookies.get(0).getMaxAge());
		assertEquals(SessionTimeoutCookieWriter.COOKIE_NAME, cookies.get(1).getName());
		// Without a session the cookie is cleared: its value is empty and its max age is 0, which
		// tells the browser to delete it.
		assertEquals("", cookies.get(1).getValue());
		assertEquals(0, cookies.get(1).getMaxAge());
	}

	@Test
	void theEncodingFilterWhoseSetUpFailsAnswers500NamingItsClassAndStopsTheRequest() throws Exception {
		final Filter filter = (Filter) Class
				.forName(webXml("//filter[filter-name='set-character-encoding']/filter-class").get(0))
				.getDeclaredConstructor().newInstance();
		// Initializes the filter with its name, the fake context and its init parameters from
		// web.xml, as a container would.
		filter.init(stub(FilterConfig.class, (name, args) -> {
			switch (name) {
			case "getFilterName":
				return "set-character-encoding";
			case "getServletContext":
				return servletContext;
			case "getInitParameter":
				try {
					return initParameter("filter", "set-character-encoding", (String) args[0]);
				} catch (final Exception e) {
					throw new IllegalStateException(e);
				}
			default:
				return null;
			}
		}));
		final List<Object> passed = new ArrayList<>();

		// Sends a POST request with nothing else answered.
		filter.doFilter(stub(HttpServletRequest.class, (name, args) -> name.equals("getMethod") ? "POST" : null),
				response(), (req, res) -> passed.add(req));

		// The chain is never called, and the error page written instead names the filter's class.
		assertEquals(List.of(), passed);
		assertEquals(500, answer.get("status"));
		assertTrue(body.toString().contains(SetCharacterEncodingFilter.class.getName()), body.toString());
	}

	@Test
	void theSecureFilesServletWhoseSetUpFailsAnswers500NamingItsClass() throws Exception {
		final Servlet servlet = (Servlet) Class
				.forName(webXml("//servlet[servlet-name='secure-files']/servlet-class").get(0))
				.getDeclaredConstructor().newInstance();
		// init returns normally here, so the failure only shows once a request is served.
		servlet.init(stub(ServletConfig.class, (name, args) -> {
			switch (name) {
			case "getServletName":
				return "secure-files";
			case "getServletContext":
				return servletContext;
			case "getInitParameter":
				try {
					return initParameter("servlet", "secure-files", (String) args[0]);
				} catch (final Exception e) {
					throw new IllegalStateException(e);
				}
			default:
				return null;
			}
		}));

		// Sends a request for /a.pdf with every other call answering null.
		servlet.service(stub(HttpServletRequest.class, (name, args) -> name.equals("getPathInfo") ? "/a.pdf" : null),
				response());

		assertEquals(500, answer.get("status"));
		assertTrue(body.toString().contains(SecureServletMekp.class.getName()), body.toString());
	}
}
