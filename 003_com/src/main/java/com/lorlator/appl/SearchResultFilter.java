package com.lorlator.appl;

import com.google.common.base.Function;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.lorlator.appl.user.User;
import com.lorlator.core.index.Highlightable;
import com.lorlator.core.index.IndexKeys;
import com.lorlator.dao.binding.LocalizedEntity;

import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.highlight.Highlighter;

/**
 * Generic over the index field type F, the localized entity B and the index result R. The
 * subclasses only fix these three types.
 */
public class SearchResultFilter<F extends Highlightable<F,B,R>,B extends LocalizedEntity<?>,R extends IndexResult> {

   /**
     * Selects the entry matching the user's language; falls back to the
     * first entry, or null when the list is empty.
     */
    public B selectDefault(User user, List<B> entries)  {
       B defaultEntry;
       try {
          defaultEntry = Iterables.find(entries, entry -> user != null && StringUtils.equals(entry.getLanguageTag(), user.getLanguageId()));
       } catch (NoSuchElementException ex) {
          defaultEntry = null;
          if (!entries.isEmpty()) {
             defaultEntry = entries.get(0);
          }
       }
       return defaultEntry;
    }

    /**
     * Keeps the results that match at least one of the query fields under
     * the highlighter.  If no highlighter is given, or if nothing matches,
     * all results are kept.  The remainder is then restricted to the given ids.
     * 
     * @param queryFields The index query fields corresponding to the original query
     * @param highlighter The highlighting applier
     * @param results The core search results obtained
     * @param ids The ID's broken out of the query and assigned to matching fields
     * @return The filtered results
     */
    public List<B> filterResults(List<FieldHit<F>> queryFields,
          Highlighter highlighter, List<B> results, ImmutableSet<String> ids) {
       List<B> filtered;
       if (!results.isEmpty() && highlighter != null) {
          filtered = Lists.newArrayListWithCapacity(results.size());
          for (B result : results) {
             if (matchesAny(result,queryFields,highlighter)) {
                filtered.add(result);
             }
          }
          // When the highlighter rejects every result, all results are kept, so the id restriction
          // still has something to work on.
          if (filtered.isEmpty()) {
             filtered = results;
          }
       } else {
          filtered = results;
       }
       // The id restriction always runs, whichever branch chose the list above.
       return retainMatchingFields(filtered, queryFields, ids);
   }

   /**
    * Keeps only the results whose code or numeric id is contained in the
    * given ids.  When no ids are given, all results are kept.
    */
   private List<B> retainMatchingFields(List<B> results, List<FieldHit<F>> queryFields,
         ImmutableSet<String> ids) {
      List<B> tmp;
      // An empty id set means there is no restriction, and the same list instance is returned.
      if (ids.isEmpty()) {
         tmp = results;
      } else {
         tmp = Lists.newArrayListWithCapacity(results.size());
         for (B record : results) {
            // Ids match either the code or the numeric id in decimal text, so "42" matches a
            // record with id 42.
            if (ids.contains(record.getCode()) || ids.contains(String.valueOf(record.getIndex()))) {
               tmp.add(record);
            }
         }
      }
      return tmp;
   }

   /**
    * Stops at the first field that highlights. Any field hit is enough to keep the record.
    */
   public boolean matchesAny(B record, List<FieldHit<F>> fields, Highlighter highlighter) {
      for (FieldHit<F> fieldHit : fields) {
          if (this.matchesField(record, fieldHit.field, fieldHit.term, highlighter,fieldHit.fieldName)) {
             return true;
          }
      }
      return false;
  }

  private boolean matchesField(B merged, Highlightable<F,B,R> description,
             String key, Highlighter highlighter, String expected) {
      boolean match = false;
      // A null field or a blank term never matches, so the highlighter is skipped.
      if (description != null && StringUtils.isNotBlank(key)) {
         match = description.highlightField(merged,key,highlighter,expected);
      }
      return match;
  }

/**
 * Only leaf clauses of the form "name:term" are kept. A term that contains another ':' splits into
 * more than two parts and is dropped, and so is a prefix the definer maps to null.
 */
public List<FieldHit<F>> collectFieldClauses(BooleanQuery query, Function<String,F> definer) {
   List<FieldHit<F>> tmp = Lists.newArrayList();
   for (BooleanClause clause : query.clauses()) {

      org.apache.lucene.search.Query sub = clause.getQuery();
      if (sub instanceof BooleanQuery) {   // Nested boolean queries are collected recursively
         tmp.addAll(this.collectFieldClauses((BooleanQuery) sub,definer));
      } else {
         List<String> parts = Splitter.on(':').splitToList(sub.toString());
         if (parts.size() == 2) {
             String prefix = parts.get(0);
             // The term is trimmed. The prefix is kept as written and passed on as the expected
             // field name.
             String suffix = StringUtils.stripToEmpty(parts.get(1));
             F field = definer.apply(prefix);
             if (field != null) {
                tmp.add(new FieldHit<>(field,suffix,prefix));
             }
         }
      }
   }
   return tmp;
}

   public ImmutableSet<String> collectFieldValues(String name, List<FieldHit<F>> infos) {
      @SuppressWarnings("UnstableApiUsage")
      ImmutableSet.Builder<String> builder = ImmutableSet.builder();
      for (FieldHit<F> info : infos) {
         // Compares against the resolved field's name, not the raw prefix taken from the query.
         if (name.equals(info.field.getFieldName())) {
            builder.add(info.term);
         }
      }
      return builder.build();
   }

   public List<B> buildResults(F keyField, F dataField,
         F subField, String lang, ObjectResultPopulator<F,B,R> source,
         RecordFactory<F, B, R> factory) {
      List<B> sub = Lists.newArrayList();
      String id0 = source.getFieldValue(keyField);
      if (StringUtils.isNotBlank(id0)) {
         String[] ids = source.getFieldValues(dataField);
         if (ids != null) {
            for (String idn : ids) {
               // The value equal to the key field's value is the primary entry and is placed first
               // in the result.
               boolean primary = StringUtils.equals(id0, idn);
               String desc = null;
               Integer code = null;
               // Numeric values are passed as the code with desc left null. Any other value goes
               // in as desc with the code null.
               if (NumberUtils.isNumber(idn)) {
                  // Integer.valueOf throws on a value that is numeric but not an int, such as
                  // "1.5" or one out of int range; such a value goes in as desc instead.
                  try {
                     code = Integer.valueOf(idn);
                  } catch (NumberFormatException ex) {
                     desc = idn;
                  }
               } else {
                  desc = idn;
               }
               String cmp = null;
               if (subField != null) {
                  cmp = source.getFieldValue(subField, IndexKeys.toIndexKey(idn));
               }
               B defaultBundle = factory.create(source,idn,cmp,lang,primary,desc,code);
               if (primary) {
                  sub.add(0, defaultBundle);
               } else {
                  sub.add(defaultBundle);
               }
            }
         }
      }
      // The result is empty when the key field is blank or the data field has no values.
      return sub;
  }
}
