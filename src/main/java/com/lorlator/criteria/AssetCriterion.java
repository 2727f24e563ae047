/*
 * Passes its key and form settings to Criterion unchanged, except that the int-key constructors
 * turn the key into its decimal string first, so 12 is stored as "12".
 */
package com.lorlator.criteria;

/**
 * The criterion of assets (facilities, training resources) a search picks.
 */
public class AssetCriterion extends Criterion {

	private static final long serialVersionUID = 1L;

	/**
	 * Leaves scope, name and the input fields null; applyDefaults later copies the key into the
	 * input id and name.
	 */
	public AssetCriterion(final int key) {
		super(String.valueOf(key));
	}

	public AssetCriterion(final String key, final String scope, final String inputId, final String inputName, final String title,
			final boolean multiple, final boolean enabled) {
		super(key, scope, inputId, inputName, title, multiple, enabled);
	}

	public AssetCriterion(final int key, final String scope, final String inputId, final String inputName, final String title,
			final boolean multiple, final boolean enabled) {
		super(String.valueOf(key), scope, inputId, inputName, title, multiple, enabled);
	}
}
