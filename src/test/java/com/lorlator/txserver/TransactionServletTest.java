/*
 * Starts a TransactionServlet before each test with stubbed config and servlet context, then sends
 * it requests whose path info names a transaction code. The response proxy records the status from
 * either setStatus or sendError in answer and sends all writer output into body. The nested Probe
 * class is a transaction for the registry's scan to find. A request for "/probe" must end in
 * status 500 with a body naming both Probe and TransactionContainer, and an unknown code must end
 * in 404.
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TransactionServletTest {

	/** A transaction of the class path, found by the registry's scan. */
	public static final class Probe implements Transaction {
		@Override
		public void execute(final TransactionContext context) {
		}
	}

	/**
	 * Shared by the response proxy and the assertions; the only key written is "status".
	 */
	private final Map<String, Object> answer = new HashMap<>();
	private final StringWriter body = new StringWriter();
	private TransactionServlet servlet;

	@SuppressWarnings("unchecked")
	private static <T> T stub(final Class<T> type, final Map<String, Object> values) {
		// Any method not in the map returns null.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> values.get(method.getName()));
	}

	@BeforeEach
	void start() throws Exception {
		final ServletContext context = stub(ServletContext.class, Map.of());
		servlet = new TransactionServlet();
		servlet.init(stub(ServletConfig.class, Map.of("getServletContext", context, "getServletName", "tx")));
	}

	private HttpServletResponse response() {
		// The writer flushes automatically and writes into body, so the text is readable as soon
		// as the servlet returns.
		final PrintWriter writer = new PrintWriter(body, true);
		return (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "setStatus":
					case "sendError":
						// setStatus and sendError both store their first argument, so the tests
						// pass whichever of the two the servlet calls.
						answer.put("status", args[0]);
						return null;
					case "getWriter":
						return writer;
					// Reports the response as not committed.
					case "isCommitted":
						return false;
					default:
						return null;
					}
				});
	}

	@Test
	void aTransactionCodeReachesTheContainerOfItsClass() throws Exception {
		// The code "probe" starts lower case while the class is Probe; the body naming Probe and
		// TransactionContainer shows that the code reached the class through the container.
		servlet.service(stub(HttpServletRequest.class, Map.of("getPathInfo", "/probe")), response());

		assertEquals(500, answer.get("status"));
		assertTrue(body.toString().contains(Probe.class.getName()), body.toString());
		assertTrue(body.toString().contains(TransactionContainer.class.getName()), body.toString());
	}

	@Test
	void anUnknownCodeIsNotFound() throws Exception {
		servlet.service(stub(HttpServletRequest.class, Map.of("getPathInfo", "/noSuchTransaction")), response());

		assertEquals(404, answer.get("status"));
	}
}
