/*
 * Exposes a list of DynamicAttribute2 values from whatever object implements it.
 */
package com.lorlator.core.index;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;

import java.util.List;

public interface DynamicAttributeSource {
    List<DynamicAttribute2> getDynamicAttributes();
}
