package com.lorlator.view.component.button;

/**
 * Where a button stands in its row.
 */
public enum Alignment {
	/**
	 * The lower-cased name forms the style class, e.g. LEFT gives align-left.
	 */
	LEFT,
	RIGHT
}
