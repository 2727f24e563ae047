package com.lorlator.appl.curriculum;

import java.io.Serializable;

/**
 * A learning path a learner's course tree links to, as the tree keeps them (getLinkedPaths /
 * setLinkedPaths). No caller in the first commit makes or reads one yet.
 */
public class ModuleLink implements Serializable {

	private static final long serialVersionUID = 1L;
}
