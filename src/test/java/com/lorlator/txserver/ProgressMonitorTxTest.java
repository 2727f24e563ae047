/*
 * Runs the progress monitor transaction twice against one session that holds a LongTask, whose
 * source counts its run and sync calls. Each call to run builds a new context from proxied request
 * and context manager objects and looks the transaction class up by code in a newly created
 * registry, so only the session carries state from the first request to the second. The first
 * request has no parameter. The second makes getParameter answer "1", and its page body is then
 * written through BasePage's private formatBody so that it can be compared with what render
 * returned.
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transaction.longtask.LongTask;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/**
 * The progress monitor as the transaction dispatch runs it: a first request starts the session's
 * long task, a request naming the monitor's parameter brings the progress up to date and shows it.
 */
class ProgressMonitorTxTest {

	/**
	 * Answers each interface call from the map by method name. A call not in the map returns null
	 * for an object type, false for boolean, and an Integer zero for any other primitive.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, called, args) -> answers
				.containsKey(called.getName()) ? answers.get(called.getName())
						: !called.getReturnType().isPrimitive() ? null : called.getReturnType() == boolean.class ? Boolean.FALSE : (Object) 0);
	}

	private static TransactionContextImpl run(final UserSession session, final String parameter) throws Exception {
		// A HashMap copy is needed because Map.of is immutable and the parameter may still be
		// added; every getMethod call answers "GET".
		final Map<String, Object> answers = new HashMap<>(Map.of("getMethod", "GET"));
		if (parameter != null) {
			// getParameter answers this one value whatever name is asked for.
			answers.put("getParameter", parameter);
		}
		// The response is null, and a new context is made on every run; the session passed in is
		// the only object the two runs share.
		final TransactionContextImpl context = new TransactionContextImpl(proxy(HttpServletRequest.class, answers), null,
				proxy(ContextManager.class, Map.of()), session);
		final TransactionRegistry registry = TransactionRegistry.create(ProgressMonitorTxTest.class.getClassLoader());
		((Transaction) registry.getTransactionClass("ProgressMonitorTx").getDeclaredConstructor().newInstance()).execute(context);
		return context;
	}

	@Test
	void startsTheSessionTaskThenShowsItsProgress() throws Exception {
		// Released by the source's run; the test waits up to five seconds for the first request to
		// get the task running.
		final CountDownLatch ran = new CountDownLatch(1);
		// render writes this count, so the page shows how many syncs happened before it was
		// rendered.
		final AtomicInteger syncs = new AtomicInteger();
		final LongTask task = new LongTask(new LongTask.Source() {
			@Override
			public void run() {
				ran.countDown();
			}

			@Override
			public void sync() {
				syncs.incrementAndGet();
			}

			@Override
			public String getTitleKey() {
				return "progress";
			}

			@Override
			public String render(final TransactionContext context) {
				return "<p>step " + syncs.get() + "</p>";
			}
		});
		final UserSession session = new UserSession(new UserAssignment("progress-1"), null, true, TimeZone.getTimeZone("UTC"));
		// The attribute key is the LongTask class name.
		session.setAttribute(LongTask.class.getName(), task);

		// The first request leaves the view null and must not sync, so syncs is still 0 after run
		// has counted down the latch.
		assertNull(run(session, null).getView());
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		assertEquals(0, syncs.get());

		// With the parameter set, exactly one sync happens before rendering, so render gives
		// "<p>step 1</p>".
		final TransactionContextImpl context = run(session, "1");
		final Method formatBody = BasePage.class.getDeclaredMethod("formatBody", ViewContext.class);
		// formatBody is not public, so it must be made accessible before it is invoked on the
		// view.
		formatBody.setAccessible(true);
		formatBody.invoke(context.getView(), context);
		assertEquals("<p>step 1</p>", context.getPageBuffer().toString());
	}
}
