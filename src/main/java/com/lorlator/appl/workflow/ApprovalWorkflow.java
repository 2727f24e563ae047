package com.lorlator.appl.workflow;

/**
 * An approval workflow offered for selection: its id and its name.
 */
public class ApprovalWorkflow {

	private final String id;
	private final String name;

	/**
	 * Neither value is checked; both are returned exactly as given, null included.
	 */
	public ApprovalWorkflow(final String id, final String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
