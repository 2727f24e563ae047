/*
 * Indexes each record's catalog paths as a hierarchical, multi-valued facet under the
 * CATALOG_SYS_ADMIN_FACET dimension. Lucene documents get one FacetField per non-empty path, with
 * the members as its levels. Solr documents instead get the union of every path's PathExpander
 * output as one multi-valued field.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.Sets;
import com.lorlator.appl.AuxRecordPopulator;
import com.lorlator.appl.search.layout.PathExpander;
import com.lorlator.core.index.FacetedIndexField;
import com.lorlator.core.index.IndexFieldType;
import com.lorlator.dao.binding.LearningObject;

import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.solr.common.SolrInputDocument;

public class SysAdminFacet extends FacetModule implements FacetedIndexField {
  @Override
  public void onResult(final LearningObjectSearchResult r,
          final AuxRecordPopulator<CatalogField, LearningObject, LearningObjectSearchResult> af,
          final LearningObject d) {
    // no-op
  }

  @Override
  public void configure(final FacetsConfig facetsConfig) {
    FacetedIndexField.super.configure(facetsConfig);
    facetsConfig.setIndexFieldName(getFieldName(), CatalogField.CATALOG_SYS_ADMIN_FACET.getIndexFieldName());
  }

  @Override
  public IndexFieldType getIndexType() {
    return IndexFieldType.MULTI_VALUED_HIERARCHICAL;
  }

  @Override
  public String getFieldName() {
    return CatalogField.CATALOG_SYS_ADMIN_FACET.getDimensionName().get();
  }

  @Override
  public void addToDocument(final ResultRecord source, final Document destination) {
    for (final List<String> hierarchy : source.getCatalogPaths()) {
      if (!hierarchy.isEmpty()) {
        // Members are passed as separate path components, so their order is kept as the facet's
        // levels.
        destination.add(new FacetField(getFieldName(), hierarchy.toArray(String[]::new)));
      }
    }
  }

  @Override
  public void addToSolrDocument(final ResultRecord source, final SolrInputDocument destination) {
    // The set merges strings produced by more than one path, so each is stored only once.
    final var encounterd = Sets.<String>newHashSet();
    for (final List<String> hierarchy : source.getCatalogPaths()) {
      if (!hierarchy.isEmpty()) {
        encounterd.addAll(PathExpander.expand(hierarchy.toArray(String[]::new)));
      }
    }
    // A record with no non-empty path gets no field rather than an empty one.
    if (!encounterd.isEmpty()) {
      destination.addField(getFieldName(), encounterd.toArray(String[]::new));
    }
  }
}
