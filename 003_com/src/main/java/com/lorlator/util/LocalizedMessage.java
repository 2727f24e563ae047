package com.lorlator.util;

import com.google.common.base.Function;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * Class LocalizedMessage is a message pattern with replacements. The
 * replacements can be strings, primitives, wrappers of primitives or be
 * localizable themselves.
 * 
 * This allows message strings to be made up of localized substrings, where the
 * replacements in the string it self are also localized.
 * 
 */
public final class LocalizedMessage implements LabelValue, Serializable {

	private static final long serialVersionUID = 2514322236689190268L;

	private final String pattern;
	private final Object[] arguments;

	/**
	 * The arguments array is stored as given, so later changes by the caller show in the message.
	 */
	public LocalizedMessage(final String pattern, final Object... arguments) {
		this.pattern = pattern;
		this.arguments = arguments;
	}

	public LocalizedMessage(final String pattern) {
		this(pattern, new Object[0]);
	}

	@Override
	public final String localize(Locale locale) {
		final Object[] payloadArray = new Object[arguments.length];

		for (int i = 0; i < arguments.length; i++) {
			// The self check stops a message that holds itself as an argument from recursing
			// forever.
			if (arguments[i] instanceof LabelValue && arguments[i] != this)
				payloadArray[i] = ((LabelValue) arguments[i]).localize(locale);
			else
				payloadArray[i] = arguments[i];
		}

		// The pattern is a message key looked up per locale, and is not formatted directly.
		return MessageFormat.format(Messages.getMessage(pattern, locale), payloadArray);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The array hash matches the Arrays.equals check in equals.
		result = prime * result + Arrays.hashCode(arguments);
		result = prime * result + ((pattern == null) ? 0 : pattern.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LocalizedMessage other = (LocalizedMessage) obj;
		if (!Arrays.equals(arguments, other.arguments))
			return false;
		if (pattern == null) {
			if (other.pattern != null)
				return false;
		} else if (!pattern.equals(other.pattern))
			return false;
		return true;
	}

	public String getPattern() {
		return pattern;
	}

	/**
	 * The returned function yields the unlocalized pattern, not the formatted text.
	 */
	public static Function<LocalizedMessage, String> toStringFunction() {
		return new MessageTextFunction();
	}

	public Object[] getArguments() {
		return arguments;
	}
}
