/*
 * Indexes, reads back and queries a training-center value for learning modules, writing it both to
 * a Lucene document with a facet and to a Solr document. Only system and special learning modules
 * get a value: a default code, or the module's region when its edition is non-blank but unknown to
 * CourseLookup. The Lucene and Solr methods repeat the same selection, so any change must go into
 * both. configureFacets maps the facet dimension, named by getFieldName, onto the
 * TRAINING_CENTER_ID index field.
 */
package com.lorlator.core.index.module.learningmodule;

import com.google.common.collect.Multimap;
import com.lorlator.appl.course.CourseLookup;
import com.lorlator.appl.RecordPopulator;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.core.index.FacetedIndexField;
import com.lorlator.core.index.IndexFieldType;
import com.lorlator.core.index.query.criteria.FieldCriterion;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class TrainingCenterIndexModule extends LearningModuleFieldMapper implements FacetedIndexField {


        /**
         * The value given to system and special modules unless the region replaces it.
         */
        private static final String defaultCenterCode =
            "".intern();

        @Override
        public void addToDocument(LearningModuleIndexItem indexItem, Document doc) {
            String value = null;
            if(NavPage.SYSTEM_LEARNING_MODULE == indexItem.getLearningType() || NavPage.SPECIAL_LEARNING_MODULE == indexItem.getLearningType()) {
                value = defaultCenterCode;
                // A non-blank edition that CourseLookup does not find makes the module's region
                // the value.
                if(StringUtils.isNotBlank(indexItem.getEdition()) && !CourseLookup.exists(indexItem.getEdition())){
                    value = indexItem.getRegion();
                }
            }

            // Other learning types keep a null value, and no field is written for them or for a
            // blank value; the stored field and the facet are always added together.
            if(StringUtils.isNotBlank(value)){
                doc.add(ModuleField.TRAINING_CENTER_ID.createField(value));
                doc.add(new FacetField(getFieldName(), value));
            }

        }

        @Override
        public void addToSolrDocument(LearningModuleIndexItem indexItem, SolrInputDocument doc) {
            String value = null;
            // This is the same selection as in addToDocument; in Solr the value goes under both
            // the TRAINING_CENTER_ID name and the facet field name.
            if(NavPage.SYSTEM_LEARNING_MODULE == indexItem.getLearningType() || NavPage.SPECIAL_LEARNING_MODULE == indexItem.getLearningType()) {
                value = defaultCenterCode;
                if(StringUtils.isNotBlank(indexItem.getEdition()) && !CourseLookup.exists(indexItem.getEdition())){
                    value = indexItem.getRegion();
                }
            }

            if(StringUtils.isNotBlank(value)){
                doc.addField(ModuleField.TRAINING_CENTER_ID.getName(), value);
                doc.addField(getFieldName(), value);
            }

        }

        @Override
        public void readFields(ModuleResult result, RecordPopulator<ModuleField, ModuleResult> rs) {
            String value = rs.get(ModuleField.TRAINING_CENTER_ID);
            result.setValue(value);
        }



        @Override
        public void addCriteria(LearningModuleSearchCriteria criteria, Multimap<Occur, FieldCriterion> searchCriteria) {
            // The criterion is added to the criteria object itself, and only when locations is
            // non-empty; the searchCriteria map is not touched.
            if(CollectionUtils.isNotEmpty(criteria.getLocations()))
                criteria.addFieldCriteria(ModuleField.TRAINING_CENTER_ID, criteria.getLocations());
        }

        @Override
        public void configureFacets(FacetsConfig config) {
            // After the default setup, facet values for this dimension are stored in the
            // TRAINING_CENTER_ID index field.
            FacetedIndexField.super.configureFacets(config);
            config.setIndexFieldName(getFieldName(), ModuleField.TRAINING_CENTER_ID.getName());
        }

        @Override
        public IndexFieldType getValueType() {
            return IndexFieldType.SINGLE_VALUED;
        }

        @Override
        public String getFieldName() {
            return ModuleField.TRAINING_CENTER_ID.getNameSupplier().get();
        }

    }
