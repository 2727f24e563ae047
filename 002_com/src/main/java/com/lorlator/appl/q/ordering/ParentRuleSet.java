/*
 * Base candidate source that returns every completion the query context holds for the query's
 * user. It also holds a static flag that other ordering classes read. The static initializer sets
 * the flag when it is not already set, so it is true once the class loads.
 */
package com.lorlator.appl.q.ordering;

import com.lorlator.appl.query.QueryContext;
import com.lorlator.appl.query.engine.QueryRequest;
import com.lorlator.dao.progress.CompletionRecord;

import java.util.List;

public class ParentRuleSet implements CandidateSource {

    /**
     * Protected so subclasses, and SectionMatcher through its owner, can read it.
     */
    protected final QueryContext context;

    private static boolean initialized;

    static {
        boolean doInit = false;

        if (needsInitialization()) {
            doInit = true;
        }

        if (doInit) {
            setInitialized(true);
        }
    }

    public ParentRuleSet(QueryContext theContext) {
        context = theContext;
    }

    @Override
    public List<CompletionRecord> listCandidates(QueryRequest theQuery) {
        // Returns the context's list for the user directly, so callers that change its entries
        // change the shared list.
        return context.getCompletions(theQuery.getUserId());
    }

    public static void setInitialized(boolean init) {
        initialized = init;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean needsInitialization() {
        return !isInitialized();
    }
}
