/*
 * Groups a JDBC connection with its key, attempt count, timestamp and id, and formats a time or
 * the key through the resolver's formatters, so resolver must be set before either describe method
 * is called.
 */
package com.lorlator.db;

import java.sql.Connection;

/**
 * Holds a connection together with its bookkeeping data.
 */
final class ConnectionEntry {
    Object key;
    Connection connection;
    int attempts;
    long timestamp;
    long id;
    ResolverHub resolver;

    final String describeTime(long time) {
        return resolver.timeFormatter.format(time, id);
    }

    final String describeKey() {
        return resolver.keyFormatter.format(key);
    }
}
