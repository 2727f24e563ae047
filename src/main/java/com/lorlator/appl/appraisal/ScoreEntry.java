package com.lorlator.appl.appraisal;

import com.lorlator.selection.Choice;

/**
 * One answered item of an appraisal, as the gradebook reads it: the category and item it belongs
 * to, the scale that scores it, its weight, and per source a text answer or a chosen option.
 */
public class ScoreEntry {

	/** The source of the entry, which picks the answer the gradebook reads. */
	public enum Kind {
		ScoreParent, ElementType, FunctionField
	}

	public String categoryId;
	public String categoryName;
	public String itemId;
	public String itemName;
	/** Key of the scale (FieldValue) that turns the entry's answers into a score. */
	public String scaleId;
	public SectionType section;
	public Kind type;
	public float weight;
	/** The option the entry is linked to, if any. */
	public Choice choice;
	/**
	 * Text answers are scored by the scale named by scaleId (FieldValue.scoreOf): an option key,
	 * else a number, else 0.
	 */
	public String parentAnswer;
	public Choice parentChoice;
	public String elementAnswer;
	public Choice elementChoice;
	public String functionAnswer;
	public Choice functionChoice;
}
