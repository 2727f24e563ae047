/*
 * Base for builders that turn a QueryContext into query items. Subclasses implement buildItems,
 * and createMode maps the query's completion type to a completion rule. resolveTargets turns
 * target keys into section references and loads extra courses into the caller's course map.
 */
package com.lorlator.appl.loader;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.catalog.access.CatalogAccessChecker;
import com.lorlator.appl.enrollment.ContainerNode;
import com.lorlator.appl.enrollment.SectionRef;
import com.lorlator.appl.query.QueryContext;
import com.lorlator.appl.query.item.QueryItem;
import com.lorlator.appl.q.completion.ActiveSectionRule;
import com.lorlator.appl.query.item.completion.BasicCompletionRule;
import com.lorlator.appl.q.completion.CompletionRule;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class ItemBuilder {
    /**
     * 查詢項目清單
     *
     * @param cm          ContextManager
     * @param connection  DB connection
     * @param queryContext QueryContext
     * @return 查詢項目清單
     */
    public abstract List<QueryItem> buildItems(ContextManager cm,
                                               Connection connection,
                                               QueryContext queryContext);

    /**
     * 依完成類型建立完成規則
     *
     * @param queryContext QueryContext
     * @return 完成規則
     */
    public CompletionRule createMode(QueryContext queryContext) {
        // A null completion type makes the enum switch throw NullPointerException; any type other
        // than the two listed throws IllegalArgumentException.
        switch (queryContext.getCompletionType()) {
            case OnpreItem:
                return new BasicCompletionRule();
            case Active:
                return new ActiveSectionRule(queryContext);
            default:
                throw new IllegalArgumentException();
        }
    }

    List<SectionRef> resolveTargets(ContextManager cm, Connection connection, final Map<String, Course> courseMap, QueryContext queryContext) {
        final List<SectionRef> sections = Lists.newArrayList();
        // 課程清單
        final HashSet<String> courseSet = Sets.newHashSet();
        for (String key : queryContext.getTargetKeys()) {
            Pair<String, String> courseKeyAndSectionKey = CatalogAccessChecker.splitKey(key);
            // splitKey's pair is read in reverse: the second element is the course key and the
            // first is the section key.
            String courseKey = courseKeyAndSectionKey.second;
            String sectionKey = courseKeyAndSectionKey.first;
            sections.add(new SectionRef(courseKey, sectionKey));
            // 將課程下該單元所有項目的 TargetName 加入課程清單
            FluentIterable.from(((CourseFilter) ((ContainerNode) courseMap.get(courseKey)).findChild(sectionKey).get()).getItems())
                    .transform(new TargetNameFunction(this)).copyInto(courseSet);
        }
        // All collected names are loaded in one call; putAll then changes the caller's map and
        // replaces any entry with the same key.
        Map<String, Course> targetCourseMap = cm.getServices().getCourseService()
                .loadCourses(connection, Lists.newArrayList(courseSet));
        courseMap.putAll(targetCourseMap);
        return sections;
    }
}
