package com.lorlator.core;

/**
 * The product features a site holds; parts of the application are offered only where one of the
 * features they require is held.
 */
public enum Feature {
	/**
	 * With only this constant, its ordinal() is always 0.
	 */
	LEARNING_PLUS
}
