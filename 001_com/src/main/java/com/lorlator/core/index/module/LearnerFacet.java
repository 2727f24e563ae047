/*
 * Indexes each record's catalog paths as a multi-valued facet, one flat value per path. Both
 * writers share collectPaths, which joins each path's members with "/" into a set, so identical
 * paths add only one value. The dimension name comes from the CATALOG_LEARNER_FACET field, and
 * configure maps it to that field's index name.
 */
package com.lorlator.core.index.module;

import com.google.common.base.Joiner;
import com.google.common.collect.Sets;
import com.lorlator.appl.AuxRecordPopulator;
import com.lorlator.core.index.FacetedIndexField;
import com.lorlator.core.index.IndexFieldType;
import com.lorlator.dao.binding.LearningObject;

import java.util.List;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.solr.common.SolrInputDocument;

/**
 * Adds facet for the learner catalog faceted search.
 *
 */
public class LearnerFacet extends FacetModule implements FacetedIndexField {

  @Override
  public void onResult(final LearningObjectSearchResult r,
          final AuxRecordPopulator<CatalogField, LearningObject, LearningObjectSearchResult> af,
          final LearningObject d) {
    // no-op
  }

  @Override
  public void configure(final FacetsConfig facetsConfig) {
    FacetedIndexField.super.configure(facetsConfig);
    facetsConfig.setIndexFieldName(getFieldName(), CatalogField.CATALOG_LEARNER_FACET.getIndexFieldName());
  }

  @Override
  public IndexFieldType getIndexType() {
    // A document can carry several values here, one for each distinct path.
    return IndexFieldType.MUTLI_VALUED;
  }

  @Override
  public String getFieldName() {
    return CatalogField.CATALOG_LEARNER_FACET.getDimensionName().get();
  }

  @Override
  public void addToDocument(final ResultRecord source, final Document destination) {
    final var values = collectPaths(source);
    // Values come out in hash-set order, so their order within the document is not stable.
    for (final var value : values) {
      destination.add(new FacetField(getFieldName(), value));
    }
  }

  @Override
  public void addToSolrDocument(final ResultRecord source, final SolrInputDocument destination) {
    final var values = collectPaths(source);
    for (final var value : values) {
      destination.addField(getFieldName(), value);
    }
  }

  private Set<String> collectPaths(final ResultRecord source) {
    final var values = Sets.<String>newHashSet();
    for (final List<String> path : source.getCatalogPaths()) {
      // A path [Math, Algebra] becomes "Math/Algebra"; the hierarchy survives only as text, not as
      // separate facet levels.
      values.add(Joiner.on("/").join(path));
    }
    return values;
  }
}
