package com.lorlator.appl.catalog;

import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.util.TitleAndId;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A text of a catalog entry in its languages (a title, a number of credit hours ...): the
 * value for each locale and the default one, with the code of the entry it belongs to.
 */
public class LocalizedValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String code;
	private final String defaultValue;
	private final Map<String, String> values;

	public LocalizedValue(final String code, final String defaultValue, final Map<String, String> values) {
		this.code = code;
		this.defaultValue = defaultValue;
		// Copied in locale order, so later changes to the caller's map don't reach this value;
		// values must not be null.
		this.values = new LinkedHashMap<String, String>(values);
	}

	/** The value shown where no locale of its own is asked for. */
	public String getDefaultValue() {
		return defaultValue;
	}

	/** The default value with the entry's code, in the given title format. */
	public String format(final TitleAndIdFormat format) {
		// Only the default value is used here; the per-locale values play no part.
		return format.format(new TitleAndId(defaultValue, code));
	}
}
