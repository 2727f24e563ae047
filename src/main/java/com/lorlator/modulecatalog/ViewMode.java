package com.lorlator.modulecatalog;

/**
 * How the module editor page shows its entity: for reading or for editing.
 */
public enum ViewMode {
	/**
	 * The page is read only; EDIT lets the user change the entity.
	 */
	VIEW,
	EDIT
}
