package com.lorlator.control;

/**
 * A lookup control that chooses one record (a module of the catalog) rather than a value of a category.
 */
public class RecordControlBuilder extends ControlBuilder {

	private static final long serialVersionUID = 1L;

	public RecordControlBuilder(final int seq) {
		super(seq);
	}

	@Override
	public String getControlType() {
		// This also changes the control id: seq 5 gives "record5".
		return "record";
	}
}
