package com.lorlator.appl;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;

import java.util.Map;

/**
 * An object that carries dynamic attribute values, by their keys.
 */
public interface DynamicAttributed {

	Map<String, DynamicAttribute2> getDynamicAttributeValueMap();

	void setDynamicAttributeValueMap(Map<String, DynamicAttribute2> valueMap);
}
