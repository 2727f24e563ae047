package com.lorlator.appl.transcriptdelivery;

/**
 * One attribute a transcript report shows: the bundle key and id of its title, and the bundle key
 * and id of its value (an id may be blank).
 */
public class AttributeMapping {

	/**
	 * All four values are fixed at construction and passed through as given, null or blank
	 * included.
	 */
	private final String titleKey;
	private final String titleId;
	private final String valueKey;
	private final String valueId;

	public AttributeMapping(String titleKey, String titleId, String valueKey, String valueId) {
		this.titleKey = titleKey;
		this.titleId = titleId;
		this.valueKey = valueKey;
		this.valueId = valueId;
	}

	public String getTitleKey() {
		return titleKey;
	}

	public String getTitleId() {
		return titleId;
	}

	public String getValueKey() {
		return valueKey;
	}

	public String getValueId() {
		return valueId;
	}
}
