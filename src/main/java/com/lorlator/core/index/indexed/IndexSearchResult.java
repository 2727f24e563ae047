package com.lorlator.core.index.indexed;

import com.lorlator.appl.IndexResult;

/**
 * A hit of the indexed-content index.
 */
public class IndexSearchResult implements IndexResult {
}
