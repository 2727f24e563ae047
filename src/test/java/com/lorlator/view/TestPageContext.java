/*
 * Builds ViewContext instances for tests out of dynamic proxies. The proxy helper wraps a handler:
 * a non-null answer wins, otherwise a default method runs its body, otherwise the return type gets
 * a null or zero value. create answers a fixed set of ViewContext methods by name and backs
 * getRequest with a request proxy that reads getParameter from the given map. Each call makes its
 * own buffer and bundle, so pages rendered in separate tests do not share output.
 */
package com.lorlator.view;

import com.lorlator.util.MessageBundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A view context for rendering pages in tests: English, the given request parameters, the shipped
 * messages, a page buffer of its own, transaction links of the form /lms/tx/CODE.
 */
public final class TestPageContext {

	private TestPageContext() {
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final InvocationHandler answers) {
		// The fallback order is the handler's answer first, then a default body, then an empty
		// value.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, called, args) -> {
			final Object answer = answers.invoke(p, called, args);
			if (answer != null) {
				return answer;
			}
			if (called.isDefault()) {
				return InvocationHandler.invokeDefault(p, called, args);
			}
			// A primitive return type cannot take null from a proxy, so boolean gets FALSE and
			// other primitives get a boxed 0.
			return !called.getReturnType().isPrimitive() ? null : called.getReturnType() == boolean.class ? Boolean.FALSE : (Object) 0;
		});
	}

	public static ViewContext create(final String txCode, final Map<String, String> parameters) {
		final StringBuilder buffer = new StringBuilder();
		final MessageBundle bundle = new MessageBundle(Locale.ENGLISH, null);
		final HttpServletRequest request = proxy(HttpServletRequest.class,
				(p, called, args) -> called.getName().equals("getParameter") ? parameters.get(args[0]) : null);
		return proxy(ViewContext.class, (p, called, args) -> {
			switch (called.getName()) {
			case "getPageBuffer":
				return buffer;
			case "getLocale":
				return Locale.ENGLISH;
			case "getBundle":
				return bundle;
			case "getRequest":
				return request;
			case "getDocumentRoot":
				return "/lms";
			case "getTxCode":
				return txCode;
			case "getTransactionUrl":
				// Only the one-argument form is answered: getTransactionUrl("Home") gives
				// "/lms/tx/Home", and other arities fall back to null.
				return args.length == 1 ? "/lms/tx/" + args[0] : null;
			default:
				return null;
			}
		});
	}
}
