package com.lorlator.db;

import java.sql.Connection;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.database.QueryCallable;

/**
 * Runs queries, optionally on a given connection.
 */
public interface QueryExecutor {

    <T> T runQuery(CheckedTask<T> query, Optional<Connection> tenant) throws ExecutionException;

    <T> T runSignedQuery(CheckedTask<T> task, Optional<Connection> tenant, SignatureContext context) throws ExecutionException;

    <T> T runCallable(QueryCallable<T> query) throws ExecutionException;
}
