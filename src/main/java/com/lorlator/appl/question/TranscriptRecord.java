package com.lorlator.appl.question;

import com.lorlator.appl.attributes.AttributeCategory;

/**
 * A question as a report row reads it: its code, the pool it is in, its texts, its position, its
 * points and difficulty, and its type, kept as the category of that id.
 */
public final class TranscriptRecord {

	public final String id;
	public final String label;
	public final String hint;
	public final boolean required;
	public final int sortOrder;
	public final float minimum;
	public final float points;
	public final String difficulty;
	public final int type;
	public final int length;
	public final Pool pool;

	public TranscriptRecord(String id, int poolId, String label, String hint, boolean required, int sortOrder, float minimum, float points,
			String difficulty, AttributeCategory category, int length) {
		this.id = id;
		this.label = label;
		this.hint = hint;
		this.required = required;
		this.sortOrder = sortOrder;
		this.minimum = minimum;
		this.points = points;
		this.difficulty = difficulty;
		this.type = category.ordinal();
		this.length = length;
		this.pool = new Pool(poolId, category);
	}

	/** The pool a question is in (-1 where not known) and the question's category there. */
	public static final class Pool {

		public final int id;
		private final AttributeCategory category;

		Pool(int id, AttributeCategory category) {
			this.id = id;
			this.category = category;
		}

		public AttributeCategory getCategory() {
			return category;
		}
	}
}
