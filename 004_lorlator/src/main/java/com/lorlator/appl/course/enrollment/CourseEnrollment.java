/*
 * Carries one enrollment request and submits it. Submit checks for conflicts and validation
 * errors, stamps the course with the requested code and enrolls it, then writes an audit record
 * and stores one order item per requested entry. Finally it refreshes the user and the catalog.
 */
package com.lorlator.appl.course.enrollment;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.catalog.product.AttributeSection;
import com.lorlator.appl.catalog.product.Product;
import com.lorlator.appl.course.CourseModule2;
import com.lorlator.appl.course.EnrollmentAudit;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.esignature.ESignatureSource;
import com.lorlator.appl.transcript.TranscriptOptions;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Amount;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.MessageBundle;

import java.sql.Connection;
import java.util.Map;

public final class CourseEnrollment
{
   public final ContextManager context;
   public final ESignatureSource signature;
   public final CourseModule2 course;
   public final String courseCode;
   public final com.lorlator.appl.catalog.policy.EnrollmentTerm term;
   public final String userId;
   public final CalendarFactory locale;
   public final String sessionId;
   public final MessageBundle options;
   public final ImmutableList<CourseEntry> entries;
   public final String reason;

   public CourseEnrollment(ContextManager context, ESignatureSource signature, CourseModule2 course, String courseCode, com.lorlator.appl.catalog.policy.EnrollmentTerm term, String userId, CalendarFactory locale, String sessionId, MessageBundle options, ImmutableList<CourseEntry> entries, String reason)
   {
      this.context = context;
      this.signature = signature;
      this.course = course;
      this.courseCode = courseCode;
      this.term = term;
      this.userId = userId;
      this.locale = locale;
      this.sessionId = sessionId;
      this.options = options;
      this.entries = entries;
      this.reason = reason;
   }

   /**
    * Defaults ignoreApprovals to true.
    */
   public void submit(Connection connection, com.lorlator.appl.catalog.policy.EnrollmentValidator security, boolean override) throws CourseActionException, ValidationErrorsException
   {
      submit(connection, security, override, true);
   }

   public void submit(Connection connection, com.lorlator.appl.catalog.policy.EnrollmentValidator security, boolean override, boolean ignoreApprovals) throws CourseActionException, ValidationErrorsException
   {
      // This local shadows the context field: it is the signature context passed to enrollment and
      // to the order items, while this.context stays the ContextManager.
      ESignatureContext context = signature.getContext();
      ImmutableList<ErrorMessage> errors = security.validate(connection, course, userId);

      // The conflict check runs before validation errors are examined, so a conflicting course is
      // rejected with message 17 even when validation also failed; override skips the check
      // entirely.
      if (!override && this.context.getConflictChecker().hasConflict(connection, course))
      {
         this.context.getMessages().add(17);
         throw new CourseActionException();
      }

      if (!errors.isEmpty() || courseCode == null)
      {
         throw new ValidationErrorsException(errors);
      }

      // The code's length must be one of the configured lengths. With lengths {6, 8}, code
      // "ABC123" passes and "AB12" throws, carrying the validation errors, which are always empty
      // at this point.
      if (!this.context.getSettings().getCodeLengths().contains(courseCode.length()))
      {
         throw new ValidationErrorsException(errors);
      }

      course.setCode(courseCode);
      course.setOrigin(TranscriptOptions.SELF);

      // The enrollment key is the course's alternate code when one is set, otherwise its id.
      EnrollmentProcessor.enroll(this.context, //
            connection, course, this.context.getSettings().getSiteCode(), //
            this.context.getNameFormat(), locale, this.context.getUserLocale(), security.rules, //
            false, context, course.getAlternateCode() == null ? course.getId() : course.getAlternateCode(), //
            ignoreApprovals);

      // The reason is recorded only for overridden enrollments; otherwise null is logged.
      EnrollmentAudit.log(connection, sessionId, userId, course.getId(), override ? reason : null);

      CatalogEntry catalog = (CatalogEntry) course.getCatalogEntry(connection);
      // With no catalog entry, the section map is empty.
      Map<String, AttributeSection> sections = catalog != null ? catalog.getSections(course.getSectionKeys(connection)) : ImmutableMap.of();
      com.lorlator.dao.appl.catalog.order.OrderItemDao courses = new com.lorlator.dao.appl.catalog.order.OrderItemDao(connection);

      // Each entry becomes one order item, priced by running the catalog price through its
      // section's calculate with that section's quantity, and inserted under the current user's
      // id.
      for (CourseEntry entry : entries)
      {
         AttributeSection section = sections.get(entry.sectionId);
         Amount fee = catalog.getPrice(this.context, connection).getAmount();
         Product product = new Product(course.getName(), course.getId(), course.getCatalogId(),
               course.getType(), entry.sectionId, section.getDescription().localize(options), entry.details, section.calculate(fee, section.getQuantity()));

         courses.insert(this.context.getCurrentUserId(), product, course.getId(), -1, context);
      }

      // After all writes, message 16 is added, the user is reloaded and refreshed, and the
      // course's catalog is refreshed.
      this.context.getMessages().add(16);

      this.context.getUserLoader().load(connection, userId).get().refresh(this.context, connection);

      this.context.getCourseService().refresh(connection, course.getCatalogId());
   }
}
