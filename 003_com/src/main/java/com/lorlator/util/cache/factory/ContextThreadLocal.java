/*
 * Each thread starts with ContextStack.defaultEntry as its context pair until it sets another.
 */
package com.lorlator.util.cache.factory;

import com.lorlator.util.Pair;

final class ContextThreadLocal extends ThreadLocal<Pair<ContextKey, String>> {
    @Override
    protected Pair<ContextKey, String> initialValue() {
        return ContextStack.defaultEntry;
    }
}
