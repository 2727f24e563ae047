/*
 * Fetches a list of search hits for a given transaction context and request parameters.
 */
package com.lorlator.appl.search;

import com.lorlator.appl.SearchHit;
import com.lorlator.core.RequestParameters;
import com.lorlator.transaction.TransactionContext;

import java.util.List;

public interface ResultFetcher {
    List<SearchHit> fetchResults(TransactionContext cx, RequestParameters param);
}
