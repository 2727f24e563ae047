package com.lorlator.hierarchy;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The values handed to an index update or rebuild: a plain collection, built from another collection
 * (each value as its text) or from a single value.
 */
public class CollectionConverter<T> extends ArrayList<T>
{
	private static final long serialVersionUID = 1L;

	public CollectionConverter()
	{
		super();
	}

	public CollectionConverter(final Collection<? extends T> values)
	{
		super(values);
	}

	/** The values as text, in their order; a null value stays null. */
	public static CollectionConverter<String> convert(final Collection<?> values)
	{
		final CollectionConverter<String> result = new CollectionConverter<String>();
		for (final Object value : values)
		{
			// String.valueOf would turn null into the text "null"; the check keeps it null.
			result.add(value == null ? null : String.valueOf(value));
		}
		return result;
	}

	/** A collection of the one value. */
	public static <T> CollectionConverter<T> of(final T value)
	{
		final CollectionConverter<T> result = new CollectionConverter<T>();
		// of(null) gives a list holding one null, not an empty list.
		result.add(value);
		return result;
	}
}
