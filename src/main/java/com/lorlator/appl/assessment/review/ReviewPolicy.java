package com.lorlator.appl.assessment.review;

import java.util.Locale;

import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;

/**
 * When a learner may review a finished attempt: never, once, always, or only after passing.
 * Stored by its one-letter code.
 */
public enum ReviewPolicy {
	NEVER("N"),
	ONCE("O"),
	ALWAYS("A"),
	IF_PASSED("P");

	/**
	 * These codes are what gets stored, so changing one orphans stored values.
	 */
	public final String code;

	ReviewPolicy(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * @return the policy stored as code; NEVER where the code is unknown or null
	 */
	public static ReviewPolicy fromCode(String code) {
		for (ReviewPolicy policy : values()) {
			// A null or unknown code matches nothing and falls back to NEVER.
			if (policy.code.equals(code)) {
				return policy;
			}
		}
		return NEVER;
	}

	/**
	 * The policy's name as shown: "If passed" for IF_PASSED.
	 */
	public String getLabel(Locale locale) {
		// A null locale lowercases with Locale.ROOT; the first letter is then raised.
		String text = name().replace('_', ' ').toLowerCase(locale == null ? Locale.ROOT : locale);
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	/**
	 * A select list of the policies under the given name, the one with the given code selected.
	 */
	public static Select createSelect(String name, String selectedCode, Locale locale) {
		Select select = new Select(name);
		// Options follow the declaration order; a selectedCode matching no policy leaves none
		// selected.
		for (ReviewPolicy policy : values()) {
			Option option = new Option(policy.code);
			option.addElement(policy.getLabel(locale));
			option.setSelected(policy.code.equals(selectedCode));
			select.addElement(option);
		}
		return select;
	}
}
