/*
 * Indexes an entry's training centre id both as a searchable field and as a facet, in Lucene and
 * in Solr, turns requested locations into a TRAINING_CENTER_ID criterion, and copies a bound id
 * onto a ModuleItem. The two document methods share one selection rule and must be changed
 * together.
 */
package com.lorlator.core.index.module.attribute;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ListBinder;
import com.lorlator.appl.RecordStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.core.index.FacetProvider;
import com.lorlator.core.index.ValueCardinality;
import com.lorlator.core.index.query.criteria.SearchClause;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class TrainingCenterField extends AttributeSearchHandler implements FacetProvider {
   private static final String fallbackValue = "";

   @Override
   public void addToDocument(IndexEntry indexEntry, Document document) {
      // code stays null, so nothing is indexed, unless the learning type is PRIMARY or SPECIAL;
      // then the centre id is used only when the location id is non-blank and not matched by
      // RecordStatus.FilterRecord. E.g. PRIMARY with location "L1" and centre "TC9" indexes "TC9",
      // while any other learning type indexes nothing.
      String code = null;
      if(Module.PRIMARY.equals(indexEntry.getLearningType()) || Module.SPECIAL.equals(indexEntry.getLearningType())) {
         code = fallbackValue;
         if(StringUtils.isNotBlank(indexEntry.getLocationId()) && !RecordStatus.FilterRecord.matches(indexEntry.getLocationId())) {
            code = indexEntry.getTrainingCenterId();
         }
      }

      // A blank centre id is skipped as well, so at most one value is written per document, in
      // line with SINGLE_VALUED below.
      if(StringUtils.isNotBlank(code)) {
         document.add(AttributeType.TRAINING_CENTER_ID.createField(new String[]{code}));
         document.add(new FacetField(this.getFacetName(), new String[]{code}));
      }

   }

   @Override
   public void addToSolrDocument(IndexEntry indexEntry, SolrInputDocument document) {
      // Same selection rule as addToDocument above.
      String code = null;
      if(Module.PRIMARY.equals(indexEntry.getLearningType()) || Module.SPECIAL.equals(indexEntry.getLearningType())) {
         code = fallbackValue;
         if(StringUtils.isNotBlank(indexEntry.getLocationId()) && !RecordStatus.FilterRecord.matches(indexEntry.getLocationId())) {
            code = indexEntry.getTrainingCenterId();
         }
      }

      if(StringUtils.isNotBlank(code)) {
         document.addField(AttributeType.TRAINING_CENTER_ID.getFieldName(), code);
         document.addField(this.getFacetName(), code);
      }

   }

   @Override
   public void addToFilter(ModuleItem item, ListBinder<AttributeType, ModuleItem> binder) {
      item.setTrainingCenterId(binder.getValue(AttributeType.TRAINING_CENTER_ID));
   }

   @Override
   public void addCriteria(SearchCriteria searchRequest, Multimap<Occur, SearchClause> clauses) {
      // With no requested locations, no criterion is added.
      if(CollectionUtils.isNotEmpty(searchRequest.getLocations())) {
         searchRequest.addFieldCriteria(AttributeType.TRAINING_CENTER_ID, searchRequest.getLocations());
      }

   }

   @Override
   public void configureFacets(FacetsConfig config) {
      // After the default setup, facet data for this dimension is kept in the index field named
      // after TRAINING_CENTER_ID, so facet reads must use that name.
      FacetProvider.super.configureFacets(config);
      config.setIndexFieldName(this.getFacetName(), AttributeType.TRAINING_CENTER_ID.getFieldName());
   }

   @Override
   public ValueCardinality getCardinality() {
      return ValueCardinality.SINGLE_VALUED;
   }

   @Override
   public String getFacetName() {
      return (String)AttributeType.TRAINING_CENTER_ID.getFacetDimension().get();
   }
}
