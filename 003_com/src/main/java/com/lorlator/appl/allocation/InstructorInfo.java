/*
 * Holds one instructor entry: its key, whether its module is PRIMARY, and whether that module
 * supports online. INFO_WRAPPER converts a whole ItemGroup tree of holders, applying
 * HOLDER_TO_INFO at each node and recursing into children.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Function;
import com.lorlator.tree.ItemGroup;
import com.lorlator.tx.instructor.EnrollmentKey;

public class InstructorInfo {

	public static final Function<ItemGroup<EnrollmentHolder>, ItemGroup<InstructorInfo>> INFO_WRAPPER =
		new HolderToInfoWrapper();

	private static final Function<EnrollmentHolder, InstructorInfo> HOLDER_TO_INFO = new HolderToInfo();

	private final boolean primary;
	private final boolean online;
	private final EnrollmentKey instructor;

	/**
	 * module must be non-null because supportsOnline is called on it; HolderToInfo passes
	 * Module.DEFAULT when a holder has no enrollment.
	 */
	public InstructorInfo(EnrollmentKey key, Module module) {
		instructor = key;
		primary = module == Module.PRIMARY;
		online = module.supportsOnline();
	}


	public boolean isPrimary() {
		return primary;
	}

	public EnrollmentKey getInstructor() {
		return instructor;
	}

	public boolean isOnline() {
		return online;
	}

	/**
	 * Returns the raw Function type, so callers cast the result, as HolderToInfoWrapper does.
	 */
	static Function getHolderToInfo() {
		return HOLDER_TO_INFO;
	}

}
