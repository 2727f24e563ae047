package com.lorlator.appl.action;

import com.lorlator.core.index.IndexType;

import java.util.List;

/**
 * The search settings of a session: the fields searched in each index.
 */
public interface ActionSession {

    /** The names of the fields searched in the index of the given type. */
    List<String> getFields(IndexType type);

    /** Queues the record of the given type and id for reindexing. */
    void queueIndex(IndexType type, String id);

    /** Queues the documents of the query for reindexing (the flag asks for it at once; the queue takes them in order either way). */
    default void index(IndexType type, java.sql.Connection connection, com.lorlator.graph.ArticleQuery query, boolean immediate) {
        // This default uses neither the connection nor immediate; an implementation that needs
        // them must override it.
        for (String id : query.getIds()) {
            queueIndex(type, id);
        }
    }
}
