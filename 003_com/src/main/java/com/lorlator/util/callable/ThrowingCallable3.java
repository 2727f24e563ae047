package com.lorlator.util.callable;

import java.util.concurrent.Callable;

/**
 * ThrowingCallable3 is a throwing callable which declares up to 3 arbitrary exceptions.
 * @param <V> The return type
 * @param <X1> First exception type
 * @param <X2> Second exception type
 * @param <X3> Third exception type
 */
public interface ThrowingCallable3<V, X1 extends Exception, X2 extends Exception, X3 extends Exception> extends Callable<V> {
	@Override
    V call() throws X1, X2, X3;
}
