package com.lorlator.core.data;

/**
 * How notifications of a schedule are sent: not at all, one for each session, or one for the
 * whole module. The value is what settings store.
 */
public enum AccessLevel {

	/**
	 * These numbers are what settings store, so changing one changes the meaning of stored
	 * settings.
	 */
	NOT_SEND(0),
	SEND_PER_SESSION(1),
	SEND_PER_MODULE(2);

	/** The mode of a setting that names none. */
	public static final AccessLevel DEFAULT = SEND_PER_SESSION;

	private final int value;

	AccessLevel(final int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** The mode stored as the value; no value, or one no mode has, is the default. */
	public static AccessLevel fromValue(final Integer value) {
		if (value != null) {
			for (final AccessLevel mode : values()) {
				// The Integer is unboxed for the comparison, so equal numbers match whatever their
				// boxing.
				if (mode.value == value) {
					return mode;
				}
			}
		}
		// Null or a number no mode has, such as 7, falls back to SEND_PER_SESSION.
		return DEFAULT;
	}
}
