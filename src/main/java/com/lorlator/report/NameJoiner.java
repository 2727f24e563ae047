package com.lorlator.report;

import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;

import java.util.Collection;

/**
 * Writes several people's names as one value: each in the name format given, separated by commas.
 */
public final class NameJoiner {

	private NameJoiner() {
	}

	/** The names, in their order; empty for none. */
	public static String join(NameFormat format, Collection<UserName> names) {
		StringBuilder joined = new StringBuilder();
		// A null collection gives an empty string, the same as an empty one.
		if (names != null) {
			for (UserName name : names) {
				// The separator goes only between names, so three names give "A, B, C".
				if (joined.length() > 0) {
					joined.append(", ");
				}
				joined.append(format.formatName(name));
			}
		}
		return joined.toString();
	}
}
