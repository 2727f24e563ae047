package com.lorlator.appl.course.delivery;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CoursePair;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.comment.CommentTally;
import com.lorlator.view.course.option.ViewOption;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * CourseBase is a course as one part (contact type) of its learning space shows it, within an area
 * of the application, for the transaction's user. The state of the course (its enrollment, setups,
 * plan, sections, lessons and flags) is given by each kind of course.
 */
public abstract class CourseBase {
  /** Guard of the loops over the contact types; unset unless given. */
  private static int[] iterationGuard;

  /** Transaction context. */
  private final TransactionContext context;

  /** Contact type. */
  private final ContactType contactType;

  /** Area of the application. */
  private final AppArea parent;

  /**
   * ctor.
   *
   * @param context     the transaction the course is shown in.
   * @param contactType the part of the learning space.
   * @param parent      the area of the application.
   */
  protected CourseBase(final TransactionContext context, final ContactType contactType, final AppArea parent) {
    // All three are kept as given; a null context fails only on the first getter that reads it.
    this.context = context;
    this.contactType = contactType;
    this.parent = parent;
  }

  /**
   * @return see {@link #iterationGuard}
   */
  public static int[] getIterationGuard() {
    // Static, so one array is shared by every course; the array itself is returned, so a caller's
    // writes to it show to all.
    return iterationGuard;
  }

  /**
   * @return the application's context.
   */
  public ContextManager getAppContext() {
    // Each getter reads through the transaction context on every call rather than keeping what it
    // gave at construction.
    return this.context.getContextManager();
  }

  /**
   * @return the connection of the transaction.
   */
  public Connection getDaoContext() {
    return this.context.getConnection();
  }

  /**
   * @return the request of the transaction.
   */
  public HttpServletRequest getRequest() {
    // ContactType builds a part's address from this request's URI.
    return this.context.getRequest();
  }

  /**
   * @return see {@link #contactType}
   */
  public ContactType getContactType() {
    // The part the course is shown for, fixed at construction.
    return this.contactType;
  }

  /**
   * @param name the option's name.
   * @return the option of the given name the request gives, or null.
   */
  public String getOption(final String name) {
    // Read from the transaction's request parameters on each call.
    return this.context.getStringParameter(name);
  }

  /**
   * @return the signed-in user's id, null for a guest.
   */
  public String getUserId() {
    // Taken from the transaction's user session on every call.
    return this.context.getUserSession().getUserId();
  }

  /**
   * @return the organization (domain) of the user the transaction acts for, or null.
   */
  public String getDomainId() {
    // Null when the transaction acts for no user; a user without an organization also gives null.
    final User user = this.context.assignment().orNull();
    return user == null ? null : user.getOrganizationId();
  }

  /** @return the enrollment of the user in the course. */
  public abstract Enrollment getEnrollment();

  /** @return the course's setups: the primary and the secondary one. */
  public abstract CoursePair getCoursePair();

  /** @return the plan the course follows. */
  public abstract Course2 getPlan();

  /** @return whether the course is enabled. */
  public abstract boolean isEnabled();

  /** @return the sections of the course. */
  public abstract List<Course> getSections();

  /** @return the labels of the course. */
  public abstract Map<String, String> getLabels();

  /** @return the items the course's header shows. */
  public abstract Set<ViewOption> getFlags();

  /** @return the comments on the course. */
  public abstract CommentTally getCommentTally();

  /** @return the lessons of the course. */
  public abstract List<CourseLesson> getLessons();

  /** @return whether the course is published. */
  public abstract boolean isPublished();

  /** @return whether the course is hidden. */
  public abstract boolean isHidden();

  /** @return the policy the course is delivered under, or null. */
  public abstract CoursePolicy getPolicy();

  /** @return whether the user completed the course. */
  public abstract boolean isCompleted();

  /** @return whether the course was reviewed. */
  public abstract boolean isReviewed();

  /** @return whether the user may select another course than the plan. */
  public abstract boolean isSelectionEnabled();

  /** @return the id of the course the user selected, or null. */
  public abstract String getSelectedId();

  /** @return whether a selection of the user waits to be made. */
  public abstract boolean isSelectionPending();

  /** @return whether the parts (contact types) of the learning space are turned on. */
  public abstract boolean isContactTypesEnabled();
}
