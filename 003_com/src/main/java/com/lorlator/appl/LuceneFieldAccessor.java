/*
 * Reads fields of a Lucene Document by joining a descriptor's prefix with an optional custom
 * suffix, turning missing values into empty strings or arrays, and copies every prefixed field
 * into a dynamic attribute map.
 */
package com.lorlator.appl;

import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.core.index.FieldDescriptor;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;

/**
 * @param <T> the field descriptor type
 * @param <S> the result type
 */
class LuceneFieldAccessor<T extends FieldDescriptor<?>, S extends IndexResult> extends FieldAccessor<T, S> {
    
    protected final Document document;
    
    protected LuceneFieldAccessor(Document document){
        this.document = document;
    }
    
    @Override
    public String getFieldValue(T index, String customPart) {
        // A null or blank customPart strips to nothing, so the key is the bare prefix;
        // document.get returns the first stored value or null, and null becomes an empty string.
        return StringUtils.stripToEmpty(document.get(index.getPrefix() + StringUtils.stripToEmpty(customPart)));
    }
    
    @Override
    public String getFieldValue(T index) {
        return getFieldValue(index, null);
    }

    @Override
    public String [] getFieldValues(T index, String customPart) {
        return ArrayUtils.nullToEmpty(document.getValues(index.getPrefix() + StringUtils.stripToEmpty(customPart)));
    }

    @Override
    public String [] getFieldValues(T index) {
        return getFieldValues(index, null);
    }
    
    /**
     * For any fields that start with the given prefix, add them to the map keyed by the rest of the field name
     */
    @Override
    public void populateDynamicAttributes(Map<String, DynamicAttribute2> dynamicMap, AttributeType type, T field) {
        for (IndexableField dynamicField : document.getFields()) {
            if (dynamicField.name().startsWith(field.getPrefix())) {
                // The key is the field name minus the prefix, so with prefix 'attr_' the field
                // 'attr_color' becomes 'color'; for a repeated field name each put replaces the
                // previous one, leaving the last value.
                String attributeKey = dynamicField.name().substring(field.getPrefix().length());
                dynamicMap.put(attributeKey, new DynamicAttribute2(attributeKey, dynamicField.stringValue(), type));
            }
        }
    }

}
