package com.lorlator.appl.prerequisite;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a group of requirements, built up from the results of its members.
 */
public class RequirementResultBuilder extends RequirementResult {

	private ResultKind kind;
	/**
	 * Members' results in the order added; nothing here derives the builder's own met flag from
	 * them.
	 */
	private final List<RequirementResult> children = new ArrayList<RequirementResult>();

	public void setKind(ResultKind kind) {
		this.kind = kind;
	}

	public void addChild(RequirementResult child) {
		this.children.add(child);
	}
}
