package com.lorlator.config;

/**
 * The options of the lookup window that chooses organizations.
 */
public class FieldLayout extends BaseConfig {

	private static final long serialVersionUID = 1L;

	public FieldLayout(int id) {
		// The name becomes the id in decimal, as BaseConfig sets it.
		super(id);
	}
}
