package com.lorlator.custom.porsche.data.config;

/**
 * The configuration values the row mappers of this package share; none until set.
 */
final class ConfigSupport {

	/**
	 * Null until setValues runs. volatile makes a value set on one thread visible to readers on
	 * others. The array itself is shared, not copied.
	 */
	private static volatile String[] values;

	private ConfigSupport() {
	}

	static String[] getValues() {
		return values;
	}

	static void setValues(String[] newValues) {
		values = newValues;
	}
}
