/*
 * Plugs reference search into the module framework for the REFERENCE_RESOURCE index. The
 * SearchModuleProvider base calls whichever factory method matches the backend in use. Solr and
 * Lucene each get their own SearchModule, while a database-backed reference search is not
 * supported and fails with an IndexException.
 */
package com.lorlator.core.index.module.hit;

import com.lorlator.appl.SearchModule;
import com.lorlator.appl.SearchModuleProvider;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.core.index.IndexException;

import java.sql.Connection;
import java.util.Map;

public class ReferenceModule extends SearchModuleProvider<CatalogSearchHit, ReferenceSearchRequest> {

    public ReferenceModule(ContextManager contextManager) {
        super(contextManager, IndexCategory.REFERENCE_RESOURCE);
    }

    @Override
    protected SearchModule<CatalogSearchHit, ReferenceSearchRequest> createSolrSearch(ContextManager searchContext, String solrBaseUrl, Map<IndexCategory, String> solrCollectionNames) {
        return new SolrReferenceSearch(searchContext, solrBaseUrl, solrCollectionNames);
    }

    @Override
    protected SearchModule<CatalogSearchHit, ReferenceSearchRequest> createLuceneSearch(ContextManager searchContext) {
        return new LuceneReferenceSearch(searchContext);
    }

    @Override
    protected SearchModule<CatalogSearchHit, ReferenceSearchRequest> createDatabaseSearch(ContextManager searchContext, Connection connection) {
        // The connection is not used; unavailableMessage is inherited from the provider base.
        throw new IndexException(unavailableMessage);
    }
}
