package com.lorlator.appl;

import com.google.common.collect.Maps;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.core.index.FieldDescriptor;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

/**
 * Reads fields from either a Lucene or a Solr document.
 * 
 * @param <F> the field tpye, should extend FieldDescriptor for reading type-safe 
 * @param <R> the output type that will receive given field based on search index
 */
public abstract class IndexFieldHelper<F extends FieldDescriptor<R>, R extends IndexResult> {
    
    private FieldAccessor<F, R> accessor;
    
    public IndexFieldHelper(Document document){
        this.accessor = new LuceneFieldAccessor<>(document);
    }
    
    public IndexFieldHelper(SolrDocument document){
        this.accessor = new SolrFieldAccessor<>(document);
    }
    
    public String [] getFieldValues(F index) {
        return accessor.getFieldValues(index);
    }
    
    public String getFieldValue(F index) {
        return accessor.getFieldValue(index);
    }
    
    public String [] getFieldValues(F index, String customPart) {
        return accessor.getFieldValues(index, customPart);
    }
    
    public String getFieldValue(F index, String customPart) {
        return accessor.getFieldValue(index, customPart);
    }
    
    public <S extends DynamicAttributeHolder> void populateDynamicAttributes(S row, AttributeType type, F prefix) {
        Map<String, DynamicAttribute2> dynamicAttributeMap = Maps.newHashMap();
        if(row.getDynamicAttributeValueMap() != null) {
            dynamicAttributeMap = row.getDynamicAttributeValueMap();
        }
        accessor.populateDynamicAttributes(dynamicAttributeMap, type, prefix);
        row.setDynamicAttributeValueMap(dynamicAttributeMap);
    }
}
