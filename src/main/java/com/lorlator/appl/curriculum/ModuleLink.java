package com.lorlator.appl.curriculum;

import java.io.Serializable;

/**
 * A learning path a learner's course tree links to, as the tree keeps them (getLinkedPaths /
 * setLinkedPaths).
 */
public class ModuleLink implements Serializable {

	/**
	 * The fixed version keeps serialized trees readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
}
