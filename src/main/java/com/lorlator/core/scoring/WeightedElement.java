package com.lorlator.core.scoring;

/**
 * Something that counts in a score with a weight, set by the subclass from what it scores.
 */
public abstract class WeightedElement {
	private float weight;

	/**
	 * Only subclasses set the weight, and it stays 0 until they do.
	 */
	protected void setWeight(final float weight) {
		this.weight = weight;
	}
}
