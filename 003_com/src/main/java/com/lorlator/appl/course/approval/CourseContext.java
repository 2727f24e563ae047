package com.lorlator.appl.course.approval;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.LearningItem;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.ModuleSection;
import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.appl.catalog.access.EnrollmentPolicy;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.program.CourseSession;
import com.lorlator.appl.notification.RecipientData;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.util.Validate;

import java.sql.Connection;

/**
 * Context data of course record, including payment info.
 */
public final class CourseContext {
  /**
   * @hidden
   */
  final ApprovalRequest parent;

  /**
   * @hidden
   */
  private RecipientData paymentPlan;

  /**
   * @hidden
   */
  private RecipientData fundingSource;

  /**
   * @hidden
   */
  private RecipientData billingAccount;

  /**
   * @hidden
   */
  private User student;

  /**
   * @hidden
   */
  private Transcript transcript;

  /**
   * @hidden
   */
  private Enrollment courseType;

  private ModuleSection catalogSection;
  private EnrollmentPolicy sectionInfo;
  private CourseSession gradeSet;

  private CourseContext(final ApprovalRequest parent) {
    this.parent = parent;
  }

  /**
   * Gets the learner's payment plan.
   *
   * @return The plan.
   */
  public final RecipientData getPaymentPlan() {
    return this.paymentPlan;
  }

  /**
   * Gets the learner's funding source.
   *
   * @return The funding source.
   */
  public final RecipientData getFundingSource() {
    return this.fundingSource;
  }

  /**
   * Gets the billing account.
   *
   * @return The account.
   */
  public final RecipientData getBillingAccount() {
    return this.billingAccount;
  }

  /**
   * Gets the learner.
   *
   * @return the learner.
   */
  public final User getStudent() {
    return this.student;
  }

  /**
   * Gets the transcript.
   *
   * @return The transcript.
   */
  public final Transcript getTranscript() {
    return this.transcript;
  }

  /**
   * Gets the enrolling course.
   *
   * @return The course.
   */
  public final Enrollment getCourseType() {
    return this.courseType;
  }

  /**
   * Gets the session or section as a learning item.
   *
   * @return The learning item.
   */
  public final LearningItem getLearningItem() {
    return Module.CONTAINER.equals(this.courseType.getModule()) ?
        this.gradeSet : this.catalogSection;
  }

  /**
   * Gets the session or section as a catalog item.
   *
   * @return The catalog item.
   */
  public final CatalogItem getCatalogItem() {
    return this.courseType.getModule() == Module.CONTAINER ?
        this.gradeSet : this.catalogSection;
  }

  /**
   * Gets the enrollment policy.
   *
   * @return The policy.
   */
  public final EnrollmentPolicy getEnrollmentPolicy() {
    return this.sectionInfo;
  }

  /**
   * Loads the transcript, learner, course and recipient data.
   *
   * @param context The company context.
   * @param conn The JDBC connection.
   */
  private void load(final ContextManager context, final Connection conn) {
    final int flag = ApprovalQueueStep.getBatchSize();
    this.transcript = new TranscriptDao(conn)
      .load(ApprovalRequest.transcriptIdOf(this.parent));
    this.student = User
      .load(context, conn, this.transcript.getUserId());
    this.courseType = (context == null ?
        Enrollment.DEFAULT : context.getCourseService().getDefaultEnrollment())
          .load(conn, this.transcript.getEnrollmentId());
    if (this.courseType.getModule() == Module.CONTAINER) {
      this.gradeSet = ((CourseContainer) courseType)
          .getSession(this.transcript.getSectionId());
      if (flag == 0) {
        this.catalogSection = ((CompositeEnrollment) courseType)
            .getSection(this.transcript.getSectionId());
      }
    }
    else {
      this.catalogSection = ((CompositeEnrollment) courseType)
        .getSection(this.transcript.getSectionId());
    }
    if (context != null) {
      this.sectionInfo = context
          .getEnrollmentPolicies().find(conn, ApprovalRequest.policyIdOf(this.parent));
      if (this.sectionInfo == null) {
        return;
      }
      if (!Validate
          .isBlank(this.sectionInfo.getBillingAccountId())) {
        this.billingAccount = RecipientData.load(context,
             conn,
             this.sectionInfo.getBillingAccountId(),
             context.getLayoutConfig());
      }
      if (!Validate
          .isBlank(this.sectionInfo.getFundingSourceId())) {
        this.fundingSource = RecipientData.load(context,
             conn,
             this.sectionInfo.getFundingSourceId(),
             context.getLayoutConfig());
      }
      if (!Validate
          .isBlank(this.sectionInfo.getSponsorAccountId())) {
        RecipientData.load(context,
          conn,
          this.sectionInfo.getSponsorAccountId(),
          context.getLayoutConfig());
      }
      if (Validate.isBlank(this.sectionInfo.getPaymentPlanId())) {
        return;
      }
      this.paymentPlan = RecipientData.load(context,
           conn,
           this.sectionInfo.getPaymentPlanId(),
           context.getLayoutConfig());
      if (flag != 0) {
        return;
      }
    }
    this.sectionInfo = null;
  }

  CourseContext(
      final ApprovalRequest parent,
      final ConstructorMarker marker) {
    this(parent);
  }

  static void loadFrom(
      final CourseContext o,
      final ContextManager context,
      final Connection conn) {
    o.load(context, conn);
  }
}
