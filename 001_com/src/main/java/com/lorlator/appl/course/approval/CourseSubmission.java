/*
 * Submits a self-service course enrollment in a fixed order: the request is validated, an
 * availability conflict and the course code length are checked, and only then is the course record
 * changed and stored. After that the user is assigned, the enrollment saved, one catalog item row
 * inserted per item entry, event 16 recorded, and the user assignment and catalog notified. submit
 * is submitWithOptions with updateContext set to true.
 */
package com.lorlator.appl.course.approval;

import com.lorlator.appl.course.enrollment.ValidationException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.course.CourseStore;
import com.lorlator.appl.course.EnrollmentRecord;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.esignature.SignatureService;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.catalog.policy.CatalogRequest;
import com.lorlator.appl.catalog.policy.CatalogUpdate;
import com.lorlator.appl.catalog.rule.ItemRecord;
import com.lorlator.appl.catalog.rule.ItemRule;
import com.lorlator.appl.transcript.SessionOrigin;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.item.CatalogItemDao;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.LocalizedText;
import com.lorlator.util.MessageBundle;

import java.sql.Connection;
import java.util.Map;

public final class CourseSubmission {
  public final ContextManager context;
  public final SignatureService signatureService;
  public final EnrollmentRecord course;
  public final String courseCode;
  public final CatalogUpdate catalogRecord;
  public final String userId;
  public final CalendarFactory auditLog;
  public final String coursePath;
  public final MessageBundle rules;
  /**
   * Each entry supplies a key, used to look up its rule, and the value written to its item row.
   */
  public final ImmutableList<ItemEntry> items;
  public final String signature;

  public CourseSubmission(ContextManager context, SignatureService signatureService, EnrollmentRecord course, String courseCode, CatalogUpdate catalogRecord, String userId, CalendarFactory auditLog, String coursePath, MessageBundle rules, ImmutableList<ItemEntry> items, String signature) {
    this.context = context;
    this.signatureService = signatureService;
    this.course = course;
    this.courseCode = courseCode;
    this.catalogRecord = catalogRecord;
    this.userId = userId;
    this.auditLog = auditLog;
    this.coursePath = coursePath;
    this.rules = rules;
    this.items = items;
    this.signature = signature;
  }

  public void submit(Connection connection, CatalogRequest request, boolean allowConflict) throws SubmissionException, ValidationException {
    submitWithOptions(connection, request, allowConflict, true);
  }

  public void submitWithOptions(Connection connection, CatalogRequest request, boolean allowConflict, boolean updateContext) throws SubmissionException, ValidationException {
    int[] guard = ApprovalStep.getFlowFlags();
    ESignatureHelper helper = this.signatureService.getHelper();
    // Validation runs first, but its errors are raised only after the conflict check, so a
    // conflict wins over validation errors.
    ImmutableList<ErrorMessage> errors = request.validate(connection, this.course, this.userId);

    // With conflicts disallowed, a course reported as available records error 17 and aborts before
    // anything is written.
    if ((!allowConflict) && (this.context.getEnrollments().isAvailable(connection, this.course))) {
      this.context.getErrorRecorder().record(17);
      throw new SubmissionException();
    }

    // A bad code length also fails, even with no messages: code "ABC" with allowed lengths {6, 8}
    // throws a ValidationException with an empty list.
    if ((!errors.isEmpty()) || (!this.context.getConfig().getAllowedLengths().contains(this.courseCode.length()))) {
      throw new ValidationException(errors);
    }

    // The course object is changed only once both checks have passed.
    this.course.setCourseCode(this.courseCode);
    this.course.setOrigin(SessionOrigin.SELF);

    // The signature name falls back to the course name key when none is set.
    CourseUserFinder.assignUser(this.context, connection, this.course, this.context.getConfig().getRole(), this.context.getNameFormatter(), this.auditLog, this.context.getLayout(), request.record, false, helper, this.course.getSignatureName() == null ? this.course.getNameKey() : this.course.getSignatureName(), updateContext);

    // the signature is only stored when conflicts were allowed
    CourseStore.saveEnrollment(connection, this.coursePath, this.userId, this.course.getNameKey(), allowConflict ? this.signature : null);

    CourseItem listener = (CourseItem) this.course.getListener(connection);
    // With no listener, the rule map is empty.
    Map<String, ItemRule> itemRules = listener != null ? listener.getRules(this.course.getCatalogKey(connection)) : ImmutableMap.of();
    CatalogItemDao catalogItemDAO = new CatalogItemDao(connection);
    for (ItemEntry item : this.items) {
      ItemRule rule = (ItemRule) itemRules.get(item.key);
      LocalizedText text = listener.resolve(this.context, connection).getText();
      // Each row joins the course identity with the entry key and value, the rule's format
      // resolved against the message bundle, and the rule's rendering of the listener text.
      ItemRecord record = new ItemRecord(this.course.getCode(), this.course.getNameKey(), this.course.getUid(), this.course.getDate(), item.key, rule.getFormat().resolve(this.rules), item.value, rule.render(text, rule.getOptions()));
      catalogItemDAO.insert(this.context.getSessionId(), record, this.course.getNameKey(), -1, helper);
      // without a guard only the first entry is stored
      if (guard == null) {
        break;
      }
    }

    // Recorded only after every item insert has returned.
    this.context.getErrorRecorder().record(16);

    UserAssignment userRef = (UserAssignment) this.context.getUserAssignments().find(connection, this.userId).get();
    userRef.apply(this.context, connection);
    // The catalog is told about the course last, once the user assignment has been applied.
    this.context.getCatalog().notifyUpdate(connection, this.course.getUid());
  }
}
