/*
 * Builds one GroupEnrollment query per catalog entry named in the context. It loads the courses
 * for the context's SKUs, then lets collectEntries split those SKUs into pairs and add the item
 * courses to the same map. It pairs the completion-criterion rule with the source rule and wraps
 * the status filter for conditional contexts. Every query receives the same map, filter and rule
 * list.
 */
package com.lorlator.appl.usersync;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.lorlator.appl.Course;
import com.lorlator.appl.enrollment2.OrgCodePair;
import com.lorlator.appl.progress.ProgressContext;
import com.lorlator.appl.enrollment4.GroupEnrollment;
import com.lorlator.appl.enrollment4.Query2;
import com.lorlator.appl.q.registration.eligibility.EligibilityRule;
import com.lorlator.appl.progress.registration.filter.ConditionalStatusFilter;
import com.lorlator.appl.progress.registration.filter.ContextStatusFilter;
import com.lorlator.appl.progress.registration.filter.StatusFilter;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.hierarchy.HierarchyLevel;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

class CatalogQueryFactory extends AbstractQueryFactory {
    @Override
    public List<Query2> createQueries(ContextManager contextManager, Connection connection, ProgressContext progressContext) {
        List<Query2> queries = Lists.newArrayList();

        Map<String, Course> coursesBySku = contextManager.getAppContext().getCourseService().getCourses(connection, progressContext.getSkuList());
        boolean primaryFlag = RuntimeFlags.primary();
        // This must come after the course load, since collectEntries looks catalogs up in
        // coursesBySku; it also enlarges the map that every query below receives.
        List<OrgCodePair> orgCodePairs = this.collectEntries(contextManager, connection, coursesBySku, progressContext);
        EligibilityRule systemEligibilityRule = progressContext.getCompletionCriterion().createRule(progressContext);
        EligibilityRule ruleSource = this.createSource(progressContext);
        boolean flag = primaryFlag;
        // Rule order is the completion rule first, then the source rule.
        ImmutableList<EligibilityRule> sourcedRules = ImmutableList.of(systemEligibilityRule, ruleSource);

        StatusFilter statusFilter = new ContextStatusFilter(progressContext);
        if (progressContext.isConditional()) {
            statusFilter = new ConditionalStatusFilter(statusFilter);
        }

        for (OrgCodePair orgCodePair : orgCodePairs) {
            String orgCode = orgCodePair.entryId;
            String org = orgCodePair.catalogSku;
            queries.add(new GroupEnrollment(org, orgCode, coursesBySku, progressContext, statusFilter, sourcedRules, HierarchyLevel.TOP_LEVEL));
            // With the primary flag false, only the first pair yields a query.
            if (!flag) {
                break;
            }
        }

        // RuntimeFlags.update is called only when no ViewContext is current, and it receives the
        // negation of the flag read at the start of this method.
        if (ViewContext.current() == null) {
            RuntimeFlags.update(!flag);
        }

        return queries;
    }
}
