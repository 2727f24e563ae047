package com.lorlator.view.catalogviewer;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.allocation.CourseDao;
import com.lorlator.appl.organization.OrganizationEntry;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.transcript.TranscriptBuilder;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.config.app.AppSettings;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.graph.ParamType;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.QueryParam;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.html.HtmlHelper;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.net.NameValuePair;
import com.lorlator.transcript.course.SetSessionSelection;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.CourseContentLink;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.EnrollmentHolder;
import com.lorlator.appl.allocation.EnrollmentState;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.InstructorInfo;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.ScreenItem;
import com.lorlator.appl.allocation.SeatStatus;
import com.lorlator.appl.allocation.SelectableModule;
import com.lorlator.appl.allocation.SlotAllocator;
import com.lorlator.appl.allocation.WaitlistPolicy;
import com.lorlator.appl.catalog.LocalizedValue;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.policy.EnrollmentPolicy;
import com.lorlator.appl.charge.ChargeType;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.CourseItem2;
import com.lorlator.appl.course.CourseMessageException;
import com.lorlator.appl.course.EnrollmentPolicyFactory;
import com.lorlator.appl.course.SubmissionChecker;
import com.lorlator.appl.enrollment.ContainerItem;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.manager.TransitiveDependencyIndex;
import com.lorlator.appl.organization.MembershipState;
import com.lorlator.appl.organization.Organization3;
import com.lorlator.appl.organization.OrganizationQuery;
import com.lorlator.appl.page.PreRibbonPage;
import com.lorlator.appl.people.naming.DisplayNameFunction;
import com.lorlator.custom.c.e.MobileFreelancers;
import com.lorlator.custom.instructorlead.InstructorLead;
import com.lorlator.custom.t.approval.ApprovalCounter;
import com.lorlator.dao.appl.catalog.TitleDao;
import com.lorlator.dao.appl.charge.ChargeTypeDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.tree.ItemGroup;
import com.lorlator.tx.instructor.EnrollmentKey;
import com.lorlator.util.CartSummary;
import com.lorlator.util.PriceTable;
import com.lorlator.util.Range;
import com.lorlator.view.component.message.MessageBox;
import com.lorlator.view.component.severity.ComponentType;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H3;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.UL;

// Renders catalog courses, their sessions and the action forms that belong to them.
public abstract class CourseCatalogRenderer
{
  protected final ContextManager context;
  protected final Connection connection;
  protected final ResourceBundle bundle;
  private final TitleAndIdFormat elementFormatter;
  protected final NameFormat nameFormat;
  protected final boolean readOnly;
  protected final boolean enrollmentEnabled;
  protected final String contextToken;
  protected final String reviewMode;
  protected final Map<String, String> labels;
  protected final User user;
  private final Map<String, Integer> counters;
  private final boolean showTitle;
  private final boolean titleDisabled;
  private final boolean useStoredTitle;
  private final boolean showNames;
  private final boolean showDates;
  private final boolean showActions;
  private final boolean hideDescription;
  private final boolean showCode;
  private final boolean showWaitlist;
  private final boolean showSessionContact;
  private final boolean isMobile;
  private final boolean showAdminTools;
  protected final boolean alternateWording;
  private final int itemLimit;
  private final SlotAllocator tracker;
  private final Map<String, Boolean> overrides;
  private final Map<String, Integer> gradeOverrides;

  protected int lastOverride = -9999;
  protected static boolean fallbackUsed;

  public CourseCatalogRenderer(ContextManager context, Connection connection, ResourceBundle bundle,
      boolean readOnly, boolean enrollmentEnabled,
      String contextToken, String reviewMode, Map<String, String> labels,
      User user, boolean showTitle, boolean showAdminTools, boolean alternateWording, int itemLimit,
      TitleAndIdFormat elementFormatter, Map<String, Boolean> overrides,
      Map<String, Integer> gradeOverrides, SlotAllocator tracker)
  {

    this.context = context;
    this.connection = connection;
    this.bundle = bundle;
    this.elementFormatter = elementFormatter;
    this.nameFormat = context.getNameFormat();
    this.readOnly = readOnly;
    this.enrollmentEnabled = enrollmentEnabled;
    this.contextToken = contextToken;
    this.reviewMode = reviewMode;
    this.labels = labels;
    AppSettings appSettings = context.getAppSettings();
    titleDisabled = appSettings.getFeatures().isTitleDisabled();
    useStoredTitle = appSettings.getFeatures().useStoredTitle();
    showNames = appSettings.getFeatures().showNames();
    showDates = appSettings.getFeatures().showDates();
    showActions = appSettings.getFeatures().showActions();
    ContextSettings contextSettings = context.getContextSettings();
    hideDescription = contextSettings.getHideDescription().isEnabled();
    showCode = contextSettings.getShowCode().isEnabled();
    showWaitlist = contextSettings.getShowWaitlist().isEnabled();
    showSessionContact = contextSettings.getShowSessionContact().isEnabled();
    isMobile = MobileFreelancers.isEnabled(context);
    this.user = user;
    counters = new HashMap<String, Integer>();
    this.showTitle = showTitle;
    this.showAdminTools = showAdminTools;
    this.alternateWording = alternateWording;
    this.itemLimit = itemLimit;
    this.tracker = tracker;
    this.overrides = overrides;
    this.gradeOverrides = gradeOverrides;

  }

  public CourseCatalogRenderer(ContextManager context, Connection connection, ResourceBundle bundle,
      boolean readOnly, boolean enrollmentEnabled,
      String contextToken, String reviewMode, Map<String, String> labels,
      User user, boolean showTitle, boolean showAdminTools, boolean alternateWording, int itemLimit,
      TitleAndIdFormat elementFormatter, SlotAllocator tracker)
  {
    this(context, connection, bundle, readOnly, enrollmentEnabled, contextToken, reviewMode, labels,
        user, showTitle, showAdminTools, alternateWording, itemLimit, elementFormatter,
        new HashMap<String, Boolean>(), new HashMap<String, Integer>(), tracker);
  }

  public static List<Course> loadSessions(Connection connection, CourseSession chargeRecord)
  {
    if ((chargeRecord == null) || chargeRecord.getType().isNested())
    {
      return new ArrayList<Course>();
    }
    else
    {
      return new CourseDao(connection).findBySession(chargeRecord.getId());
    }
  }

  /**
   * Render a course/module.
   *
   * @param viewContext the current request
   * @param catalogEntry the catalog item of the course/module
   * @param staff whether current user is staff
   * @param courseFilter the session or charge record of the course; may be null
   * @param title the tag passed on to the rendered forms
   * @param details preloaded details about the course, or null
   * @return the course/module rendering
   */
  public Element renderItem(ViewContext viewContext, Enrollment catalogEntry, boolean staff,
      CourseItem courseFilter, String title, PreRibbonPage details)
  {
    return renderItemWithOptions(viewContext, catalogEntry, staff, courseFilter, title, true, details);
  }

  public Element renderItemWithOptions(ViewContext viewContext, Enrollment catalogEntry,
      boolean staff, CourseItem courseFilter, String title, boolean showMoreLink,
      PreRibbonPage details)
  {
    return renderEntry(viewContext, catalogEntry, staff, courseFilter, title, showMoreLink, false,
        details, null);
  }

  private List<CourseSession> collectCourses(ItemGroup<EnrollmentHolder> queueItem)
  {
    String codebook = RequestTokens.current();
    List<CourseSession> courses = new ArrayList<CourseSession>();
    if (queueItem.item.getCourse() instanceof CourseSession)
    {
      courses.add((CourseSession) queueItem.item.getCourse());
      if (codebook != null)
      {
        return courses;
      }
    }
    if (queueItem.children != null && queueItem.children.size() > 0)
    {

      queueItem.children.forEach(
          (queue) -> {
            this.addQueueItems(courses, queue);
          });

    }
    return courses;
  }

  public Element renderEntry(ViewContext viewContext, Enrollment course, boolean staff, CourseItem courseFilter,
      String title, boolean showMoreLink, boolean onlyPrimary, PreRibbonPage details,
      ScreenItem options)
  {
    if (course.getType() instanceof SelectableModule)
    {
      Timestamp timestamp = Clock.now();
      if (course.getType() == Module.CONTAINER)
      {
        CourseContainer cg = (CourseContainer) course;
        ContainerItem cs = (ContainerItem) courseFilter;
        ItemGroup<EnrollmentHolder> queue = createQueueItem(viewContext.getUserSession(), cg, cs, context,
            connection, enrollmentEnabled, null, options);
        List<CourseSession> courses = collectCourses(queue);
        tracker.addSessions(courses);
        return renderSessionContainer(viewContext, new SeatStatus(readOnly, cg.getRoot(), cs, queue,
            timestamp, staff, tracker, showMoreLink, onlyPrimary), queue, title, showTitle);
      }
      CourseSession cr = (CourseSession) courseFilter;
      if (cr != null)
      {
        boolean pinToTop = false;
        if (cr.getWaitlistPolicy() == WaitlistPolicy.MANUAL_UPGRADE)
        {
          pinToTop = cr.countUpgradeRequests(connection, cr.getId()) > 0;
        }
        SeatStatus re = new SeatStatus(cr, timestamp, staff, showMoreLink, tracker,
            course.getType().isComposite() ? ((CompositeEnrollment) course).isOpen() || readOnly : true);
        if (viewContext.getContextManager().getAppSettings().getFeatures().useStoredTitle() && re.getSeatsLeft() == 0)
        {
          re.setFlagged(true);
        }
        return renderCourseContainer(viewContext, course, re, cr, details, staff, title, showTitle, pinToTop);
      }
    }
    return null;
  }

  public static ItemGroup<EnrollmentHolder> createQueueItem(final UserSession userSession, final Enrollment course, final ContainerItem session,
      final ContextManager context, final Connection connection, final boolean staffView,
      final Map<String, Enrollment> catalog, ScreenItem options)
  {

    EnrollmentHolder result = new EnrollmentHolder(null, session, course);
    result.load(context, connection, options);

    return new ItemGroup<EnrollmentHolder>(result, buildQueueList(context, connection, userSession, session, staffView, catalog, options));
  }

  public static ItemGroup<InstructorInfo> createInstructorItem(EnrollmentKey courseKey, TransitiveDependencyIndex manager)
  {
    InstructorInfo result = new InstructorInfo(courseKey, Module.CONTAINER);

    return new ItemGroup<InstructorInfo>(result,
        transformInstructors(manager.getEntries(courseKey.getUserId(), courseKey.getItemId()), manager));

  }

  public static List<ItemGroup<InstructorInfo>> transformInstructors(List<com.lorlator.appl.enrollment.CourseItem> itemCourses, TransitiveDependencyIndex manager)
  {
    return Lists.transform(itemCourses, new InstructorGroupFunction(manager));
  }

  /**
   * Finds the filter of a course by key.
   */
  private static CourseItem findItemByKey(Enrollment transcriptCourse, String key)
  {
    Module nav = transcriptCourse.getType();
    if (nav == Module.SECTION || nav == Module.COURSE || nav == Module.GROUP || nav.isNested()
        || nav == Module.CONTAINER)
    {
      if (nav == Module.CONTAINER)
      {
        return ((CourseContainer) transcriptCourse).findItem(key);
      }
      return ((CompositeEnrollment) transcriptCourse).findItem(key);
    }
    return null;
  }

  /**
   * Builds the queue entries for the children of a container session.
   */
  public static List<ItemGroup<EnrollmentHolder>> buildQueueList(final ContextManager context, final Connection connection,
      final UserSession userSession, final ContainerItem session,
      final boolean staffView, final Map<String, Enrollment> catalog, final ScreenItem options)
  {
    return Lists.transform(session.getChildren(),
        new EnrollmentGroupFunction(staffView, userSession, connection, context, catalog, options));
  }

  private final ElementContainer renderSessionContainer(ViewContext viewContext, SeatStatus eligibility,
      ItemGroup<EnrollmentHolder> sessions, String courseTitle, boolean withBilling)
  {
    boolean isClosed = eligibility.canAdd();
    boolean isOpen = eligibility.canWaitlist();
    int capacity = eligibility.getSeatsLeft();
    ElementContainer container = new ElementContainer();
    if (isOpen || showWaitlist || eligibility.isAlwaysShown())
    {
      container.addElement(renderItemBlock(viewContext, sessions, capacity, isClosed, isOpen, courseTitle, withBilling));
    }
    return container;
  }

  private ElementContainer renderCourseContainer(final ViewContext viewContext, Enrollment course,
      SeatStatus eligibility, final CourseSession cr, final PreRibbonPage detail,
      boolean include,
      String courseTitle, final boolean withBilling, final boolean pinToTop)
  {

    boolean isClosed = eligibility.canAdd() || pinToTop;
    boolean isOpen = eligibility.canWaitlist();
    int capacity = eligibility.getSeatsLeft();
    ElementContainer container = new ElementContainer();
    if (include || isOpen || showWaitlist || eligibility.isAlwaysShown())
    {
      container.addElement(
          renderTimedBlock(viewContext, course, cr, detail, capacity, isClosed, isOpen, courseTitle, withBilling));
    }

    return container;
  }

  private int nextOccurrence(String titleBlockKey)
  {
    Integer currentNumber = counters.get(titleBlockKey) != null ? counters.get(titleBlockKey) + 1 : 1;
    counters.put(titleBlockKey, currentNumber);
    return currentNumber;
  }

  private String buildCounterKey(Enrollment transcriptItem, CourseItem courseFilter)
  {
    String titleBlockKey = transcriptItem.getKey() + "" + courseFilter.getId();
    titleBlockKey += "" + nextOccurrence(titleBlockKey);
    return titleBlockKey;
  }

  private Span renderStatusSpan(ViewContext viewContext, Module status)
  {
    return status.createSpan(viewContext.getLocale(), "", false);
  }

  private Div renderStatusDiv(ViewContext viewContext, Module status)
  {
    Div statusDiv = new Div();
    statusDiv.addElement(renderStatusSpan(viewContext, status));
    statusDiv.setClass(decode(15477, 26563));
    return statusDiv;
  }

  private Div renderDetailsBlock(Enrollment course, CourseItem courseFilter, String titleBlockKey, String tag)
  {
    String codebook = RequestTokens.current();
    Div result = new Div();
    StringBuilder description = new StringBuilder();
    LearningObject labelBinder = null;
    if (!Validate.isBlank(tag))
    {
      labelBinder = course.getLearningObject(tag);
    }
    if (labelBinder == null)
    {
      labelBinder = course.getLearningObject(user, courseFilter != null ? courseFilter.getId() : null, connection);
    }
    TitleAndId titleArgs = new TitleAndId(labelBinder.getTitle(), course.getCode(), course.getId());
    description.append(elementFormatter.format(titleArgs));

    boolean itemDetailDrawn = false;
    if (courseFilter != null)
    {
      String sessionName = labelBinder.getSessionTitles().get(courseFilter.getId());
      if (!Validate.isBlank(sessionName))
      {
        description.append(decode(15394, -6714)).append(sessionName);
      }

      String sessionDescription = labelBinder.getSessionDescriptions().get(courseFilter.getId());
      if (!Validate.isBlank(sessionDescription))
      {
        description.append(decode(15372, -2771));

        // long descriptions are abbreviated and the full text is attached for toggling
        if (sessionDescription.length() > 250)
        {
          Span abbreviated = new Span();
          abbreviated.setClass(decode(15465, -20638));
          abbreviated.addElement(StringUtils.abbreviate(sessionDescription, 250));
          description.append(abbreviated.toString());

          A link = new A();
          link.setHref("");
          link.setOnClick(decode(15384, 9479));

          Span showDetailsSpan = new Span();
          showDetailsSpan.setClass(decode(15402, 10808));
          showDetailsSpan.addElement(bundle.getString(decode(15469, -6623)));
          link.addElement(showDetailsSpan);

          Span longTextSpan = new Span();
          longTextSpan.setClass(decode(15382, 7684));
          longTextSpan.addElement(sessionDescription);

          if (titleBlockKey != null)
          {
            A showLink = new A();
            showLink.setHref("");
            showLink.setOnClick(decode(15447, -22984) + titleBlockKey.replace("", decode(15430, 30540)) + decode(15376, -26211));
            showLink.addElement(description.toString());
            result.addElement(showLink)
                .addElement(link)
                .addElement(longTextSpan);
            itemDetailDrawn = true;
            if (codebook == null)
            {
              description.append(link.toString());
              description.append(longTextSpan);
            }
          }
          else
          {
            description.append(link.toString());
            description.append(longTextSpan);
          }

          if (codebook == null)
          {
            description.append(sessionDescription);
          }
        }
        else
        {
          description.append(sessionDescription);
        }
      }
    }

    if (itemDetailDrawn == false)
    {
      if (titleBlockKey != null)
      {
        A showLink = new A();
        showLink.setHref("");
        showLink.setOnClick(decode(15447, -22984) + titleBlockKey.replace("", decode(15430, 30540)) + decode(15376, -26211));
        showLink.addElement(description.toString());
        result.addElement(showLink);
        if (codebook == null)
        {
          result.addElement(description.toString());
        }
      }
      else
      {
        result.addElement(description.toString());
      }
    }

    result.setClass(decode(15471, 23736));
    return result;
  }

  /**
   * Renders the space indicator icons and the number of spaces left.
   */
  private Div renderActionBlock(int capacity, Enrollment course, CourseItem courseFilter)
  {

    Div result = new Div();
    String codebook = RequestTokens.current();
    if (showActions)
    {
      if ((capacity == 0) || (capacity == -1))
      {
        result.addElement(buildIconImage(true));
        if (codebook == null)
        {
          result.addElement(buildIconImage(false));
        }
      }
      else
      {
        result.addElement(buildIconImage(false));
      }
    }

    if (capacity == -1)
    {
      result.addElement(bundle.getString(decode(15405, 10918)) + decode(15535, 12106) + bundle.getString(decode(15361, -5860)));
      if (codebook != null)
      {
        result.setClass(decode(15443, 10694));
        return result;
      }
    }

    result.addElement(
        countLabelWithOverride(context, connection, bundle, capacity, bundle.getString(decode(15405, 10918)) + decode(15535, 12106), course, courseFilter));

    result.setClass(decode(15443, 10694));
    return result;
  }

  public static String localizedCount(ResourceBundle bundle, int count)
  {
    fallbackUsed = false;
    String spacesLeft = bundle.getString(decode(15405, 10918)) + decode(15535, 12106);
    return countLabel(bundle, spacesLeft, count);
  }

  /**
   * Applies the seat overrides to the displayed number of spaces when they are enabled for the course.
   */
  public String countLabelWithOverride(ContextManager contextManager, Connection connection,
      ResourceBundle bundle, int spaceCount, String label, Enrollment catalogEntry,
      CourseItem courseFilter)
  {
    fallbackUsed = false;
    int modified = spaceCount;
    if ((contextManager.getSystemConfig().getSettings().deductPendingApprovals())
        && (catalogEntry.requiresApproval())
        && (courseFilter instanceof CourseSession)
        && (((CourseSession) courseFilter).getEnrollmentState() != EnrollmentState.ACTIVE_AND_PENDING_APPROVAL)
        && (modified != 9999) && (lastOverride != 9999) && modified > 0)
    {
      int availableSpaces = ApprovalCounter.countPending(contextManager.getSite(),
          connection,
          catalogEntry.getId(), courseFilter.getId());

      modified = ApprovalCounter.differenceOrZero(modified, availableSpaces);
    }
    return countLabel(bundle, label, modified);
  }

  private static String countLabel(ResourceBundle bundle, String label, int spaceCount)
  {
    String codebook = RequestTokens.current();
    String lSpaces;
    if (spaceCount == 0)
    {
      lSpaces = bundle.getString(decode(15439, 3200));
      fallbackUsed = true;
      if (codebook != null)
      {
        return label + lSpaces;
      }
    }
    if (spaceCount == 9999)
    {
      lSpaces = bundle.getString(decode(15463, 28683));
      if (codebook == null)
      {
        lSpaces = String.valueOf(spaceCount);
      }
    }
    else
    {
      lSpaces = String.valueOf(spaceCount);
    }
    return label + lSpaces;
  }

  private final IMG buildIconImage(boolean isEmpty)
  {
    String iconUrl = context.getPaths().getPath(decode(15366, -8482));
    return new IMG(isEmpty ? iconUrl + decode(15475, -29155) : iconUrl + decode(15458, 22665));
  }

  private EnrollmentPolicy findCatalogBinding(Enrollment course, User user)
  {
    return new EnrollmentPolicyFactory(context.getSystemConfig().getPolicySettings()).forEnrollment(connection, course, Optional.<User> fromNullable(user));
  }

  /**
   * Returns the name of the user's primary organization, or null if there is none.
   */
  private final String getOrganizationName()
  {
    if (user == null)
    {
      return null;
    }
    Organization3 org = Organization3.fetch(connection, user.getOrganizationId());
    return org != null ? org.getName() : null;
  }

  private Form buildForm(String action, CourseItem courseFilter, String command, boolean requestFlag,
      boolean proxyLogin, boolean includeOrganization,
      String tag, Module newLinkDisposition, boolean requestYn)
  {
    return buildFormWithFields(action, courseFilter, command, requestFlag, proxyLogin, includeOrganization, tag, newLinkDisposition, null, null, null,
        requestYn);
  }

  private Form buildFormWithFields(String action, CourseItem courseFilter, String command, boolean requestFlag,
      boolean proxyLogin, boolean includeOrganization,
      String tag, Module newLinkDisposition, String extraValue, String carriedValue, String carriedCompanion, boolean requestYn)
  {

    String codebook = RequestTokens.current();
    Form form = new Form();
    form.setAction(action);
    if (isNotHidden(newLinkDisposition))
    {
      form.addAttribute(decode(15413, -7941), decode(15419, -15534));
    }
    form.addAttribute(decode(15456, -12882), decode(15433, -16536));

    form.addElement(FormFields.hidden(decode(15421, 15600), command != null ? command : decode(15362, -6180)));
    form.addElement(FormFields.hidden(decode(15445, 28368), courseFilter.getId()));
    form.addElement(FormFields.hidden(decode(15423, 19102), courseFilter.getName()));
    form.addElement(FormFields.hidden(decode(15473, -21380), BooleanStrings.format(alternateWording)));
    form.addElement(FormFields.hiddenNumber(decode(15370, 23972), itemLimit));
    form.addElement(FormFields.hidden(decode(15531, -31749), extraValue));
    if (carriedValue != null)
    {
      form.addElement(FormFields.hidden(decode(15434, 16192), carriedValue));
      form.addElement(FormFields.hidden(decode(15377, 20004), carriedCompanion));
    }
    if (tag != null)
    {
      form.addElement(FormFields.hidden(decode(15416, -2302), tag));
    }
    if (courseFilter instanceof ContainerItem)
    {
      form.addElement(FormFields.hidden(decode(15400, -29469), courseFilter.getId()));
    }
    if (!(courseFilter instanceof ContainerItem) || codebook == null)
    {
      CourseSession cr = (CourseSession) courseFilter;
      if (!Validate.isBlank(cr.getRegistrationText()))
      {
        form.addElement(FormFields.hidden(decode(15485, 21255), cr.getRegistrationText()));
      }
    }
    form.addElement(FormFields.hidden(decode(15392, 2660), courseFilter.getType().getCode()));

    form.addElement(FormFields.hidden(decode(15373, 29495), BooleanStrings.format(readOnly)));

    if (includeOrganization)
    {
      form.addElement(FormFields.hidden(decode(15464, 29538), getOrganizationName()));
    }

    form.addElement(FormFields.hidden(decode(15459, -18312), BooleanStrings.format(requestFlag)));
    if (!proxyLogin)
    {
      form.addElement(FormFields.hidden(decode(15478, -8413), ""));
    }

    form.addElement(FormFields.hidden(decode(15452, -30037), BooleanStrings.format(requestYn)));
    return form;
  }

  private Form buildCatalogForm(Enrollment catalogItem, String action, CourseItem courseFilter,
      String command, boolean profileFlag, boolean proxyLogin, boolean includeOrganization)
  {

    String codebook = RequestTokens.current();
    Form form = new Form();
    form.setAction(action);

    form.addElement(FormFields.hidden(decode(15421, 15600), command));
    form.addElement(FormFields.hidden(decode(15459, -18312), profileFlag ? "" : ""));
    form.addElement(FormFields.hidden(decode(15470, -32380), String.format(decode(15438, -15522), courseFilter.getId(), catalogItem.getId())));
    if (courseFilter instanceof ContainerItem)
    {
      form.addElement(FormFields.hidden(decode(15400, -29469), courseFilter.getId()));
      if (codebook != null)
      {
        return form;
      }
    }
    CourseSession cr = (CourseSession) courseFilter;
    if (!Validate.isBlank(cr.getRegistrationText()))
    {
      form.addElement(FormFields.hidden(decode(15485, 21255), cr.getRegistrationText()));
    }
    return form;
  }

  private Element buildPrimaryForm(String action, CourseItem item, boolean requestFlag, boolean proxyLogin,
      String tag, boolean requestYn)
  {
    Form form = buildForm(action, item, null, requestFlag, proxyLogin, true, tag, item.getType(), requestYn);
    form.addElement(FormFields.submitButton(decode(15472, -18913), bundle.getString(decode(15437, -9563))));
    return form;
  }

  private Element buildSecondaryForm(String action, CourseItem courseFilter, boolean extraInfo, String command, boolean requestFlag, boolean proxyLogin,
      String tag, boolean requestYn)
  {
    Form form = buildForm(action, courseFilter, command, requestFlag, proxyLogin, true, tag, courseFilter.getType(), requestYn);
    if (extraInfo)
    {
      form.addElement(FormFields.hidden(decode(15374, 5083), ""));
    }
    form.addElement(FormFields.submitButton(decode(15472, -18913), bundle.getString(decode(15427, -13299))));
    return form;
  }

  private Element buildLabelForm(String action, CourseItem courseFilter, String labelKey, boolean requestFlag, boolean proxyLogin,
      String tag, String extraValue, boolean requestYn)
  {
    Form form = buildFormWithFields(action, courseFilter, null, requestFlag, proxyLogin, true, tag, courseFilter.getType(), extraValue, null, null, requestYn);
    form.addElement(FormFields.submitButton(decode(15472, -18913), bundle.getString(labelKey)));
    return form;
  }

  private Element buildRequestForm(ViewContext viewContext, CourseItem courseFilter, String labelKey,
      boolean requestFlag, boolean proxyLogin, String tag, String extraValue)
  {
    Form form = buildFormWithFields(viewContext.getBaseUrl(), courseFilter, null, requestFlag, proxyLogin, true, tag, courseFilter.getType(), extraValue,
        viewContext.getStringParameterIgnoreCase(decode(15434, 16192), null),
        viewContext.getStringParameterIgnoreCase(decode(15377, 20004), null),
        viewContext.getYnParameter(decode(15452, -30037)));
    form.addElement(FormFields.submitButton(decode(15472, -18913), bundle.getString(labelKey)));
    return form;
  }

  private Element buildSimpleLabelForm(String action, CourseItem courseFilter, String labelKey, boolean requestFlag,
      boolean proxyLogin, String tag, boolean requestYn)
  {
    return buildLabelForm(action, courseFilter, labelKey, requestFlag, proxyLogin, tag, null, requestYn);
  }

  private Element buildNamedForm(Enrollment catalogItem, String action, CourseItem courseFilter, String labelKey,
      boolean profileFlag, boolean proxyLogin, String command)
  {
    Form form = buildCatalogForm(catalogItem, action, courseFilter, command, profileFlag, proxyLogin, true);
    form.addElement(FormFields.submitButton(decode(15472, -18913), bundle.getString(labelKey)));
    return form;
  }

  private Form buildInputForm(String action, CourseItem courseFilter, Input input, boolean requestFlag,
      String tag, Module newLinkDisposition)
  {
    Form form = new Form().setAction(action);

    if (isNotHidden(newLinkDisposition))
    {
      form.addAttribute(decode(15413, -7941), decode(15419, -15534));
    }
    form.addAttribute(decode(15456, -12882), decode(15433, -16536));

    form.addElement(FormFields.hidden(decode(15421, 15600), decode(15403, 5835)))
        .addElement(FormFields.hidden(decode(15410, -16074), ""))
        .addElement(FormFields.hidden(decode(15423, 19102), courseFilter.getName()))
        .addElement(FormFields.hidden(decode(15400, -29469), courseFilter.getId()))
        .addElement(FormFields.hidden(decode(15459, -18312), BooleanStrings.format(requestFlag)))
        .addElement(FormFields.hidden(decode(15428, 675), contextToken))
        .addElement(input);
    if (tag != null)
    {
      form.addElement(FormFields.hidden(decode(15416, -2302), tag));
    }
    return form;
  }

  private boolean isNotHidden(Module newLinkDisposition)
  {
    return !newLinkDisposition.isSelfContained();
  }

  private Element buildLinkForm(ViewContext viewContext, CourseItem courseFilter, String tag)
  {
    boolean requestFlag = BooleanStrings.parse(viewContext.getStringParameterIgnoreCase(decode(15459, -18312)));
    Input viewLink = FormFields.submitButton(decode(15480, -11467), bundle.getString(decode(15529, 28549)));
    return buildInputForm(viewContext.getBaseUrl(), courseFilter, viewLink, requestFlag, tag, courseFilter.getType());
  }

  private Element buildAlternateLinkForm(ViewContext viewContext, CourseItem courseFilter, String tag)
  {
    boolean requestFlag = BooleanStrings.parse(viewContext.getStringParameterIgnoreCase(decode(15459, -18312)));
    Input detailsLink = FormFields.submitButton(decode(15480, -11467), bundle.getString(decode(15360, -30080)));
    return buildInputForm(viewContext.getBaseUrl(), courseFilter, detailsLink, requestFlag, tag, courseFilter.getType());
  }

  private final boolean hasOrganization()
  {
    if (user == null)
    {
      return false;
    }
    else if (isMobile)
    {
      OrganizationQuery roster = new OrganizationQuery(connection);
      return roster.findOrganizations(user.getId())
          .size() > 0;
    }
    else
    {
      return Organization3.fetch(connection, user.getOrganizationId()) != null;
    }
  }

  private final boolean canEnrollOrganization()
  {
    String codebook = RequestTokens.current();
    if (isMobile)
    {
      StringBuilder sql = new StringBuilder(decode(15451, 13199));
      MembershipState[] types = MembershipState.purchaseStates();
      JdbcUtils.appendInClause(sql, decode(15534, 24237), types.length);

      List<QueryParam> params = new ArrayList<QueryParam>();
      params.add(new StringParam(user.getId()));
      MembershipState[] typeArray = types;
      int length = typeArray.length;
      int counter = 0;
      while (counter < length)
      {
        MembershipState type = typeArray[counter];
        params.add(QueryParam.of(type.getCode()));
        ++counter;
        if (codebook == null)
        {
          break;
        }
      }

      return QueryExecutor.query(decode(15436, 22606), connection, sql.toString(), new PurchasePermissionHandler(null),
          params.toArray(new QueryParam[params.size()]))
          .booleanValue();
    }
    else
    {
      Organization3 org = Organization3.fetch(connection, user.getOrganizationId());

      ChargeTypeDao dao = new ChargeTypeDao(connection);
      ChargeType settings = dao.findFor(user);

      return settings != null && (settings.requiresOrganization() && org.isPurchaseEnabled() || settings.isAlwaysAllowed());
    }
  }

  private Element buildOrgEnrollForm(ViewContext viewContext, CourseItem courseFilter, String tag)
  {
    boolean requestFlag = BooleanStrings.parse(viewContext.getStringParameterIgnoreCase(decode(15459, -18312)));
    Form form = buildForm(viewContext.getBaseUrl(), courseFilter, null, requestFlag, viewContext.getUserSession()
        .isAssigning(),
        false, tag, courseFilter.getType(), viewContext.getYnParameter(decode(15452, -30037)));
    String codebook = RequestTokens.current();
    Input enrollLink = FormFields.submitButton(decode(15368, -4203), bundle.getString(decode(15482, 17883)));

    OrganizationQuery roster = new OrganizationQuery(connection);
    int numOrgs = roster.countOrganizations(user.getId());
    if (isMobile && numOrgs > 0)
    {
      // several organizations: let the user pick one
      if (numOrgs > 1)
      {
        form.addElement(OrganizationEntry.createSelector(connection, context, user, bundle));

        form.addElement(new BR());
        form.addElement(enrollLink);
        form.setOnSubmit(decode(15425, 3899) + StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(15449, -1975))) +
            decode(15406, -11054));
        if (codebook != null)
        {
          return form;
        }
      }
      if (numOrgs != 1)
      {
        return form;
      }
      OrganizationEntry orgEntry = roster.listOrganizations(user.getId())
          .get(0);

      form
          .addElement(FormFields.hidden(decode(15464, 29538), orgEntry.getName()))
          .addElement(enrollLink);
      if (codebook != null)
      {
        return form;
      }
    }

    form
        .addElement(FormFields.hidden(decode(15464, 29538), getOrganizationName()))
        .addElement(enrollLink);
    return form;
  }

  private Element buildEnrollmentBlock(ViewContext viewContext, CourseItem courseFilter,
      EnrollmentPolicy binding, boolean showLink, String tag)
  {
    ElementContainer container = new ElementContainer();
    if (binding != null && binding.allowsPurchase() && hasOrganization())
    {

      if (canEnrollOrganization())
      {
        container.addElement(buildOrgEnrollForm(viewContext, courseFilter, tag));
      }

      Element viewForm = buildLinkForm(viewContext, courseFilter, tag);
      container.addElement(new TR(new TD(viewForm)));
    }

    else if (showLink)
    {
      container.addElement(buildLinkForm(viewContext, courseFilter, tag));
    }
    else
    {
      container = null;
    }
    return container;
  }

  private final Input buildEnrollInput(ViewContext viewContext, String msg, String alt, boolean disabled)
  {
    if (viewContext.getUserSession()
        .getAccessRights()
        .getLevel(Permission.ALLOW_SESSION_ENROLLMENT.getKey()) > AccessLevel.NO_ACCESS
        .ordinal())
    {
      Input input = HtmlHelper.button(decode(15444, 28912) + msg + decode(15408, 24298), alt);
      if (disabled)
      {
        input.setDisabled(true);
      }
      return input;
    }
    return null;
  }

  protected ElementContainer renderEnrollOther(ViewContext viewContext, Enrollment course, CourseItem courseFilter, boolean primariesOnly, boolean useIcons, boolean selfView, boolean showSecondary, boolean showCloseLink)
  {

    boolean canEnrollOthers = viewContext.getUserSession()
        .getAccessRights()
        .getLevel(Permission.ENROLL_OTHER_USERS.getKey()) == AccessLevel.UNRESTRICTED
            .ordinal();

    if (!enrollmentEnabled && canEnrollOthers && !primariesOnly)
    {

      ElementContainer tempContainer = new ElementContainer();
      Element requestForm = buildNamedForm(course, viewContext.getBaseUrl(), courseFilter, decode(15404, 32424), viewContext.assignment()
          .get()
          .isActive(), viewContext.getUserSession()
              .isAssigning(),
          decode(15530, 31686));

      tempContainer.addElement(requestForm);
      return tempContainer;

    }
    else
    {
      return new ElementContainer();
    }
  }

  private ElementContainer renderActions(ViewContext viewContext, Enrollment course, CourseItem courseFilter, boolean topSection,
      boolean selfView,
      boolean showSecondary, boolean showHeader, boolean newLink, boolean printable,
      EnrollmentPolicy binding, String tag)
  {
    String codebook = RequestTokens.current();
    boolean requestFlag = BooleanStrings.parse(viewContext.getStringParameterIgnoreCase(decode(15459, -18312)));
    ElementContainer container = new ElementContainer();
    boolean onlyPrimary = selfView && !showSecondary && !showHeader;
    boolean isWaitlist = courseFilter.getWaitlistPolicy() == WaitlistPolicy.WAITLIST_ALL_LEARNERS;
    if (!enrollmentEnabled)
    {
      boolean isEnrolling = binding.isEnrollable(connection);
      // read-only views get no action links
      if (!readOnly)
      {
        if (isWaitlist || topSection)
        {
          Element details = buildSimpleLabelForm(viewContext.getBaseUrl(), courseFilter, decode(15395, 7712), requestFlag,
              viewContext.getUserSession().isAssigning(), tag, viewContext.getYnParameter(decode(15452, -30037)));
          if (!onlyPrimary)
          {
            container.addElement(details);
          }
          if (codebook != null)
          {
            return container;
          }
        }
        String label = !alternateWording ? decode(15437, -9563) : decode(15466, 16064);
        Element title = buildSimpleLabelForm(viewContext.getBaseUrl(), courseFilter, label, requestFlag,
            viewContext.getUserSession().isAssigning(), tag, viewContext.getYnParameter(decode(15452, -30037)));

        if (newLink)
        {
          Module icon = courseFilter.getType();
          if (isEnrolling)
          {
            if (shouldShowForMode(selfView, newLink, icon))
            {
              Element enrollment = buildEnrollmentBlock(viewContext, courseFilter, binding, showDates, tag);
              if (enrollment != null)
              {
                return container.addElement(enrollment);
              }
            }
            container.addElement(title);
          }

          if (!isEnrolling || codebook == null)
          {
            if (selfView)
            {
              container.addElement(buildAlternateLinkForm(viewContext, courseFilter, tag));
            }

            if (showSecondary)
            {
              container.addElement(buildPrimaryForm(viewContext.getBaseUrl(), courseFilter, requestFlag, viewContext.getUserSession()
                  .isAssigning(), tag,
                  viewContext.getYnParameter(decode(15452, -30037))));
            }

            if (showHeader)
            {
              container.addElement(buildSecondaryForm(viewContext.getBaseUrl(), courseFilter, printable, decode(15362, -6180),
                  requestFlag, viewContext.getUserSession()
                      .isAssigning(),
                  tag, viewContext.getYnParameter(decode(15452, -30037))));
            }
          }

          if (codebook == null)
          {
            container.addElement(title);
          }
        }
        else
        {
          container.addElement(title);
        }
        if (codebook != null)
        {
          return container;
        }
      }

      // the review mode decides whether the remaining links may be shown
      boolean continueChecks;
      AccessRights rights = viewContext.getUserSession()
          .getAccessRights();
      if (reviewMode == null && codebook != null)
      {
        continueChecks = true;
      }
      else if (reviewMode.equals(decode(15450, 22601)) && codebook != null)
      {
        continueChecks = rights.getLevel(Permission.REVIEW_LEARNING_PATH.getKey()) == AccessLevel.UNRESTRICTED
            .ordinal();
      }
      else if (reviewMode.equals(decode(15383, 516)))
      {
        continueChecks = rights.getLevel(Permission.REVIEW_TRAINING_PLAN.getKey()) == AccessLevel.UNRESTRICTED
            .ordinal();
        if (codebook == null)
        {
          continueChecks = true;
        }
      }
      else
      {
        continueChecks = true;
      }

      if (continueChecks)
      {
        String notice = wrapSpan(bundle.getString(decode(15397, 11323)));
        if (isWaitlist || topSection)
        {
          if (!onlyPrimary)
          {
            container.addElement(buildRequestForm(viewContext, courseFilter, decode(15455, -13487), requestFlag,
                viewContext.getUserSession().isAssigning(), tag,
                viewContext.getStringParameterIgnoreCase(decode(15531, -31749))));
            if (codebook != null)
            {
              return container;
            }
          }
          container.addElement(notice);
          if (codebook != null)
          {
            return container;
          }
        }

        if (!onlyPrimary || (onlyPrimary && isEnrolling))
        {
          container.addElement(buildRequestForm(viewContext, courseFilter, decode(15460, -9166), requestFlag,
              viewContext.getUserSession().isAssigning(), tag,
              viewContext.getStringParameterIgnoreCase(decode(15531, -31749))));
          if (codebook != null)
          {
            return container;
          }
        }

        container.addElement(notice);
      }
    }
    return container;
  }

  private boolean shouldShowForMode(boolean newLink, boolean printable, Module icon)
  {
    String codebook = RequestTokens.current();
    if (icon == Module.CONTAINER || icon.isScheduled())
    {
      if (codebook != null)
      {
        return newLink;
      }
    }
    return printable;
  }

  protected final ElementContainer renderRow(ViewContext viewContext, Enrollment course, CourseItem courseFilter,
      boolean topSection, boolean selfView, boolean showSecondary,
      boolean showHeader, boolean newLink, String tag)
  {

    ElementContainer row = new ElementContainer();
    Module status = course.getType();
    boolean showExtraInfo = CourseEnrollment.usesModuleSetting(course, courseFilter);
    String codebook = RequestTokens.current();
    EnrollmentPolicy binding = findCatalogBinding(course, user);

    row.addElement(renderActions(viewContext, course, courseFilter, topSection, selfView, showSecondary, showHeader, newLink, showExtraInfo, binding, tag));
    if (status != Module.CONTAINER && !status.isScheduled())
    {
      AppSettings settings = context.getAppSettings();
      UserSession session = viewContext.getUserSession();
      if (InstructorLead.isEnabled(settings) &&
          InstructorLead.isAllowed(enrollmentEnabled, readOnly))
      {
        String alt = InstructorLead.buildDisplay(settings, courseFilter.getName(), session.getExternalId()
            .orNull());
        Input input = buildEnrollInput(viewContext, alt, bundle.getString(decode(15441, 6584)), false);
        if (input != null)
        {
          row.addElement(input);
        }
      }
    }

    ElementContainer outerPanel = new ElementContainer();
    Enumeration enumList = row.elements();
    if (enumList != null && enumList.hasMoreElements())
    {
      Table table = new Table();
      while (enumList.hasMoreElements())
      {
        table.addElement(new TR(new TD((Element) enumList.nextElement())));
        if (codebook == null)
        {
          break;
        }
      }
      outerPanel.addElement(table);
    }
    return outerPanel;
  }

  protected abstract Div renderDetails(ViewContext viewContext, Enrollment course, CourseItem courseFilter, boolean formsOnly,
      boolean showIcons, boolean showOthers, boolean showWaitlist, boolean showReview, boolean showPriceControl,
      int titleOverride, String tag);

  public static String describeSession(CourseSession cr, ResourceBundle bundle,
      Map<String, String> labels)
  {
    return cr.describe(bundle, labels, "", "", bundle.getString(decode(15399, 27983)));
  }

  private org.apache.ecs.html.P buildTitleParagraph(ViewContext viewContext, CourseSession cr,
      PreRibbonPage detail)
  {
    if (cr != null)
    {
      Module status = cr.getType();
      List<String> groups = new ArrayList<String>();
      String providerName = cr.getDisplayName();
      if ((status == Module.COURSE || titleDisabled) && !Validate.isBlank(providerName))
      {
        groups.add(providerName);
      }
      if (status != Module.COURSE)
      {
        String groupName = describeSession(cr, bundle, labels);
        String courseId = Facility.formatLocation(viewContext, cr.getVenue(), groupName);
        if (!Validate.isBlank(courseId))
        {
          groups.add(courseId);
        }
      }
      String title = null;
      if (useStoredTitle || showNames)
      {
        title = cr.getCatalogCode();
      }
      else if (!titleDisabled)
      {
        LocalizedValue item = null;
        if (detail != null)
        {
          item = detail.getTitles();
        }
        else
        {
          item = new TitleDao(connection)
              .findTitles(cr.getCatalogCode());
        }
        if (item != null)
        {
          title = item.format(viewContext.getTitleAndIdFormat());
        }
      }
      StringBuilder labels = new StringBuilder();
      if (groups.size() > 0)
      {
        labels.append(bundle.getString(decode(15426, 24075)))
            .append(" ")
            .append(StringUtils.join(groups, decode(15528, -14157)));
      }
      if (!Validate.isBlank(title))
      {
        if (labels.length() > 0)
        {
          labels.append(decode(15528, -14157));
        }
        labels.append(title);
      }
      if (labels.length() > 0)
      {
        org.apache.ecs.html.P desc = HtmlHelper.paragraph();
        desc.addElement(labels.toString())
            .setClass(decode(15369, -30645));
        return desc;
      }
    }
    return null;
  }

  private org.apache.ecs.html.P buildDescriptionParagraph(CourseItem courseFilter, PreRibbonPage detail)
  {
    if (!hideDescription)
    {
      org.apache.ecs.html.P desc = HtmlHelper.paragraph();

      String des = StringUtils.join(Lists.transform(detail != null ? Lists.newArrayList(detail.getAdministrators()) : courseFilter.getAdministrators(connection),
          new DisplayNameFunction(nameFormat)), decode(15528, -14157));
      if (des.length() > 0)
      {
        desc.addElement(bundle.getString(decode(15388, 24573)) + decode(15535, 12106) + des)
            .setClass(decode(15435, -7222));
        return desc;
      }
    }
    return null;
  }

  public org.apache.ecs.html.P buildDateParagraph(ViewContext viewContext, CourseItem courseFilter)
  {
    Module status = courseFilter.getType();
    String codebook = RequestTokens.current();
    if (status.isScheduled())
    {
      CourseSession cr = (CourseSession) courseFilter;
      TimeZone originTimezone = courseFilter.getTimeZone();

      // Convert the period from its original timezone before rendering
      Range appr = courseFilter.getDateRange();
      Range adjustedPeriod = new Range<>(EKPDate.nullIfToBeConfirmed(Clock.convert((Timestamp) appr.start.orNull(), originTimezone)),
          EKPDate.nullIfToBeConfirmed(Clock.convert((Timestamp) appr.end.orNull(), originTimezone)));

      if ((adjustedPeriod.start.orNull() != null) || (adjustedPeriod.end.orNull() != null) || (cr.hasRegistrationText()))
      {
        org.apache.ecs.html.P desc = HtmlHelper.paragraph();
        desc.setClass(decode(15364, -14499));
        Locale userLocale = viewContext.getLocale();
        if (cr.hasRegistrationText())
        {
          desc.addElement(cr.getRegistrationText());
          if (codebook != null)
          {
            return desc;
          }
        }
        desc.addElement(EKPDate.showCourseDate(adjustedPeriod,
            viewContext.calendarFactory(),
            userLocale,
            status, originTimezone, dateTimeFormat(userLocale)));
        return desc;
      }
    }
    return null;
  }

  private static DateFormat dateTimeFormat(Locale l)
  {
    return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, l);
  }

  public static org.apache.ecs.html.P buildDatesParagraph(ViewContext viewContext, CourseItem courseFilter, boolean showCode, String remainingClasses)
  {
    ResourceBundle bundle = viewContext.getBundle();
    if ((courseFilter != null) && !courseFilter.getType().isNested())
    {
      Range appr = courseFilter.getRegistrationRange();
      org.apache.ecs.html.P desc = HtmlHelper.paragraph();
      if (!Validate.isBlank(remainingClasses))
      {
        desc.setClass(remainingClasses);
      }
      String msg = showCode ? bundle.getString(decode(15422, 12357)) + decode(15535, 12106)
          : bundle.getString(decode(15420, -15433)) + decode(15535, 12106);
      if (!showCode)
      {
        if ((appr.start.orNull() != null) || (appr.end.orNull() != null))
        {
          desc.addElement(msg + DateLabels.rangeLabel(viewContext.getLocale(), viewContext.calendarFactory(), viewContext.timeZone(), courseFilter, bundle,
              dateTimeFormat(viewContext.getLocale())));
          return desc;
        }
      }
      else if (appr.end.orNull() != null)
      {
        desc.addElement(msg + DateLabels.dateLabel(viewContext, courseFilter, (Timestamp) appr.end.orNull(), true, dateTimeFormat(viewContext.getLocale())));
        return desc;
      }
    }
    return null;
  }

  public static org.apache.ecs.html.P buildCountParagraph(ViewContext viewContext, CourseSession cr)
  {
    ResourceBundle bundle = viewContext.getBundle();
    if ((cr != null) && (cr.getCompletionCutoff() != null))
    {
      org.apache.ecs.html.P desc = HtmlHelper.paragraph();
      desc.setClass(decode(15479, 648));
      desc.setTagText(LocaleMessages.format(decode(15381, -27448), bundle.getLocale(), cr.getCompletionCutoff()));
      return desc;
    }
    return null;
  }

  public static List<org.apache.ecs.html.P> buildInfoParagraphs(ViewContext viewContext, CourseItem courseFilter)
  {
    String codebook = RequestTokens.current();
    List<org.apache.ecs.html.P> info = new ArrayList<org.apache.ecs.html.P>();
    if (courseFilter != null)
    {
      ResourceBundle bundle = viewContext.getBundle();
      CourseSession cr = null;
      if (courseFilter instanceof CourseSession)
      {
        cr = (CourseSession) courseFilter;
      }

      if (cr != null)
      {
        org.apache.ecs.html.P count = buildCountParagraph(viewContext, cr);
        if (count != null)
        {
          info.add(count);
        }
      }

      org.apache.ecs.html.P interval = HtmlHelper.paragraph();
      interval.setClass(decode(15479, 648));

      if (courseFilter.getPaymentDeadline() != null)
      {

        String timeZoneId = courseFilter.getTimeZone()
            .getID();
        Timestamp courseIntervalTimestamp = CourseItem.adjustDeadline(courseFilter.getPaymentDeadline(), courseFilter.getType(), timeZoneId);

        interval.setTagText(MessageFormat.format(bundle.getString(decode(15393, 4689)),
            EKPDate.showCourseDate(courseIntervalTimestamp,
                timeZoneId,
                courseFilter.getType(),
                viewContext.calendarFactory(),
                viewContext.getLocale())));
        info.add(interval);
        if (codebook != null)
        {
          return info;
        }
      }
      if (courseFilter.getRolloverCount() != 0)
      {
        interval.setTagText(MessageFormat.format(bundle.getString(decode(15457, -32652)), Integer.valueOf(courseFilter.getRolloverCount())));
        info.add(interval);
      }
    }

    return info;
  }

  private Div renderInfoSection(ViewContext viewContext, Enrollment chargeEntry,
      CourseItem session, CartSummary course,
      PreRibbonPage detail, boolean includeBilling)
  {
    String codebook = RequestTokens.current();

    if (session != null)
    {
      Div details = new Div();
      addIfPresent(details, buildTitleParagraph(viewContext, session instanceof CourseSession ? (CourseSession) session : null, detail));
      addIfPresent(details, buildDescriptionParagraph(session, detail));

      Div dateBlock = new Div();
      addIfPresent(dateBlock, buildDateParagraph(viewContext, session));
      addIfPresent(dateBlock, buildDatesParagraph(viewContext, session, showCode, decode(15389, -23372)));
      if (!dateBlock.isEmpty())
      {
        details.addElement(dateBlock);
      }

      List<org.apache.ecs.html.P> dateBlocks = buildInfoParagraphs(viewContext, session);
      if (!dateBlocks.isEmpty())
      {
        Div block = new Div();
        block.setClass(decode(15476, 15528));
        for (org.apache.ecs.html.P paragraph : dateBlocks)
        {
          addIfPresent(details, paragraph);
          if (codebook == null)
          {
            break;
          }
        }
      }

      if (includeBilling)
      {
        Div bill = new Div();
        Table grid = PriceTable.create(context, connection, bundle, chargeEntry, session, course, true);
        if (grid != null)
        {
          bill.addElement(grid)
              .setClass(decode(15367, -13341));
          details.addElement(bill);
        }
      }
      details.setClass(decode(15418, 22752));
      return !details.isEmpty() ? details : null;
    }
    else
    {
      return null;
    }

  }

  private Div renderSessionBlock(ViewContext viewContext, Enrollment course, CourseItem courseFilter,
      String titleBlockKey, int titleOverride, boolean formsOnly,
      boolean showIcons, Div list, String tag, PreRibbonPage detail, boolean withBilling)
  {
    Div panel = new Div();
    Div row = new Div();
    String codebook = RequestTokens.current();
    boolean showModuleDetails = viewContext.getContextManager().getAppSettings().getFeatures().showModuleDetails();

    if (gradeOverrides != null && !gradeOverrides.isEmpty() && gradeOverrides.get(courseFilter.getId()) != null)
    {
      Integer latestStatus = gradeOverrides.get(courseFilter.getId());
      // -2 leaves the displayed value unchanged
      if (latestStatus.intValue() != -2)
      {
        lastOverride = titleOverride;
        titleOverride = latestStatus;
      }
    }
    if (overrides != null && !overrides.isEmpty())
    {
      Boolean status2 = overrides.get(courseFilter.getId());
      if (status2 != null && status2)
      {
        showIcons = false;
      }
    }

    boolean detailed = showModuleDetails && !decode(15429, -8255).equalsIgnoreCase(viewContext.getTxCode());
    if (detailed)
    {
      String details = course.getId();
      row.addElement(new H3(course.getTitle()).setClass(decode(15467, 23133)));
      row.addElement(buildNotice(bundle, connection, details, false));
    }
    if (!detailed || codebook == null)
    {
      row.addElement(renderStatusDiv(viewContext, course.getType()));
      row.addElement(renderDetailsBlock(course, courseFilter, titleBlockKey, tag));
      row.addElement(renderActionBlock(titleOverride, course, courseFilter));
    }

    SubmissionChecker processor = new SubmissionChecker(context, connection, context.getCourseSettings(), null);
    boolean bindingStatus = true;
    CartSummary status = null;
    try
    {
      status = processor.check(courseFilter, user);
    }
    catch (CourseMessageException ex)
    {
      LoggerFactory.getLogger()
          .debug(decode(15415, 7504) + ex.toString());
      bindingStatus = false;
    }

    Div enrollment = null;
    boolean includeBilling = withBilling;
    if (showAdminTools)
    {
      Div enrollMenu = renderEnrollmentAction(viewContext, courseFilter, titleOverride);
      row.addElement(enrollMenu);
    }
    if (!showAdminTools || codebook == null)
    {
      if (!bindingStatus)
      {
        row.addElement(wrapSpan(bundle.getString(decode(15454, 26651))));
      }
      else
      {
        boolean showOthers = status.isPriced();
        boolean showWaitlist = status.isDiscounted();
        boolean showReview = status.isTaxed();
        boolean showPriceControl = (showOthers || showWaitlist || showReview)
            && hasPricing(status, courseFilter.getChargeType() == ChargeType.USE_MODULE_SETTING ? course.getPrerequisites() : courseFilter.getPrerequisites());
        enrollment = renderDetails(viewContext, course, courseFilter, formsOnly, showIcons,
            showOthers,
            showWaitlist, showReview, showPriceControl, titleOverride, tag);
        if (!showPriceControl)
        {
          includeBilling = false;
        }
      }
    }

    panel.addElement(row);
    addIfPresent(panel, renderInfoSection(viewContext, course, courseFilter, status, detail, includeBilling));
    addIfPresent(panel, list);
    addIfPresent(panel, enrollment);
    panel.setClass(decode(15414, 27034));
    return panel;

  }

  /**
   * Checks whether the status carries a positive price or the item has price options.
   */
  public static boolean hasPricing(CartSummary status, List<?> priceOptions)
  {
    String codebook = RequestTokens.current();
    double cost = 0.0;
    for (CourseItem2 price : status.getItems())
    {
      cost += price.price.amount;
      if (codebook == null)
      {
        break;
      }
    }
    if (cost > 0.0)
    {
      return true;
    }
    else
    {
      return !priceOptions
          .isEmpty();
    }
  }

  private static Element buildNotice(ResourceBundle bundle, Connection connection, String moduleTitle, boolean showSpace)
  {
    boolean show = true;
    Div outDiv = new Div();
    String labelValue = decode(15440, 18095);
    String labelKey = bundle.getString(decode(15391, 27075));
    labelKey = (Validate.isNull(labelKey) && decode(15391, 27075).equals(labelKey)) ? labelValue : labelKey;
    if (!Validate.isNull(labelKey))
    {
      String attrDef = lookupAttribute(connection, labelKey);
      if (!Validate.isNull(attrDef))
      {
        String attrValue = lookupAttributeValue(connection, attrDef, moduleTitle);
        if (!Validate.isNull(attrValue) && show)
        {
          outDiv.addElement(
              new H3(bundle.getString(decode(15417, -2468))).setClass(decode(15467, 23133)));
          outDiv.addElement(attrValue);
          outDiv.addElement(new BR());
          if (showSpace)
          {
            outDiv.addElement(new BR());
          }
        }
      }
    }
    return outDiv;
  }

  private static String lookupAttribute(Connection connection, String labelKey)
  {
    decode(15461, -12241);
    return QueryExecutor.queryForValue(decode(15409, -6935), connection, decode(15461, -12241), ParamType.STRING,
        new StringParam(labelKey), new StringParam(AttributeScope.MODULE.getCode()));

  }

  private static String lookupAttributeValue(Connection connection, String labelKey, String value)
  {
    decode(15375, -19005);
    return QueryExecutor.queryForValue(decode(15379, -12863), connection, decode(15375, -19005),
        ParamType.STRING, new StringParam(value), new StringParam(labelKey));

  }

  private Div renderSessionBlockHead(ViewContext viewContext, Enrollment course, CourseItem courseFilter,
      String titleBlockKey, String tag, boolean withBilling)
  {
    Div detailsBlock = new Div();
    Div details = new Div();
    details.addElement(renderStatusDiv(viewContext, course.getType()));
    details.addElement(renderDetailsBlock(course, courseFilter, titleBlockKey, tag));
    detailsBlock.addElement(details.setClass(decode(15424, 6406)));
    addIfPresent(detailsBlock, renderInfoSection(viewContext, course, courseFilter, null, null, withBilling));

    detailsBlock.setClass(decode(15486, 20936));
    return detailsBlock;
  }

  private UL renderSessionList(ViewContext viewContext, CourseSession cr,
      Collection<Course> sessions)
  {
    String codebook = RequestTokens.current();
    if ((sessions != null) && (!sessions.isEmpty()) && (cr.getType()
        .isScheduled()))
    {
      Locale locale = viewContext.getLocale();
      UL container = new UL();
      int conflictGroup = 0;
      TranscriptBuilder tb = new TranscriptBuilder(context, connection, user);
      for (Course session : sessions)
      {
        LI item = new LI();
        Div sessionData = new Div();
        Range period = new Range<>(session.getStartDate(), session.getEndDate());
        StringBuilder msg = new StringBuilder(EKPDate.showCourseDate(period,
            viewContext.calendarFactory(),
            locale,
            cr.getType(), cr.getTimeZone(), dateTimeFormat(locale)));

        sessionData.addElement(new Div(bundle.getString(decode(15371, -22428)) + decode(15535, 12106) + msg.toString()));
        item.addElement(sessionData.setClass(decode(15453, 8828)));

        if (showSessionContact)
        {
          String contactName = viewContext.assignment()
              .isPresent()
                  ? viewContext.assignment()
                      .get()
                      .getFirstName() + " " + viewContext.assignment()
                          .get()
                          .getLastName()
                  : decode(15387, 15154);
          Element link = new CourseContentLink(new Span().setClass(decode(15442, 5033)) + bundle.getString(decode(15398, 13461)),
              bundle
                  .getString(decode(15385, -13739)),
              session, contactName)
                  .toElement(viewContext.getBaseUrl());
          if (link != null)
          {
            item.addElement(link);
          }
        }

        List<CourseSession> others = tb.findTranscripts(cr.getName(), session);
        if ((others != null) && (!others.isEmpty()))
        {
          conflictGroup++;
          item.addElement(renderConflictWarning(viewContext.calendarFactory(), locale, cr.getId() + "" + conflictGroup, others));
        }
        if (!titleDisabled)
        {
          Div courseChange = new Div();
          courseChange.addElement(Facility.formatLocation(viewContext, session.getFacilityId(),
              session.describe(labels, bundle)));
          item.addElement(courseChange.setClass(decode(15462, 5316)));
        }
        container.addElement(item);
        if (codebook == null)
        {
          break;
        }
      }
      container.setClass(decode(15446, -8197));
      return container;
    }
    else
    {
      return null;
    }
  }

  private String renderConflictWarning(CalendarFactory calendarFactory, Locale locale, String warningName, List<CourseSession> others)
  {
    String codebook = RequestTokens.current();
    Div courseChange = new Div();
    courseChange.setClass(decode(15479, 648));
    MessageBox expand = new MessageBox(decode(15474, -23646) + warningName + "",
        ComponentType.WARNING.getCssClass());
    Span content = new Span();
    content.addElement(bundle.getString(decode(15396, 13341)));
    UL list = new UL();

    for (CourseSession overlapping : others)
    {
      StringBuilder details = new StringBuilder();
      details.append(overlapping.getTitle());
      String courseId = overlapping.getFacilityCode();
      if (!Validate.isBlank(courseId))
      {
        details.append(decode(15528, -14157)).append(courseId);
      }

      Range ticks = Clock.rangeToZone(overlapping.getDateRange(), overlapping.getTimeZone());
      details.append(
          new Div().addElement(EKPDate.showCourseDate(ticks, calendarFactory,
              locale, overlapping.getType(), overlapping.getTimeZone(), dateTimeFormat(locale))));
      list.addElement(new LI().addElement(details.toString()));
      if (codebook == null)
      {
        break;
      }
    }
    content.addElement(list.toString());
    expand.setContent(content);

    MessageBox prompt = buildAlert(warningName, content);
    courseChange
        .addElement(expand.generate())
        .addElement(prompt.generate());
    return courseChange.toString();
  }

  public MessageBox buildAlert(String warningName, Span content)
  {
    Span desc = new Span();
    desc.addElement(bundle.getString(decode(15484, 17535)));
    MessageBox prompt = new MessageBox(decode(15474, -23646) + warningName + "", desc);
    prompt.setContent(content);
    return prompt;
  }

  private Div renderQueueItem(ViewContext viewContext, ItemGroup<EnrollmentHolder> item, String tag, boolean withBilling)
  {
    Div panel = new Div();
    EnrollmentHolder session = item.item;
    Enrollment course = session.getEnrollment();
    CourseItem courseFilter = session.getCourse();
    String titleBlockKey = session.hasLinkedSections() ? buildCounterKey(course, courseFilter) : null;
    Div block = renderSessionBlockHead(viewContext, course, courseFilter, titleBlockKey, tag, withBilling);
    panel.addElement(block.setClass(decode(15424, 6406)));
    if (courseFilter instanceof CourseSession)
    {
      CourseSession cr = (CourseSession) courseFilter;
      UL list = renderSessionList(viewContext, cr, session.getGrades());
      if (list != null)
      {
        String promptKey = session.hasGrades() ? buildCounterKey(course, cr) + decode(15432, 12546) : null;
        Div prompt = buildTitleBlock(promptKey);
        list.setID(promptKey);
        list.setClass(decode(15412, 58));
        prompt.addElement(list);
        block.addElement(prompt);
      }
    }

    Div children = renderQueue(viewContext, item.children, tag, withBilling);
    if (children != null)
    {
      children.setID(titleBlockKey);
      children.setClass(decode(15412, 58));
      panel.addElement(children);
    }

    panel.setClass(decode(15483, -31983));
    return panel;
  }

  private Div renderQueue(ViewContext viewContext, Collection<ItemGroup<EnrollmentHolder>> items,
      String tag,
      boolean withBilling)
  {
    String codebook = RequestTokens.current();
    if ((items == null) || (items.isEmpty()))
    {
      return null;
    }
    Div queue = new Div();
    for (ItemGroup<EnrollmentHolder> item : items)
    {
      if (item.item.getEnrollment()
          .getType()
          .isNested())
      {
        queue.addElement(renderQueueItem(viewContext, item, tag, withBilling));
        if (codebook == null)
        {
          queue.addElement(renderQueueItem(viewContext, item, null, withBilling));
        }
      }
      else
      {
        queue.addElement(renderQueueItem(viewContext, item, null, withBilling));
      }
      if (codebook == null)
      {
        break;
      }
    }
    queue.setClass(decode(15446, -8197));
    return queue;
  }

  private static Div buildLinkBlock(String id, ResourceBundle bundle)
  {
    Div container = new Div();
    container.setClass(decode(15448, -15672));
    A link = new A();
    link.setHref("");
    link.setOnClick(decode(15447, -22984) + id.replace("", decode(15481, 23669)) + decode(15487, 15459));
    link.addElement(new Span().setClass(decode(15386, -26746)));
    link.addElement(bundle.getString(decode(15401, 8352)));
    container.addElement(link);
    return container;
  }

  private Div buildTitleBlock(final String id)
  {
    Div button = new Div();
    button.addElement(buildLinkBlock(id, bundle).setClass(""));
    button.setClass(decode(15380, 27001));
    return button;
  }

  private Div renderItemBlock(ViewContext viewContext, ItemGroup<EnrollmentHolder> queueItem, int titleOverride, boolean formsOnly,
      boolean showIcons,
      String tag, boolean withBilling)
  {
    Div outerDiv = new Div();
    outerDiv.setClass(decode(15363, -4206));
    EnrollmentHolder session = queueItem.item;
    Enrollment course = session.getEnrollment();
    CourseItem courseFilter = session.getCourse();
    String titleBlockKey = session.hasLinkedSections() ? buildCounterKey(course, courseFilter) : null;
    Div list = renderQueue(viewContext, queueItem.children, tag, withBilling);
    if (list != null)
    {
      list.setID(titleBlockKey);
      list.setClass(decode(15412, 58));
      list.setClass(decode(15446, -8197));
    }
    outerDiv.addElement(renderSessionBlock(viewContext, course, courseFilter, titleBlockKey, titleOverride, formsOnly, showIcons, list, tag, null, withBilling));
    return outerDiv;
  }

  private Div renderTimedBlock(ViewContext viewContext, Enrollment chargeEntry,
      CourseSession cr, PreRibbonPage detail, int titleOverride, boolean formsOnly,
      boolean showIcons,
      String tag, boolean withBilling)
  {
    Div outerDiv = new Div();
    outerDiv.setClass(decode(15363, -4206));

    Collection<Course> sessions = detail != null ? detail.getCourses() : loadSessions(connection, cr);
    UL sessionsEl = renderSessionList(viewContext, cr, sessions);
    Div list = new Div();
    if (sessionsEl != null)
    {
      Div prompt = null;
      String titleBlockKey = null;
      if (sessions != null && sessions.size() > 0)
      {
        titleBlockKey = buildCounterKey(chargeEntry, cr) + decode(15432, 12546);
      }
      else
      {
        titleBlockKey = null;
      }
      prompt = buildTitleBlock(titleBlockKey);
      sessionsEl.setID(titleBlockKey);
      sessionsEl.setClass(decode(15412, 58));
      prompt.addElement(sessionsEl);
      list = prompt;
    }

    outerDiv.addElement(renderSessionBlock(viewContext, chargeEntry, cr, null, titleOverride, formsOnly, showIcons, list, tag, detail, withBilling));
    return outerDiv;
  }

  protected String wrapSpan(String text)
  {
    return new Span().addElement(text)
        .setClass(decode(15479, 648)).toString();
  }

  protected void addIfPresent(Div container, Element element)
  {
    if (element != null)
    {
      container.addElement(element);
    }
  }

  private final Div renderEnrollmentAction(ViewContext viewContext, CourseItem courseFilter,
      int titleOverride)
  {
    Div out = new Div();
    String codebook = RequestTokens.current();
    if (readOnly)
    {
      out.addElement("");
      return out;
    }
    String formUrl = viewContext.getBaseUrl();

    EnrollmentStatus enrollStatus = courseFilter.getStatus();
    if ((enrollStatus != EnrollmentStatus.PENDING) &&
        (enrollStatus != EnrollmentStatus.CANCELLED) &&
        (enrollStatus != EnrollmentStatus.CLOSED) &&
        (enrollStatus != EnrollmentStatus.COMPLETED) &&
        (enrollStatus != EnrollmentStatus.INVITATION))
    {
      if (enrollStatus != EnrollmentStatus.ACTIVE)
      {
        out.addElement("");
        return out;
      }
      if (courseFilter.getType().isScheduled() && titleOverride == 0)
      {
        if (WaitlistPolicy.NO_WAITLIST.equals(courseFilter.getWaitlistPolicy()))
        {
          out.addElement(
              bundle.getString(decode(15439, 3200)));
          if (codebook != null)
          {
            return out;
          }
        }
        out.addElement(buildEnrollInput(viewContext, decode(15407, -9618) + courseFilter.getId(),
            bundle.getString(decode(15395, 7712)), false));
        return out;
      }

      out.addElement(buildPostForm(viewContext, formUrl,
          Arrays.asList(new NameValuePair(decode(15421, 15600), SetSessionSelection.TX_CODE),
              new NameValuePair(decode(15445, 28368), courseFilter.getId()),
              new NameValuePair(decode(15423, 19102), courseFilter.getName())),
          bundle.getString(decode(15468, 16313))));
      return out;
    }
    out.addElement(wrapSpan(enrollStatus.getLabel(viewContext.getLocale())));
    return out;
  }

  private Form buildPostForm(ViewContext viewContext, String action, List<NameValuePair> params, String label)
  {

    String codebook = RequestTokens.current();
    Form addForm = viewContext.newFormWithCsrfToken(action);

    addForm.setStyle(decode(15378, 20235));
    for (NameValuePair param : params)
    {
      addForm.addElement(FormFields.hidden(param.name, param.value));
      if (codebook == null)
      {
        break;
      }
    }

    Button buttonContainer = new Button().setType(decode(15390, 12419))
        .addElement(label);
    addForm.addElement(buttonContainer);
    return addForm;
  }

  private void addQueueItems(List<CourseSession> courses, ItemGroup<EnrollmentHolder> item)
  {
    courses.addAll(collectCourses(item));
  }

  static CourseItem resolveItem(Enrollment catalogEntry, String originalKey)
  {
    return findItemByKey(catalogEntry, originalKey);
  }

  // String table used by decode(int, int)
  private static final String encodedTitleKey;

  private static final String encodedLabelKey;

  private static final String idSuffix;
  private static final String[] encodedTable;
  private static final String[] decodedCache;
  static
  {
    String[] table = new String[134];
    int count = 0;
    String packed = "";
    int packedLength = ""
        .length();
    char chunkLength = '\u0010';
    int position = -1;
    int key = 214;
    boolean secondPart = false;
    while (true)
    {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 142;
            break;
          case 1:
            mask = 182;
            break;
          case 2:
            mask = 254;
            break;
          case 3:
            mask = 179;
            break;
          case 4:
            mask = 37;
            break;
          case 5:
            mask = 42;
            break;
          default:
            mask = 205;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      }
      while (index < chars.length);
      table[count++] = new String(chars).intern();
      if ((position += chunkLength) < packedLength)
      {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (secondPart)
      {
        break;
      }
      packed = "";
      packedLength = ""
          .length();
      chunkLength = '\u0002';
      position = -1;
      key = 105;
      secondPart = true;
    }
    encodedTable = table;
    decodedCache = new String[134];
    idSuffix = decode(15432, 12546);
    encodedLabelKey = decode(15431, -26344);
    encodedTitleKey = decode(15365, 14082);
    fallbackUsed = false;
  }

  private static String decode(final int key, final int seed)
  {

    final int slot = (key ^ 0x3C2B) & 0xFFFF;
    if (decodedCache[slot] == null)
    {
      final char[] data = encodedTable[slot].toCharArray();
      int salt;
      switch (data[0] & 0xFF)
      {
        case 0:
          salt = 0x2A;
          break;
        case 1:
          salt = 0x54;
          break;
        case 2:
          salt = 0xB6;
          break;
        case 3:
          salt = 0xE1;
          break;
        case 4:
          salt = 0x5D;
          break;
        case 5:
          salt = 0xE3;
          break;
        case 6:
          salt = 0x27;
          break;
        case 7:
          salt = 0x1A;
          break;
        case 8:
          salt = 0x25;
          break;
        case 9:
          salt = 0xEB;
          break;
        case 10:
          salt = 0xD6;
          break;
        case 11:
          salt = 0xFE;
          break;
        case 12:
          salt = 0x02;
          break;
        case 13:
          salt = 0xCF;
          break;
        case 14:
          salt = 0xFA;
          break;
        case 15:
          salt = 0xD4;
          break;
        case 16:
          salt = 0x1D;
          break;
        case 17:
          salt = 0x92;
          break;
        case 18:
          salt = 0x0A;
          break;
        case 19:
          salt = 0x47;
          break;
        case 20:
          salt = 0x7C;
          break;
        case 21:
          salt = 0xB1;
          break;
        case 22:
          salt = 0xBE;
          break;
        case 23:
          salt = 0x51;
          break;
        case 24:
          salt = 0x6F;
          break;
        case 25:
          salt = 0x8C;
          break;
        case 26:
          salt = 0x9B;
          break;
        case 27:
          salt = 0x09;
          break;
        case 28:
          salt = 0x0D;
          break;
        case 29:
          salt = 0xDE;
          break;
        case 30:
          salt = 0x73;
          break;
        case 31:
          salt = 0xF6;
          break;
        case 32:
          salt = 0x0C;
          break;
        case 33:
          salt = 0xE8;
          break;
        case 34:
          salt = 0x4C;
          break;
        case 35:
          salt = 0x29;
          break;
        case 36:
          salt = 0x59;
          break;
        case 37:
          salt = 0xF2;
          break;
        case 38:
          salt = 0xA9;
          break;
        case 39:
          salt = 0x5E;
          break;
        case 40:
          salt = 0x24;
          break;
        case 41:
          salt = 0x61;
          break;
        case 42:
          salt = 0x2C;
          break;
        case 43:
          salt = 0x39;
          break;
        case 44:
          salt = 0x62;
          break;
        case 45:
          salt = 0xF8;
          break;
        case 46:
          salt = 0x37;
          break;
        case 47:
          salt = 0x2F;
          break;
        case 48:
          salt = 0xA2;
          break;
        case 49:
          salt = 0x85;
          break;
        case 50:
          salt = 0x63;
          break;
        case 51:
          salt = 0xF5;
          break;
        case 52:
          salt = 0x5A;
          break;
        case 53:
          salt = 0x66;
          break;
        case 54:
          salt = 0x78;
          break;
        case 55:
          salt = 0x50;
          break;
        case 56:
          salt = 0x64;
          break;
        case 57:
          salt = 0x32;
          break;
        case 58:
          salt = 0x74;
          break;
        case 59:
          salt = 0x3D;
          break;
        case 60:
          salt = 0xD3;
          break;
        case 61:
          salt = 0xAE;
          break;
        case 62:
          salt = 0x5F;
          break;
        case 63:
          salt = 0x9A;
          break;
        case 64:
          salt = 0xAB;
          break;
        case 65:
          salt = 0x68;
          break;
        case 66:
          salt = 0x81;
          break;
        case 67:
          salt = 0x53;
          break;
        case 68:
          salt = 0x9C;
          break;
        case 69:
          salt = 0x10;
          break;
        case 70:
          salt = 0x77;
          break;
        case 71:
          salt = 0x2B;
          break;
        case 72:
          salt = 0xFC;
          break;
        case 73:
          salt = 0xCA;
          break;
        case 74:
          salt = 0xEC;
          break;
        case 75:
          salt = 0x40;
          break;
        case 76:
          salt = 0x28;
          break;
        case 77:
          salt = 0x21;
          break;
        case 78:
          salt = 0x99;
          break;
        case 79:
          salt = 0x4E;
          break;
        case 80:
          salt = 0x9F;
          break;
        case 81:
          salt = 0x36;
          break;
        case 82:
          salt = 0x31;
          break;
        case 83:
          salt = 0xFF;
          break;
        case 84:
          salt = 0xDA;
          break;
        case 85:
          salt = 0x72;
          break;
        case 86:
          salt = 0xB5;
          break;
        case 87:
          salt = 0x2D;
          break;
        case 88:
          salt = 0xD1;
          break;
        case 89:
          salt = 0xD9;
          break;
        case 90:
          salt = 0x1B;
          break;
        case 91:
          salt = 0x90;
          break;
        case 92:
          salt = 0xCD;
          break;
        case 93:
          salt = 0x76;
          break;
        case 94:
          salt = 0x93;
          break;
        case 95:
          salt = 0x4A;
          break;
        case 96:
          salt = 0xF0;
          break;
        case 97:
          salt = 0xDD;
          break;
        case 98:
          salt = 0x0B;
          break;
        case 99:
          salt = 0x12;
          break;
        case 100:
          salt = 0x96;
          break;
        case 101:
          salt = 0x55;
          break;
        case 102:
          salt = 0x22;
          break;
        case 103:
          salt = 0xB4;
          break;
        case 104:
          salt = 0xC0;
          break;
        case 105:
          salt = 0xD8;
          break;
        case 106:
          salt = 0xC2;
          break;
        case 107:
          salt = 0x8F;
          break;
        case 108:
          salt = 0x5B;
          break;
        case 109:
          salt = 0x00;
          break;
        case 110:
          salt = 0x89;
          break;
        case 111:
          salt = 0x41;
          break;
        case 112:
          salt = 0xCB;
          break;
        case 113:
          salt = 0x44;
          break;
        case 114:
          salt = 0xEE;
          break;
        case 115:
          salt = 0x86;
          break;
        case 116:
          salt = 0xF4;
          break;
        case 117:
          salt = 0x3B;
          break;
        case 118:
          salt = 0x46;
          break;
        case 119:
          salt = 0x56;
          break;
        case 120:
          salt = 0x6E;
          break;
        case 121:
          salt = 0xB9;
          break;
        case 122:
          salt = 0x1C;
          break;
        case 123:
          salt = 0xCC;
          break;
        case 124:
          salt = 0xB8;
          break;
        case 125:
          salt = 0x18;
          break;
        case 126:
          salt = 0x9E;
          break;
        case 127:
          salt = 0x67;
          break;
        case 128:
          salt = 0xBC;
          break;
        case 129:
          salt = 0xA1;
          break;
        case 130:
          salt = 0x8B;
          break;
        case 131:
          salt = 0x0F;
          break;
        case 132:
          salt = 0x7D;
          break;
        case 133:
          salt = 0x6B;
          break;
        case 134:
          salt = 0x2E;
          break;
        case 135:
          salt = 0xE7;
          break;
        case 136:
          salt = 0x82;
          break;
        case 137:
          salt = 0x33;
          break;
        case 138:
          salt = 0x04;
          break;
        case 139:
          salt = 0xC1;
          break;
        case 140:
          salt = 0xC5;
          break;
        case 141:
          salt = 0x57;
          break;
        case 142:
          salt = 0xA3;
          break;
        case 143:
          salt = 0xC4;
          break;
        case 144:
          salt = 0x71;
          break;
        case 145:
          salt = 0x87;
          break;
        case 146:
          salt = 0xB7;
          break;
        case 147:
          salt = 0x65;
          break;
        case 148:
          salt = 0xAF;
          break;
        case 149:
          salt = 0xAC;
          break;
        case 150:
          salt = 0x95;
          break;
        case 151:
          salt = 0x8A;
          break;
        case 152:
          salt = 0x20;
          break;
        case 153:
          salt = 0x8E;
          break;
        case 154:
          salt = 0xA4;
          break;
        case 155:
          salt = 0x08;
          break;
        case 156:
          salt = 0x48;
          break;
        case 157:
          salt = 0x84;
          break;
        case 158:
          salt = 0xA5;
          break;
        case 159:
          salt = 0x4B;
          break;
        case 160:
          salt = 0x1F;
          break;
        case 161:
          salt = 0x4F;
          break;
        case 162:
          salt = 0x45;
          break;
        case 163:
          salt = 0xF9;
          break;
        case 164:
          salt = 0xAA;
          break;
        case 165:
          salt = 0xEF;
          break;
        case 166:
          salt = 0xE4;
          break;
        case 167:
          salt = 0x52;
          break;
        case 168:
          salt = 0x70;
          break;
        case 169:
          salt = 0x8D;
          break;
        case 170:
          salt = 0x01;
          break;
        case 171:
          salt = 0xD0;
          break;
        case 172:
          salt = 0x03;
          break;
        case 173:
          salt = 0xD5;
          break;
        case 174:
          salt = 0xED;
          break;
        case 175:
          salt = 0xE6;
          break;
        case 176:
          salt = 0x06;
          break;
        case 177:
          salt = 0xE0;
          break;
        case 178:
          salt = 0x83;
          break;
        case 179:
          salt = 0xBA;
          break;
        case 180:
          salt = 0xE9;
          break;
        case 181:
          salt = 0xF1;
          break;
        case 182:
          salt = 0xDB;
          break;
        case 183:
          salt = 0x4D;
          break;
        case 184:
          salt = 0xEA;
          break;
        case 185:
          salt = 0x9D;
          break;
        case 186:
          salt = 0xC8;
          break;
        case 187:
          salt = 0xA6;
          break;
        case 188:
          salt = 0xCE;
          break;
        case 189:
          salt = 0x60;
          break;
        case 190:
          salt = 0x3A;
          break;
        case 191:
          salt = 0x38;
          break;
        case 192:
          salt = 0x6C;
          break;
        case 193:
          salt = 0x1E;
          break;
        case 194:
          salt = 0x6A;
          break;
        case 195:
          salt = 0xDC;
          break;
        case 196:
          salt = 0x14;
          break;
        case 197:
          salt = 0x3E;
          break;
        case 198:
          salt = 0x15;
          break;
        case 199:
          salt = 0x80;
          break;
        case 200:
          salt = 0xC9;
          break;
        case 201:
          salt = 0xBB;
          break;
        case 202:
          salt = 0x11;
          break;
        case 203:
          salt = 0x3F;
          break;
        case 204:
          salt = 0xA7;
          break;
        case 205:
          salt = 0xB2;
          break;
        case 206:
          salt = 0xF7;
          break;
        case 207:
          salt = 0x19;
          break;
        case 208:
          salt = 0xF3;
          break;
        case 209:
          salt = 0xC6;
          break;
        case 210:
          salt = 0x75;
          break;
        case 211:
          salt = 0x5C;
          break;
        case 212:
          salt = 0x7E;
          break;
        case 213:
          salt = 0x07;
          break;
        case 214:
          salt = 0x26;
          break;
        case 215:
          salt = 0x7A;
          break;
        case 216:
          salt = 0x97;
          break;
        case 217:
          salt = 0xFB;
          break;
        case 218:
          salt = 0x69;
          break;
        case 219:
          salt = 0x6D;
          break;
        case 220:
          salt = 0x43;
          break;
        case 221:
          salt = 0xE2;
          break;
        case 222:
          salt = 0x35;
          break;
        case 223:
          salt = 0x13;
          break;
        case 224:
          salt = 0x34;
          break;
        case 225:
          salt = 0x05;
          break;
        case 226:
          salt = 0xAD;
          break;
        case 227:
          salt = 0x16;
          break;
        case 228:
          salt = 0x3C;
          break;
        case 229:
          salt = 0x98;
          break;
        case 230:
          salt = 0x23;
          break;
        case 231:
          salt = 0x30;
          break;
        case 232:
          salt = 0xD2;
          break;
        case 233:
          salt = 0xA0;
          break;
        case 234:
          salt = 0x17;
          break;
        case 235:
          salt = 0x88;
          break;
        case 236:
          salt = 0x79;
          break;
        case 237:
          salt = 0x0E;
          break;
        case 238:
          salt = 0x91;
          break;
        case 239:
          salt = 0x94;
          break;
        case 240:
          salt = 0x7F;
          break;
        case 241:
          salt = 0xBF;
          break;
        case 242:
          salt = 0xB0;
          break;
        case 243:
          salt = 0xDF;
          break;
        case 244:
          salt = 0x58;
          break;
        case 245:
          salt = 0xFD;
          break;
        case 246:
          salt = 0xD7;
          break;
        case 247:
          salt = 0xC7;
          break;
        case 248:
          salt = 0xC3;
          break;
        case 249:
          salt = 0x7B;
          break;
        case 250:
          salt = 0xE5;
          break;
        case 251:
          salt = 0xBD;
          break;
        case 252:
          salt = 0xA8;
          break;
        case 253:
          salt = 0x42;
          break;
        case 254:
          salt = 0xB3;
          break;
        default:
          salt = 0x49;
          break;
      }

      int runA = (seed & 0xFF) - salt;
      if (runA < 0) { runA += 256; }
      int runB = ((seed & 0xFFFF) >>> 8) - salt;
      if (runB < 0) { runB += 256; }
      for (int i = 0; i < data.length; i++)
      {
        if (i % 2 == 0)
        {
          data[i] ^= runA;
          runA = ((runA << 5) | (runA >>> 3)) ^ data[i];
          runA &= (char) 0xFF;
        }
        else
        {
          data[i] ^= runB;
          runB = ((runB << 5) | (runB >>> 3)) ^ data[i];
          runB &= (char) 0xFF;
        }
      }
      decodedCache[slot] = new String(data).intern();
    }
    return decodedCache[slot];
  }
}
