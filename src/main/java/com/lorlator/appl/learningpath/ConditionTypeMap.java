package com.lorlator.appl.learningpath;

import com.lorlator.util.ESignatureChecker;

/**
 * The options a learning path is shown with: the e-signature checker of its actions, the path itself
 * and the flag it was loaded with.
 */
public class ConditionTypeMap {

	public final ESignatureChecker signatures;
	public final TaskSource path;
	public final boolean flag;

	/**
	 * The fields are public and final; the constructor stores them without null checks.
	 */
	public ConditionTypeMap(ESignatureChecker signatures, TaskSource path, boolean flag) {
		this.signatures = signatures;
		this.path = path;
		this.flag = flag;
	}
}
