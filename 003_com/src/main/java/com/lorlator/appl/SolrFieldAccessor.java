/*
 * Reads fields of a Solr document by joining a descriptor's prefix with an optional custom suffix.
 * Single reads take the first element of a multi-valued field and turn other values into trimmed
 * text, and missing values become empty strings or arrays. populateDynamicAttributes copies every
 * prefixed field into a map keyed by the rest of the name.
 */
package com.lorlator.appl;

import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.core.index.FieldDescriptor;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrDocument;

class SolrFieldAccessor<T extends FieldDescriptor<?>, S extends IndexResult> extends FieldAccessor<T, S> {
    
    protected final SolrDocument solrDocument;
    
    protected SolrFieldAccessor(SolrDocument solrDocument){
        this.solrDocument = solrDocument;
    }
    
    @Override
    public String getFieldValue(T index, String customPart) {
        return StringUtils.stripToEmpty(readFieldValue(index.getPrefix() + StringUtils.stripToEmpty(customPart)));
    }
    
    private String readFieldValue(String key){
        Object value = solrDocument.getFieldValue(key);
        // Null becomes an empty string, a collection its first element, and any other object its
        // String.valueOf form, stripped, so an Integer 5 reads as '5'.
        return value == null ? "" : (value instanceof Collection ? firstValue(value) : StringUtils.stripToEmpty(String.valueOf(value)));
    }
    
    private String firstValue(Object value){
        Collection<?> collection = (Collection<?>)value;
        Optional<?> firstValue = collection.stream().findFirst();
        // An empty collection gives null here, which getFieldValue strips to an empty string but
        // populateDynamicAttributes passes on as the attribute value; the first element is cast to
        // String.
        return firstValue.isPresent() ?  (String) firstValue.get() : null;
    }
    
    @Override
    public String getFieldValue(T index) {
        return getFieldValue(index, null);
    }

    @Override
    public String [] getFieldValues(T index) {
        return getFieldValues(index, null);
    }
    
    @Override
    public String [] getFieldValues(T field, String customPart) {
        Collection<Object> values = solrDocument.getFieldValues(field.getPrefix() + StringUtils.stripToEmpty(customPart));
        if(CollectionUtils.isEmpty(values)) return new String[0];
        // The values are copied into a String array, so each stored value must be a String.
        return ArrayUtils.nullToEmpty(values.toArray(new String[0]));
    }

    
    /**
     * For any fields that start with the given prefix, add them to the map keyed by the rest of the field name
     */
    @Override
    public void populateDynamicAttributes(Map<String, DynamicAttribute2> dynamicMap, AttributeType type, T field) {
        for (String dynamicField : solrDocument.getFieldNames()) {
            if (dynamicField.startsWith(field.getPrefix())) {
                String attributeKey = dynamicField.substring(field.getPrefix().length());
                dynamicMap.put(attributeKey, new DynamicAttribute2(attributeKey, readFieldValue(dynamicField), type));
            }
        }
    }

}
