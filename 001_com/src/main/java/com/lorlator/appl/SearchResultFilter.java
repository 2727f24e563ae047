/*
 * Narrows and builds search hits for a Lucene query. extractFieldClauses flattens a BooleanQuery
 * into field/value clauses. filterResults uses those clauses with a Highlighter to keep the hits
 * that match any clause, then applies an id/code set. buildResults turns one populated record into
 * one result per displayed value, with the searched value moved to the front, and selectItem picks
 * one item for a user from a list.
 */
package com.lorlator.appl;

import com.google.common.base.Function;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.lorlator.appl.language.BundleResolver;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.index.FieldIndexer;
import com.lorlator.core.index.IndexKeys;
import com.lorlator.dao.order.DaoUtil;

import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Highlighter;

public class SearchResultFilter<F extends FieldIndexer<F, B, R>, B extends DaoUtil<?>, R extends RenderedHit> {

	/**
	 * Returns null only when the resolver throws NoSuchElementException and the list is empty.
	 */
	public B selectItem(UserAssignment userAssignment, List<B> fieldItems) {
        B selectedItem = null;
        try {
            selectedItem = BundleResolver.selectForUser(userAssignment, fieldItems);
        } catch (NoSuchElementException ignored) {
            // If no preferred match exists, fall back to the first available item.
            if (!fieldItems.isEmpty()) {
                selectedItem = fieldItems.get(0);
            }
        }
        return selectedItem;
    }

	/**
	 * When highlighter is null every raw result passes, and when highlighting rejects all of them
	 * the raw list is used instead, so this step never empties a non-empty list. The list handed
	 * on may be rawResults itself rather than a copy.
	 */
	public List<B> filterResults(List<FieldClause<F>> oneResultFieldClauses,
			Highlighter highlighter, List<B> rawResults, ImmutableSet<String> hiddenDaoIds) {
		List<B> highlightFilteredResults = Lists.newArrayListWithCapacity(rawResults.size());
		if (!rawResults.isEmpty()) {
			if (highlighter == null) {
				highlightFilteredResults = rawResults;
			} else {
				for (B result : rawResults) {
					if (matchesAny(result, oneResultFieldClauses, highlighter)) {
						highlightFilteredResults.add(result);
					}
				}
			}
			if (highlightFilteredResults.isEmpty()) {
				highlightFilteredResults = rawResults;
			}
		}
		return retainMatching(highlightFilteredResults, oneResultFieldClauses, hiddenDaoIds);
	}

	/**
	 * With an empty set the input list is returned as is. Otherwise only results whose code, or
	 * whose id as a string, is in the set are kept; for example, id 42 is kept when the set holds
	 * "42".
	 */
	private List<B> retainMatching(List<B> filteredResults,
			List<FieldClause<F>> oneResultFieldClauses, ImmutableSet<String> hiddenDaoIds) {
		if (hiddenDaoIds.isEmpty()) {
			return filteredResults;
		}
		List<B> retained = Lists.newArrayListWithCapacity(filteredResults.size());
		for (B result : filteredResults) {
			if (hiddenDaoIds.contains(result.getCode())
					|| hiddenDaoIds.contains(String.valueOf(result.getId()))) {
				retained.add(result);
			}
		}
		return retained;
	}

	public boolean matchesAny(B result, List<FieldClause<F>> oneResultFieldClauses, Highlighter highlighter) {
		for (FieldClause<F> clause : oneResultFieldClauses) {
			if (matchesField(result, clause.field, clause.value, highlighter, clause.fieldName)) {
				return true;
			}
		}
		return false;
	}

	private boolean matchesField(B result, FieldIndexer<F, B, R> field, String value,
			Highlighter highlighter, String displayValue) {
		// Null fields and blank or null values never match, so such clauses can never make
		// matchesAny return true.
		if (field == null || !StringUtils.isNotBlank(value)) {
			return false;
		}
		return field.matches(result, value, highlighter, displayValue);
	}

	/**
	 * Walks nested BooleanQuery clauses recursively, whatever their occur flag. It keeps each leaf
	 * whose printed form splits into exactly two parts on ':' and whose name the resolver maps to
	 * a non-null field.
	 */
	public List<FieldClause<F>> extractFieldClauses(BooleanQuery query, Function<String, F> fieldResolver) {
        List<FieldClause<F>> results = Lists.newArrayList();

        for (BooleanClause clause : query.clauses()) {
            Query subQuery = clause.getQuery();
            if (subQuery instanceof BooleanQuery) {
                results.addAll(extractFieldClauses((BooleanQuery) subQuery, fieldResolver));

            } else {
                List<String> parts = Splitter.on(':').splitToList(subQuery.toString());
                if (parts.size() == 2) {
                    String fieldName = parts.get(0);
                    String rawValue = StringUtils.stripToEmpty(parts.get(1));
                    F field = fieldResolver.apply(fieldName);
                    if (field != null) {
                        results.add(new FieldClause<F>(field, rawValue, fieldName));
                    }
                }
            }
        }
        return results;
    }

	public ImmutableSet<String> collectValues(String fieldName,
			List<FieldClause<F>> oneResultFieldClauses) {
		ImmutableSet.Builder<String> values = ImmutableSet.builder();
		for (FieldClause<F> clause : oneResultFieldClauses) {
			// Compares against the resolved field's own name, not the fieldName taken from the
			// query text, and the set keeps only one copy of each value.
			if (fieldName.equals(clause.field.getFieldName())) {
				values.add(clause.value);
			}
		}
		return values.build();
	}

	public List<B> buildResults(F searchField, F displayField,
			F oneResultField, String language, AuxRecordPopulator<F, B, R> hitPopulator,
			ResultFactory<F, B, R> resultFactory) {

	        List<B> results = Lists.newArrayList();

	        // A blank searched value or missing display values yield an empty list.
	        String searchedValue = hitPopulator.getValue(searchField);
	        if (!StringUtils.isNotBlank(searchedValue)) {
	            return results;
	        }

	        String[] displayedValues = hitPopulator.getValues(displayField);
	        if (displayedValues == null) {
	            return results;
	        }

	        for (String displayedValue : displayedValues) {
	            // A displayed value that parses as an integer goes into numberIndex, and
	            // numberString stays null. Otherwise numberString holds it and numberIndex stays
	            // null, so exactly one of the two is set.
	            boolean searched = StringUtils.equals(searchedValue, displayedValue);
	            String numberString = null;
	            Integer numberIndex = null;
	            // For "1.5", isNumber holds but Integer.valueOf throws, so the value lands in
	            // numberString.
	            if (NumberUtils.isNumber(displayedValue)) {
	                try {
	                    numberIndex = Integer.valueOf(displayedValue);
	                } catch (NumberFormatException e) {
	                    numberString = displayedValue;
	                }
	            } else {
	                numberString = displayedValue;
	            }

	            String oneResultValue = null;
	            if (oneResultField != null) {
	                // The lookup uses the index key derived from the displayed value, not the raw
	                // text.
	                oneResultValue = hitPopulator.getValueFor(oneResultField, IndexKeys.toKey(displayedValue));
	            }

	            B singleResult = resultFactory.create(
	                hitPopulator, displayedValue, oneResultValue, language, searched, numberString, numberIndex);

	            // The searched value is placed first.
	            if (searched) {
	                results.add(0, singleResult);
	            } else {
	                results.add(singleResult);
	            }
	        }

	        return results;
	    }

}
