package com.lorlator.core.index;

public interface FieldWriter {

    /**
     * Create and save a field on the underlying document object.
     * 
     * @param field the field being processed
     * @param value the value to store
     * @param fieldName passed on with the value when the field is created
     */
    public void addField(FieldDescriptor<?> field, String value, String fieldName);
}
