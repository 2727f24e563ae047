package com.lorlator.dao.competency;

import com.lorlator.model.competency.CompletionRule;
import com.lorlator.model.competency.Module;
import com.lorlator.util.Converter;

/**
 * An entry of a competency: the learning item that counts towards it.
 */
public class CourseRecord {

	private final String competencyCode;
	private final String learningId;
	private final String itemCode;

	/**
	 * The constructor fixes only the three keys. moduleType is a public field and may be changed
	 * afterwards.
	 */
	public CourseRecord(String competencyCode, String learningId, String itemCode) {
		this.competencyCode = competencyCode;
		this.learningId = learningId;
		this.itemCode = itemCode;
	}

	public String getCompetencyCode() {
		return competencyCode;
	}

	public String getLearningId() {
		return learningId;
	}

	public String getItemCode() {
		return itemCode;
	}

	/** How the item is held; unchecked unless set. */
	public Module moduleType = Module.UNCHECKED;

	/**
	 * Nothing here assigns these fields, so every record keeps its default: not mandatory, rule
	 * ANY and the default validity.
	 */
	private boolean mandatory;
	private CompletionRule rule = CompletionRule.ANY;
	private Converter validityPeriod = Converter.DEFAULT;

	/** Whether the competency requires this item whatever the number of items required. */
	public boolean isMandatory() {
		return mandatory;
	}

	/** Whether any completion of the item counts or only its effective one. */
	public CompletionRule getRule() {
		return rule;
	}

	/** How long a completion of the item counts. */
	public Converter getValidityPeriod() {
		return validityPeriod;
	}
}
