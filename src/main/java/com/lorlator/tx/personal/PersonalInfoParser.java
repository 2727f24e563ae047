package com.lorlator.tx.personal;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the viewing constraints of a user, as stored: the names of the viewable details, comma separated.
 */
public final class PersonalInfoParser {

	private PersonalInfoParser() {
	}

	public static PersonalInfo parse(final String text) {
		final Set<String> fields = new LinkedHashSet<String>();
		// Null text gives an empty set. Blank names are dropped, names are trimmed, and a repeated
		// name is kept once, where it first appears; " a, ,b,a" gives a and b.
		for (final String name : StringUtils.split(StringUtils.defaultString(text), ',')) {
			if (StringUtils.isNotBlank(name)) {
				fields.add(name.trim());
			}
		}
		return new PersonalInfo(fields);
	}
}
