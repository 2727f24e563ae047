package com.lorlator.util.task;

import java.util.concurrent.Callable;

/**
 * A piece of work handed to an executor that gives a result and throws no checked exception.
 *
 * @param <T> the result
 */
public interface Task2<T> extends Callable<T> {

	/**
	 * Declared without throws, so callers need not catch checked exceptions and implementations
	 * cannot throw them.
	 */
	@Override
	T call();
}
