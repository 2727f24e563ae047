/*
 * Builds one section query item per section resolved from the query's target keys. Before that it
 * loads the query's courses and the courses behind each section's items. Every item shares the
 * same two rules, the condition rule and the completion-type rule from createMode, and a single
 * candidate source. When there is no current ViewContext, the build also sets TaskStatus inactive.
 */
package com.lorlator.appl.loader;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.lorlator.appl.Course;
import com.lorlator.appl.enrollment.SectionRef;
import com.lorlator.appl.query.QueryContext;
import com.lorlator.appl.query.item.QueryItem;
import com.lorlator.appl.query.item.SectionQueryItem;
import com.lorlator.appl.q.completion.CompletionRule;
import com.lorlator.appl.q.ordering.CandidateSource;
import com.lorlator.appl.q.ordering.MergedOrderedRuleSet;
import com.lorlator.appl.query.item.ordering.WrappedCandidateSource;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.record.NodeLevel;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

class ResolvedItemBuilder extends ItemBuilder {
    @Override
    public List<QueryItem> buildItems(ContextManager cm, Connection connection, QueryContext queryContext) {
        List<QueryItem> items = Lists.newArrayList();
        Map<String, Course> courseMap = cm.getServices().getCourseService().loadCourses(connection, queryContext.getCourseIds());

        // 解析單元，並將單元下的課程加入 courseMap
        List<SectionRef> sections = resolveTargets(cm, connection, courseMap, queryContext);
        CompletionRule rule = queryContext.getCondition().createRule(queryContext);
        CompletionRule availableRule = createMode(queryContext);
        ImmutableList rules = ImmutableList.of(rule, availableRule);
        // Created once outside the loop, so every item receives the same instance, wrapped when
        // wrapping is enabled.
        CandidateSource candidateSource = new MergedOrderedRuleSet(queryContext);
        if (queryContext.isWrapEnabled()) {
            candidateSource = new WrappedCandidateSource(candidateSource);
        }
        for (SectionRef sectionRef : sections) {
            String sectionKey = sectionRef.sectionKey;
            String courseKey = sectionRef.courseKey;
            items.add(new SectionQueryItem(
                    courseKey,
                    sectionKey,
                    courseMap,
                    queryContext,
                    candidateSource,
                    rules,
                    NodeLevel.TOP_LEVEL));
        }

        // Runs after all items are built; when a current ViewContext is present, TaskStatus is
        // left unchanged.
        if (ViewContext.getCurrent() == null) {
            boolean existent = false;
            TaskStatus.setActive(existent);
        }

        // Returns a mutable ArrayList, unlike the immutable list from BatchItemBuilder.
        return items;
    }


}
