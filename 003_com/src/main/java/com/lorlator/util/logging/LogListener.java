/*
 * Per-thread callback run by dispatch; its third argument receives the message.
 */
package com.lorlator.util.logging;

public interface LogListener {

    void onLog(LogLevel level, String product, String module, Throwable t);
}
