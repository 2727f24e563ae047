package com.lorlator.appl.transcript;

import java.util.ResourceBundle;

/**
 * The unit the credits of an external training record are counted in.
 */
public enum MeasureUnit {
	/**
	 * Each code is the suffix of its bundle key, so HOURS is read as transcript.unit.hours.
	 */
	HOURS("hours"),
	DAYS("days"),
	CREDITS("credits");

	private static final String BUNDLE_PREFIX = "transcript.unit.";

	/** The unit of a record that names none. */
	public static final MeasureUnit defaultUnit = HOURS;

	public final String code;

	MeasureUnit(String code) {
		this.code = code;
	}

	/** The codes of all units, in order. */
	public static String[] getCodes() {
		MeasureUnit[] units = values();
		String[] codes = new String[units.length];
		for (int i = 0; i < units.length; i++) {
			codes[i] = units[i].code;
		}
		return codes;
	}

	/** The texts of all units from the bundle, in the order of {@link #getCodes()}. */
	public static String[] getLabels(ResourceBundle bundle) {
		MeasureUnit[] units = values();
		String[] labels = new String[units.length];
		for (int i = 0; i < units.length; i++) {
			// A bundle lacking a key throws MissingResourceException; labels line up index by
			// index with getCodes().
			labels[i] = bundle.getString(BUNDLE_PREFIX + units[i].code);
		}
		return labels;
	}
}
