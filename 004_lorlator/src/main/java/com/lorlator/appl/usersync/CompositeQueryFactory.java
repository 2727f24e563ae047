/*
 * Builds one TopLevelNode query per catalog entry, using only the completion-criterion rule and no
 * source rule. Courses are loaded and then extended through collectEntries, the same as in the
 * catalog factory. Each node gets its own status filter and CachedTimestampResolver, both built
 * inside the loop. The result is returned as an immutable list.
 */
package com.lorlator.appl.usersync;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.Course;
import com.lorlator.appl.enrollment2.OrgCodePair;
import com.lorlator.appl.progress.ProgressContext;
import com.lorlator.appl.enrollment4.Query2;
import com.lorlator.appl.enrollment4.TopLevelNode;
import com.lorlator.appl.q.registration.eligibility.CachedTimestampResolver;
import com.lorlator.appl.q.registration.eligibility.EligibilityRule;
import com.lorlator.appl.progress.registration.filter.ConditionalStatusFilter;
import com.lorlator.appl.progress.registration.filter.NodeStatusFilter;
import com.lorlator.appl.progress.registration.filter.OnTargetStatusFilter;
import com.lorlator.appl.progress.registration.filter.StatusFilter;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.hierarchy.HierarchyLevel;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class CompositeQueryFactory extends AbstractQueryFactory {
    @Override
    public List<Query2> createQueries(ContextManager contextManager, Connection connection, ProgressContext progressContext) {
        ImmutableList.Builder<Query2> builder = ImmutableList.builder();
        // This factory reads the secondary flag rather than the primary one, and the loop stops
        // after the first pair when the flag is true rather than false.
        boolean secondaryFlag = RuntimeFlags.secondary();
        Map<String, Course> coursesBySku = contextManager.getAppContext().getCourseService().getCourses(connection, progressContext.getSkuList());
        List<OrgCodePair> orgCodePairs = this.collectEntries(contextManager, connection, coursesBySku, progressContext);
        ImmutableList<EligibilityRule> eligibilityRules = ImmutableList.of(progressContext.getCompletionCriterion().createRule(progressContext));
        boolean flag = secondaryFlag;
        Iterator<OrgCodePair> pairIterator = orgCodePairs.iterator();

        while(pairIterator.hasNext()) {
            OrgCodePair orgCodePair = pairIterator.next();
            // The filter chain starts as a NodeStatusFilter. It is wrapped in an
            // OnTargetStatusFilter with the context's target for COMPLETE_OR_ON_TARGET, then in a
            // ConditionalStatusFilter outermost for conditional contexts. For example, a
            // conditional on-target context gives Conditional(OnTarget(Node)).
            StatusFilter statusFilter = new NodeStatusFilter(progressContext);
            // A new resolver is created for each pair and built from this call's connection and
            // context manager, so no two nodes share one.
            CachedTimestampResolver cacheFreshnessResolver = new CachedTimestampResolver(progressContext, contextManager, connection);
            // The enum constant is compared by identity.
            if (progressContext.getCompletionCriterion() == CompletionCriterion.COMPLETE_OR_ON_TARGET) {
                statusFilter = new OnTargetStatusFilter(statusFilter, progressContext.getTarget());
            }

            if (progressContext.isConditional()) {
                statusFilter = new ConditionalStatusFilter(statusFilter);
            }

            builder.add(new TopLevelNode(orgCodePair, coursesBySku, progressContext, statusFilter, eligibilityRules, HierarchyLevel.TOP_LEVEL, cacheFreshnessResolver, contextManager));
            if (flag) {
                break;
            }
        }

        // build() yields a Guava ImmutableList, so callers cannot add to or remove from the
        // result.
        return builder.build();
    }
}
