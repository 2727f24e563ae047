package com.lorlator.external.training;

import com.lorlator.view.ViewContext;

/**
 * The view contexts the training history conversions run under, shared by the fetchers. Empty
 * (null) until a fetcher sets them.
 */
final class ViewContextHolder {

    /**
     * volatile makes a newly set array visible to every thread; the array itself is shared, not
     * copied, so element changes reach every reader.
     */
    private static volatile ViewContext[] contexts;

    private ViewContextHolder() {
    }

    static ViewContext[] getContexts() {
        // Null until setContexts has run.
        return contexts;
    }

    static void setContexts(final ViewContext[] value) {
        contexts = value;
    }
}
