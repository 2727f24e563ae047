package com.lorlator.html;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders keys by the texts a map gives them (keys of equal texts by their own text), so that a
 * sorted map of options lists them by their labels.
 */
public final class ValueComparator<T> implements Comparator<T>
{
	private final Map<T, String> values;

	public ValueComparator(Map<T, String> values)
	{
		this.values = values;
	}

	@Override
	public int compare(T a, T b)
	{
		String first = values.get(a);
		String second = values.get(b);
		// A key with no text sorts first; texts compare ignoring case, so "b" and "B" tie here.
		int result = first == null ? (second == null ? 0 : -1) : (second == null ? 1 : first.compareToIgnoreCase(second));
		// Ties fall back to the keys' own text, so distinct keys with equal labels are not merged
		// in a sorted map.
		return result != 0 ? result : String.valueOf(a).compareTo(String.valueOf(b));
	}
}
