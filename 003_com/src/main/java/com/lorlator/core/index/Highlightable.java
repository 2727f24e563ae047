/*
 * Contract for index field descriptors that can render a search hit into a result and highlight
 * one named field of a localized entity using a Lucene Highlighter.
 */
package com.lorlator.core.index;

import com.lorlator.appl.IndexResult;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.LocalizedEntity;

import org.apache.lucene.search.highlight.Highlighter;

public abstract interface Highlightable<F extends Highlightable<F, B, R>, B extends LocalizedEntity<?>, R extends IndexResult>
        extends FieldDescriptor<R> {
    public abstract void renderHit(R result, ObjectResultPopulator<F, B, R> populator,
            B entity);

    public abstract boolean highlightField(B entity, String fieldName, Highlighter highlighter,
            String text);
}
