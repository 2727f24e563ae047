/*
 * Picks the search backend for the job profile index, which it registers under
 * IndexType.JOBPROFILE. A URL with a field map gives a Solr searcher, the default is a local
 * Lucene searcher, and a JDBC connection is rejected with an IndexException.
 */
package com.lorlator.core.index.field;

import com.lorlator.appl.AbstractSearchProvider;
import com.lorlator.appl.SearchProvider;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexException;
import com.lorlator.core.index.IndexType;

import java.sql.Connection;
import java.util.Map;

public class JobProfileIndexer extends AbstractSearchProvider<CIndexResult, JobProfileSearchRequest> {
    public JobProfileIndexer(ContextManager context) {
        super(context, IndexType.JOBPROFILE);
    }

    @Override
    protected SearchProvider<CIndexResult, JobProfileSearchRequest> createSearcher(ContextManager appContext, String url, Map<IndexType, String> fieldMap) {
        return new JobProfileSolrSearcher(appContext, url, fieldMap);
    }

    @Override
    protected SearchProvider<CIndexResult, JobProfileSearchRequest> createDefaultSearcher(ContextManager appContext) {
        return new JobProfileLuceneSearcher(appContext);
    }

    @Override
    protected SearchProvider<CIndexResult, JobProfileSearchRequest> createFromConnection(ContextManager appContext, Connection connection) {
        // Throwing here, rather than returning null, makes a connection-based setup fail at once
        // with the inherited unsupportedMessage.
        throw new IndexException(unsupportedMessage);
    }
}
