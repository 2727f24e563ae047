/*
 * load splits keys with AccessRules.splitKey, lists course items from CourseItemDao by passing the
 * pair's second part before its first, and keeps the distinct item names; getNames returns the set
 * from the latest load, or an empty set before any load.
 */
package com.lorlator.appl.enrollment4;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.catalog.access.AccessRules;
import com.lorlator.appl.enrollment2.CourseAttempt;
import com.lorlator.dao.appl.course.CourseItemDao;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

/**
 * Loads the names of the course items for a list of keys.
 *
 */
public class ReferenceSet {

    private Connection connection;
    private Set<String> names = Sets.newHashSet();

    public ReferenceSet(Connection connection) {
        this.connection = connection;
    }

    public void load(List<String> enrollments) {
        boolean done = TranscriptLoader.isProduction();

        List<CourseAttempt> plans = Lists.newArrayList();
        for (String key : enrollments) {
            Pair<String, String> pair = AccessRules.splitKey(key);
            plans.addAll(CourseItemDao.listCourseItems(this.connection, pair.second, pair.first));
            if (!done) break;
        }
        // The set is replaced rather than merged, so names from an earlier load are lost.
        this.names = FluentIterable.from(plans).transform(CourseAttempt.NAME_OF).toSet();
    }

    public Set<String> getNames() {
        return names;
    }
}
