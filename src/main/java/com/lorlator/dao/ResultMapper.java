package com.lorlator.dao;

import com.lorlator.db.RowMapper;
import com.lorlator.view.ViewContext;

import java.util.Map;

/**
 * A query's mapping of its rows: the mapper of one row to its item, and the items the query
 * gives for an argument, by key.
 */
public abstract class ResultMapper
{
    /**
     * This one zero-length array is shared; it has no elements to change, so it can be handed to
     * every caller.
     */
    private static final ViewContext[] PAGE_CONTEXTS = new ViewContext[0];

    /** The mapper of one row to its item. */
    public abstract RowMapper<?> rowMapper();

    /** The items the query gives for the argument, by their keys. */
    public abstract Map<String, Object> toMap(Object argument);

    /** The page contexts the mappings run for; none are registered, the list is empty. */
    public static ViewContext[] pageContexts()
    {
        return PAGE_CONTEXTS;
    }
}
