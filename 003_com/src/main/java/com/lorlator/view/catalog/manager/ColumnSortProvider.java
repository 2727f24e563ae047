/*
 * Declares how one sortable catalog column is expressed in each backend: Solr sort clauses, Lucene
 * sort fields, an in-memory comparator, and a database join table. Each form takes the same
 * ColumnSorting, so one column definition can drive whichever search path is in use.
 */
package com.lorlator.view.catalog.manager;

import com.lorlator.appl.search.core.SortOption;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.view.catalog.CatalogItem;
import com.lorlator.view.component.table.ColumnSorting;

import java.util.Comparator;
import java.util.Locale;

import org.apache.lucene.search.SortField;
import org.apache.solr.client.solrj.SolrQuery;

public interface ColumnSortProvider extends SortOption {

    SolrQuery.SortClause[] getSolrSortClauses(ColumnSorting sorting);

    SortField[] getLuecneSort(ColumnSorting sorting);

    @Override
    Comparator<CatalogItem> getJavaComparator(ColumnSorting sorting, Locale lc);

    /**
     * Receives the query's ParamBuilder so the returned join can be tied to that query's
     * parameters.
     */
    String getSortJoinTable(ParamBuilder builder);

}
