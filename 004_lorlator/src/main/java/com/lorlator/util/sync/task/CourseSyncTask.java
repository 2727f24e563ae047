/*
 * Task that syncs one course module through the entity's course modules, on the connection of the
 * transaction that BaseTask opens. All the task-specific state is the module given at
 * construction.
 */
package com.lorlator.util.sync.task;

import com.lorlator.appl.course.CourseModule2;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;

import java.sql.Connection;

public class CourseSyncTask extends BaseTask {

    private final CourseModule2 courseModule;

    public CourseSyncTask(final TaskKey key,
            ContextManager context, UserSession session,
            final int totalWork, final CourseModule2 courseModule,
            final String message) {
        super(key, context, session, totalWork, message);
        this.courseModule = courseModule;
    }


    @Override
    protected void execute(Connection connection) {
        // This runs only when TaskRunner finds the state is not COMPLETED.
        entity.getCourseModules().sync(connection, courseModule);
    }

}
