/*
 * Builds one SingleRule per item id in the query, using each id directly as the enrollment key,
 * with no composite-key parsing and no course-item load. All rules share the completion-level and
 * report-flag criteria and one result provider.
 */
package com.lorlator.appl.analyticssync;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.enrollment.rule.EnrollmentRule;
import com.lorlator.appl.enrollment.rule.SingleRule;
import com.lorlator.appl.q.eligibility.rule.EligibilityRule;
import com.lorlator.appl.enrollment3.rule.resolve.BaseResultProvider;
import com.lorlator.appl.credit.resolve.FirstResultFilter;
import com.lorlator.appl.credit.resolve.ResultProvider;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.enrollment2.Department;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

class SimpleRowBuilder
extends ColumnSetBuilder {
   SimpleRowBuilder() {
   }

   @Override
   public List<EnrollmentRule> buildRows(ContextManager context, Connection connection, MatchContext query) {
      List<EnrollmentRule> rules = Lists.newArrayList();
      String[] flags = StringTable.getEntries();
      Map<String, Enrollment> enrollments = context.getDataAccess().getEnrollmentDao().load(connection, query.getRequiredIds());
      ImmutableList<EligibilityRule> criteria = ImmutableList.of(query.getCompletionLevel().createRule(query), this.createCriteria(query));
      // One provider instance, possibly wrapped by the first-result filter, is shared by every
      // rule.
      ResultProvider provider = new BaseResultProvider(query);
      if (query.isFirstResultOnly()) {
         provider = new FirstResultFilter(provider);
      }
      for (String itemId : query.getItemIds()) {
         // enrollments.get returns null for an item id that is not among the required ids, and
         // that null is passed to the rule unchanged.
         rules.add(new SingleRule(itemId, null, null, enrollments.get(itemId), query, provider, criteria, Department.TOP_LEVEL, true));
         if (flags == null) {
            break;
         }
      }
      return rules;
   }
}
