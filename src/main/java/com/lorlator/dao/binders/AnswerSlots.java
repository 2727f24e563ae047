package com.lorlator.dao.binders;

/**
 * The ten answer slots of a question: a primary value (the answer text) and a secondary value
 * (its feedback or weight) for each.
 */
public class AnswerSlots {

	public static final int SIZE = 10;

	/**
	 * Both arrays are copied on the way in and out, so callers cannot change the slots through an
	 * array they hold.
	 */
	private String[] primaryValues = new String[SIZE];
	private String[] secondaryValues = new String[SIZE];

	public String[] getPrimaryValues() {
		return primaryValues.clone();
	}

	public void setPrimaryValues(final String[] primaryValues) {
		this.primaryValues = primaryValues.clone();
	}

	public String[] getSecondaryValues() {
		return secondaryValues.clone();
	}

	public void setSecondaryValues(final String[] secondaryValues) {
		this.secondaryValues = secondaryValues.clone();
	}
}
