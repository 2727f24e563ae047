/*
 * Public final holder for a list of names and a string-to-string attribute map, both stored
 * exactly as passed.
 */
package com.lorlator.custom.porsche.award;

import java.util.List;
import java.util.Map;

public class AwardParams {
	
	public final List<String> names;
	public final Map<String, String> attributes;

	public AwardParams(List<String> names, Map<String, String> attributes) {
		this.names = names;
		this.attributes = attributes;
	}
}
