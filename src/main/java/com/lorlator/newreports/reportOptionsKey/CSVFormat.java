package com.lorlator.newreports.reportOptionsKey;

/**
 * The layouts a report exported as CSV can take; each is stored by its code.
 */
public final class CSVFormat {

	private CSVFormat() {
	}

	public enum Formats {
		DEFAULT_FORMAT("D");

		public final String code;

		Formats(String code) {
			this.code = code;
		}

		/** The format stored under the given code; the default one for an unknown code. */
		public static Formats fromCode(String code) {
			for (Formats format : values()) {
				// Exact, case-sensitive match; a null or unknown code yields DEFAULT_FORMAT.
				if (format.code.equals(code)) {
					return format;
				}
			}
			return DEFAULT_FORMAT;
		}
	}
}
