/*
 * Builds one session query item per section named by the query's target keys. It loads the query's
 * courses and lets resolveTargets add the courses behind each section's items. It then creates one
 * completion rule that all items share. Each section gets its own candidate source and
 * SessionDateResolver, and the result is an immutable list.
 */
package com.lorlator.appl.loader;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.Course;
import com.lorlator.appl.enrollment.SectionRef;
import com.lorlator.appl.query.QueryContext;
import com.lorlator.appl.query.item.QueryItem;
import com.lorlator.appl.query.item.SessionQueryItem;
import com.lorlator.appl.q.completion.CompletionRule;
import com.lorlator.appl.q.completion.SessionDateResolver;
import com.lorlator.appl.q.ordering.CandidateSource;
import com.lorlator.appl.q.ordering.OrderedRuleSet;
import com.lorlator.appl.q.ordering.UpdatedTranscriptFilter;
import com.lorlator.appl.query.item.ordering.WrappedCandidateSource;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.record.NodeLevel;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

class BatchItemBuilder extends ItemBuilder {
    @Override
    public List<QueryItem> buildItems(ContextManager cm,
                                      Connection connection,
                                      QueryContext queryContext) {
        ImmutableList.Builder<QueryItem> builder = ImmutableList.builder();
        Map<String, Course> courseMap = cm.getServices().getCourseService()
                .loadCourses(connection, queryContext.getCourseIds());
        // 解析單元，並將單元下的課程加入 courseMap
        List<SectionRef> sectionRefList = resolveTargets(cm, connection, courseMap, queryContext);
        CompletionRule rule = queryContext.getCondition().createRule(queryContext);
        // Only the condition rule is listed; unlike the other builders, no rule from createMode is
        // added.
        ImmutableList rules = ImmutableList.of(rule);
        for (SectionRef sectionRef : sectionRefList) {
            // Built inside the loop, so no two items share a candidate source or date resolver.
            CandidateSource candidateSource = new OrderedRuleSet(queryContext);
            SessionDateResolver sessionDateResolver = new SessionDateResolver(queryContext, cm, connection);
            // Wrapping order matters: the transcript filter sits inside, and
            // WrappedCandidateSource, when enabled, is always the outermost layer.
            if (queryContext.getCondition() == ConditionCombinator.COMPLETE_OR_ON_TARGET) {
                candidateSource = new UpdatedTranscriptFilter(candidateSource, queryContext.getUpdatedAfter());
            }
            if (queryContext.isWrapEnabled()) {
                candidateSource = new WrappedCandidateSource(candidateSource);
            }

            builder.add(new SessionQueryItem(sectionRef,
                    courseMap,
                    queryContext,
                    candidateSource,
                    rules,
                    NodeLevel.TOP_LEVEL,
                    sessionDateResolver,
                    cm));
        }
        return builder.build();
    }

}
