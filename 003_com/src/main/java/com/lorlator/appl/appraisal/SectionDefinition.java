/*
 * Immutable description of a section: its kind, name, index, approver chain and list of
 * ControlFlags.
 */
package com.lorlator.appl.appraisal;

import java.util.List;

public class SectionDefinition {


	/**
	 * The fields are package-private, so classes in this package can read them directly as well as
	 * through the getters.
	 */
	final RecordKind kind;
	final String name;	
	final int index;
	final ApproverChain approvers;
	/**
	 * The list reference is stored as given and returned as is by getFlags.
	 */
	final List<ControlFlags> flags;

	public SectionDefinition(RecordKind kind, String name,int index,
			ApproverChain approvers,List<ControlFlags> flags) {
		super();
		this.kind = kind;
		this.name = name;	
		this.index = index;
		this.approvers = approvers;
		this.flags = flags;

	}

	public RecordKind getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	public ApproverChain getApprovers() {
		return approvers;
	}

	public List<ControlFlags> getFlags() {
		return flags;
	}





}
