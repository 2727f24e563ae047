/*
 * Builds one TopLevelEvaluator per composite key and returns them as an immutable list.
 * Enrollments for the required ids are loaded first, and loadEntries extends them before the loop.
 * Here the criteria hold only the completion-level rule, and each key gets its own result-provider
 * chain and timestamp resolver.
 */
package com.lorlator.appl.analyticssync;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.enrollment.CompositeKey;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.enrollment.rule.EnrollmentRule;
import com.lorlator.appl.enrollment.rule.TopLevelEvaluator;
import com.lorlator.appl.q.eligibility.rule.CachedTimestampResolver;
import com.lorlator.appl.q.eligibility.rule.EligibilityRule;
import com.lorlator.appl.enrollment3.rule.resolve.DefaultResultProvider;
import com.lorlator.appl.credit.resolve.FirstResultFilter;
import com.lorlator.appl.credit.resolve.InProgressMarker;
import com.lorlator.appl.credit.resolve.ResultProvider;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.enrollment2.Department;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class IteratingRowBuilder
extends ColumnSetBuilder {
   IteratingRowBuilder() {
   }

   @Override
   public List<EnrollmentRule> buildRows(ContextManager context, Connection connection, MatchContext query) {
      ImmutableList.Builder<EnrollmentRule> builder = ImmutableList.builder();
      Map<String, Enrollment> enrollments = context.getDataAccess().getEnrollmentDao().load(connection, query.getRequiredIds());
      List<CompositeKey> keys = this.loadEntries(context, connection, enrollments, query);
      String[] flags = StringTable.getEntries();
      ImmutableList<EligibilityRule> criteria = ImmutableList.of(query.getCompletionLevel().createRule(query));
      Iterator<CompositeKey> keyIterator = keys.iterator();
      while (keyIterator.hasNext()) {
         CompositeKey key = keyIterator.next();
         // Created for each key, so no two evaluators share a provider or resolver instance.
         ResultProvider provider = new DefaultResultProvider(query);
         CachedTimestampResolver resolver = new CachedTimestampResolver(query, context, connection);
         // For COMPLETE_OR_ON_TARGET the provider is wrapped with InProgressMarker using the query
         // target; the first-result filter, when asked for, is applied after it and so wraps the
         // marker.
         if (query.getCompletionLevel() == CompletionLevel.COMPLETE_OR_ON_TARGET) {
            provider = new InProgressMarker(provider, query.getTarget());
         }
         if (query.isFirstResultOnly()) {
            provider = new FirstResultFilter(provider);
         }
         // Each evaluator gets the whole composite key, whereas CatalogRowBuilder splits it into
         // container and item ids.
         builder.add(new TopLevelEvaluator(key, enrollments, query, provider, criteria, Department.TOP_LEVEL, resolver, context));
         if (flags == null) {
            break;
         }
      }
      return builder.build();
   }
}
