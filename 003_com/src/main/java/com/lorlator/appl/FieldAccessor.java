package com.lorlator.appl;

import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.core.index.FieldDescriptor;

import java.util.Map;

/**
 * Reads named fields of an index document for a given field descriptor.
 * Implementations are package-private.
 * 
 * @param <F> The field that will be involved.  Should be set to a specific search field for type safety
 * @param <R> The result or sub type of result row, i.e. individual row
 */
abstract class FieldAccessor<F extends FieldDescriptor, R extends IndexResult> {
    
    public abstract String getFieldValue(F index, String customPart);
    
    public abstract String getFieldValue(F index);
    
    public abstract String [] getFieldValues(F index, String customPart);
    
    public abstract String [] getFieldValues(F index);
    
    public abstract void populateDynamicAttributes(Map<String, DynamicAttribute2> dynamicMap, AttributeType type, F fieldPrefix);

}
