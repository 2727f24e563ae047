/*
 * Maps a learning object's archived boolean to the ARCHIVED index field and back. Indexing writes
 * the flag as BooleanStrings text into a Lucene or a Solr document. addCriteria turns the
 * request's archived setting into a field filter, and populateResult reads the stored text back as
 * a boolean on the search result.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.Multimap;
import com.lorlator.appl.GenericAttributeApplier;
import com.lorlator.core.index.ordinal.indexed.IndexedField;
import com.lorlator.dao.binders.CourseLabel;
import com.lorlator.util.BooleanStrings;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

/**
 * Indexes the archived flag and filters on it.
 */
public class ArchivedIndexModule extends LearningObjectIndexModule {

    @Override
    public void populateResult(LearningObjectSearchResult result,
            GenericAttributeApplier<LearningObjectField, CourseLabel, LearningObjectSearchResult> indexedRequest, CourseLabel dto) {
        // Converts the stored ARCHIVED text back with the same BooleanStrings helper that produced
        // it at index time.
        result.setArchived(BooleanStrings.toBoolean(indexedRequest.getValue(LearningObjectField.ARCHIVED)));
    }

    @Override
    public void addCriteria(LearningObjectSearchRequest request, Multimap<Occur, IndexedField> criteria) {

        // A null archived setting adds no filter, so archived and unarchived objects both match.
        // The filter goes through request.addFieldCriteria, and the criteria map is left
        // unchanged.
        if (request.getArchived() != null) {
            String b = BooleanStrings.fromBoolean(request.getArchived()).intern();
            request.addFieldCriteria(LearningObjectField.ARCHIVED, b);
        }

    }

    @Override
    public void indexDocument(IndexedLearningObject request, Document document) {

        String b = BooleanStrings.fromBoolean(request.isArchived()).intern();
        // Both the exact field and the lower-case variant are written, so either field name can be
        // matched.
        document.add(LearningObjectField.ARCHIVED.createField(b));
        document.add(LearningObjectField.ARCHIVED.createLowerCaseField(b));

    }


    @Override
    public void indexSolrDocument(IndexedLearningObject request, SolrInputDocument document) {

        String b = BooleanStrings.fromBoolean(request.isArchived()).intern();
        document.addField(LearningObjectField.ARCHIVED.getIndexFieldName(), b);
        // Unlike the Lucene path, the Solr value is lower-cased explicitly before it goes into the
        // lower-case field.
        document.addField(LearningObjectField.ARCHIVED.getLowerCaseFieldName(), StringUtils.lowerCase(b));

    }

}
