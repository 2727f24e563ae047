/*
 * Runs the same user search against a Solr server instead of a local index. searchWithQuery
 * settles the strategy the same way as the Lucene path and adds facet and field-list parameters.
 * It reuses UserIndexSearch.buildFilterQuery, copies the clause's Solr parameters into the query,
 * and hands off to the base class's executeQuery. collectResults turns the response into facet
 * wrappers and UserRecord2 objects. buildSortClauses supplies ordering and falls back to ascending
 * index order.
 */
package com.lorlator.appl.user.search;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.AbstractIndexSearch;
import com.lorlator.appl.CachingBinder;
import com.lorlator.appl.SearchModule;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.search.FailoverMode;
import com.lorlator.appl.search.facet.FacetFieldWrapper;
import com.lorlator.appl.search.strategy.SearchStrategy;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.fields2.IndexField;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.util.Pair;
import com.lorlator.view.component.table.ColumnSorting;
import com.lorlator.view.organization.ColumnSortOrder;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

public class UserSearch extends AbstractIndexSearch<UserRecord2,UserSearchQuery>
    implements SearchModule<UserRecord2, UserSearchQuery> {

    /**
     * The server url and the per-index core map go straight to the base class.
     */
    UserSearch(String url, Map<IndexType, String> core, ContextManager cm) {
        super(cm, url, core);
        
    }

    @Override
    protected IndexType getIndexKind() {
        return IndexType.USER;
    }
    
  
    @Override
    public Pair<List<UserRecord2>, Integer> searchWithQuery(SolrQuery query, UserSearchQuery sp)  {
        SearchStrategy mode = sp.getHighlighterSource();

        if (mode != null) {
            mode.applyMode(sp.getStrategyMode());
            useStrategy(mode);
        } else {
            sp.setStrategy(this.strategy);
        }

        // A facet limit of -1 asks Solr for every value of every facet field.
        if (sp.hasFacets()) {
            query.setFacet(sp.hasFacets());
            query.setFacetLimit(-1);
            query.addFacetField(IndexField.facetFieldNames());
        }

        Set<IndexField> flts = sp.getIndexSource().getFields();
        // Multivalued fields get a trailing * so the Solr field list matches every stored field
        // starting with that name.
        for (IndexField ft : flts) {
            query.addField(ft.getFieldName() + (ft.isMultiValued() ? "*" : ""));
        }

        try {
            // With no fields requested, all fields are returned.
            if(StringUtils.isBlank(query.getFields())) {
                query.addField("*");
            }

            Optional<QueryClause> q = UserIndexSearch.buildFilterQuery(this.contextManager, sp);
            sp.setContext(this.contextManager);

            // An absent clause is the include-deleted case; it returns an empty result without
            // contacting Solr.
            if(!q.isPresent()) {
                return Pair.of(Collections.emptyList(), 0);
            }

            // set replaces any value already present under the same parameter name.
            Map<String, String> qmap = q.get().toSolrParams(cores);
            for(Map.Entry<String, String> e : qmap.entrySet()) {
                query.set(e.getKey(), e.getValue());
            }

            return executeQuery(query,sp,null);
        } catch(IOException | ParseException | InvalidTokenOffsetsException e) {
            throw new RuntimeException(e);
        }
    }
    
    
    @Override
    protected Pair<List<UserRecord2>, Integer> collectResults(QueryResponse response, UserSearchQuery mp, Query query)
            throws IOException, ParseException, InvalidTokenOffsetsException {
        // The context was placed on the query by searchWithQuery before the request ran.
        AccessContext ac = mp.getContext();

        final SolrDocumentList dl = response.getResults();
        Long count = dl.getNumFound();
        mp.setTotalHits(count.intValue());
        // Facets are filled in before the count check, so they are present even when nothing
        // matched.
        if (mp.hasFacets()) {
            Map<String, FacetFieldWrapper> facets = Maps.newHashMap();

            for (String ft : IndexField.facetFieldNames()) {
                facets.put(ft, new FacetFieldWrapper(response.getFacetField(ft)));
            }
            
            mp.setFacetFields(facets);
        }

        // A count of zero skips record building and post-processing.
        if (count <= 0) {
            return Pair.of(Collections.<UserRecord2>emptyList(), 0);
        }

        List<UserRecord2> list = Lists.newArrayList();

        Set<IndexField> flts = mp.getIndexSource().getFields();
        
        Map<Long,String> userLabelCache = Maps.newHashMap();
        

        for (SolrDocument doc : dl) {
        	CachingBinder cache = new CachingBinder(doc);
            // The label cache map is shared across all documents of this response.
            UserRecord2 uh = UserRecord2.create(flts, cache, userLabelCache, ac, mp.getHits());
            list.add(uh);
        }

        new ResultPostProcessor(contextManager).process(list, mp, FailoverMode.NO_FAILOVER, null);

        // The total goes through a string parse, so a count beyond int range throws
        // NumberFormatException here, whereas setTotalHits above used intValue.
        return Pair.of(list, Integer.parseInt(Long.toString(count)));
    }
    
    /**
     * Without sorting, ascending index order is used; otherwise the chosen column converts its
     * direction into Solr sort clauses.
     */
    @Override
    protected List<SolrQuery.SortClause> buildSortClauses(UserSearchQuery mp) {
        if (mp.getSorting() != null) {
            return mp.getSorting().getFirst().toSortClauses(this.contextManager.getSettings(), mp.getSorting().getSecond());
        } else {
            return ColumnSortOrder.INDEX_ORDER.toSortClauses(this.contextManager.getSettings(), ColumnSorting.ASC);
        }
    }

}
