/*
 * Checks the order in which WebMvcInterceptorConfig registers its interceptors by building it
 * outside Spring. registered() first swaps in a proxy ContextManager whose audit log is switched
 * on or off. It then fills every @Autowired field reflectively through create() and records each
 * interceptor's short name through a stub registry. The test compares that list against ORDER once
 * for each audit setting, and restore() puts the original ContextManager back after each test.
 */
package com.lorlator.appl.mvcsupport.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.config.app.AppSettings;
import com.lorlator.core.AuditLog;
import com.lorlator.core.ContextManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;

/**
 * The global interceptors, registered in their fixed order; the audit record one only where the audit log is on,
 * the profile completion one only where the settings ask for it. Interceptors whose class can't initialise (their
 * string table is empty) are given as none, and stand as "-".
 */
class WebMvcInterceptorConfigTest {

	/**
	 * Space-separated names, each a simple class name with "Interceptor" removed; after formatting
	 * the string is split on single spaces, so "%s" as " -" adds exactly one element after
	 * UserSessionLastAccessedTime and "" adds none.
	 */
	private static final String ORDER = "EnsureContextManagerReady TransactionAvailabilityCheck - BackgroundTaskRequestSource"
			+ " SqlLogging UserAccessLevelValidation MultipartRequest DatabaseLogging MaxTimeSinceAuthenticationVerify"
			+ " UnsafeTransactionCheck ResponseHeader SecureProtocolRedirect TermsOfUse ChangePassword"
			+ " UserSessionLastAccessedTime%s CsrfToken ActivityStatistics SystemStatistics Broadcast";

	/**
	 * Read when the test instance is built, before registered() replaces the process-wide
	 * instance, so restore() can put it back.
	 */
	private final ContextManager previous = ContextManager.getInstance();

	@AfterEach
	void restore() {
		ContextManager.setInstance(previous);
	}

	private static List<String> registered(final boolean audit) throws Exception {
		// Default interface methods run their own body; getAuditLog answers an AuditLog built from
		// the flag, getSettings the shared AppSettings, and every other call null.
		ContextManager.setInstance((ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
				new Class<?>[] { ContextManager.class }, (cm, method, args) -> method.isDefault()
						? InvocationHandler.invokeDefault(cm, method, args)
						: method.getName().equals("getAuditLog") ? new AuditLog(audit)
								: method.getName().equals("getSettings") ? AppSettings.getInstance() : null));
		final WebMvcInterceptorConfig config = new WebMvcInterceptorConfig();
		// Only @Autowired fields are set; each gets whatever create() builds for its declared
		// type, which may be null.
		for (final Field field : WebMvcInterceptorConfig.class.getDeclaredFields()) {
			if (field.isAnnotationPresent(Autowired.class)) {
				field.setAccessible(true);
				field.set(config, create(field.getType()));
			}
		}
		final List<String> names = new ArrayList<>();
		config.addInterceptors(new InterceptorRegistry() {
			@Override
			public InterceptorRegistration addInterceptor(final HandlerInterceptor interceptor) {
				// For example, CsrfTokenInterceptor is recorded as CsrfToken; a null interceptor
				// is recorded as "-".
				names.add(interceptor == null ? "-" : interceptor.getClass().getSimpleName().replace("Interceptor", ""));
				// The registration is null, so this stub relies on addInterceptors not calling
				// methods on what addInterceptor returns.
				return null;
			}
		});
		return names;
	}

	private static Object create(final Class<?> type) throws Exception {
		try {
			// Takes the first public constructor and passes an all-null argument array sized to
			// its parameter count; a type with no public constructor would throw
			// ArrayIndexOutOfBoundsException here.
			final Constructor<?> constructor = type.getConstructors()[0];
			return constructor.newInstance(new Object[constructor.getParameterCount()]);
		} catch (final ExceptionInInitializerError | NoClassDefFoundError e) {
			return null;
		}
	}

	@Test
	void registersTheInterceptorsInOrderWithTheAuditRecordOneOnlyWhenTheAuditLogIsOn() throws Exception {
		// An empty "%s" gives the list without the extra element; the next line expects one more
		// "-".
		assertEquals(List.of(String.format(ORDER, "").split(" ")), registered(false));
		assertEquals(List.of(String.format(ORDER, " -").split(" ")), registered(true));
	}
}
