package com.lorlator.core.index;

import com.lorlator.appl.SearchResult;

/**
 * A field of an index whose values are read back into search results of type R.
 */
public interface IndexableField2<R extends SearchResult> {

    /** The name the field has in the index. */
    String getFieldName();
}
