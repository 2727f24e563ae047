/*
 * Checks that SecureRequestFilter, given the shared AppSettings instance, passes the very request
 * it received on to the chain. stub() answers getSettings with AppSettings.getInstance() and
 * returns null for every other call. The ContextManager stub installed in the test is removed
 * again after each test.
 */
package com.lorlator.servlet;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SecureRequestFilterTest {

	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> "getSettings".equals(method.getName()) ? AppSettings.getInstance() : null);
	}

	@AfterEach
	void uninstall() {
		// Clears the process-wide context manager so that later tests do not see this stub.
		ContextManager.setInstance(null);
	}

	@Test
	void passesTheRequestOnWithSecureCookiesByDefault() throws Exception {
		ContextManager.setInstance(stub(ContextManager.class));
		HttpServletRequest request = stub(HttpServletRequest.class);
		AtomicReference<ServletRequest> passed = new AtomicReference<>();

		// The chain only records the request it is handed.
		new SecureRequestFilter().doFilter(request, stub(HttpServletResponse.class), (req, res) -> passed.set(req));

		// The filter passes on the same object, not a wrapper.
		assertSame(request, passed.get());
	}
}
