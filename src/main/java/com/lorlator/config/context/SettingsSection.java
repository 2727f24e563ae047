/*
 * Reads typed settings from a shared Properties object, each under the section's prefix joined to
 * a setting name, and falls back to a default when that key is absent. The readers text, flag and
 * number trim the raw value. The ...Setting methods build on them to produce ContextSettings
 * holders named by the full key, with an empty text or zero as the default.
 */
package com.lorlator.config.context;

import com.google.common.collect.Range;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

/**
 * A group of settings under a common key prefix, with the ways its settings are read: each from
 * the value given under prefix + name, or its default when none is given.
 */
public abstract class SettingsSection {

	protected final Properties values;
	protected final String prefix;

	protected SettingsSection(Properties values, String prefix) {
		this.values = values;
		this.prefix = prefix;
	}

	protected String text(String name, String defaultValue) {
		String value = values.getProperty(prefix + name);
		// An absent key returns the default as given; a present value is trimmed, so "  " becomes
		// "".
		return value == null ? defaultValue : value.trim();
	}

	protected boolean flag(String name, boolean defaultValue) {
		String value = values.getProperty(prefix + name);
		// A present value other than "true" in any case, even "yes", gives false rather than the
		// default.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	protected int number(String name, int defaultValue) {
		String value = values.getProperty(prefix + name);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	protected ContextSettings.Flag flagSetting(String name) {
		// The last argument records whether the key was present, so an explicit "false" can be
		// told apart from a missing key.
		return new ContextSettings.Flag(prefix + name, flag(name, false), values.getProperty(prefix + name) != null);
	}

	protected ContextSettings.Text textSetting(String name) {
		return new ContextSettings.Text(prefix + name, text(name, ""));
	}

	protected ContextSettings.Number numberSetting(String name) {
		return new ContextSettings.Number(prefix + name, number(name, 0));
	}

	/** A list setting: its values separated by commas. */
	protected ContextSettings.Values valuesSetting(String name) {
		List<String> list = new ArrayList<>();
		// " a, ,b," gives [a, b]; a missing key splits into one empty piece, which is dropped,
		// giving an empty list.
		for (String value : text(name, "").split(",")) {
			if (!value.trim().isEmpty()) {
				list.add(value.trim());
			}
		}
		return new ContextSettings.Values(prefix + name, Collections.unmodifiableList(list));
	}

	protected Optional<String> optionalSetting(String name) {
		String value = text(name, "");
		// A missing key and a blank value both give an empty Optional.
		return value.isEmpty() ? Optional.empty() : Optional.of(value);
	}

	/** A range of whole numbers, given as "lowest,highest"; by default 1 to 4000. */
	protected Range<Integer> rangeSetting(String name) {
		String[] bounds = text(name, "1,4000").split(",");
		try {
			// Only the first and last pieces count: "5" gives 5..5 and "1,2,3" gives 1..3. A blank
			// value fails to parse and gives the default. Range.closed throws
			// IllegalArgumentException when the first exceeds the last, and that is not caught
			// here.
			return Range.closed(Integer.valueOf(bounds[0].trim()), Integer.valueOf(bounds[bounds.length - 1].trim()));
		} catch (NumberFormatException e) {
			return Range.closed(1, 4000);
		}
	}

	protected ContextSettings.Content contentSetting(String name) {
		return new ContextSettings.Content(this, prefix + name);
	}

	protected ContextSettings.Labels mapSetting(String name) {
		// Labels are read from the keys under prefix + name + ".".
		return new ContextSettings.Labels(values, prefix + name + ".");
	}
}
