/*
 * Runs user searches against the local Lucene index and turns the hits into UserRecord2 objects.
 * search() first settles the strategy, then acquires a searcher-and-taxonomy pair and builds a
 * filter clause with buildFilterQuery. That clause becomes a Lucene query tied to the acquired
 * searcher, and the top documents and any requested facets are collected. Each hit's stored fields
 * are bound into a record, and the list is post-processed. The acquired pair is released in the
 * finally block, so the searcher must not be kept past the call. buildFilterQuery is public and
 * static, so the Solr path in UserSearch builds its clauses the same way.
 */
package com.lorlator.appl.user.search;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.AbstractLuceneSearch;
import com.lorlator.appl.CachingBinder;
import com.lorlator.appl.SearchModule;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.search.BaseSearchParams;
import com.lorlator.appl.search.FailoverMode;
import com.lorlator.appl.search.facet.FacetFieldWrapper;
import com.lorlator.appl.search.strategy.SearchStrategy;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.field.FieldFilter;
import com.lorlator.core.index.fields2.IndexField;
import com.lorlator.core.index.field.IndexFieldGroup;
import com.lorlator.core.index.query.clause.BooleanQueryBuilder;
import com.lorlator.core.index.query.clause.EmptyQuery;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetsCollector;
import org.apache.lucene.facet.taxonomy.SearcherTaxonomyManager;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.highlight.Highlighter;

public class UserIndexSearch extends AbstractLuceneSearch
    implements SearchModule<UserRecord2, UserSearchQuery> {
    /**
     * Supplies the index manager, settings and facet config, and is stored into each query as its
     * access context.
     */
    private final ContextManager context;
    
    /**
     * Strategy handed to queries that bring none; a query that does bring one replaces it here, so
     * the change lasts for later calls on this instance.
     */
    private SearchStrategy mode;
    
    /**
     * Tag passed with errors logged from search(); built once by the static initializer below.
     */
    final static private String logTag;

    static {
        // decoded once when the class is loaded
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 131;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 31;
                    break;
                case 4:
                    key = 211;
                    break;
                case 5:
                    key = 99;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (175 ^ key));
            index++;
        } while (index < chars.length);
        logTag = new String(chars).intern();
    }
    
     /**
      * Binds this instance to the USER index's searcher manager and starts with the DEFAULT
      * strategy.
      */
     UserIndexSearch(ContextManager cm) {
        super(cm.getIndexManager().getSearcherManager(IndexType.USER));
        this.context = cm;
        
        this.mode = SearchStrategy.DEFAULT;
    }
    
    public void setMode(SearchStrategy mode) {
        this.mode = mode;
    }
    
    /**
     * IOException, ParseException and runtime errors are logged, not thrown. The list may then be
     * partial or empty, post-processing still runs, and the total is whatever the query already
     * held.
     */
    @Override
    public Pair<List<UserRecord2>, Integer> search(UserSearchQuery mp)  {
        List<UserRecord2> list = new ArrayList<>();

        SearcherTaxonomyManager.SearcherAndTaxonomy ss = null;
        try {
            SearchStrategy mode = mp.getHighlighterSource();

            // A strategy carried by the query is adjusted by the query's strategy mode and adopted
            // as this instance's mode; otherwise the query gets the current mode.
            if (mode != null) {
                mode.applyMode(mp.getStrategyMode());
                setMode(mode);
            } else {
                mp.setStrategy(this.mode);
            }
            
            // Every acquire here is matched by the release in finally; the cast expects the
            // manager to hand out searcher-and-taxonomy pairs.
            ss = (SearcherTaxonomyManager.SearcherAndTaxonomy) this.searcherManager.acquire();
            
            FacetsCollector facets = null;

            // The collector exists only when facets are asked for and is null otherwise.
            if (mp.hasFacets()) {
                facets = new FacetsCollector();
            }

            TopDocs hits = searchDocs(mp, ss.searcher, facets);

            // Null comes from an absent filter clause, which is the include-deleted case. The
            // return sits inside try, so the pair is still released but post-processing is
            // skipped.
            if (hits == null) {
                return Pair.of(Collections.emptyList(), 0);
            }

            mp.setTotalHits(hits.totalHits);

            if (mp.hasFacets()) {
                Map<String, FacetFieldWrapper> facetFields = Maps.newHashMap();

                // Builds one facet entry per facet field, keyed by its facet key. get() throws if
                // a field has no key; that error is caught below and logged.
                for (IndexField ft : IndexField.facetFields()) {
                    facetFields.put(ft.getFacetKey().get(), buildFacet(ft.getFieldName(), facets, ss.taxonomyReader, getFacetsConfig(this.context, IndexType.USER)));
                }

                mp.setFacetFields(facetFields);
            }

            // The query's hits value is set as the highlighter on every record.
            collectDocuments(mp, list, ss.searcher, hits, mp.getHits());
        } catch(IOException | ParseException | RuntimeException ex) {
            LoggerFactory.getLogger().log(LogLevel.ERROR, logTag, ex);
        } finally {
            if (ss != null) {
                try {
                    this.searcherManager.release(ss);
                } catch (IOException ex) {
                    LoggerFactory.getLogger().log(LogLevel.ERROR, "", ex);
                }
            }
        }

        // Runs even after a logged error, over whatever records were collected.
        new ResultPostProcessor(context).process(list, mp, FailoverMode.NO_FAILOVER, null);

        return Pair.of(list, mp.getTotalHits());

    }
    
    /**
     * The access context is set on the query whether or not a clause exists, and before any
     * documents are collected, because collectDocuments reads it back through mp.getContext().
     */
    private TopDocs searchDocs(UserSearchQuery mp, IndexSearcher searcher, FacetsCollector coll) throws ParseException, IOException {
        Optional<Query> query = UserIndexSearch.buildFilterQuery(this.context, mp)
                .map(clause -> toLuceneQuery(searcher, clause));

        mp.setContext(context);
        if(!query.isPresent()) {
            return null;
        }

        return collectDocs(query.get(), mp, searcher, coll);
    }
    
    @Override
    protected Sort buildSort(BaseSearchParams p) {
        UserSearchQuery mp = (UserSearchQuery) p;
        Sort sort = null;

        if (mp.getSorting() == null) {
            sort = Sort.INDEXORDER;
        } else {
            List<SortField> l = Lists.newArrayList(mp.getSorting().getFirst().toSortFields(this.context.getSettings(), mp.getSorting().getSecond()));
            sort = new Sort(l.toArray(new SortField[l.size()]));
        }

        return sort;
    }
    
    /**
     * Gathers clauses keyed by Occur: group clauses for each field group, then each field's own
     * clauses, then a selection for each selected id and an exclusion for each excluded state. The
     * include-deleted check comes after all of these builders have run. No clauses gives an
     * EmptyQuery. Otherwise each clause is added to a boolean builder under its Occur, and
     * duplicates are kept because an ArrayListMultimap keeps them.
     */
    public static Optional<QueryClause> buildFilterQuery(ContextManager s, UserSearchQuery mp) throws ParseException, IOException {
        Multimap<BooleanClause.Occur, QueryClause> qmap = ArrayListMultimap.create();
        
        for (IndexFieldGroup fg : IndexFieldGroup.values()) {
            fg.addGroupClauses(mp, s.getSettings(), qmap);
        }
        
        for(IndexField in : IndexField.values()) {
        	in.addClauses(mp, qmap);
        }
        
        
        for(Pair<IndexField, String> off : mp.getSelectedIds()) {
            off.first.addSelection(qmap, getFacetsConfig(s, IndexType.USER), off.second);
        }
        
        for(Pair<IndexField, Boolean> off : mp.getExcludedStates()) {
            off.first.addExclusion(qmap, getFacetsConfig(s, IndexType.USER), off.second);
        }

        if(mp.isIncludeDeleted()) {
            return Optional.empty();
        }

        if(qmap.isEmpty()) {
            return Optional.of(new EmptyQuery());
        }

        BooleanQueryBuilder bqSrv = new BooleanQueryBuilder();
        for(Map.Entry<BooleanClause.Occur, QueryClause> ent : qmap.entries()) {
            bqSrv.add(ent.getValue(), ent.getKey());
        }

        return Optional.of(bqSrv);
    }
    
    /**
     * Each hit loads only the fields from collectFieldNames and is bound into a new record through
     * CachingBinder. The label cache map is shared by every document of this call and dropped
     * afterwards. Records keep the order of scoreDocs.
     */
    private void collectDocuments(UserSearchQuery mp, List<UserRecord2> list, IndexSearcher searcher, TopDocs hits, Highlighter highl) throws CorruptIndexException, IOException {
        if (hits == null) {
            return;
        }

        final int len = hits.scoreDocs.length;

        Set<String> fieldsToLoad = collectFieldNames(mp.getIndexSource(), mp.getContext());
        Map<Long,String> userLabelCache = Maps.newHashMap();

        for (int idx = 0; idx < len; idx++) {
            Document doc = searcher.doc(hits.scoreDocs[idx].doc, fieldsToLoad);

            UserRecord2 uh = new UserRecord2();

            Set<IndexField> flts = mp.getIndexSource().getFields();
            new CachingBinder(doc).withCache(userLabelCache).withContext(mp.getContext()).bind(uh, flts);
       
            uh.setHighlighter(highl);
            
            list.add(uh);
        }
    }

    /**
     * Only fields the filter accepts are added. Plain fields add their name. The two basic
     * attribute fields add name+1 through name+8, so a field named F gives F1 to F8. The two
     * extended ones add the name followed by each key of the extended-attribute settings.
     */
    private Set<String> collectFieldNames(FieldFilter s, AccessContext ac) {
        Set<String> set = Sets.newHashSet();

        for(IndexField ift : IndexField.values()) {
        	
            if(!s.accepts(ift)) {
                continue;
            }

            if(ift == IndexField.USER_ATTRIBUTE_TEXT_INPUT || ift == IndexField.USER_ATTRIBUTE_DROP_DOWN) {
                for(int x = 1; x <= 8; x++) {
                    set.add(ift.getFieldName() + x);
                }

            } else if(ift == IndexField.USER_ATTRIBUTE_EXT_TEXT_INPUT 
                || ift == IndexField.USER_ATTRIBUTE_EXT_DROP_DOWN) {
                for(Integer x : ac.getAttributeSettings().getExtendedAttributes().keySet()) {
                    set.add(ift.getFieldName() + x);
                }

            } else {
                set.add(ift.getFieldName());
            }

        }

        return set;
    }
    
    /**
     * Maps the USER index to the searcher this search acquired, so any USER lookup made while
     * building the query uses that same searcher.
     */
    private Query toLuceneQuery(IndexSearcher searcher, QueryClause qc) {
        return qc.toQuery(this.context.getIndexManager(),
                ImmutableMap.of(IndexType.USER, (Supplier<IndexSearcher>) () -> identitySearcher(searcher)));
    }

    private static IndexSearcher identitySearcher(IndexSearcher instance) {
        return instance;
    }

    
}
