/*
 * Holds one option's label, enabled flag and weight, tied for life to its owning ChoiceGroup.
 */
package com.lorlator.custom.report.rows;

final class ChoiceOption {
	public String	label;
	public boolean	enabled;
	public float	weight;
	final ChoiceGroup	owner;

	private ChoiceOption(final ChoiceGroup owner) {
		this.owner = owner;
	}

	ChoiceOption(final ChoiceGroup owner, final ConstructorTag tag) {
		this(owner);
	}
}
