/*
 * Shared base for authentication filters driven by a FilterSettings. An optional regular
 * expression decides which usernames a filter accepts, and its first capture group extracts the
 * part of the input the subclass uses. Without a pattern every username is accepted and passed
 * through unchanged.
 */
package com.lorlator.auth;

import com.google.common.base.Optional;
import com.lorlator.X.Credentials;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseFilter implements AuthFilter
{
	protected final FilterSettings	settings;
	private static final String	errorMessage;

	public BaseFilter(final FilterSettings settings) {
		this.settings = settings;
	}

	protected FilterSettings getSettings() {
		return this.settings;
	}

	// Returns the first capture group of the configured pattern, or the input itself when no pattern is set.
	protected String extractGroup(final String input) {
		final Optional<Pattern> pattern = this.getSettings().getPattern();
		if (pattern.isPresent()) {
			final Matcher matcher = pattern.get().matcher(input);
			// matches() needs the whole input to match; for example, the pattern (\w+)@corp on
			// bob@corp gives bob. A pattern with no group makes group(1) throw.
			if (matcher.matches()) {
				return matcher.group(1);
			}
		}
		else {
			return input;
		}
		// Reached only when a pattern is set but the input does not match it, the case where
		// accepts on the same username returns false.
		throw new AssertionError(BaseFilter.errorMessage);
	}

	@Override
	public boolean accepts(final Credentials credentials) {
		final Optional<Pattern> pattern = this.getSettings().getPattern();
		if (pattern.isPresent()) {
			return pattern.get().matcher(credentials.username).matches();
		}
		return true;
	}

	@Override
	public String toString() {
		return "" + this.getSettings().getName() + "" + this.getSettings().getDescription() + "";
	}

	static {
		errorMessage = "";
	}
}
