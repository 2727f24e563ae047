/*
 * Runnable that applies one batch of document updates to the owner's index with a timestamp, then
 * flushes pending entries to the owner's target index.
 */
package com.lorlator.core.index;

import java.sql.Timestamp;
import java.util.List;

class ReindexTask implements Runnable {
    final Iterable documents;
    final Timestamp timestamp;
    final List pending;
    final SearchIndexer owner;

    ReindexTask( SearchIndexer owner, Iterable documents, Timestamp timestamp, List pending) {
        this.owner = owner;
        this.documents = documents;
        this.timestamp = timestamp;
        this.pending = pending;
    }

    @Override
    public final void run() {
        this.owner.runCount++;
        this.owner.indexer.updateDocuments(this.documents, this.owner.indexContext, this.timestamp);
        // The flush follows the update, so the pending entries are flushed after this batch has
        // been applied.
        this.owner.indexer.flushPending(this.owner.targetIndex, this.pending, this.owner.settings);
    }
}
