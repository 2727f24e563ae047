package com.lorlator.util;

import com.lorlator.core.ContextManager;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * An error message: a message key and the arguments formatted into it. Arguments that are error
 * messages themselves are localized with the same locale.
 */
public class ErrorMessage implements Serializable
{
	/**
	 * Fixed so that serialized messages stay readable; every argument must be serializable too, or
	 * writing the message fails.
	 */
	private static final long serialVersionUID = 4718231529034765083L;

	private final String messageKey;
	private final Object[] arguments;

	public ErrorMessage(String messageKey, Object... arguments)
	{
		this.messageKey = messageKey;
		// A null array becomes an empty one, so the other methods never meet null.
		this.arguments = arguments == null ? new Object[0] : arguments;
	}

	public String getMessageKey()
	{
		return messageKey;
	}

	/**
	 * The message text in the given locale, its arguments formatted in.
	 */
	public String localize(Locale locale)
	{
		String pattern = new MessageBundle(locale, ContextManager.current()).getString(messageKey);
		// With no arguments the pattern is returned raw, never through MessageFormat, so its quote
		// escapes stay as written ("it''s" stays doubled).
		if (arguments.length == 0)
			return pattern;
		Object[] values = new Object[arguments.length];
		for (int i = 0; i < arguments.length; i++)
			values[i] = arguments[i] instanceof ErrorMessage ? ((ErrorMessage) arguments[i]).localize(locale) : arguments[i];
		return new MessageFormat(pattern, locale).format(values);
	}

	/**
	 * The message key with its arguments, unlocalized.
	 */
	public String getMessage()
	{
		// With arguments the text is the key, a space, then the list, as in "key [a, 1]".
		return arguments.length == 0 ? messageKey : messageKey + " " + Arrays.toString(arguments);
	}

	/**
	 * The message text: the key with its arguments, unlocalized.
	 */
	public String getText()
	{
		return getMessage();
	}

	@Override
	public String toString()
	{
		return getMessage();
	}

	/**
	 * The arguments formatted into the message.
	 */
	public Object[] getArguments()
	{
		// The internal array itself is returned, so writing to it changes the message.
		return arguments;
	}
}
