package com.lorlator.database;

import java.util.concurrent.Callable;

/**
 * Work with the database that a query executor runs, giving its result.
 *
 * @param <T> the result
 */
public interface QueryCallable<T> extends Callable<T> {
}
