package com.lorlator.auth;

import com.google.common.base.Optional;

import java.util.regex.Pattern;

/**
 * The settings of one authentication filter: its name, its description and the pattern a user
 * name must match (absent: every user name passes); the pattern's first group is the user key.
 */
public class FilterSettings
{
	private final String	name;
	private final String	description;
	private final Optional<Pattern>	pattern;

	public FilterSettings(final String name, final String description, final String pattern) {
		this.name = name;
		this.description = description;
		// A null or empty pattern is absent, so every user name passes. A malformed one throws
		// PatternSyntaxException here, at construction.
		this.pattern = pattern == null || pattern.isEmpty() ? Optional.<Pattern>absent()
				: Optional.of(Pattern.compile(pattern));
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}

	public Optional<Pattern> getPattern() {
		return this.pattern;
	}
}
