/*
 * Account fixed to the ORGANIZATION party kind that also carries a read-only label.
 */
package com.lorlator.appl.receivable;

public class LabeledAccount extends Account2 {

	private final String label;

	public LabeledAccount(String code, String name, String label) {
		super(code, name, PartyType.ORGANIZATION);
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

}
