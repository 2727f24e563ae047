package com.lorlator.db.params;

import java.sql.Connection;

/**
 * An operation performed inside a connection context.
 *
 * @param <T> return type of the operation
 */
public interface ConnectionCallback<T> {
    /**
     * Perform the desired operation in the connection context
     * @param connection connection in which to perform the operation
     * @return any value to return
     * @throws java.lang.Exception if execution failed
     */
    public T doInConnection(Connection connection) throws Exception;
}
