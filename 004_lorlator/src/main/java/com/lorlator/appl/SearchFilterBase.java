/*
 * Narrows lists of localized items against a Lucene query and builds such items from grouped field
 * values. extractFieldClauses flattens a BooleanQuery into FieldClause entries, each pairing a
 * highlighting index with a value and field name. filterResults, matchesAny and
 * collectValuesForField consume that clause list. Items are kept when the index's highlightMatch
 * finds a clause value in them, and then again only when their description or position is among
 * the selected values. buildResults goes the other way, turning a group's values into items
 * through a ResultFactory and putting the selected one first.
 */
package com.lorlator.appl;

import com.google.common.base.Function;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.lorlator.appl.language.BundleSelector;
import com.lorlator.appl.user.User;
import com.lorlator.core.index.FieldNames;
import com.lorlator.core.index.HighlightingIndex;
import com.lorlator.dao.content.LocalizedItem;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Highlighter;

public class SearchFilterBase<F extends HighlightingIndex<F, B, R>, B extends LocalizedItem<?>, R extends SearchHit>
{
    /**
     * Returns the bundle BundleSelector picks for the user; if it throws NoSuchElementException,
     * the first list entry is used instead.
     */
    public B selectLanguageMatch(User paramUser3, List<B> paramList)
    {
        Object localObject;
        try
        {
            localObject = BundleSelector.selectBundle(paramUser3, paramList);
        }
        catch (NoSuchElementException localNoSuchElementException)
        {
            // An empty list with no selectable bundle yields null, so callers must handle a
            // missing item.
            localObject = null;
            if (!paramList.isEmpty()) {
                localObject = paramList.get(0);
            }
        }
        return (B)localObject;
    }

    /**
     * Keeps the items that match at least one clause through the highlighter, and then applies the
     * selected-value filter to what remains.
     */
    public List<B> filterResults(List<FieldClause<F>> paramList, Highlighter paramHighlighter, List<B> paramList1, ImmutableSet<String> paramImmutableSet)
    {
        // Each loop in this class stops after its first pass whenever this marker is non-null.
        String str = ConfigUtil.getMarker();
        List localList = Lists.newArrayListWithCapacity(paramList1.size());
        if (!paramList1.isEmpty())
        {
            if (paramHighlighter == null)
            {
                // A null highlighter means no text matching is done, so the input list itself is
                // passed on uncopied.
                localList = paramList1;
            }
            else
            {
                Iterator localIterator = paramList1.iterator();
                while (localIterator.hasNext())
                {
                    LocalizedItem localLocalizedItem = (LocalizedItem)localIterator.next();
                    try
                    {
                        if (matchesAny((B)localLocalizedItem, paramList, paramHighlighter)) {
                            localList.add(localLocalizedItem);
                        }
                    }
                    catch (NoSuchElementException localNoSuchElementException)
                    {
                        throw unwrapException(localNoSuchElementException);
                    }
                    if (str != null) {
                        break;
                    }
                }
                // When the marker is set, the loop has tested only the first item and the partial
                // result is replaced by the whole input.
                if (str != null) {
                    localList = paramList1;
                }
            }
            // If no item matched any clause, the text filter falls back to all items. For example,
            // with 3 items and no hits, all 3 go on to the selected-value step.
            if (localList.isEmpty()) {
                localList = paramList1;
            }
        }
        return filterBySelectedValues(localList, paramList, paramImmutableSet);
    }

    // keeps the items whose description or position is among the selected values
    private List<B> filterBySelectedValues(List<B> paramList, List<FieldClause<F>> paramList1, ImmutableSet<String> paramImmutableSet)
    {
        String str = ConfigUtil.getMarker();
        try
        {
            // An empty selection means nothing was chosen, so the list is returned as is.
            if (paramImmutableSet.isEmpty()) {
                return paramList;
            }
        }
        catch (NoSuchElementException localNoSuchElementException1)
        {
            throw unwrapException(localNoSuchElementException1);
        }
        List localList = Lists.newArrayListWithCapacity(paramList.size());
        Iterator localIterator = paramList.iterator();
        while (localIterator.hasNext())
        {
            LocalizedItem localLocalizedItem = (LocalizedItem)localIterator.next();
            try
            {
                // Position is compared as its decimal string, so position 3 matches the selected
                // value "3". This step has no fallback and may return an empty list.
                if ((paramImmutableSet.contains(localLocalizedItem.getDescription())) || (paramImmutableSet.contains(String.valueOf(localLocalizedItem.getPosition())))) {
                    localList.add(localLocalizedItem);
                }
            }
            catch (NoSuchElementException localNoSuchElementException2)
            {
                throw unwrapException(localNoSuchElementException2);
            }
            if (str != null) {
                break;
            }
        }
        return localList;
    }

    /**
     * Returns true at the first clause whose value matches the item, and false for an empty clause
     * list or when no clause matches.
     */
    public boolean matchesAny(B paramB, List<FieldClause<F>> paramList, Highlighter paramHighlighter)
    {
        String str = ConfigUtil.getMarker();
        Iterator localIterator = paramList.iterator();
        do
        {
            if (!localIterator.hasNext()) {
                return false;
            }
            FieldClause localFieldClause = (FieldClause)localIterator.next();
            try
            {
                if (matchesFieldValue(paramB, localFieldClause.field, localFieldClause.value, paramHighlighter, localFieldClause.fieldName)) {
                    return true;
                }
            }
            catch (NoSuchElementException localNoSuchElementException)
            {
                throw unwrapException(localNoSuchElementException);
            }
        } while (str == null);
        return false;
    }

    /**
     * Reports no match for a clause without an index or with a null, empty or whitespace-only
     * value. Otherwise it asks that clause's index to highlight the value in the item under the
     * clause's field name.
     */
    private boolean matchesFieldValue(B paramB, HighlightingIndex<F, B, R> paramHighlightingIndex, String paramString1, Highlighter paramHighlighter, String paramString2)
    {
        try
        {
            try
            {
                if ((paramHighlightingIndex == null) || (!StringUtils.isNotBlank(paramString1))) {
                    return false;
                }
            }
            catch (NoSuchElementException localNoSuchElementException1)
            {
                throw unwrapException(localNoSuchElementException1);
            }
            return paramHighlightingIndex.highlightMatch(paramB, paramString1, paramHighlighter, paramString2);
        }
        catch (NoSuchElementException localNoSuchElementException2)
        {
            throw unwrapException(localNoSuchElementException2);
        }
    }

    /**
     * Recursively collects one FieldClause per leaf query whose field name the function maps to an
     * index; nested boolean queries are flattened into the same list.
     */
    public List<FieldClause<F>> extractFieldClauses(BooleanQuery paramBooleanQuery, Function<String, F> paramFunction)
    {
        List localList = Lists.newArrayList();
        String str = ConfigUtil.getMarker();
        Iterator localIterator = paramBooleanQuery.clauses().iterator();
        do
        {
            if (!localIterator.hasNext()) {
                return localList;
            }
            BooleanClause localBooleanClause = (BooleanClause)localIterator.next();
            Query localQuery = localBooleanClause.getQuery();
            try
            {
                if ((localQuery instanceof BooleanQuery))
                {
                    localList.addAll(extractFieldClauses((BooleanQuery)localQuery, paramFunction));
                    // With no marker, a nested query is only flattened; with a marker, its own
                    // text is also split below and the walk then ends.
                    if (str == null) {
                        continue;
                    }
                }
                // a plain clause reads as "field:value"
                List localList1 = Splitter.on(':').splitToList(localQuery.toString());
                if (localList1.size() == 2)
                {
                    String str1 = (String)localList1.get(0);
                    String str2 = StringUtils.stripToEmpty((String)localList1.get(1));
                    HighlightingIndex localHighlightingIndex = (HighlightingIndex)paramFunction.apply(str1);
                    // Fields the function does not map to an index are dropped from the clause
                    // list.
                    if (localHighlightingIndex != null) {
                        localList.add(new FieldClause(localHighlightingIndex, str2, str1));
                    }
                }
            }
            catch (NoSuchElementException localNoSuchElementException)
            {
                throw unwrapException(localNoSuchElementException);
            }
        } while (str == null);
        return localList;
    }

    /**
     * Gathers the values of clauses whose index reports the given field name. Duplicates collapse
     * in the set, and first-seen order is kept. For example, clauses title:a, body:a and title:b
     * give {a, b} for "title". The index's field name is compared, not the clause's own field
     * string.
     */
    public ImmutableSet<String> collectValuesForField(String paramString, List<FieldClause<F>> paramList)
    {
        Object localObject1 = ImmutableSet.builder();
        String str = ConfigUtil.getMarker();
        Iterator localIterator = paramList.iterator();
        FieldClause localFieldClause;
        do
        {
            if (!localIterator.hasNext()) {
                return ((ImmutableSet.Builder)localObject1).build();
            }
            localFieldClause = (FieldClause)localIterator.next();
            try
            {
                if (paramString.equals(localFieldClause.field.getFieldName())) {
                    ((ImmutableSet.Builder)localObject1).add(localFieldClause.value);
                }
            }
            catch (NoSuchElementException localNoSuchElementException)
            {
                throw unwrapException(localNoSuchElementException);
            }
        } while (str == null);
        return ((ImmutableSet.Builder)localObject1).build();
    }

    /**
     * Builds one item per value that the binder reads from the second index, flagging the value
     * equal to the first index's field value as selected. A blank selected value gives an empty
     * list. Example: selected "2" with values ["1", "2", "x"] gives items 2, 1, x; "1" and "2"
     * carry Integer positions with no description, and "x" carries description "x" with a null
     * position.
     */
    public List<B> buildResults(F paramF1, F paramF2, F paramF3, String paramString, GroupBinder<F, B, R> paramGroupBinder, ResultFactory<F, B, R> paramResultFactory)
    {
        String str = ConfigUtil.getMarker();
        List localList = Lists.newArrayList();
        String str1 = paramGroupBinder.getFieldValue(paramF1);
        if (StringUtils.isNotBlank(str1))
        {
            String[] arrayOfString = paramGroupBinder.getValues(paramF2);
            // A group with no values array yields an empty list.
            if (arrayOfString != null)
            {
                String[] arrayOfString1 = arrayOfString;
                int i = arrayOfString1.length;
                for (int j = 0; j < i; j++)
                {
                    String str2 = arrayOfString1[j];
                    boolean bool2 = StringUtils.equals(str1, str2);
                    String str4 = null;
                    Integer localInteger = null;
                    if (NumberUtils.isNumber(str2))
                    {
                        // Integer.valueOf throws for numbers NumberUtils accepts but that are not
                        // plain ints, such as "1.5" or "0x1F"; those pass as a description.
                        try
                        {
                            localInteger = Integer.valueOf(str2);
                        }
                        catch (NumberFormatException localNumberFormatException)
                        {
                            str4 = str2;
                        }
                    }
                    else
                    {
                        str4 = str2;
                    }
                    String str3 = null;
                    // The optional third index supplies a per-value field looked up by the
                    // normalized value; without it, the factory gets null.
                    if (paramF3 != null) {
                        str3 = paramGroupBinder.getFieldValue(paramF3, FieldNames.normalize(str2));
                    }
                    LocalizedItem localLocalizedItem = paramResultFactory.create(paramGroupBinder, str2, str3, paramString, bool2, str4, localInteger);
                    try
                    {
                        // the selected value goes first
                        if (bool2) {
                            localList.add(0, localLocalizedItem);
                        }
                        // Unselected items are appended, so they keep the order in which the
                        // binder returned them.
                        if ((!bool2) || (str != null)) {
                            localList.add(localLocalizedItem);
                        }
                    }
                    catch (NoSuchElementException localNoSuchElementException)
                    {
                        throw unwrapException(localNoSuchElementException);
                    }
                    if (str != null) {
                        break;
                    }
                }
            }
        }
        return localList;
    }

    /**
     * Returns its argument unchanged, so every catch block in this class rethrows the same
     * NoSuchElementException it caught.
     */
    private static NoSuchElementException unwrapException(NoSuchElementException paramNoSuchElementException)
    {
        return paramNoSuchElementException;
    }
}
