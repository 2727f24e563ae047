/*
 * Base class for the row builders that turn a MatchContext into enrollment rules. Subclasses
 * implement buildRows and share two helpers. createCriteria picks the eligibility rule for the
 * query's report flag. loadEntries turns item ids into composite keys and extends the caller's
 * enrollment map with every course item those keys reach.
 */
package com.lorlator.appl.analyticssync;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.catalog.key.KeyBuilder;
import com.lorlator.appl.enrollment.CompositeKey;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.enrollment.rule.EnrollmentRule;
import com.lorlator.appl.q.eligibility.rule.AlwaysEligibleRule;
import com.lorlator.appl.q.eligibility.rule.CatalogRule;
import com.lorlator.appl.q.eligibility.rule.EligibilityRule;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class ColumnSetBuilder {
   public ColumnSetBuilder() {
      super();
   }

   public abstract List<EnrollmentRule> buildRows(ContextManager context, Connection connection, MatchContext query);

   public EligibilityRule createCriteria(MatchContext query) {
      try {
         // EnumOrdinalMap gives ANY 1 and EFFECTIVE 2; PROGRAM_DEFINITION maps to 3 and unlisted
         // constants to 0, and both of those fall through to the IllegalArgumentException.
         switch (EnumOrdinalMap.ordinals[query.getReportFlags().ordinal()]) {
            case 1: {
               return new AlwaysEligibleRule();
            }
            
            case 2: {
               return new CatalogRule(query);
            }
         }
         throw new IllegalArgumentException();
      }
      catch (IllegalArgumentException e) {
         throw e;
      }
   }

   List<CompositeKey> loadEntries(ContextManager context, Connection connection, Map<String, Enrollment> enrollments, MatchContext query) {
      List<CompositeKey> keys = Lists.newArrayList();
      String[] flags = StringTable.getEntries();
      HashSet<String> codes = Sets.newHashSet();
      for (String itemKey : query.getItemIds()) {
         Pair pair = KeyBuilder.parse(itemKey);
         CompositeKey key = new CompositeKey((String)pair.second, (String)pair.first);
         keys.add(key);
         // Looks up the container's enrollment by key, finds the item in it and adds the codes of
         // its course items to the set, so a code reached from several keys is loaded once; the
         // container must already be in the map.
         FluentIterable.from(((CatalogItem)((CourseContainer)enrollments.get(key.containerId)).findItem(key.itemId).get()).getCourseItems()).transform(new CodeExtractor(this)).copyInto(codes);
         if (flags == null) {
            break;
         }
      }
      // Changes the caller's map; entries from this second load replace any with the same key that
      // were already there.
      enrollments.putAll(context.getDataAccess().getEnrollmentDao().load(connection, Lists.newArrayList(codes)));
      return keys;
   }
}
