package com.lorlator.util.callable;

/**
 * ThrowingCallable2 is a throwing callable which declares at most 2 checked
 * exceptions plus an arbitrary number of runtime exceptions.
 * @param <V> The return type
 * @param <X1> First exception type
 * @param <X2> Second exception type
 */
public interface ThrowingCallable2<V, X1 extends Exception, X2 extends Exception> extends ThrowingCallable3<V, X1, X2, RuntimeException> {
	@Override
    V call() throws X1, X2;
}
