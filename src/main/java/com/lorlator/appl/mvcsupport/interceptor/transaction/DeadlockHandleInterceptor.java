/*
 * Retries a service call when the method, or failing that its class, carries
 * EnableDeadlockHandling with a true value. A failed call is run again only when an SQLException
 * sits in its cause chain, the transaction context still has a connection, and that connection's
 * database type judges the exception retryable. Otherwise the original throwable is rethrown
 * unchanged.
 */
package com.lorlator.appl.mvcsupport.interceptor.transaction;

import com.lorlator.appl.mvcsupport.annotation.EnableDeadlockHandling;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.transaction.MvcTransactionContext;

import java.lang.reflect.Method;
import java.sql.SQLException;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Component;

/**
 * Runs a transactional service call again when it fails on a deadlock (or a lock wait that timed
 * out), where the method or its class is marked {@code @EnableDeadlockHandling(true)}.
 */
@Component
public class DeadlockHandleInterceptor implements MethodInterceptor {

	/** How many times a call is run in all before its deadlock is passed on. */
	private static final int MAX_ATTEMPTS = 3;

	@Autowired
	private MvcTransactionContext transactionContext;

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		if (!isEnabled(invocation)) {
			return invocation.proceed();
		}
		// Attempts count from 1, so with MAX_ATTEMPTS at 3 the third failure is rethrown and a
		// call runs at most three times.
		for (int attempt = 1;; attempt++) {
			try {
				return invocation.proceed();
			} catch (Throwable e) {
				final SQLException sqlException = findSqlException(e);
				if (attempt >= MAX_ATTEMPTS || sqlException == null || !transactionContext.isConnectionAvailable()
						|| !DatabaseType.of(transactionContext.getConnection()).isRetryable(sqlException)) {
					throw e;
				}
			}
		}
	}

	private static boolean isEnabled(MethodInvocation invocation) {
		final Object target = invocation.getThis();
		// Resolves the class behind a proxy, so that annotations on the real implementation are
		// found.
		final Class<?> targetClass = target != null ? AopUtils.getTargetClass(target) : invocation.getMethod().getDeclaringClass();
		final Method method = AopUtils.getMostSpecificMethod(invocation.getMethod(), targetClass);
		// A method-level annotation wins over the class one, so @EnableDeadlockHandling(false) on
		// a method turns retrying off even inside an enabled class.
		EnableDeadlockHandling handling = AnnotatedElementUtils.findMergedAnnotation(method, EnableDeadlockHandling.class);
		if (handling == null) {
			handling = AnnotatedElementUtils.findMergedAnnotation(targetClass, EnableDeadlockHandling.class);
		}
		return handling != null && handling.value();
	}

	private static SQLException findSqlException(Throwable e) {
		for (Throwable cause = e; cause != null; cause = cause.getCause()) {
			if (cause instanceof SQLException) {
				return (SQLException) cause;
			}
		}
		return null;
	}
}
