package com.lorlator.txserver;

import com.lorlator.core.ContextManager;
import com.lorlator.servlet.InitFailure;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Takes each request to the TransactionContainer of its transaction: the path after the
 * servlet's mapping is the transaction's code (/tx/CODE). Registers the transactions of the
 * build when it starts.
 */
public class TransactionServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** The servlet context attribute that holds the registry of the transactions. */
	public static final String REGISTRY_ATTRIBUTE = TransactionRegistry.class.getName();

	private transient TransactionRegistry registry;

	private transient Timer timer;

	@Override
	public void init() throws ServletException {
		// The context class loader of the thread that starts the servlet is taken as the web
		// application's loader.
		registry = TransactionRegistry.create(Thread.currentThread().getContextClassLoader());
		getServletContext().setAttribute(REGISTRY_ATTRIBUTE, registry);
		// A daemon timer, named after the servlet, does not keep the JVM alive; destroy cancels
		// it.
		timer = new Timer(getServletName(), true);

		log(registry.getTransactionClasses().size() + " transaction codes registered, "
				+ registry.getContainers().size() + " containers created");
		if (!registry.getFailures().isEmpty()) {
			// the failure that tells the cause: a class's static set-up that threw, else any
			Map.Entry<String, Throwable> shown = registry.getFailures().entrySet().iterator().next();
			// The first failure in code order is kept unless an ExceptionInInitializerError turns
			// up; then the last such error found is shown.
			for (final Map.Entry<String, Throwable> failure : registry.getFailures().entrySet()) {
				if (failure.getValue() instanceof ExceptionInInitializerError) {
					shown = failure;
				}
			}
			log(registry.getFailures().size() + " containers could not be created; " + shown.getKey() + ": "
					+ InitFailure.describe(shown.getValue()), shown.getValue());
		}
		for (final String conflict : registry.getConflicts()) {
			log("transaction code claimed twice, " + conflict);
		}
	}

	@Override
	protected void service(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		final String txCode = txCode(request);
		// An empty or unknown code gives 404. The lookup ignores case, as the registry's keys do.
		if (txCode.isEmpty() || !registry.contains(txCode)) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		final String handler = "Transaction " + txCode + " ("
				+ registry.getTransactionClass(txCode).getName() + ")";
		final TransactionContainer container = registry.getContainer(txCode);
		// A code whose container failed is answered with the stored failure, not with 404.
		if (container == null) {
			InitFailure.answer(response, handler, registry.getFailure(txCode));
			return;
		}
		final ContextManager contextManager = ContextManager.getInstance();
		// Without a ContextManager the request is answered with 503.
		if (contextManager == null) {
			response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			return;
		}
		try {
			container.handle(request, response, contextManager, timer);
		} catch (final ExceptionInInitializerError | NoClassDefFoundError e) {
			log(handler + ": " + InitFailure.describe(e), e);
			InitFailure.answer(response, handler, e);
		}
	}

	/**
	 * The transaction code of the request: its path after the servlet's mapping.
	 */
	static String txCode(final HttpServletRequest request) {
		final String pathInfo = request.getPathInfo();
		if (pathInfo == null) {
			return "";
		}
		// Only one leading slash is cut: "/a/b" gives "a/b", which matches a code only if a Paths
		// value holds that slash.
		return pathInfo.startsWith("/") ? pathInfo.substring(1) : pathInfo;
	}

	@Override
	public void destroy() {
		if (timer != null) {
			// Cancelling stops the timer's thread; the registry attribute is then taken off the
			// context.
			timer.cancel();
		}
		getServletContext().removeAttribute(REGISTRY_ATTRIBUTE);
	}
}
