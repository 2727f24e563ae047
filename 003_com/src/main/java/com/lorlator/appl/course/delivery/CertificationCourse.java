package com.lorlator.appl.course.delivery;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.Enrollment;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.certificate.CertificateDao;
import com.lorlator.dao.appl.records.ReviewContext;
import com.lorlator.transaction.TransactionContext;

/**
 * CertificationCourse is the course for certifications.
 */
public class CertificationCourse extends CourseBase {
  /** See {@link CertificateDao}. */
  private final CertificateDao certificateDao = new CertificateDao(getDaoContext());

  /** See {@link CourseIdMapper}. */
  private final CourseIdMapper enrollmentDao = new CourseIdMapper(getDaoContext());

  /** See {@link ReviewContext}. */
  private final ReviewContext progressDao = new ReviewContext(getDaoContext());

  /**
   * ctor.
   *
   * @param context see {@link CourseBase}.
   * @param parent  see {@link CourseBase}.
   */
  public CertificationCourse(final TransactionContext context, final AppArea parent) {
    // Fixes the contact type to CERTIFICATION for every instance.
    super(context, ContactType.CERTIFICATION, parent);
  }

  /**
   * @return see {@link Enrollment#getCertificationId()}.
   */
  public Integer getCertificationId() {
    final Enrollment person = getEnrollment();
    // Returns null when there is no enrollment, so callers must handle a null id as well as a null
    // certification id.
    return person != null ? person.getCertificationId() : null;
  }

  /**
   * @return see {@link #certificateDao}
   */
  public CertificateDao getCertificateDao() {
    // Returns the same DAO instance on every call, created once for this course.
    return this.certificateDao;
  }

  /**
   * @return see {@link #enrollmentDao}
   */
  public CourseIdMapper getEnrollmentDao() {
    return this.enrollmentDao;
  }

  /**
   * @return see {@link #progressDao}
   */
  public ReviewContext getProgressDao() {
    return this.progressDao;
  }
}
