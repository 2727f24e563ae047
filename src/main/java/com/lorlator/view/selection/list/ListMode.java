package com.lorlator.view.selection.list;

/**
 * How a list of selected items is shown: with a delete link an item, or read only.
 */
public enum ListMode {
	/**
	 * In ItemSelector.renderList, only this value adds a delete link to each entry.
	 */
	WITH_DELETE,
	READ_ONLY
}
