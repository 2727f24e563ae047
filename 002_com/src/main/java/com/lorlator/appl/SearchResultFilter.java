package com.lorlator.appl;

import com.google.common.base.Function;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSet.Builder;
import com.google.common.collect.Lists;
import com.lorlator.appl.language.LanguageBundleResolver;
import com.lorlator.appl.user.User;
import com.lorlator.core.index.FieldUtils;
import com.lorlator.core.index.IndexField;
import com.lorlator.dao.binders.LocalizedEntry;

import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Highlighter;

/**
 * Helper functions for post-filtering search results based on highlight terms,
 * as well as filtering them by exact term values
 * 
 * @param <F> the index field type
 * @param <B> the localized entry type
 * @param <R> the search result type
 */
public class SearchResultFilter<F extends IndexField<F, B, R>, B extends LocalizedEntry<?>, R extends SearchResult> {
	
	/**
	 * Helper function to pick a bundle based on language, falling back to the first one
	 */
	public B pickMatch(User user, List<B> itemLabels) {
		// If no bundle matches the user's language, the first label is used; an empty list gives
		// null.
		LocalizedEntry<?> result = null;
		try {
			B bundle = LanguageBundleResolver.pickBundle(user, itemLabels);
			result = bundle;
		} catch (NoSuchElementException e) {
			result = null;
			if (!itemLabels.isEmpty()) {
				result = itemLabels.get(0);
			}
		}
		return (B) result;
	}
	
	/**
	 * Keeps the items matching any of the highlight terms (all items when none match
	 * or no highlighter is given), then filters them by the exact values
	 */
	public List<B> filterByHighlights(List<HighlightTerm<F>> highlights, Highlighter solrHighlighter, List<B> itemLabels, ImmutableSet<String> exactValues) {
		// Without a highlighter the input list itself is kept, not a copy.
		List<B> result = Lists.newArrayListWithCapacity(itemLabels.size());
		try {
			if (!itemLabels.isEmpty()) {
				if (solrHighlighter == null) {
					result = itemLabels;
				} else {
					for (B item: itemLabels) {
						if (matchesAny(item, highlights, solrHighlighter)) {
							result.add(item);
						}
					}
				}
				// If no item matched a highlight, all items are kept instead of none.
				if (result.isEmpty()) {
					result = itemLabels;
				}
			}
		} catch (NoSuchElementException e) {
			throw unwrap(e);
		}
		
		// The exact-value filter runs after the highlight step, so it can still leave the result
		// empty.
		return filterByTerms(result, highlights, exactValues);
	}
	
	/**
	 * Helper function to filter the itemLabels by the exact values;
	 * no filtering when there are no values
	 */
	private List<B> filterByTerms(List<B> itemLabels, List<HighlightTerm<F>> highlights, ImmutableSet<String> termFilterValues) {
		try {
			if (termFilterValues.isEmpty()) {
				return itemLabels;
			}
			List<B> results = Lists.newArrayListWithCapacity(itemLabels.size());
			for (B i: itemLabels) {
				// An item is kept if its text or its order as a decimal string is in the set; for
				// example, order 3 matches "3".
				if (termFilterValues.contains(i.getText()) || termFilterValues.contains(String.valueOf(i.getOrder()))) {
					results.add(i);
				}
			}
			return results;
		} catch (NoSuchElementException e) {
			throw unwrap(e);
		}
	}
	
	public boolean matchesAny(B item, List<HighlightTerm<F>> highlights, Highlighter solrHighlighter) {
		for (HighlightTerm<F> h: highlights) {
			if (matches(item, h.field, h.value, solrHighlighter, h.fieldName)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean matches(B item, IndexField<F, B, R> field, String searchTerm, Highlighter solrHighlighter, String highlightQuery) {
		// A missing field or a blank term never matches.
		if (field == null || !StringUtils.isNotBlank(searchTerm)) return false;
		return field.matchesHighlight(item, searchTerm, solrHighlighter, highlightQuery);
	}

	/**
	 * Extract out the key-value relationship of key field -> value from the query
	 */
	public List<HighlightTerm<F>> extractTerms(BooleanQuery query, Function<String, F> adapter) {
		List<HighlightTerm<F>> result = Lists.newArrayList();
		for (BooleanClause clause: query.clauses()) {
			Query incoming = clause.getQuery();
			if (incoming instanceof BooleanQuery) {
				// Nested boolean queries are walked recursively, so their terms are flattened in
				// clause order.
				result.addAll(extractTerms((BooleanQuery) incoming, adapter));
			} else {
				// Only clauses whose text has exactly one colon are kept; "title:java" gives key
				// "title" and value "java", while a value that itself contains a colon gives three
				// parts and is skipped.
				List<String> terms = Splitter.on(':').splitToList(incoming.toString());
				if (terms.size() != 2) continue;
				String key = terms.get(0);
				String value = StringUtils.stripToEmpty(terms.get(1));
				F f = adapter.apply(key);
				// Keys that the adapter maps to null are dropped.
				if (f != null) {
					result.add(new HighlightTerm<F>(f, value, key));
				}
			}
		}
		return result;
	}
	
	/**
	 * collect all values for a given key from the values (use as a lookup table)
	 */
	public ImmutableSet<String> collectValues(String key, List<HighlightTerm<F>> values)  {
		Builder<String> builder = ImmutableSet.builder();
		for (HighlightTerm<F> q: values) {
			// This compares against the field's name, not against the key text stored in the term.
			if (key.equals(q.field.getName())) {
				// Repeated values are kept once, since the result is a set.
				builder.add(q.value);
			}
		}
		return builder.build();
	}

	/**
	 * Create the results; the item whose value equals the value of the given field comes first
	 * @param field
	 * @param labelField
	 * @param languagePicker
	 * @param lang
	 * @param applier
	 * @param factory
	 * @return
	 */
	public List<B> buildResults(F field, F labelField, F languagePicker, String lang, GenericAttributeApplier<F, B, R> applier, ItemFactory<F, B, R> factory) {
		List<B> results = Lists.newArrayList();
		String val = applier.getValue(field);
		// A blank value for the field yields an empty list.
		if (StringUtils.isNotBlank(val)) {
			String[] resultValues = applier.getValues(labelField);
			if (resultValues != null) {
				for (String resultValue: resultValues) {
					boolean primary = StringUtils.equals(val, resultValue);
					String resultLabel = null;
					Integer order = null;
					// Values that parse as an int become the order and have no label; any other
					// value becomes the label.
					if (NumberUtils.isNumber(resultValue)) {
						try {
							order = Integer.valueOf(resultValue);
						} catch (NumberFormatException e) {
							resultLabel = resultValue;
						}
					} else {
						resultLabel = resultValue;
					}
					String exactValue = null;
					if (languagePicker != null) {
						exactValue = applier.getLocalizedValue(languagePicker, FieldUtils.normalizeValue(resultValue));
					}
					B item = factory.createItem(applier, resultValue, exactValue, lang, primary, resultLabel, order);
					// The primary item goes to the front; if several are primary, the last one
					// added ends up first.
					if (primary) {
						results.add(0, item);
					} else {
						results.add(item);
					}
				}
			}

		}
		return results;
	}

	private static NoSuchElementException unwrap(NoSuchElementException exception) {
        return exception;
    }
	
}
