package com.lorlator.core.index;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;

import java.util.List;

/**
 * Supplies the {@link DynamicAttribute2}s of an object.
 */
public interface DynamicAttributeSource {
    public List<DynamicAttribute2> getDynamicAttributes();
}
