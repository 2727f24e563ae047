package com.lorlator.model.profile;

/**
 * How a competency is reached: by completing all its courses (modules), or a set number of them.
 */
public class ModuleRecord {

	private final boolean moduleCount;
	private final int targetCount;

	/**
	 * targetCount only matters when moduleCount is false. Nothing checks that it is positive or at
	 * most the number of courses.
	 */
	public ModuleRecord(boolean moduleCount, int targetCount) {
		this.moduleCount = moduleCount;
		this.targetCount = targetCount;
	}

	/** Whether all the competency's courses are to be completed. */
	public boolean usesModuleCount() {
		return moduleCount;
	}

	/** The number of courses to complete where not all are. */
	public int getTargetCount() {
		return targetCount;
	}
}
