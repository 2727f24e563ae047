/*
 * An indexable field that can also bind a search result through an AttributeApplier typed to the
 * concrete binder itself.
 */
package com.lorlator.core.index;

import com.lorlator.appl.AttributeApplier;
import com.lorlator.appl.SearchResult;

public interface EntityBinder<F extends EntityBinder<F, R>, R extends SearchResult> extends IndexableField2<R> {
    void bind(R result, AttributeApplier<F, R> applier);
}
