/*
 * Holds one course's session state tied to a course cache. initialize loads the course item and,
 * only if it is active, loads its roster and checks through the DAO whether it is loaded for the
 * cache key. reset clears everything, and the getters expose the current state.
 */
package com.lorlator.custom.m.d;

import com.lorlator.appl.AbstractCacheLoader;
import com.lorlator.appl.Course;
import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.course.CourseDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ResourceBundle;

public final class CourseSession {

    public CourseSession(CourseCache cache) {
        context = cache;
    }

    public final void initialize(CourseItem course, Connection c, ContextManager ctx, ResourceBundle bundle)
            throws SQLException {
        // If this returns null or an inactive course, the early return leaves roster and loaded as
        // any earlier call set them.
        this.course = course.load(c, context, bundle);
        if (!isActive()) {
            return;
        }
        AbstractCacheLoader loader;
        // A null context manager falls back to the default course loader.
        if (ctx == null)
            loader = Course.DEFAULT_LOADER;
        else
            loader = ctx.getServices().getLoader();
        roster = loader.load(c, this.course.getCourseId());
        loaded = CourseDao.isLoaded(c, this.course, context.getKey());
    }

    public final boolean isActive() {
        // Every status other than these two counts as active, as long as a course is present.
        return course != null && course.getStatus() != CourseStatus.ADMINISTRATIVE_ENTRY
                && course.getStatus() != CourseStatus.APPROVAL_DENIED;
    }

    public final CourseItem getCourse() {
        return course;
    }

    /**
     * After this, isActive is false until initialize is called again.
     */
    public final void reset() {
        course = null;
        roster = null;
        loaded = false;
    }

    public final Course getRoster() {
        return roster;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * Its key selects the loaded-state record that CourseDao checks.
     */
    private final CourseCache context;
    private CourseItem course;
    private Course roster;
    private boolean loaded;
}
