package com.lorlator.dao.competency;

import com.lorlator.view.assignment2.ViewCapabilities;

import java.util.List;

/**
 * A column that user searches can put conditions on: its name, the values it offers and the key
 * and label of its choice; as a requirement of a job profile, the competency it asks for and
 * whether it is mandatory.
 */
public class Column {

	/**
	 * Only the full constructor sets name and competencyId. Once the no-arg constructor is used,
	 * nothing here can set them.
	 */
	private String name;

	/** The values the column offers. */
	public List<String> options;

	public String choiceKey;
	public String choiceLabel;

	/** The code of the competency the requirement asks for. */
	public String competencyCode;

	/** Whether the requirement must be met. */
	public boolean mandatory;

	/** How the competency may be acquired. */
	public ViewCapabilities capabilities;

	private String competencyId;

	/** As a competency of a selection: its category, level and status, its depth, place and number of children. */
	private String category;
	private String level;
	private String status;
	private int depth;
	private int order;
	private int childCount;

	/**
	 * Leaves every field at its default: null strings, zero ints and mandatory false. Only the
	 * public fields can be set afterwards.
	 */
	public Column() {
	}

	/**
	 * The arguments do not follow the field order: order and childCount come after mandatory, and
	 * status after them. Swapped ints or strings still compile.
	 */
	public Column(String choiceKey, String competencyId, String competencyCode, String name, String category, String level, int depth,
			boolean mandatory, int order, int childCount, String status, ViewCapabilities capabilities, List<String> options) {
		this.choiceKey = choiceKey;
		this.competencyId = competencyId;
		this.competencyCode = competencyCode;
		this.name = name;
		this.category = category;
		this.level = level;
		this.depth = depth;
		this.mandatory = mandatory;
		this.order = order;
		this.childCount = childCount;
		this.status = status;
		this.capabilities = capabilities;
		this.options = options;
	}

	public String getName() {
		return name;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public String getCompetencyId() {
		return competencyId;
	}
}
