/*
 * Contract for a self-typed index that writes a search-hit record for a localized item and reports
 * whether a highlighter finds a match in an item's text.
 */
package com.lorlator.core.index;

import com.lorlator.appl.GroupBinder;
import com.lorlator.appl.SearchHit;
import com.lorlator.dao.content.LocalizedItem;

import org.apache.lucene.search.highlight.Highlighter;

public interface HighlightingIndex<F extends HighlightingIndex<F, B, R>, B extends LocalizedItem<?>, R extends SearchHit> extends FieldSpec<R> {

    void indexRecord(final R doc, final GroupBinder<F, B, R> binder, final B item);

    boolean highlightMatch(final B article, final String text, final Highlighter highlighter, final String fieldName);
}
