/*
 * Holds one report cell's identity and values; two keys are equal when section, question and name
 * match, while count, percent and text are ignored.
 */
package com.lorlator.custom.huthwaite.newreports.responses;

public class CompositeKey {

	public int sectionId;
	public int questionId;
	public String name;
	public int count;
	public float percent;
	public String text;

	@Override
	public final boolean equals(Object candidate) {
		if (candidate instanceof CompositeKey) {
			CompositeKey other = (CompositeKey) candidate;
			return ((sectionId == other.sectionId) && (questionId == other.questionId) && name.equals(other.name));
		}
		else 
			return false;
	}
	
}
