package com.lorlator.appl.type;

import java.io.Serializable;

/**
 * The kind of a learning module (course, session, curriculum...): the type code it is stored
 * under, the key of its name and its icon.
 */
public final class LearningType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All three values are fixed at construction; the class is final and has no setters.
	 */
	private final String code;
	/** The key of the type's name in the message bundle. */
	private final String bundleKey;
	/** The CSS class of the type's icon. */
	private final String iconClass;

	public LearningType(final String code, final String bundleKey, final String iconClass) {
		this.code = code;
		this.bundleKey = bundleKey;
		this.iconClass = iconClass;
	}

	public String getCode() {
		return code;
	}

	public String getBundleKey() {
		return bundleKey;
	}

	public String getIconClass() {
		return iconClass;
	}

	@Override
	public String toString() {
		// The stored code, so string concatenation writes the code, not the bundle key.
		return code;
	}
}
