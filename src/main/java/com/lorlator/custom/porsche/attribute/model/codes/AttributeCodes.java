package com.lorlator.custom.porsche.attribute.model.codes;

/**
 * The codes of the portal's attributes: the primary (training plan) attribute and the two that depend on it.
 */
public class AttributeCodes {

	private final String primaryCode;
	private final String firstDependentCode;
	private final String secondDependentCode;

	/**
	 * Codes are kept as given and nulls are not rejected; the two dependents are told apart only
	 * by position.
	 */
	public AttributeCodes(String primaryCode, String firstDependentCode, String secondDependentCode) {
		this.primaryCode = primaryCode;
		this.firstDependentCode = firstDependentCode;
		this.secondDependentCode = secondDependentCode;
	}

	public String getPrimaryCode() {
		return primaryCode;
	}

	public String getFirstDependentCode() {
		return firstDependentCode;
	}

	public String getSecondDependentCode() {
		return secondDependentCode;
	}
}
