/*
 * Indexes a learning object's date as epoch milliseconds under CREATE_DATE, turns the request's
 * created-on bounds into a range filter, and reads the stored milliseconds back into a Timestamp
 * on the result. The indexed value comes from getModifiedDate, not getCreateDate, and a missing
 * date is stored as 0.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.Multimap;
import com.lorlator.appl.GenericAttributeApplier;
import com.lorlator.core.index.ordinal.indexed.IndexedField;
import com.lorlator.dao.binders.CourseLabel;
import com.lorlator.util.DateRange;

import java.sql.Timestamp;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

/**
 * Defines the {@link LearningObjectIndexModule} for
 * {@link LearningObjectField#CREATE_DATE} bits.
 */
public class CreateDateIndexModule extends LearningObjectIndexModule {

    @Override
    public void populateResult(LearningObjectSearchResult result, GenericAttributeApplier<LearningObjectField, CourseLabel, LearningObjectSearchResult> indexedRequest, CourseLabel dto) {


        String createDate = indexedRequest.getValue(LearningObjectField.CREATE_DATE);

        // A blank or missing value leaves the result's date unset. A non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        if(StringUtils.isNotBlank(createDate)){
             result.setCreateDate(new Timestamp(Long.parseLong(createDate)));
        }
    }

    @Override
    public void addCriteria(LearningObjectSearchRequest request, Multimap<Occur, IndexedField> criteria) {

        if(request.getCreatedOnTo() != null || request.getCreatedOnFrom() != null){
            // A missing bound is opened up: no from becomes 0 and no to becomes Long.MAX_VALUE.
            // For example, a from of 1000 alone gives the range 1000 to Long.MAX_VALUE. With
            // neither bound set, no criterion is added.
            long from = request.getCreatedOnFrom() != null ? request.getCreatedOnFrom().getTime() : 0L;
            long to = request.getCreatedOnTo()  != null ? request.getCreatedOnTo().getTime() : Long.MAX_VALUE;

            DateRange<Long> dateRange = new DateRange<>(from, to);
            request.addFieldCriteria(LearningObjectField.CREATE_DATE, dateRange);

        }
    }

    @Override
    public void indexDocument(IndexedLearningObject request, Document document) {

        // Lucene gets the milliseconds as a decimal string, while the Solr path adds the long
        // itself.
        document.add(LearningObjectField.CREATE_DATE.createField(String.valueOf(this.getCreateDateMillis(request))));

    }

    private long getCreateDateMillis(IndexedLearningObject dto) {
	// Both indexing paths call this, so Lucene and Solr store the same number. A null date becomes
	// 0, the same value an open from-bound uses.
	return dto.getModifiedDate() == null? 0L : dto.getModifiedDate().getTime();
    }

    @Override
    public void indexSolrDocument(IndexedLearningObject request, SolrInputDocument document) {
        document.addField(LearningObjectField.CREATE_DATE.getIndexFieldName(), this.getCreateDateMillis(request));

    }

}
