package com.lorlator.appl.appraisal;

import java.util.Map;

/**
 * What the settings of an appraisal form's sections are read against: the rating scales that may
 * be chosen, by key.
 */
public class RequestParams {

	private final Map<String, FieldValue> values;

	public RequestParams(Map<String, FieldValue> values) {
		this.values = values;
	}

	public Map<String, FieldValue> getValues() {
		return values;
	}

	/**
	 * Same map as getValues: the values are the rating schemes, by key.
	 */
	public Map<String, FieldValue> getRatingSchemes() {
		return values;
	}
}
