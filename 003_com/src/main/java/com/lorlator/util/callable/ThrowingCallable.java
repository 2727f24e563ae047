package com.lorlator.util.callable;

/**
 * ThrowingCallable is a throwing callable which declares at most one checked
 * exception plus an arbitrary number of runtime exceptions.
 * @param <V> The return type
 * @param <X> Exception type
 */
public interface ThrowingCallable<V, X extends Exception> extends ThrowingCallable2<V, X, RuntimeException> {
	@Override
    V call() throws X;
}
