package com.lorlator.view.component;

/**
 * A component of a page that writes its own markup.
 */
public interface TipComponent {

	/** The component's markup. */
	String generate();
}
