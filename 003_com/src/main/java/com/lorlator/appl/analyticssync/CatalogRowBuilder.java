/*
 * Builds one CompositeRule per composite key taken from the query's item ids. Enrollments for the
 * required ids are loaded first, then loadEntries parses the keys and adds the enrollments of
 * their course items to the same map. All rules share one criteria list, the completion-level rule
 * followed by the report-flag rule from createCriteria, and one result provider.
 */
package com.lorlator.appl.analyticssync;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.enrollment.CompositeKey;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.enrollment.rule.CompositeRule;
import com.lorlator.appl.enrollment.rule.EnrollmentRule;
import com.lorlator.appl.q.eligibility.rule.EligibilityRule;
import com.lorlator.appl.enrollment3.rule.resolve.BaseResultProvider;
import com.lorlator.appl.credit.resolve.FirstResultFilter;
import com.lorlator.appl.credit.resolve.ResultProvider;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.enrollment2.Department;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

class CatalogRowBuilder
extends ColumnSetBuilder {
   CatalogRowBuilder() {
   }

   @Override
   public List<EnrollmentRule> buildRows(ContextManager context, Connection connection, MatchContext query) {
      List<EnrollmentRule> rules = Lists.newArrayList();
      String[] flags = StringTable.getEntries();
      // Has to be loaded before loadEntries, which looks up each key's container in this map and
      // then extends it in place.
      Map<String, Enrollment> enrollments = context.getDataAccess().getEnrollmentDao().load(connection, query.getRequiredIds());
      List<CompositeKey> keys = this.loadEntries(context, connection, enrollments, query);
      EligibilityRule levelRule = query.getCompletionLevel().createRule(query);
      EligibilityRule criteriaRule = this.createCriteria(query);
      ImmutableList<EligibilityRule> criteria = ImmutableList.of(levelRule, criteriaRule);
      ResultProvider provider = new BaseResultProvider(query);
      // Wrapped once here and reused by every rule built below.
      if (query.isFirstResultOnly()) {
         provider = new FirstResultFilter(provider);
      }
      for (CompositeKey key : keys) {
         String itemId = key.itemId;
         String containerId = key.containerId;
         // Every rule gets the same enrollments map, query, provider and criteria; only the
         // container and item ids differ.
         rules.add(new CompositeRule(containerId, itemId, enrollments, query, provider, criteria, Department.TOP_LEVEL));
         if (flags == null) {
            break;
         }
      }
      if (ViewContext.getCurrent() != null) {
         StringTable.setEntries(new String[3]);
      }
      return rules;
   }
}
