package com.lorlator.core.index.module.reference;

import com.lorlator.appl.AbstractSearchFactory;
import com.lorlator.appl.SearchProvider;
import com.lorlator.core.AppContext;
import com.lorlator.core.index.IndexException;
import com.lorlator.core.index.IndexType;

import java.sql.Connection;
import java.util.Map;

public class ReferenceSearchFactory extends AbstractSearchFactory<SearchHit, ReferenceSearchRequest> {

    public ReferenceSearchFactory(AppContext appContext) {
        super(appContext, IndexType.REFERENCE_RESOURCE);
    }

    @Override
    protected SearchProvider<SearchHit, ReferenceSearchRequest> createSolrSearch(final AppContext context,
                                                                                 final String solrCoreBaseUrl,
                                                                                 final Map<IndexType, String> solrCoreNames) {
        return new SolrReferenceSearch(context, solrCoreBaseUrl, solrCoreNames);
    }

    @Override
    protected SearchProvider<SearchHit, ReferenceSearchRequest> createLuceneSearch(final AppContext context) {
        return new LuceneReferenceSearch(context);
    }

    @Override
    protected SearchProvider<SearchHit, ReferenceSearchRequest> createDbSearch(final AppContext context,
                                                                               final Connection connection) {
        throw new IndexException(unsupportedMessage);
    }
}
