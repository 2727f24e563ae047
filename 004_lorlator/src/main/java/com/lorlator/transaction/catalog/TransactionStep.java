/*
 * Declares one step run against a transaction context with two integer arguments.
 */
package com.lorlator.transaction.catalog;

import com.lorlator.transaction.TransactionContext;

interface TransactionStep
{
    void execute(final TransactionContext p0, int p1, int p2);
}
