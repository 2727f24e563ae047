/*
 * Runs GoToTrainingManageUrl, found by the registry under its code, with a request whose
 * trainingKey parameter is " 4711 & 2 ". It checks that the redirect is the class's manageUrl
 * followed by the key, trimmed and form-encoded. No database is used, and the ContextManager proxy
 * is given no answers at all.
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.training.instructor.GoToTrainingManageUrl;
import com.lorlator.transaction.Transaction;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/**
 * The instructor's link to manage a training, as the transaction dispatch runs it: the registry
 * finds GoToTrainingManageUrl under its code, and it redirects to the manage address of the
 * training the request names.
 */
class GoToTrainingManageUrlTest {

	/**
	 * getParameter calls are answered by looking up the parameter name in the same map that holds
	 * method names, so "trainingKey" acts as a request parameter while "getMethod" acts as a
	 * method answer. Default methods run their own body, and anything else gets null, false or an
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

	@Test
	void redirectsToTheManageAddressOfTheTraining() throws Exception {
		final HttpServletRequest request = proxy(HttpServletRequest.class,
				Map.of("getMethod", "GET", "trainingKey", " 4711 & 2 "));
		final TransactionRegistry registry = TransactionRegistry.create(getClass().getClassLoader());
		// An empty answer map means every ContextManager call gets null, false, 0 or its default
		// body.
		final TransactionContextImpl context = new TransactionContextImpl(request, null, proxy(ContextManager.class, Map.of()),
				new UserSession(new UserAssignment("instructor-1"), null, true, TimeZone.getTimeZone("UTC")));
		((Transaction) registry.getTransactionClass("GoToTrainingManageUrl").getDeclaredConstructor().newInstance()).execute(context);
		assertEquals(GoToTrainingManageUrl.manageUrl + "4711+%26+2", context.getRedirectUrl());
	}
}
