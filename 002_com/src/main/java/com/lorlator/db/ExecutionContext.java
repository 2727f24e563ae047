/*
 * Contract for an execution context that adds session access, naming, state and readiness,
 * lifecycle control, message building, logging hooks, flushing, result lookup and trace counters
 * on top of ContextBase and QueryExecutor. Implementations share one thread-local slot declared
 * here. Callers switch the context on and off with start and stop, release it with close, and can
 * check isClosed afterwards.
 */
package com.lorlator.db;

import java.sql.Connection;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Supplier;

import com.lorlator.appl.metrics.EventRecord;
import com.lorlator.config.SessionOptions;
import com.lorlator.database.context.ContextBase;
import com.lorlator.util.logging.LoggerFactory;

public interface ExecutionContext
        extends ContextBase, QueryExecutor {

    // -----------------------------
    // region constants
    // -----------------------------
    public ThreadLocal<Object> DEFAULT_CONTEXT = new ThreadLocal<>();
    // -----------------------------
    // endregion
    // -----------------------------

    // -----------------------------
    // region getter
    // -----------------------------
    public SessionOptions getSession();

    public String getName();

    public ContextState getState();

    public boolean isReady();
    // -----------------------------
    // endregion
    // -----------------------------

    // -----------------------------
    // region status
    // -----------------------------
    public void setReady(boolean value);

    public boolean isClosed();

    public void close();
    // -----------------------------
    // endregion
    // -----------------------------

    // -----------------------------
    // region interface methods
    // -----------------------------
    public void setLevel(int correlation);

    public void start();

    public void stop();


    Supplier<ContextResource> createSupplier(ContextResource resource, Object consumer);


    void reset();

    /**
     * Writes into the caller's StringBuilder instead of returning a string, so several messages
     * can be collected in one buffer.
     */
    void appendMessage(StringBuilder capacity, ResourceBundle bundle, String sql, Integer cursor);

    void setBundle(ResourceBundle bundle);

    void setLogManager(LoggerFactory.Log value);

    boolean matchesLogManager(LoggerFactory.Log logManager, Connection connection);

    String describeConnection(Connection connection);

    void flush();

    /**
     * Returns an Optional, so a missing record shows up as empty rather than null.
     */
    Optional<EventRecord> findResult(int id);

    // -----------------------------
    // endregion
    // -----------------------------

    // -----------------------------
    // region trace getter
    // -----------------------------
    long getElapsedTime();

    int getCountA();

    int getCountB();

    int getCountL();

    int getCountC();

    int getCountD();

    int getCountE();

    int getCountF();

    int getCountG();

    int getCountH();

    int getCountI();

    int getCountJ();

    int getCountK();

    int getCountM();
    // -----------------------------
    // endregion
    // -----------------------------

}
