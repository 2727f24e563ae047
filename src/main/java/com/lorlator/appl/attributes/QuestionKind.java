package com.lorlator.appl.attributes;

/**
 * The kind of a question, by its type code, which the question lists sort questions by.
 */
public final class QuestionKind {

	/**
	 * It is final and set once, so a kind never changes.
	 */
	private final int typeCode;

	public QuestionKind(final int typeCode) {
		this.typeCode = typeCode;
	}

	public int getTypeCode() {
		return typeCode;
	}
}
