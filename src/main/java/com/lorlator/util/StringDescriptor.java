package com.lorlator.util;

/**
 * A descriptor of text that is shown as given, in every language.
 */
public class StringDescriptor extends PlainText implements Descriptor
{
	/** The descriptor of no text. */
	public static final StringDescriptor DEFAULT = new StringDescriptor("");

	/**
	 * The text goes to PlainText as given, with no lookup by language.
	 */
	public StringDescriptor(String text)
	{
		super(text);
	}
}
