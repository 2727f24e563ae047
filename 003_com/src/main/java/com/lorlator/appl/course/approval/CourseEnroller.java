package com.lorlator.appl.course.approval;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.lorlator.appl.LearningItem;
import com.lorlator.appl.catalog.access.AccessSource;
import com.lorlator.appl.catalog.access.EnrollmentRequest;
import com.lorlator.appl.catalog.attribute.AttributeDefinition;
import com.lorlator.appl.catalog.attribute.AttributeValue;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.WaitlistService;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.esignature.ESignatureService;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.attribute.AttributeValueDao;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.util.LocalizedValue;
import com.lorlator.util.MessageBundle;

import java.sql.Connection;
import java.util.Map;

/**
 * Enrolls learners to courses.
 */
public final class CourseEnroller {
  public final CalendarFactory clock;
  public final ContextManager course;
  public final CourseEnrollment jdbi;
  public final MessageBundle options;
  public final AccessSource catalogSource;
  public final ESignatureService signatureService;
  public final String comment;

  public final String courseKey;
  public final String referenceId;
  public final ImmutableList<CourseItem> items;
  public final String sectionId;

  /**
   * Constructor.
   *
   * @param context The context.
   * @param sig The e-signature service.
   * @param db The enrollment.
   * @param key The course key.
   * @param repo The access source.
   * @param sid The section ID.
   * @param clock The clock.
   * @param rid The reference ID.
   * @param bundle The options.
   * @param learningItem The items.
   * @param note The comment.
   */
  public CourseEnroller(
      final ContextManager context,
      final ESignatureService sig,
      final CourseEnrollment db,
      final String key,
      final AccessSource repo,
      final String sid,
      final CalendarFactory clock,
      final String rid,
      final MessageBundle bundle,
      final ImmutableList<CourseItem> learningItem,
      final String note) {
    this.course = context;
    this.signatureService = sig;
    this.jdbi = db;
    this.courseKey = key;
    this.catalogSource = repo;
    this.sectionId = sid;
    this.clock = clock;
    this.referenceId = rid;
    this.options = bundle;
    this.items = learningItem;
    this.comment = note;
  }

  /**
   * Enrolls learner to course.
   *
   * @param conn The connection.
   * @param session The enrollment request.
   * @param ignorePrerequisites Whether to ignore uncompleted prerequisite(s).
   * @throws EnrollmentFailedException if enrollment failed.
   * @throws ValidationErrorsException if validation failed.
   */
  public void enroll(
      final Connection conn,
      final EnrollmentRequest session,
      final boolean ignorePrerequisites)
      throws EnrollmentFailedException,
          ValidationErrorsException {
    enrollChecked(conn, session, ignorePrerequisites, true);
  }

  /**
   * Enrolls learner to course.
   *
   * @param connection The connection.
   * @param session The enrollment request.
   * @param ignorePrerequisites Whether to ignore uncompleted prerequisite(s).
   * @param allowEmail Whether to allow send out email notification to learner.
   * @throws EnrollmentFailedException if enrollment failed.
   * @throws ValidationErrorsException if validation failed.
   */
  public void enrollChecked(
      final Connection connection,
      final EnrollmentRequest session,
      final boolean ignorePrerequisites,
      final boolean allowEmail)
      throws EnrollmentFailedException,
          ValidationErrorsException {
    final int flag = ApprovalQueueStep.getFlag();
    final ESignature sig = signatureService.createSignature();
    final ImmutableList<LocalizedMessage> violations = session.validate(
      connection,
      jdbi,
      sectionId);
    if (!ignorePrerequisites
        && course.getPrerequisiteChecker().hasUnmetPrerequisites(connection, jdbi)) {
      course.getEventLog().log(17);
      throw new EnrollmentFailedException();
    }
    if (!violations.isEmpty()
        || !course.getSiteSettings().getAllowedKeyLengths().contains(courseKey.length())) {
      throw new ValidationErrorsException(violations);
    }
    jdbi.setCourseKey(courseKey);
    jdbi.setSource(TranscriptSource.SELF);
    EnrollmentProcessor.enroll(
        course,
        connection,
        jdbi,
        course.getSiteSettings().getSponsorId(),
        course.getNameFormat(),
        clock,
        course.getLayoutConfig(),
        session.target,
        false,
        sig,
        jdbi.getReferenceId() == null ? jdbi.getId() : jdbi.getReferenceId(),
        allowEmail);
    WaitlistService.update(
      connection,
      referenceId,
      sectionId,
      jdbi.getId(),
      ignorePrerequisites ? comment : null);
    final LearningItem item = (LearningItem)
        jdbi.loadItem(connection);
    final Map<String, AttributeDefinition> defs = item != null ?
      item.getAttributeDefinitions(jdbi.findCatalog(connection))
      : ImmutableMap.<String, AttributeDefinition> of();
    // Store one attribute value per item
    final AttributeValueDao writer = new AttributeValueDao(connection);
    for (final CourseItem ci : this.items) {
      final AttributeDefinition ad = defs.get(ci.catalogId);
      final LocalizedValue lv =
        item.loadDetails(course, connection).getLocalizedName();
      writer.insert(course.getCurrentUser(),
        new AttributeValue(
          jdbi.getLearnerId(), jdbi.getId(),
          jdbi.getCourseId(), jdbi.getSessionId(),
          ci.catalogId,
          ad.getLabel().resolve(options),
          ci.quantity,
          ad.toValue(lv, ad.getDefaultValue())),
        jdbi.getId(),
        -1, sig);
      if (flag != 0) {
        break;
      }
    }
    course
      .getEventLog()
      .log(16);
    course
      .getUserLookup()
      .find(connection, this.sectionId)
      .get()
      .refresh(course, connection);
    course
      .getCourseService()
      .invalidate(connection, jdbi.getCourseId());
  }
}
