/*
 * Builds a single-valued facet that is written only for records in which some catalog member
 * appears more than once, whether inside one path or across paths. Both the Lucene and Solr
 * writers call buildValue, which runs hasDuplicate with two fresh sets and, on a hit, joins the
 * collected leaves in sorted order into one value. Records without a repeated member get no field
 * at all.
 */
package com.lorlator.core.index.module;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.lorlator.appl.AuxRecordPopulator;
import com.lorlator.core.index.FacetedIndexField;
import com.lorlator.core.index.IndexFieldType;
import com.lorlator.dao.binding.LearningObject;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.solr.common.SolrInputDocument;

/**
 * Adds a facet for records whose catalog paths repeat a member.
 *
 */
public class ExcessiveCountFacet extends FacetModule implements FacetedIndexField {
  @Override
  public void onResult(final LearningObjectSearchResult r,
          final AuxRecordPopulator<CatalogField, LearningObject, LearningObjectSearchResult> af,
          final LearningObject d) {
    // no-op
  }

  @Override
  public void configure(final FacetsConfig facetsConfig) {
    // The interface default runs first, and the next line then binds this dimension to its own
    // index field name in the shared FacetsConfig.
    FacetedIndexField.super.configure(facetsConfig);
    facetsConfig.setIndexFieldName(getFieldName(), CatalogField.CATALOG_LEARNER_EXCESSIVE_COUNT.getIndexFieldName());
  }

  @Override
  public IndexFieldType getIndexType() {
    return IndexFieldType.SINGLE_VALUED;
  }

  @Override
  public String getFieldName() {
    // Calls get() on the dimension name, so the enum constant must define one.
    return CatalogField.CATALOG_LEARNER_EXCESSIVE_COUNT.getDimensionName().get();
  }

  @Override
  public void addToDocument(final ResultRecord source, final Document destination) {
    final var value = buildValue(source);
    if (value.isPresent()) {
      destination.add(new FacetField(getFieldName(), value.get()));
    }
  }

  @Override
  public void addToSolrDocument(final ResultRecord source, final SolrInputDocument destination) {
    final var value = buildValue(source);
    if (value.isPresent()) {
      destination.addField(getFieldName(), value.get());
    }
  }

  private Optional<String> buildValue(final ResultRecord source) {
    // New sets on every call keep records independent, so nothing carries over between documents.
    final var uniqueMember = Sets.<String>newHashSet();
    final var uniqueLeaf = Sets.<String>newHashSet();
    Optional<String> result = Optional.absent();

    if (hasDuplicate(source, uniqueMember, uniqueLeaf)) {
      // Sorting makes the value independent of path and set order: paths [A,B,C] and [A,D] repeat
      // A, collect leaves C and D, and give the same value whichever path comes first.
      result = Optional.of(uniqueLeaf.stream().sorted().collect(Collectors.joining("")));
    }

    return result;
  }

  /**
   * Returns whether a member occurs more than once across all paths; collects the leaf of every path.
   */
  private boolean hasDuplicate(final ResultRecord source, final Set<String> encountered, final Set<String> leafSet) {
    boolean duplicated = false;
    for (final List<String> hierarchy : source.getCatalogPaths()) {
      for (final String member : hierarchy) {
        // A member already in encountered marks the record but is not added again; the ignored
        // member never counts as a repeat and is simply added.
        if (!ignoredMember.equals(member) && encountered.contains(member)) {
          duplicated = true;
        } else {
          encountered.add(member);
        }
      }
      // Every path must hold at least one member, since its last element is read as the leaf.
      leafSet.add(hierarchy.get(hierarchy.size() - 1));
    }
    return duplicated;
  }

  private static final String ignoredMember = "".intern();
}
