/*
 * Chooses how reference searches are served. The base AbstractSearchFactory, set up here for the
 * reference index type, calls one of three creators. Two return a Solr-backed or a Lucene-backed
 * provider, and the database creator throws an IndexException.
 */
package com.lorlator.core.index.module.reference;

import com.lorlator.appl.AbstractSearchFactory;
import com.lorlator.appl.SearchProvider;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexException;
import com.lorlator.core.index.IndexType;

import java.sql.Connection;
import java.util.Map;

public class ReferenceSearchFactory extends AbstractSearchFactory<SearchHit, ReferenceSearchRequest> {

    public ReferenceSearchFactory(ContextManager appContext) {
        super(appContext, IndexType.REFERENCE_RESOURCE);
    }

    @Override
    protected SearchProvider<SearchHit, ReferenceSearchRequest> createSolrSearch(final ContextManager context,
                                                                                 final String solrCoreBaseUrl,
                                                                                 final Map<IndexType, String> solrCoreNames) {
        return new SolrReferenceSearch(context, solrCoreBaseUrl, solrCoreNames);
    }

    @Override
    protected SearchProvider<SearchHit, ReferenceSearchRequest> createLuceneSearch(final ContextManager context) {
        return new LuceneReferenceSearch(context);
    }

    @Override
    protected SearchProvider<SearchHit, ReferenceSearchRequest> createDbSearch(final ContextManager context,
                                                                               final Connection connection) {
        // Throws instead of returning a provider, so a caller that picks the database backend for
        // reference searches gets an IndexException carrying the base class's unsupported message.
        throw new IndexException(unsupportedMessage);
    }
}
