package com.lorlator.util.callable;

/**
 * UncheckedCallable is a throwing callable which may only throw runtime exceptions
 * @param <V> The return type
 */
public interface UncheckedCallable<V> extends ThrowingCallable<V, RuntimeException> {
	@Override
    V call();
}
