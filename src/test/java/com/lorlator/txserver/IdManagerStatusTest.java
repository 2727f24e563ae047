/*
 * Runs GetIDManagerStatus twice through the registry, each time with a new request, context
 * manager and context. The first run is for signed-in user u42. The second has no user assignment
 * and the logged-in flag off. Only the page body is written each time. The signed-in page must
 * name u42 in its userId row, and the guest page must leave both the userId and the loginId cells
 * empty.
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.transaction.Transaction;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/**
 * The ID manager status screen as the transaction dispatch runs it: the registry finds
 * GetIDManagerStatus under its code, and its page shows who the request's records are made for.
 */
class IdManagerStatusTest {

	/**
	 * A proxy that answers exactly one named method with the given value. Default methods run
	 * their own body, and every other method gets null, or false or an Integer zero for primitive
	 * return types.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final String method, final Object value) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, called, args) -> {
			if (called.getName().equals(method)) {
				return value;
			}
			if (called.isDefault()) {
				return InvocationHandler.invokeDefault(p, called, args);
			}
			return !called.getReturnType().isPrimitive() ? null
					: called.getReturnType() == boolean.class ? Boolean.FALSE : (Object) 0;
		});
	}

	/**
	 * Runs the transaction for the given user, which may be null for a guest, and returns the
	 * written body.
	 */
	private static String run(final UserAssignment user) throws Exception {
		final HttpServletRequest request = proxy(HttpServletRequest.class, "getMethod", "GET");
		// The context manager answers only getContextPath, with "/lms".
		final ContextManager contextManager = proxy(ContextManager.class, "getContextPath", "/lms");
		final TransactionRegistry registry = TransactionRegistry.create(IdManagerStatusTest.class.getClassLoader());
		// The logged-in flag follows the user: it is true for an assignment and false for null.
		final TransactionContextImpl context = new TransactionContextImpl(request, null, contextManager,
				new UserSession(user, null, user != null, TimeZone.getTimeZone("UTC")));
		((Transaction) registry.getTransactionClass("GetIDManagerStatus").getDeclaredConstructor().newInstance()).execute(context);
		// the page's head needs JQuery, whose string table is left encoded: its body is written alone
		final Method formatBody = BasePage.class.getDeclaredMethod("formatBody", ViewContext.class);
		// formatBody is not accessible from here, so it is opened and invoked reflectively on the
		// view; the body ends up in the page buffer.
		formatBody.setAccessible(true);
		formatBody.invoke(context.getView(), context);
		return context.getPageBuffer().toString();
	}

	@Test
	void theStatusNamesTheSignedInUserAndShowsNoneForAGuest() throws Exception {
		final String page = run(new UserAssignment("u42"));
		assertTrue(page.contains("<tr><th>userId</th><td>u42</td></tr>"), page);

		final String guest = run(null);
		// For the guest, the rows are still written, but their cells stay empty.
		assertTrue(guest.contains("<tr><th>userId</th><td></td></tr>"), guest);
		assertTrue(guest.contains("<tr><th>loginId</th><td></td></tr>"), guest);
	}
}
