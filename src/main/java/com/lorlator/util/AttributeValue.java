package com.lorlator.util;

import java.util.Objects;

/**
 * A title with its code (shown beside it) and its id, under the names one group of callers
 * reads them by: the code as subtitle, source, key or value, the title as name.
 */
public final class AttributeValue extends TitleAndId {
	private static final long serialVersionUID = 1L;

	/** The code shown beside the title. */
	public final String subtitle;

	/** The learning object's id, where one is given apart from the code. */
	public final String learningId;

	/** The title, as a name. */
	public final String name;

	/** The code, as the source of the title. */
	public final String source;

	/** The code, as a key. */
	public final String key;

	/** The code, as the value. */
	public final String value;

	public AttributeValue(String title, String subtitle) {
		this(title, subtitle, null, false);
	}

	public AttributeValue(String title, String subtitle, String learningId) {
		this(title, subtitle, learningId, false);
	}

	public AttributeValue(String title, String subtitle, String learningId, boolean verbatim) {
		// The value passed up is learningId where one is given, else the code: ("Intro", "C1")
		// passes "C1".
		super(title, subtitle, learningId != null ? learningId : subtitle, verbatim);
		this.subtitle = subtitle;
		this.learningId = learningId;
		this.name = title;
		// source, key and value all hold the code, so they never differ from subtitle.
		this.source = subtitle;
		this.key = subtitle;
		this.value = subtitle;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AttributeValue)) {
			return false;
		}
		AttributeValue other = (AttributeValue) obj;
		// learningId is compared as given, not as the fallback. A null id and an id equal to the
		// code make unequal values.
		return verbatim == other.verbatim && Objects.equals(title, other.title)
				&& Objects.equals(subtitle, other.subtitle) && Objects.equals(learningId, other.learningId);
	}

	@Override
	public int hashCode() {
		// Built from the same four values equals compares, so equal values hash alike. type is in
		// neither, so setting it changes neither.
		return Objects.hash(title, subtitle, learningId, Boolean.valueOf(verbatim));
	}

	/** The learning object's type, where one is read with it. */
	public String type;
}
