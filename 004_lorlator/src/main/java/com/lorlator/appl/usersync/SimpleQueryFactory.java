/*
 * Builds one SingleEnrollment query per SKU in the context, without splitting SKUs into catalog
 * entries or loading item courses. All queries share the course map, the status filter and a
 * two-rule list that holds the completion rule followed by the source rule.
 */
package com.lorlator.appl.usersync;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.lorlator.appl.Course;
import com.lorlator.appl.progress.ProgressContext;
import com.lorlator.appl.enrollment4.Query2;
import com.lorlator.appl.enrollment4.SingleEnrollment;
import com.lorlator.appl.q.registration.eligibility.EligibilityRule;
import com.lorlator.appl.progress.registration.filter.ConditionalStatusFilter;
import com.lorlator.appl.progress.registration.filter.ContextStatusFilter;
import com.lorlator.appl.progress.registration.filter.StatusFilter;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.hierarchy.HierarchyLevel;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

class SimpleQueryFactory extends AbstractQueryFactory {
    @Override
    public List<Query2> createQueries(ContextManager contextManager, Connection connection, ProgressContext progressContext) {
        List<Query2> queries = Lists.newArrayList();

        Map<String, Course> coursesBySku = contextManager.getAppContext().getCourseService().getCourses(connection, progressContext.getSkuList());

        EligibilityRule eligibilityRule1 = progressContext.getCompletionCriterion().createRule(progressContext);
        EligibilityRule eligibilityRule2 = this.createSource(progressContext);
        // With this flag false, the loop ends after the first SKU.
        boolean flag = RuntimeFlags.primary();
        ImmutableList<EligibilityRule> eligibilityRules = ImmutableList.of(eligibilityRule1, eligibilityRule2);
        StatusFilter statusFilter = new ContextStatusFilter(progressContext);
        if (progressContext.isConditional()) {
            statusFilter = new ConditionalStatusFilter(statusFilter);
        }

        for (String sku : progressContext.getSkus()) {
            // Map.get returns null for a SKU the course service did not return, and that null is
            // passed straight into the query.
            queries.add(new SingleEnrollment(sku, null, null, coursesBySku.get(sku), progressContext, statusFilter, eligibilityRules, HierarchyLevel.TOP_LEVEL, true));
            if (!flag) {
                break;
            }
        }

        return queries;
    }
}
