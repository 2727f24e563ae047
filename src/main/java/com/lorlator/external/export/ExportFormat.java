package com.lorlator.external.export;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * How the exports write flags and dates: a flag as Y or N, a date as yyyy-MM-dd HH:mm:ss, no
 * date as an empty value.
 */
final class ExportFormat {

	private ExportFormat() {
	}

	static String formatFlag(final boolean flag) {
		return flag ? "Y" : "N";
	}

	static String formatDate(final Timestamp date) {
		// A new SimpleDateFormat each call, as one instance must not be shared between threads;
		// the default time zone applies.
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
