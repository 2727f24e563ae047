package com.lorlator.locale;

/**
 * A field of an edit as it is checked: its label, and whether it takes a flag (1) or an expected id.
 */
public class EditRequest {

	private final String label;
	private final boolean flagInput;
	private final boolean idInput;
	private final int expectedId;

	/**
	 * The two flags are independent; expectedId is stored even when idInput is false.
	 */
	public EditRequest(final String label, final boolean flagInput, final boolean idInput, final int expectedId) {
		this.label = label;
		this.flagInput = flagInput;
		this.idInput = idInput;
		this.expectedId = expectedId;
	}

	public String getLabel() {
		return label;
	}

	public boolean isFlagInput() {
		return flagInput;
	}

	public boolean isIdInput() {
		return idInput;
	}

	public int getExpectedId() {
		return expectedId;
	}
}
