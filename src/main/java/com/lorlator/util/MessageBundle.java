package com.lorlator.util;

import com.lorlator.core.ContextManager;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The application's messages for one locale. A message the context overrides wins over the
 * shipped resource bundle; a key that neither holds is shown as the key itself, so a missing
 * text never breaks a page.
 */
public class MessageBundle extends ResourceBundle
{
	/** Base name of the shipped message resources. */
	public static final String BASE_NAME = "messages";

	private final Locale locale;
	private final ContextManager context;
	private final ResourceBundle resources;

	public MessageBundle(Locale locale, ContextManager context)
	{
		// A null locale falls back to the JVM default locale.
		this(BASE_NAME, locale != null ? locale : Locale.getDefault(), context);
	}

	/**
	 * A bundle of the resources with the given base name, in the default locale.
	 */
	public MessageBundle(String baseName, ContextManager context)
	{
		this(baseName, Locale.getDefault(), context);
	}

	private MessageBundle(String baseName, Locale locale, ContextManager context)
	{
		this.locale = locale;
		this.context = context;
		// A null here means no shipped file for the base name; lookups then come only from context
		// overrides or the key itself.
		this.resources = load(baseName, locale);
	}

	private static ResourceBundle load(String baseName, Locale locale)
	{
		try
		{
			return ResourceBundle.getBundle(baseName != null ? baseName : BASE_NAME, locale);
		}
		catch (MissingResourceException e)
		{
			return null;
		}
	}

	@Override
	protected Object handleGetObject(String key)
	{
		// Context overrides are checked first, so they win over shipped text; a null answer from
		// the context means there is no override.
		if (context != null)
		{
			String custom = context.getMessage(key, null);
			if (custom != null)
				return custom;
		}
		if (resources != null && resources.containsKey(key))
			return resources.getObject(key);
		// This is never null, so getString never throws MissingResourceException here; an unknown
		// key shows as itself.
		return key;
	}

	@Override
	public Enumeration<String> getKeys()
	{
		// Only shipped keys are listed; context overrides show up only through containsKey and
		// lookups.
		return resources != null ? resources.getKeys() : Collections.<String> emptyEnumeration();
	}

	@Override
	public boolean containsKey(String key)
	{
		return (context != null && context.getMessage(key, null) != null) || (resources != null && resources.containsKey(key));
	}

	@Override
	public Locale getLocale()
	{
		return locale;
	}

	/** The language code of this bundle's locale. */
	public String getLanguageId()
	{
		// toString keeps the country: en_US gives "en_US", where getLanguage gives "en".
		return locale.toString();
	}

	public String getLanguage()
	{
		return locale.getLanguage();
	}

	public String getText(String key)
	{
		return getString(key);
	}

	public String getMessage(String key)
	{
		return getString(key);
	}

	/** The message as a MessageFormat pattern. */
	public String getPattern(String key)
	{
		return getString(key);
	}

	public String translate(String key)
	{
		return getString(key);
	}

	public String lookup(String key)
	{
		return getString(key);
	}

	/** The message escaped for HTML text and attribute values. */
	public String getEscapedString(String key)
	{
		// escapeHtml4 leaves apostrophes as they are, so attribute values filled from this need
		// double quotes.
		return StringEscapeUtils.escapeHtml4(getString(key));
	}

	public String getEscaped(String key)
	{
		return getEscapedString(key);
	}

	/** The message escaped for a JavaScript string literal. */
	public String getJsString(String key)
	{
		return StringEscapeUtils.escapeEcmaScript(getString(key));
	}

	public String getScriptString(String key)
	{
		return getJsString(key);
	}

	public String getJavaScriptString(String key)
	{
		return getJsString(key);
	}
}
