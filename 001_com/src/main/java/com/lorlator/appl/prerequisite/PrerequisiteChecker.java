/*
 * Picks, for each course prerequisite, the check object that tests it for one learner, course and
 * section. The constructor loads the learner's assignment and, from it, the first enrollment found
 * for each prerequisite's learning id. These, with a catalog DAO, are shared by every check it
 * creates. createCheck chooses the check from the prerequisite's check type, and for pathway
 * completion also from its learning type, falling back to an unsupported check.
 */
package com.lorlator.appl.prerequisite;

import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.course.CheckType;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.transcript.EnrollmentDao;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/** Checker builder that produces checks for course prerequisites.
 */
public class PrerequisiteChecker {

  private final Connection connection;
  private final ContextManager session;
  private final String userId;
  private final String courseId;
  private final String sectionId;
  private final NavPage pathway;
  private final List<Prerequisite> prerequisites;
  private final UserAssignment learnerProfile;
  private final List<Enrollment2> enrolledCourses;
  private final CatalogDao catalogDao;

  public PrerequisiteChecker(Connection connection, ContextManager session, String userId,
      String sectionId, NavPage pathway, String courseId, List<Prerequisite> prereqs) {
    this.connection = connection;
    this.session = session;
    this.userId = userId;
    this.sectionId = sectionId;
    this.pathway = pathway;
    this.courseId = courseId;
    this.prerequisites = prereqs;
    // Must run before loadEnrolledCourses, which reads the user id from this profile, and after
    // prerequisites is set, since that method iterates it.
    this.learnerProfile = UserAssignment.load(session, connection, userId);
    this.enrolledCourses = loadEnrolledCourses();
    this.catalogDao = new CatalogDao(connection, session, userId, sectionId, courseId);
  }

  /**
   * The tests run in order, so NOT_PREVIOUSLY_ENROLLED reaches EnrolledCheck first. For example,
   * OVERALL_STATUS_MUST_BE_COMPLETED fails the first test, passes isEnrollmentCheck and gets a
   * TypeCheck. LEARNING_PATHWAYS_COMPLETION gets a LearningCheck only when the learning type is
   * NavPage.homePage, and otherwise an UnsupportedCheck.
   */
  public PrerequisiteCheck createCheck(Prerequisite prerequisite) {
    if (isNotPreviouslyEnrolled(prerequisite.getCheckType())) {
      return  new EnrolledCheck(sectionId, pathway, prerequisite, catalogDao, enrolledCourses);
    } else if (isEnrollmentCheck(prerequisite.getCheckType())) {
      return  new TypeCheck(sectionId, pathway, prerequisite, catalogDao, enrolledCourses);
    } else if (isPathwayCompletion(prerequisite.getCheckType(), prerequisite.getLearningType())) {
      return  new LearningCheck(session, connection, learnerProfile, sectionId, prerequisite, enrolledCourses);
    } else {
      return new UnsupportedCheck(sectionId, prerequisite);
    }
  }

  public List<Prerequisite> getPrerequisites() {
    return prerequisites;
  }

  public String getUserId() {
    return userId;
  }

  public String getCourseId() {
    return courseId;
  }

  public String getSectionId() {
    return sectionId;
  }

  /**
   * Runs one enrollment query per prerequisite and keeps only the first row returned. A null or
   * empty result adds nothing, so three prerequisites with one unenrolled give two entries, and
   * two prerequisites with the same learning id each add one.
   */
  public List<Enrollment2> loadEnrolledCourses() {
    List<Enrollment2> result = new ArrayList<Enrollment2>();
    for(Prerequisite prereq : this.prerequisites) {
      List<Enrollment2> enrolledCourses = new EnrollmentDao(connection).findEnrollments(learnerProfile.getUserId(), prereq.getLearningId());
      if (enrolledCourses != null && !enrolledCourses.isEmpty()) {
        result.add(enrolledCourses.get(0));
      }
    }
    return result;
    }

  private static final CheckType[] requiredStatuses = {
    CheckType.OVERALL_STATUS_IS_ENROLLED_OR_BETTER,
    CheckType.OVERALL_STATUS_MUST_BE_COMPLETED,
    CheckType.CMI_LESSON_STATUS_MUST_BE_COMPLETED,
    CheckType.NOT_PREVIOUSLY_ENROLLED
  };

  private static boolean isRequiredStatus(CheckType check) {
    for(CheckType requirement : requiredStatuses) {
      if (requirement.equals(check)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isNotPreviouslyEnrolled(CheckType check) {
    return CheckType.NOT_PREVIOUSLY_ENROLLED.equals(check);
  }

  public static boolean isEnrollmentCheck(CheckType check) {
    // NOT_PREVIOUSLY_ENROLLED is in requiredStatuses, so it is excluded here to keep this test
    // disjoint from isNotPreviouslyEnrolled.
    return !CheckType.NOT_PREVIOUSLY_ENROLLED.equals(check) && isRequiredStatus(check);
  }

  public static boolean isPathwayCompletion(CheckType check, NavPage pathway) {
    return CheckType.LEARNING_PATHWAYS_COMPLETION.equals(check) && NavPage.homePage.equals(pathway);
  }
}
