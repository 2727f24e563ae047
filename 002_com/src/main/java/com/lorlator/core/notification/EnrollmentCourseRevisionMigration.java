/*
 * Defines a queued job that reruns course transcript processing for one course at a given
 * revision. The convenience constructors take the requester from the context's current user and
 * pack the signature context, history input, course and revision into a task JSON object. The
 * JSON-based constructor then reads course id, course, revision number and failure message back
 * out of it, so the JSON holds the job's state. execute builds a CourseTranscriptProcessor through
 * newMigration and passes it these values, plus an auth session and locale taken from the context.
 */
package com.lorlator.core.notification;

import com.google.gson.JsonObject;
import com.lorlator.appl.course.CourseEntry2;
import com.lorlator.appl.course.CourseOffering;
import com.lorlator.appl.course.CourseTranscriptProcessor;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.audit.AuthSessionFactory;
import com.lorlator.core.ContextManager;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.cache.Cancellable;
import com.lorlator.util.cache.TaskException;
import com.lorlator.util.tracking.Job;
import com.lorlator.util.tracking.JobType;
import com.lorlator.util.tracking.JobQueue;

import java.sql.Connection;

public class EnrollmentCourseRevisionMigration extends Job {

  private final ContextManager context;
  final String courseId;
  final CourseOffering course;
  final int revisionNumber;

  public EnrollmentCourseRevisionMigration(
      final ContextManager context,
      final String failureMessage,
      final SignatureContext signatureContext,
      final String historyInput,
      final CourseOffering course) {
    // Delegates with revisionNumber set to 0.
    this(context, failureMessage, signatureContext, historyInput, course, 0);
  }

  public EnrollmentCourseRevisionMigration(
      final ContextManager context,
      final String failureMessage,
      final SignatureContext signatureContext,
      final String historyInput,
      final CourseOffering course,
      final int revisionNumber) {
    // The requester is resolved from the context's current user when the job is constructed, not
    // when it runs.
    this(
        context,
        resolveUserId(context.getCurrentUser()),
        failureMessage,
        DynamicAttributeMapper.buildAttributes(
            signatureContext, historyInput, course, revisionNumber));
  }

  public EnrollmentCourseRevisionMigration(
      final ContextManager context,
      final String requestedByUserId,
      final String failureMessage,
      final JsonObject taskJson) {
    super(
        requestedByUserId,
        JobType.ENROLLMENT_COURSE_REVISION_MIGRATION,
        failureMessage,
        taskJson,
        true);
    this.context = context;
    this.courseId = DynamicAttributeMapper.CourseIdAttribute.read(taskJson);
    this.course = DynamicAttributeMapper.CourseAttribute.read(taskJson);
    this.revisionNumber = DynamicAttributeMapper.RevisionNumberAttribute.read(taskJson);
    // Replaces the failure message handed to super with whatever the task JSON holds under the
    // failure-message attribute.
    this.setFailureMessage(DynamicAttributeMapper.FailureMessageAttribute.read(taskJson));
  }

  @Override
  public void execute(final Connection db) {
    // newMigration is package-private and non-final, so a subclass in this package can supply a
    // different processor.
    final CourseTranscriptProcessor migration = this.newMigration(db);
    // The requester id comes from the stored job, but the locale is read from the context's
    // current user at run time, so the two can belong to different users.
    migration.process(
        this.context,
        this.getRequestorUserId(),
        this.courseId,
        this.course,
        AuthSessionFactory.create(this.context, this.getRequestorUserId()),
        this.context.getCurrentUser().getLocale(),
        this.getSignerUserId(),
        this.revisionNumber);
  }

  CourseTranscriptProcessor newMigration(final Connection db) {
    return new CourseTranscriptProcessor(db);
  }

  void migrate(final Connection db, final CourseEntry2 course) {
    // The commit happens only if these checks pass; an interrupted or cancelled job throws before
    // anything is committed.
    this.checkPreconditions();
    JdbcUtils.commit(db);
  }

  private void checkPreconditions() {
    // Jobs that are not interruptible skip every check and always commit.
    if (this.isInterruptible()) {
      if (Thread.currentThread().isInterrupted()) {
        // The interrupt becomes an unchecked exception. The thread's interrupt flag stays set,
        // because isInterrupted does not clear it.
        throw new RuntimeException(INTERRUPTED_MESSAGE);
      }
      final JobQueue mode = this.context.getTaskQueue();
      // A task queue that is not Cancellable offers no cancellation state, so only the interrupt
      // check applies.
      if (!(mode instanceof Cancellable)) {
        return;
      }
      final Cancellable scope = mode;
      // An active queue lets the job continue; an inactive one aborts it with a wrapped
      // TaskException.
      if (scope.isActive()) {
        return;
      }
      throw new RuntimeException(new TaskException());
    }
  }

  /**
   * Assigned once in the static block below.
   */
  private static final String INTERRUPTED_MESSAGE;

  // Decodes the message used when the job thread is interrupted.
  static {
    final char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      final int key;
      switch (i % 7) {
        case 0:
          key = 199;
          break;
        case 1:
          key = 86;
          break;
        case 2:
          key = 98;
          break;
        case 3:
          key = 119;
          break;
        case 4:
          key = 197;
          break;
        case 5:
          key = 121;
          break;
        default:
          key = 70;
          break;
      }
      // Each character is XORed with 238 combined with a key chosen by its position, cycling
      // through seven values.
      chars[i] = (char) (chars[i] ^ (238 ^ key));
    }

    // Interned, so the constant is the JVM's canonical instance of that string.
    INTERRUPTED_MESSAGE = new String(chars).intern();
  }
}
