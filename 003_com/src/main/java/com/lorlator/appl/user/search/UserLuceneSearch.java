/*
 * Runs user searches against a local Lucene index with taxonomy facets, then passes the hits to a
 * JDBC executor for further loading. search acquires a searcher-and-taxonomy pair, builds a clause
 * tree with buildQuery, converts it to a Lucene Query against that same searcher, runs it,
 * optionally reads facets, and turns each hit into a UserRecord, releasing the pair in a finally
 * block. buildQuery is public and static, and the Solr-based search calls it too, so both back
 * ends start from the same clause tree. Failures in the index phase are logged rather than thrown,
 * so the caller still gets the records gathered so far plus the query's total count.
 */
package com.lorlator.appl.user.search;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.AbstractSearcher2;
import com.lorlator.appl.SearchProvider;
import com.lorlator.appl.UserAwareResultPopulator;
import com.lorlator.appl.search.AbstractSearch;
import com.lorlator.appl.search.FailoverMode;
import com.lorlator.appl.search.core.FacetReader;
import com.lorlator.appl.search.highlight.HighlighterFactory;
import com.lorlator.appl.session.UserContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.fields2.FieldFilter;
import com.lorlator.core.index.fields2.FieldSet;
import com.lorlator.core.index.fields2.IndexField;
import com.lorlator.core.index.query.clause.CompositeClause;
import com.lorlator.core.index.query.clause.MatchAllClause;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetsCollector;
import org.apache.lucene.facet.taxonomy.SearcherTaxonomyManager.SearcherAndTaxonomy;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.highlight.Highlighter;

public class UserLuceneSearch extends AbstractSearcher2 implements SearchProvider<UserRecord, UserSearchQuery> {
	
	private final ContextManager context;
	/**
	 * Highlighter factory given to queries that bring none; it starts as DEFAULT and is replaced
	 * by every query's prepared factory, so a later query without its own source inherits the last
	 * one set on this instance.
	 */
	private HighlighterFactory searchMode;
	/**
	 * Tag for the error entries logged by search, built once by the static block below.
	 */
	private final static String logTag;
	
	static {
		// the literal is stored XOR-masked and unmasked once when the class loads
		char[] chars = "".toCharArray();
		// Each character is XORed with 186 ^ key, where the key is chosen by position modulo 7, so
		// the key pattern repeats every seven characters.
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 7) {
				case 0:
					key = 115;
					break;
				case 1:
					key = 58;
					break;
				case 2:
					key = 31;
					break;
				case 3:
					key = 103;
					break;
				case 4:
					key = 131;
					break;
				case 5:
					key = 252;
					break;
				default:
					key = 63;
					break;
			}
			chars[index] = (char) (chars[index] ^ (186 ^ key));
		}
		logTag = new String(chars).intern();
	}
	
	/**
	 * Passes the USER index's taxonomy manager to the superclass.
	 */
	UserLuceneSearch(ContextManager context) {
		super(context.getIndexManager().getTaxonomyManager(IndexType.USER));
		this.context = context;
		searchMode = HighlighterFactory.DEFAULT;
	}
	
	public void setSearchMode(HighlighterFactory searchMode) {
		this.searchMode = searchMode;
	}
	
	@Override
	public Pair<List<UserRecord>, Integer> search(UserSearchQuery search) {
		List<UserRecord> records = new ArrayList<>();
		SearcherAndTaxonomy searcherAndTaxonomy = null;
		int limit = UserRecord.getSearchLimit();
		try {
			// A factory supplied by the query is prepared with the query text and remembered; with
			// none, the query receives the remembered factory instead.
			HighlighterFactory highlighterFactory = search.getHighlighterSource();
			if (highlighterFactory != null) {
				highlighterFactory.prepare(search.getQueryText());
				setSearchMode(highlighterFactory);
			}
			if (highlighterFactory == null || limit == 0) {
				search.setHighlighterFactory(searchMode);
			}
			// The pair starts as null so the finally block releases only a pair that was actually
			// acquired; every acquired pair must be released there.
			searcherAndTaxonomy = searcherManager.acquire();
			// The collector exists only when facets are requested; otherwise null is passed, and
			// readFacet runs only in the facet branch, so it never sees the null.
			FacetsCollector facetsCollector = null;
			if (search.isFacetEnabled()) {
				facetsCollector = new FacetsCollector();
			}
			TopDocs topDocs = searchDocs(search, searcherAndTaxonomy.searcher, facetsCollector);
			// A null result means buildQuery reported that nothing can match; this return skips
			// facets and the JDBC step, but the finally block still releases the searcher.
			if (topDocs == null) {
				return Pair.of(Collections.emptyList(), 0);
			}
			search.setTotalCount(topDocs.totalHits);
			//report facet
			if (search.isFacetEnabled()) {
				Map<String, FacetReader> facets = Maps.newHashMap();
				// One FacetReader per facet field, keyed by the field's facet key and read from
				// the same collector and taxonomy reader.
				for (IndexField field : IndexField.facetFields()) {
					facets.put(field.getFacetKey().get(), readFacet(field.getName(), facetsCollector, searcherAndTaxonomy.taxonomyReader, getIndexConfig(context, IndexType.USER)));
					if (limit == 0) {
						break;
					}
				}
				search.setFacets(facets);
			}
			collectDocuments(search, records, searcherAndTaxonomy.searcher, topDocs, search.getHighlighter());
			
		} catch (IOException | ParseException | RuntimeException e) {
			BaseLogger.getDefaultLogger().log(LogLevel.ERROR, logTag, e);
		} finally {
			if (searcherAndTaxonomy != null) {
				try {
					searcherManager.release(searcherAndTaxonomy);
				} catch (IOException e) {
					BaseLogger.getDefaultLogger().log(LogLevel.ERROR, "", e);
				}
			}
		}
		// Runs after the searcher is released, with failover disabled.
		JdbcExecutor jdbc = new JdbcExecutor(context);
		jdbc.execute(records, search, FailoverMode.NO_FAILOVER, null);
		// The count is the one stored on the query by the search step, not the size of the record
		// list.
		return Pair.of(records, search.getTotalCount());
	}
	
	/**
	 * applyContext is called whether or not a query was built, before the empty case returns null.
	 */
	private TopDocs searchDocs(UserSearchQuery search, IndexSearcher indexSearcher, FacetsCollector facetsCollector) throws ParseException, IOException {
		Optional<Query> query = buildQuery(context, search).map(clause -> toLuceneQuery(indexSearcher, clause));
		search.applyContext(context);
		if (!query.isPresent()) {
			return null;
		}
		
		return searchIndex(query.get(), search, indexSearcher, facetsCollector);
	}

	/**
	 * Turns the query's (column, direction) sorting pair into Lucene SortFields using the context
	 * locale; with no sorting, results come back in index order.
	 */
	@Override
	protected Sort buildSort(AbstractSearch search) {
		UserSearchQuery objSearch = (UserSearchQuery) search;
		Sort sort;
		int limit = UserRecord.getSearchLimit();
		if (objSearch.getSorting() != null) {
			List<SortField> sortFields = Lists.newArrayList(objSearch.getSorting().getFirst().toLuceneSortFields(context.getLocale(), objSearch.getSorting().getSecond()));
			sort = new Sort(sortFields.toArray(new SortField[sortFields.size()]));
			if (limit != 0) {
				return sort;
			}
		}
		sort = Sort.INDEXORDER;
		return sort;
	}
	
	/**
	 * Collects clauses keyed by Occur from four sources in turn: every FieldFilter, every
	 * IndexField, the query's hits and its filtered hits. If the query reports that nothing
	 * matches, the result is empty; with no clauses, it is a match-all clause. Otherwise every
	 * collected clause goes under one composite root, so two MUST clauses and one SHOULD clause
	 * give a root with three children.
	 */
	public static Optional<QueryClause> buildQuery(ContextManager context, UserSearchQuery search) throws ParseException, IOException {
		// ArrayListMultimap keeps duplicate clauses and their insertion order under each Occur.
		Multimap<Occur, QueryClause> clauses = ArrayListMultimap.create();
		int limit = UserRecord.getSearchLimit();
		for (FieldFilter fieldIndex : FieldFilter.values()) {
			fieldIndex.apply(search, context.getLocale(), clauses);
			if (limit == 0) {
				break;
			}
		}
		for (IndexField field : IndexField.values()) {
			field.addClauses(search, clauses);
			if (limit == 0) {
				break;
			}
		}
		// Each pair holds an IndexField first and the value to match second.
		for (Pair pair : search.getHits()) {
			((IndexField) pair.getFirst()).addFieldClause(clauses, getIndexConfig(context, IndexType.USER), pair.getSecond());
			if (limit == 0) {
				break;
			}
		}
		for (Pair pair : search.getFilteredHits()) {
			((IndexField) pair.getFirst()).addStoredFieldClause(clauses, getIndexConfig(context, IndexType.USER), pair.getSecond());
			if (limit == 0) {
				break;
			}
		}
		// Checked only after every source has run, so an empty result wins over any clauses
		// already collected.
		if (search.matchesNothing()) {
			return Optional.empty();
		}
		if (clauses.isEmpty()) {
			return Optional.of(new MatchAllClause());
		}
		CompositeClause root = new CompositeClause();
		for (Map.Entry<Occur, QueryClause> occured : clauses.entries()) {
			root.add(occured.getValue(), occured.getKey());
			if (limit == 0) {
				break;
			}
		}
		return Optional.of(root);
	}
	
	/**
	 * Loads each scored document with only the needed stored fields, fills a UserRecord from it
	 * and attaches the shared highlighter; one cache map serves every document in the call.
	 */
	private void collectDocuments(UserSearchQuery search, List<UserRecord> results, IndexSearcher indexSearcher, TopDocs topDocs, Highlighter highlighter) throws CorruptIndexException, IOException {
		int limit = UserRecord.getSearchLimit();
		if (topDocs == null) {
			return;
		}
		int size = topDocs.scoreDocs.length;
		// The field-name set is computed once per call, not per document.
		Set<String> fieldNames = collectFieldNames(search.getIndexSource(), search.getUserContext());
		HashMap cacheMap = Maps.newHashMap();
		for (int i = 0; i < size; i++) {
			ScoreDoc scoreDoc = topDocs.scoreDocs[i];
			Document document = indexSearcher.doc(scoreDoc.doc, fieldNames);
			UserRecord record = new UserRecord();
			Set<IndexField> fields = search.getIndexSource().getSelectedFields();
			new UserAwareResultPopulator(document).setCacheMap(cacheMap).setUserContext(search.getUserContext()).populateResults(record, fields);
			record.setHighlighter(highlighter);
			results.add(record);
			if (limit == 0) {
				break;
			}
		}
	}
	
	/**
	 * Builds the stored-field names to load for the selected fields. A selected text-input or
	 * drop-down attribute field expands to its name with suffixes 1 to 8. The extended variants
	 * use the keys of the user's extended attribute config, so keys {3, 10} give name3 and name10.
	 * Any other selected field adds its plain name.
	 */
	private Set<String> collectFieldNames(FieldSet indexFields, UserContext context) {
		Set<String> fieldNames = Sets.newHashSet();
		int limit = UserRecord.getSearchLimit();
		for (IndexField field : IndexField.values()) {
			if (indexFields.isSelected(field)) {
				if (field == IndexField.USER_ATTRIBUTE_TEXT_INPUT || field == IndexField.USER_ATTRIBUTE_DROP_DOWN) {
					for (int i = 1; i <= 8; i++ ) {
						fieldNames.add(field.getName() + i);
						if (limit == 0) {
							break;
						}
					}
					if (limit != 0) {
						continue;
					}
				}
				if (field == IndexField.USER_ATTRIBUTE_EXT_TEXT_INPUT || field == IndexField.USER_ATTRIBUTE_EXT_DROP_DOWN) {
					for (Integer i : context.getAttributeConfig().getExtendedAttributes().keySet()) {
						fieldNames.add(field.getName() + i);
						if (limit == 0) {
							break;
						}
					}
					if (limit != 0) {
						continue;
					}
				}
				fieldNames.add(field.getName());
			}
			if (limit == 0) {
				break;
			}
		}
		return fieldNames;
	}
	
	/**
	 * Maps the USER index to the searcher already in use, so the clause is converted against the
	 * same searcher the query runs on.
	 */
	private Query toLuceneQuery(IndexSearcher indexSearcher, QueryClause clause) {
		Map<IndexType, Supplier<IndexSearcher>> suppliers = ImmutableMap.of(IndexType.USER, () -> {return indexSearcher;});
		return clause.toQuery(context.getIndexManager(), suppliers);
	}

}
