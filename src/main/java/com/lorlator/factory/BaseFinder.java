package com.lorlator.factory;

import com.lorlator.transaction.TransactionContext;

/**
 * Looks up one kind of record by its key within the current transaction.
 *
 * @param <T> the record found
 * @param <K> the key it is found by
 */
public abstract class BaseFinder<T, K> {

    /**
     * One flag for all finders and threads; volatile so every reader sees the last value set.
     */
    private static volatile boolean flagged;

    /**
     * @return the record for the key, or null when there is none
     */
    public abstract T findUser(TransactionContext context, K key);

    public static boolean isFlagged() {
        return flagged;
    }

    public static void setFlagged(boolean value) {
        flagged = value;
    }
}
