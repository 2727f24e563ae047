/*
 * Loads the transcript index for one user: each get builds an EntryQuery on the held context and
 * connection and loads the index by the user's id, with no caching of its own; TranscriptCache
 * keeps the first result until reset.
 */
package com.lorlator.appl.course;

import com.google.common.base.Supplier;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.transcript.EntryQuery;

import java.sql.Connection;

final class TranscriptSourceSupplier implements Supplier<TranscriptIndex> {
    final ContextManager     context;
    final Connection         connection;
    final User user;

    TranscriptSourceSupplier(final ContextManager context, final Connection connection, final User user) {
        this.context = context;
        this.connection = connection;
        this.user = user;
    }

    @Override
    public TranscriptIndex get() {
        return new EntryQuery(this.context, this.connection).loadIndex(this.user.getId());
    }
}
