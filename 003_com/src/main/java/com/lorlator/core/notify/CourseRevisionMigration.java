/*
 * A persistent job that migrates one course attempt at a given revision through a
 * CourseEntryWriter. All of its inputs live in a JSON descriptor, so the job can be rebuilt from
 * the descriptor alone. The convenience constructors build that descriptor with
 * MigrationFields.create, and the descriptor constructor reads the source id, course, revision and
 * signature back out. execute hands these fields to the writer together with a data handler, the
 * settings and the job id. onEntryMigrated checks for cancellation and then commits, so the work
 * for each entry is committed on its own.
 */
package com.lorlator.core.notify;

import com.google.gson.JsonObject;
import com.lorlator.appl.course.CourseEntryWriter;
import com.lorlator.appl.course.CourseMigrationEntry;
import com.lorlator.appl.course.CourseAttempt;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.ContextManager;
import com.lorlator.persistence.DataAccessFactory;
import com.lorlator.util.ResourceUtil;
import com.lorlator.util.cache.factory.ControlledTaskManager;
import com.lorlator.util.cache.factory.JobException;
import com.lorlator.util.cache.factory.JobType;
import com.lorlator.util.cache.factory.PersistentTask;
import com.lorlator.util.cache.factory.TaskManager2;

import java.sql.Connection;

public class CourseRevisionMigration extends PersistentTask {
    private final ContextManager context;
    final CourseAttempt course;
    final int revision;
    final String sourceId;

    private static final String errorMessage;

    static {
        errorMessage = "";
    }

    public CourseRevisionMigration(ContextManager context, String moduleName, ESignature2 esignature,
            String requestId, CourseAttempt courseAttempt
) {
        // Defaults the revision to 0.
        this(context, moduleName, esignature, requestId, courseAttempt, 
                0);
    }

    public CourseRevisionMigration(ContextManager context, String moduleName, ESignature2 esignature,
            String requestId, CourseAttempt courseAttempt,
            int revision
) {
        // The requesting user id is not a parameter here; it is resolved from the context's
        // configuration.
        this(context, resolveUserId(context.getConfiguration()), moduleName, MigrationFields
               .create(esignature, requestId, courseAttempt, revision));
    }

    public CourseRevisionMigration(ContextManager context, String userId, String moduleName, JsonObject descriptor) {
        super(userId, JobType.ENROLLMENT_COURSE_REVISION_MIGRATION, moduleName, descriptor, true);

        this.context = context;
        this.sourceId = MigrationFields.SOURCE_ID.read(descriptor);
        this.course = MigrationFields.COURSE.read(descriptor);
        this.revision = MigrationFields.REVISION.read(descriptor);

        // The signature is not kept in a field of this class; it is handed to the base task
        // through setSignature.
        setSignature(MigrationFields.ESIGNATURE.read(descriptor));
    }

    @Override
    public void execute(Connection connection) {
        CourseEntryWriter cmw = createMigrator(connection);
        cmw.migrate(this.context,
                    getRequestorUserId(),
                    this.sourceId,
                    this.course,
                    DataAccessFactory.getHandler(this.context, getRequestorUserId()),
                    this.context.getConfiguration().getSettings(),
                    getJobId(),
                    this.revision);
    }

    /**
     * Package-private so that a subclass in the same package can supply a different writer for
     * execute to use.
     */
    CourseEntryWriter createMigrator(Connection connection) {
        return new CourseEntryWriter(connection);
    }

    /**
     * The commit runs only when checkPreconditions returns normally; if it throws, the connection
     * is left without a commit for this entry.
     */
    void onEntryMigrated(Connection connection, CourseMigrationEntry entry) {
        checkPreconditions();
        ResourceUtil.commit(connection);
    }

    /**
     * Throws only for a cancelled job. If the current thread is interrupted, it throws a plain
     * RuntimeException. Otherwise it throws a RuntimeException wrapping a JobException when the
     * task manager is a ControlledTaskManager that is no longer active. A cancelled job whose
     * manager is still active, or is not a ControlledTaskManager, passes through and is still
     * committed.
     */
    private void checkPreconditions() throws RuntimeException {
        if (isCancelled()) {
            if (Thread.currentThread().isInterrupted()) {
                throw new RuntimeException(errorMessage);
            }

            TaskManager2 tm = this.context.getTaskManager();
            if (tm instanceof ControlledTaskManager
                    && !((ControlledTaskManager) tm)
                           .isActive()) {

                throw new RuntimeException(new JobException());
            }
        }
    }
}
