package com.lorlator.appl.content;

import com.lorlator.navigation.sequencing.SequencingControl;

/**
 * A place in a content organization's activity tree: the organization itself (no node id) or one
 * of its nodes.
 */
public interface Navigable {

	/** The node's id; null for the organization (the root). */
	String getNodeId();

	/**
	 * The nodes one level below this place.
	 */
	ContentOrganizationNodes getChildNodes();

	/**
	 * May be null; nodes built from rows without sequencing have none.
	 */
	SequencingControl getSequencing();

	boolean isLeaf();
}
