package com.lorlator.util;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Copies, filters and joins of collections; each returns a new collection that the caller may
 * change, and a null collection counts as empty.
 */
public final class CollectionUtil {

	private CollectionUtil() {
	}

	/** The elements the predicate accepts, in order. */
	public static <T> List<T> filter(Iterable<T> values, Predicate<? super T> predicate) {
		List<T> result = new ArrayList<>();
		if (values != null) {
			for (T value : values) {
				if (predicate.apply(value)) {
					result.add(value);
				}
			}
		}
		return result;
	}

	/** The values whose text form is among the allowed ones, in order; all the values where none is allowed by name. */
	public static <T> List<T> retain(Collection<String> allowed, Collection<T> values) {
		List<T> result = new ArrayList<>();
		if (values != null) {
			for (T value : values) {
				// Values are matched through String.valueOf, so a null value matches the text
				// "null". A null or empty allowed collection keeps every value.
				if (allowed == null || allowed.isEmpty() || allowed.contains(String.valueOf(value))) {
					result.add(value);
				}
			}
		}
		return result;
	}

	/**
	 * A new ArrayList in iteration order; a null iterable gives an empty list.
	 */
	public static <T> List<T> toList(Iterable<T> values) {
		List<T> result = new ArrayList<>();
		if (values != null) {
			for (T value : values) {
				result.add(value);
			}
		}
		return result;
	}

	public static <T> List<T> copyOf(Collection<T> values) {
		return toList(values);
	}

	public static <T> Set<T> toSet(Collection<T> values) {
		// LinkedHashSet keeps the first of each set of duplicates, in their original order.
		return values == null ? new LinkedHashSet<T>() : new LinkedHashSet<>(values);
	}

	@SafeVarargs
	public static <T> List<T> listOf(T... values) {
		// Copied into an ArrayList so the result can grow. Arrays.asList alone is fixed-size and
		// writes through to the array.
		return new ArrayList<>(Arrays.asList(values));
	}

	@SafeVarargs
	public static <T> List<T> of(T... values) {
		return listOf(values);
	}

	/** The elements of the first list followed by those of the second. */
	public static <T> List<T> concat(List<T> first, List<T> second) {
		List<T> result = toList(first);
		if (second != null) {
			result.addAll(second);
		}
		return result;
	}

	/** The elements in the comparator's order. */
	public static <T> List<T> sort(Collection<T> values, Comparator<? super T> order) {
		List<T> result = toList(values);
		// Collections.sort is stable, so equal elements keep their input order. A null comparator
		// sorts by natural order.
		Collections.sort(result, order);
		return result;
	}

	/** The elements as text, separated by ", ". */
	public static String join(Collection<?> values) {
		StringBuilder text = new StringBuilder();
		if (values != null) {
			// The separator goes only between elements: 1 and 2 give "1, 2", and a single element
			// gives no separator.
			for (Iterator<?> i = values.iterator(); i.hasNext();) {
				text.append(i.next());
				if (i.hasNext()) {
					text.append(", ");
				}
			}
		}
		return text.toString();
	}
}
