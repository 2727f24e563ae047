package com.lorlator.appl;

import com.google.common.base.Optional;
import com.lorlator.appl.search.AbstractSearch;
import com.lorlator.appl.search.FailoverMode;
import com.lorlator.appl.search.PagedResult;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.util.Pair;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Searches one kind of index with the engine the application uses: the Solr host its setting
 * "search.solr.host" names (the kind's core named by its index type), else the Lucene index the
 * application keeps; a search given a database connection is run by the module's database search.
 * A search that finds nothing and asks to fail over is run again on the other engine.
 *
 * @param <T> the hits
 * @param <Q> the search
 */
public abstract class AbstractSearchModule<T, Q extends AbstractSearch> {

	/** The message of a search the module has no engine for. */
	protected static final String ID_NOT_FOUND = "No search engine for this index";

	/** The setting naming the Solr host; the Lucene index is searched without it. */
	private static final String SOLR_HOST_SETTING = "search.solr.host";

	protected final ContextManager context;

	private final IndexType indexType;

	protected AbstractSearchModule(final ContextManager context, final IndexType indexType) {
		this.context = context;
		this.indexType = indexType;
	}

	/** The search of the database, for a search given a connection. */
	protected abstract SearchProvider<T, Q> rejectConnection(ContextManager context, java.sql.Connection connection);

	/** The search of the Solr host, whose cores are named by index type. */
	protected abstract SearchProvider<T, Q> createSolrModule(ContextManager context, String solrHost,
			Map<IndexType, String> cores);

	/** The search of the application's Lucene index. */
	protected abstract SearchProvider<T, Q> createLuceneModule(ContextManager context);

	/** Runs the search: the hits of its page, and the total number of hits. */
	public PagedResult<T> search(final Q criteria) {
		// Read on every search; a blank or missing host sends the search to Lucene.
		final String solrHost = context.getProperty(SOLR_HOST_SETTING);
		final boolean solr = StringUtils.isNotBlank(solrHost);
		Pair<List<T>, Integer> found;
		// A search given a connection always goes to the database search and never fails over.
		if (criteria.getConnection() != null) {
			found = rejectConnection(context, criteria.getConnection()).search(criteria);
		} else {
			found = engine(solr, solrHost).search(criteria);
			// Fails over only from Solr to Lucene. A Lucene search that finds nothing is not
			// retried. The search is marked before it runs again.
			if (found.second == 0 && criteria.getFailoverMode() == FailoverMode.RESULT_NOT_FOUND && solr) {
				criteria.markFailedOver();
				found = engine(false, solrHost).search(criteria);
			}
		}
		// The total is always present, 0 included.
		return new PagedResult<T>(found.first, Optional.of(found.second));
	}

	/**
	 * Makes a new provider on every call; none is kept between searches.
	 */
	private SearchProvider<T, Q> engine(final boolean solr, final String solrHost) {
		if (!solr) {
			return createLuceneModule(context);
		}
		final Map<IndexType, String> cores = new EnumMap<IndexType, String>(IndexType.class);
		// Only the module's own index type gets a core, named by the type in lower case, e.g.
		// LEARNING_OBJECT gives "learning_object".
		cores.put(indexType, indexType.name().toLowerCase());
		return createSolrModule(context, solrHost, cores);
	}
}
