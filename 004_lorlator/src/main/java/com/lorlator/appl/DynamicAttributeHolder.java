/*
 * A search hit that also carries dynamic attributes keyed by string, read and replaced as one
 * whole map.
 */
package com.lorlator.appl;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;

import java.util.Map;

/**
 * includes a map of dynamic attribute
 */
public interface DynamicAttributeHolder extends SearchHit {
	
	Map<String, DynamicAttribute2> getDynamicAttributeValueMap();
	void setDynamicAttributeValueMap(Map<String, DynamicAttribute2> dynamicAttributeValueMap);

}
