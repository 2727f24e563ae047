package com.lorlator.appl;

import com.lorlator.appl.search.AbstractSearch;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.util.Pair;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrQuery.SortClause;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.QueryResponse;

/**
 * Base of the searchers over a Solr index: each index kind is a core of the Solr host, named in
 * the given map. A search asks the core for the page of the search (its start and limit) in the
 * order the searcher gives.
 *
 * @param <T> the hits
 * @param <Q> the search
 */
public abstract class AbstractSearcher<T, Q extends AbstractSearch> implements SearchProvider<T, Q> {

	protected final ContextManager context;

	/** The parameters every query of the searcher is sent with. */
	protected final Map<String, String> queryParams = Collections.emptyMap();

	private final String solrHost;

	private final Map<IndexType, String> cores;

	protected AbstractSearcher(final ContextManager context, final String solrHost, final Map<IndexType, String> cores) {
		this.context = context;
		this.solrHost = solrHost;
		this.cores = cores;
	}

	/** The kind of index searched. */
	protected abstract IndexType getSessionKey();

	/** Completes the query for the search, runs it and reads the hits and their total number. */
	public abstract Pair<List<T>, Integer> searchSolr(SolrQuery query, Q criteria);

	/** The order of the hits. */
	protected abstract List<SortClause> buildSortClauses(Q criteria);

	/** The name of the core searched, for the log. */
	protected String getModuleName() {
		// The core the map holds for the index kind; the same name ends the core's URL.
		return cores.get(getSessionKey());
	}

	@Override
	public Pair<List<T>, Integer> search(final Q criteria) {
		final SolrQuery query = new SolrQuery();
		// Start and limit go straight to Solr: start 20 with limit 10 asks for hits 21 to 30.
		query.setStart(criteria.getStart());
		query.setRows(criteria.getLimit());
		query.setSorts(buildSortClauses(criteria));
		return searchSolr(query, criteria);
	}

	/** Sends the query to the core of the index. */
	protected QueryResponse executeQuery(final SolrQuery query) {
		// A new client for each query, closed when the query returns. The host and core are joined
		// with "/".
		try (HttpSolrClient client = new HttpSolrClient.Builder(solrHost + "/" + getModuleName()).build()) {
			return client.query(query);
		} catch (SolrServerException | IOException e) {
			// Checked Solr and I/O failures become unchecked, with the cause kept.
			throw new IllegalStateException(e);
		}
	}
}
