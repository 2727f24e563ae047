package com.lorlator.appl.course.delivery;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.certification.CertificationBinding;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CoursePair;
import com.lorlator.appl.settings.CourseSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.net.UrlBuilder;
import com.lorlator.tx.comment.CommentTally;
import com.lorlator.view.course.option.ViewOption;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * CourseRunConfig is a snapshot of a {@link CourseBase}.
 */
public class CourseRunConfig {
  /** Enrollment context. */
  private final Enrollment context;

  /** Setup pair. */
  private final CoursePair setup;

  /** Plan. */
  private final Course2 plan;

  /** Contact type. */
  private final ContactType type;

  /** URLs by contact type. */
  private final Map<ContactType, UrlBuilder> typeOverrides;

  /** Is course enabled. */
  private final boolean enabled;

  /** Course sections. */
  private final List<Course> sections;

  /** Labels. */
  private Map<String, String> labels;

  /** Flags. */
  private Set<ViewOption> flags;

  /** Comments. */
  private final CommentTally comments;

  /** Lessons. */
  private List<CourseLesson> items;

  /** Locked. */
  private boolean locked;

  /** Published. */
  private boolean published;

  /** Hidden. */
  private final boolean hidden;

  /** Policy. */
  private final CoursePolicy policy;

  /** Finished. */
  private boolean finished;

  /** Reviewed. */
  private boolean reviewed = false;

  /** Certification report. */
  private CertificationBinding report;

  /**
   * ctor.
   *
   * @param context    see {@link #context}.
   * @param setup      see {@link #setup}.
   * @param plan       see {@link #plan}.
   * @param type       see {@link #type}.
   * @param typeOverrides see {@link #typeOverrides}.
   * @param enabled    see {@link #enabled}.
   * @param sections   see {@link #sections}.
   * @param labels     see {@link #labels}.
   * @param flags      see {@link #flags}.
   * @param comments   see {@link #comments}.
   * @param items      see {@link #items}.
   * @param locked     see {@link #locked}.
   * @param published  see {@link #published}.
   * @param hidden     see {@link #hidden}.
   * @param policy     see {@link #policy}.
   * @param completed  see {@link #finished}.
   * @param reviewed   see {@link #reviewed}.
   */
  private CourseRunConfig(
      final Enrollment context,
      final CoursePair setup,
      final Course2 plan,
      final ContactType type,
      final Map<ContactType, UrlBuilder> typeOverrides,
      final boolean enabled,
      final List<Course> sections,
      final Map<String, String> labels,
      final Set<ViewOption> flags,
      final CommentTally comments,
      final List<CourseLesson> items,
      final boolean locked,
      final boolean published,
      final boolean hidden,
      final CoursePolicy policy,
      final boolean completed,
      final boolean reviewed) {
    // Collections are kept as passed, so later changes to the source's lists, maps or sets show
    // through the getters.
    super();
    this.context = context;
    this.setup = setup;
    this.plan = plan;
    this.type = type;
    this.typeOverrides = typeOverrides;
    this.enabled = enabled;
    this.sections = sections;
    this.labels = labels;
    this.flags = flags;
    this.comments = comments;
    this.items = items;
    this.locked = locked;
    this.published = published;
    this.hidden = hidden;
    this.policy = policy;
    // The completed argument is stored in the field named finished.
    this.finished = completed;
    this.reviewed = reviewed;
  }

  /**
   * fromInput builds a config from a course.
   *
   * @param source course.
   * @return config
   */
  public static CourseRunConfig fromInput(final CourseBase source) {
    // Locked only when selection is enabled and either a different course than the plan is
    // selected, or the course is completed with a selection still pending.
    final boolean changeLabels = source.isSelectionEnabled() && (
        (source.getSelectedId() != null && !source.getSelectedId().equals(source.getPlan().getId())) ||
            (source.isCompleted() && source.isSelectionPending()));
    // The computed changeLabels flag goes into the locked slot, not into labels.
    return new CourseRunConfig(
        source.getEnrollment(),
        source.getCoursePair(),
        source.getPlan(),
        source.getContactType(),
        buildEnrollmentMap(source),
        source.isEnabled(),
        source.getSections(),
        source.getLabels(),
        source.getFlags(),
        source.getCommentTally(),
        source.getLessons(),
        changeLabels,
        source.isPublished(),
        source.isHidden(),
        source.getPolicy(),
        source.isCompleted(),
        source.isReviewed());
  }

  /**
   * @return see {@link #context}
   */
  public Enrollment getContext() {
    return this.context;
  }

  /**
   * @return see {@link CoursePair#getFirst()}.
   */
  public Course2 getPrimarySetup() {
    // Delegates to the pair, so a null setup throws here.
    return this.setup.getFirst();
  }

  /**
   * @return see {@link CoursePair#getSecond()}.
   */
  public Course2 getSecondarySetup() {
    return this.setup.getSecond();
  }

  /**
   * @return see {@link #plan}
   */
  public Course2 getPlan() {
    return this.plan;
  }

  /**
   * @return see {@link #type}
   */
  public ContactType getType() {
    return this.type;
  }

  /**
   * @return see {@link #typeOverrides}
   */
  public Map<ContactType, UrlBuilder> getTypeOverrides() {
    return this.typeOverrides;
  }

  /**
   * @return see {@link #enabled}
   */
  public boolean isEnabled() {
    return this.enabled;
  }

  /**
   * @return see {@link #sections}
   */
  public List<Course> getSections() {
    return this.sections;
  }

  /**
   * @return see {@link #labels}
   */
  public Map<String, String> getLabels() {
    return this.labels;
  }

  /**
   * @return see {@link #flags}
   */
  public Set<ViewOption> getFlags() {
    return this.flags;
  }

  /**
   * @return see {@link #comments}
   */
  public CommentTally getComments() {
    return this.comments;
  }

  /**
   * @return see {@link #items}
   */
  public List<CourseLesson> getItems() {
    return this.items;
  }

  /**
   * @param app course.
   * @return URL builders by contact type
   */
  private static Map<ContactType, UrlBuilder> buildEnrollmentMap(final CourseBase app) {
    // Only whether the guard is null matters here; its contents are never read.
    final int[] iterationGuard = CourseBase.getIterationGuard();
    final Map<ContactType, UrlBuilder> urls = new HashMap<ContactType, UrlBuilder>();
    final ContextManager context = app.getAppContext();
    final CoursePair pair = app.getCoursePair();
    // With contact types disabled, the result is an empty map, never null.
    if (app.isContactTypesEnabled()) {
      // The settings come from the second course of the pair, which must be non-null when contact
      // types are enabled.
      final CourseSettings settings =
          pair.getSecond()
              .getSettingsSource(context, app.getDaoContext())
              .getSettings();
      // Every available type gets its own URL builder, and a later put for the same type would
      // replace an earlier one.
      for (final ContactType type : ContactType.values()) {
        if (type.isAvailable(
            app.getRequest(), settings, app.getUserId(), pair.getSecond(),
            app.getEnrollment(), app.getDomainId())) {
          urls.put(type, type.createUrlBuilder(app));
        }
        // Without a guard array only the first type is checked.
        if (iterationGuard == null) {
          // Stops after the first enum constant, so at most one type can be added when there is no
          // guard.
          break;
        }
      }
    }
    return urls;
  }

  /**
   * @return see {@link #locked}
   */
  public boolean isLocked() {
    return this.locked;
  }

  /**
   * @return see {@link #published}
   */
  public boolean isPublished() {
    return this.published;
  }

  /**
   * @return see {@link #hidden}
   */
  public boolean isHidden() {
    return this.hidden;
  }

  /**
   * @return see {@link #policy}
   */
  public CoursePolicy getPolicy() {
    return this.policy;
  }

  /**
   * @return see {@link #finished}
   */
  public boolean isFinished() {
    return this.finished;
  }

  /**
   * @return see {@link #reviewed}
   */
  public boolean isReviewed() {
    return this.reviewed;
  }

  /**
   * @return see {@link #report}
   */
  public CertificationBinding getReport() {
    return this.report;
  }

  /**
   * @param binding see {@link #report}.
   */
  public void setReport(final CertificationBinding binding) {
    // Report is the only field set after construction, and it stays null until this is called.
    this.report = binding;
  }
}
