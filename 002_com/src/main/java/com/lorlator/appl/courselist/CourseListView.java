/*
 * Builds the HTML course list shown to a user. load() reads the user's courses from the root
 * catalog's course item tree, optionally filters and restricts them, then fills the courses set
 * and an entries map keyed by course group id with each course group and its enrollment progress
 * text. render() turns that shared state into one of three layouts: a two-per-row table when
 * gridMode is set, a date-sorted grid under the new-layout feature, or a name-sorted list
 * otherwise. Labels, URLs, style classes and setting keys come from decodeString, which lazily
 * decodes entries of a static string table.
 */
package com.lorlator.appl.courselist;

import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.lorlator.appl.AccessRights;
import com.lorlator.appl.CourseGroup;
import com.lorlator.appl.ItemKinds;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseItemTree;
import com.lorlator.appl.transcript.TranscriptEntry4;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.attribute.AttributeDao;
import com.lorlator.dao.appl.catalog.CourseCategoryDao;
import com.lorlator.dao.binders.CourseLabel;
import com.lorlator.dao.course.TranscriptQuery;
import com.lorlator.exception.AccessException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.EKPDate;
import com.lorlator.util.ESignatureChecker;
import com.lorlator.util.FormFields;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.ParamParser;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.LoggerRegistry;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.DefaultImageResolver;
import com.lorlator.view.component.button.ActionButton;
import com.lorlator.view.component.button.IconType;
import com.lorlator.view.course.CourseTypeLabel;
import com.lorlator.view.course.enrollment.EnrollmentNotice;
import com.lorlator.view.html.ContentTag;
import com.lorlator.view.util.ButtonState;
import com.lorlator.view.util.CourseLinker;
import com.lorlator.view.util.KnowledgeLinker;
import com.lorlator.view.util.LinkType;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class CourseListView extends BaseCourseView {

  /**
   * Cap, in characters of HTML-stripped text, on course descriptions in the two-per-row table;
   * longer ones are cut to 197 characters before a suffix is added.
   */
  private static final int MAX_DESCRIPTION_LENGTH = 200;

  /**
   * Linked hash set, so a course added twice appears once and the two-per-row table keeps load
   * order; the list and grid layouts sort a copy instead.
   */
  protected Collection<Course> courses;
  /**
   * Keyed by course group id and filled in load; a course whose entry construction threw
   * AccessException gets no entry here.
   */
  protected Map<String, CourseEntry> entries;

  /**
   * When true, buildList uses buildTable and ignores the new-layout feature.
   */
  private final boolean gridMode;
  /**
   * Compared in load with the ENROLLMENTSLIST name to decide whether enrollment filtering runs,
   * and returned by getListName.
   */
  private final String listName;

/**
 * Starts with empty collections; render shows the empty-list message until load adds courses.
 */
public CourseListView(boolean gridMode, String listName) {
	courses = Sets.newLinkedHashSet();
	entries = new HashMap<String, CourseEntry>();
	this.gridMode = gridMode;
	this.listName = listName;
}

  /**
   * Returns this view as its own load result, so callers render the same instance that load
   * filled.
   */
  public CourseLoadResult load(TransactionContext tx) {

    MessageBundle bundle = tx.getBundle();
    ContextManager cm = ContextManager.getInstance();
    ContextSettings cs = cm.getSettings();
    Connection conn = tx.getConnection();

    // The assignment object is cast to User; any other type throws ClassCastException.
    User user = (User) tx.assignment().get();
    boolean isCert = cs.certification.isOn();

    // When this yes/no request parameter is set, the user's context is refreshed before the course
    // tree is read, so the tree reflects the current state.
    boolean forceUserContext = tx.getYnParameter(decodeString(-24080, 12371));
    if (forceUserContext) {
      user.refreshContext(cm, conn);
    }

    CourseItemTree cit = user.getCourseItemTree(cm, cm.getRootCatalog());

    // The fourth argument is false only when the layout uses tabs and the tabs-disabled setting is
    // on; the fifth passes the system's include-inactive feature.
    List<Course> tmp =
        cit.getCourses(bundle, isCert, conn, !(tx.getLayout().isUseTab() && cs.tabsDisabled.isOn()),
            ContextManager.getInstance().getSystem().getFeatures().isIncludeInactive());
    // enrollments filters
    if (ContextManager.getInstance().getSystem().getFeatures().isNewLayout()
        && StatusHelper.ENROLLMENTSLIST.name().equals(listName)) {
      // Only under the new layout and only for the enrollments list, courses pass through
      // CourseFilter with a fixed student id string.
      tmp = filterCourses(conn, cm, tmp, decodeString(-24094, -10813));
    }

    // Users whose first attribute matches either fixed value see the full list; all others get the
    // list cut down by CollectionUtil.restrict using the listRestriction setting.
    Collection<Course> c2 = decodeString(-24082, -1641).equals(user.getAttribute(1))
        || decodeString(-24073, -1727).equals(user.getAttribute(1))
        ? tmp
        : CollectionUtil.restrict(cs.listRestriction.getValue(), tmp);

    // The set drops a course already present, so calling load twice does not duplicate rows.
    courses.addAll(c2);

    // Ids are collected so transcript entries for every course come from one query rather than one
    // per course.
    Set<Long> courseList = Sets.newHashSet();
    for (Course c : c2) {
      courseList.add(c.getId());
    }

    // With no courses there is nothing to query and render shows the empty-list message.
    if (!courses.isEmpty()) {
      TranscriptQuery xtQ = new TranscriptQuery(cm, conn);

      // Result is keyed by course id and used below to build each course's progress text.
      Map<Long, TranscriptEntry4> entryALL = xtQ.forUser(user.getId()).loadByCourseIds(courseList);

      // Load all in chunks
      List<List<Course>> chunks = Lists.partition(Lists.newArrayList(courses), 1000);
      // Lists.partition yields consecutive sublists of at most 1000; for 2500 courses that is
      // 1000, 1000 and 500, each loaded with one loadByGroupIds call so the id list per query
      // stays bounded.
      for (List<Course> chunk : chunks) {

        List<String> groupIds = Lists.newArrayList();
        for (Course ci : chunk) {
          groupIds.add(ci.groupId);
        }

        Map<String, CourseGroup> map = cm.getServices().getCourseStore().loadByGroupIds(conn, groupIds);
        for (Course ci : chunk) {
          try
          {
            // Looked up by group id in the chunk's result map, so courses sharing a group id share
            // one CourseGroup and one entries slot.
            CourseGroup course = map.get(ci.groupId);
            // The progress string is the rendered enrollment notice, or null when the notice is
            // not visible; render skips blank progress.
            entries.put(ci.groupId, new CourseEntry(course,
                renderCourseLink(tx, entryALL.get(ci.getId()))));
          }
          catch (AccessException ae)
          {
            // An AccessException for one course is logged at INFO with its group id and that
            // course is skipped, so the remaining courses still load.
            String msg = decodeString(-24069, 5597) + ci.groupId + decodeString(-24087, -17767);
            LoggerRegistry.getLogger().log(LogLevel.INFO, msg, ae);
          }
        }
      }
    }
    return this;
  }

  @Override
  public final Element render(ViewContext vc)
  {

    // All layout choice happens in buildList via renderContent.
    return renderContent(vc);

  }

  /**
   * Build the table of courses.
   */
  final private Element renderContent(ViewContext vc)
  {

    // An empty set renders a one-cell table holding a localized message and no course-list link.
    if (courses.isEmpty()) {
      Table table = new Table().setCellPadding(4);
      TR tr = new TR(new TD(vc.getBundle().getString(
          decodeString(-24079, 23326))));
      table.addElement(tr);
      return table;
    } else {
      // buildList picks the table, grid or list layout; the result is wrapped in a Div so the link
      // can follow it.
      Table table = buildList(vc);

      Div div = new Div();
      div.addElement(table);

      // Link to course list page
      if (ContextManager.getInstance().getSystem().getFeatures().isCourseListLinkEnabled() && !courses.isEmpty())
      {

        // Added only when the course-list-link feature is on: a line break, then an anchor to the
        // course list page holding an action button with an east triangle icon.
        A link = new A();
        link.setHref(vc.getBaseUrl() + decodeString(-24070, 17615));

        link.addElement(ActionButton.create(decodeString(-24091,
            -12080), vc.getBundle().getString(decodeString(-24088,
            12675)), IconType.TRIANGLE_EAST).toElement());

        div.addElement(new BR()).addElement(link);
      }
      return div;
    }
  }

  /**
   * Lays courses out in load order, each in its own cell holding a nested table with an icon cell
   * and a text cell; with more than one course, cells are given a width and two go on each row.
   */
  private final Table buildTable(final ViewContext vc, ButtonState buttonState)
  {

    // colSize decides both cell widths and whether rows are broken: a single course keeps one cell
    // in one row and its label cell gets a different width.
    final int colSize = courses.size();

    Table table = new Table().setWidth(decodeString(-24096, 10776));
    TR tr = new TR();

    table.addElement(tr);

    int col = 1;
    for (Course courseInfo : courses) {

      // Assumes load created an entry for every course in the set.
      CourseEntry entry = entries.get(courseInfo.groupId);
      CourseGroup course = entry.getCourse();

      // One linker per course gives the base URL and whether the course links to the knowledge
      // center, to a launch, or to nothing.
      CourseLinker cl = new CourseLinker(ContextManager.getInstance(), vc
          .getUserSession());
      String base = cl.getBaseUrl(course);
      LinkType linkType = cl.getLinkType(course);

      StringBuilder ql = new StringBuilder();
      String linkText = StringUtils.EMPTY;

      // For LinkType.NONE, ql and linkText stay empty and no link is added further down.
      if (linkType == LinkType.KC) {
        ql.append(cl.getKnowledgeCenterLink(courseInfo));
        linkText = vc.getBundle().getString(decodeString(-24075, 23147));
      } else if (linkType == LinkType.LAUNCH) {
        ql.append(cl.getLaunchLink(courseInfo));
        linkText = vc.getBundle().getString(decodeString(-24095, -19167));
      }

      // Every course in this layout shows the same themed image, built from the theme's image
      // base.
      String image = ItemKinds.NavItem.joinStyle(ContextManager
          .getInstance().getTheme().getImageBase(), decodeString(-24089, -27924),
          decodeString(-24086, 15511));

      String alt = vc.getBundle().getString(decodeString(-24066, 6145));

      // Each course sits in its own cell holding a nested table
      TD courseColumn = new TD();
      if (colSize > 1)
      {
        courseColumn.setWidth(decodeString(-24084, 17641));
      }
      tr.addElement(courseColumn);
      Table courseTable = new Table();
      courseColumn.addElement(courseTable);
      TR courseRow = new TR();
      courseTable.addElement(courseRow);

      TD labelColumn = new TD(new IMG(image, alt).setClass(decodeString(-24092, -1844)));
      labelColumn.setWidth(decodeString(-24071, 22707));
      if (colSize == 1)
      {
        labelColumn.setWidth(decodeString(-24077, -543));
      }
      courseRow.addElement(labelColumn);

      CourseLabel ci = courseInfo.getLabel();
      String title = ci.getTitle();
      String desc = ci.getDescription();

      // Null becomes empty; a long description is stripped of HTML, cut to 197 characters,
      // trimmed, given a fixed suffix and HTML-escaped. For a 250-character stripped text the
      // first 197 characters are kept. A short description is added unchanged, markup included.
      if (null == desc)
      {
        desc = StringUtils.EMPTY;
      }
      else if (isLongDescription(desc))
      {
        desc = cleanHtml(desc).substring(0, MAX_DESCRIPTION_LENGTH - 3).trim();
        desc = StringEscapeUtils.escapeHtml4(desc + decodeString(-24083, -28745));
      }

      TD ciTD = new TD();
      ciTD.addElement(new org.apache.ecs.html.B(title)).addElement(new BR());
      // The description and its line break are skipped when it is empty.
      if (desc.length() > 0) ciTD.addElement(desc).addElement(new BR());

      // Launch or knowledge center link
      if (linkType != LinkType.NONE)
      {
        ciTD.addElement(FormFields.createLink(base, ql.toString(),
            linkText, courseInfo.required, course, linkType == LinkType.KC,
            vc.encryptStringParameter(courseInfo.code), vc.getBundle(),
            ContextManager.getInstance().getSettings()));
      }

      // Progress text from load is appended under the link when not blank.
      if (StringUtils.isNotBlank(entry.getProgress()))
      {
        ciTD.addElement(entry.getProgress());
      }

      courseRow.addElement(ciTD);
      // col counts from 1, so a new row starts after the 2nd, 4th, 6th course; five courses give
      // rows of 2, 2 and 1.
      if ((colSize > 1) && (col % 2 == 0))
      {
        tr = new TR();
        table.addElement(tr);
      }
      col++;
    }

    return table;
  }

  /**
   * Whether the description, stripped of HTML, is longer than the maximum
   * length.
   */
  private static boolean isLongDescription(String desc)
  {
    // Measures the stripped text, so HTML markup does not count toward the 200-character limit.
    return cleanHtml(desc).length() > MAX_DESCRIPTION_LENGTH;
  }

  private static String cleanHtml(String desc)
  {
	  // Shared by the length test and the truncation so both work on the same stripped text.
	  return ParamParser.stripHtml(desc);
  }

  /**
   * Order of choice: gridMode first, then the new-layout feature, then the default list sorted by
   * name.
   */
  protected Table buildList(final ViewContext vc)
  {

    ContextManager cm = ContextManager.getInstance();

    // Subclasses can override createTableContext to supply a different ButtonState for all
    // layouts.
    ButtonState buttonState = createTableContext(vc);
    if (gridMode)
    {
      return buildTable(vc, buttonState);
    }
    else if(cm.getSystem().getFeatures().isNewLayout())
    {
    return buildGrid(vc, buttonState);
    }

    final Table table = new Table().setWidth(decodeString(-24096, 10776));

    User user = (User) vc.assignment().get();
    CourseItemTree cit = user.getCourseItemTree(cm, cm.getRootCatalog());

    List<Course> cl;
    NameOrdering no = new NameOrdering(this);
    // The sort-ascending setting chooses NameOrdering or its reverse; sortedCopy leaves the
    // courses set untouched.
    if (cm.getSettings().getSortAscending().isOn()) {
      cl = Ordering.from(no).sortedCopy(courses);
    } else {
      cl = Ordering.from(Collections.reverseOrder(no))
          .sortedCopy(courses);
    }

    for (Course courseInfo : cl) {

      TR tr = new TR();

      CourseEntry entry = entries.get(courseInfo.groupId);
      CourseGroup course = entry.getCourse();
      CourseLinker cl2 = new CourseLinker(cm, vc.getUserSession());

      // True when the course cannot be launched; addKnowledgeLink adds a knowledge link cell only
      // in that case.
      boolean allMissingCheck = !cl2.isLaunchable(course);

      // First cell of each row is the course kind's icon at width 19.
      Span icon = courseInfo.kind.toIcon(vc.getLocale(), StringUtils.EMPTY, false);
      tr.addElement(new TD(icon).setWidth(19));

      // [DATE]
      String dateDesc = (courseInfo.getDate() != null) ? decodeString(
          -24122, 28676)
          + vc.getBundle().getString(decodeString(-24065, 31564))
          + " " + formatCourseDate(courseInfo, vc.calendarFactory(),
              vc.getBundle(), vc.timeZone()) + ""
          : "";

      // dateDesc is a fixed prefix, a localized label, a space and the formatted date when the
      // course has a date, and empty otherwise, giving an empty Div.
      Div date = new Div(dateDesc);
      date.setClass(decodeString(-24068, 24827));

      // Concatenating the Div gives its HTML markup, so descData is the course name followed by
      // the date Div as an HTML string.
      String descData = courseInfo.name + date;
      descData = decorateItem(vc, courseInfo, course, cl2, buttonState, descData);

      // TD Data Cell
      TD cell = new TD();
      cell.addElement(descData);
      if (StringUtils.isNotBlank(entry.getProgress()))
      {
        cell.addElement(entry.getProgress());
      }

      tr.addElement(cell);

      // Appends a third cell only when all knowledge-link conditions hold, so rows may differ in
      // cell count.
      addKnowledgeLink(vc, course, allMissingCheck, courseInfo, cit, tr);

      table.addElement(tr);

    } // for
    return table;
  }

/**
 * Same row structure as the list layout, but sorted by DateOrdering and with a course image
 * rendered as a CourseTypeLabel in place of the kind icon.
 */
private final Table buildGrid(final ViewContext vc, ButtonState buttonState) {
  ContextManager cm = ContextManager.getInstance();
  final Table table = new Table().setWidth(decodeString(-24096, 10776));

  User user = (User) vc.assignment().get();
  CourseItemTree cit = user.getCourseItemTree(cm, cm.getRootCatalog());

  List<Course> cl;
  // As in the list layout, the sort-ascending setting picks natural or reversed date order.
  DateOrdering dateOrder = new DateOrdering(this);
  if (cm.getSettings().getSortAscending().isOn()) {
    cl = Ordering.from(dateOrder).sortedCopy(courses);
  } else {
    cl = Ordering.from(Collections.reverseOrder(dateOrder)).sortedCopy(courses);
  }

  for (Course courseInfo : cl) {

    TR tr = new TR();

    CourseEntry entry = entries.get(courseInfo.groupId);
    CourseGroup course = entry.getCourse();
    CourseLinker cl2 = new CourseLinker(cm, vc.getUserSession());

    boolean allMissingCheck = !cl2.isLaunchable(course);

    // The image comes from the course group's image id, resolved by DefaultImageResolver.
    String img = DefaultImageResolver.resolve(cm, course.getImageId());
    ContentTag icon = new CourseTypeLabel().render(vc, img);
    tr.addElement(new TD(icon).setClass(decodeString(-24093, 23779)));

    // [DATE]
    String dateDesc = (courseInfo.getDate() != null) ? decodeString(
        -24122, 28676)
        + vc.getBundle().getString(decodeString(-24065, 31564))
        + " " + formatCourseDate(courseInfo, vc.calendarFactory(),
            vc.getBundle(), vc.timeZone()) + ""
        : "";

    Div date = new Div(dateDesc);
    date.setClass(decodeString(-24068, 24827));

    String descData = courseInfo.name + date;
    descData = decorateItem(vc, courseInfo, course, cl2, buttonState, descData);

    // TD Data Cell
    TD cell = new TD();
    cell.addElement(descData);
    if (StringUtils.isNotBlank(entry.getProgress())) {
      cell.addElement(entry.getProgress());
    }

    tr.addElement(cell);

    addKnowledgeLink(vc, course, allMissingCheck, courseInfo, cit, tr);

    table.addElement(tr);
  } // for
  return table;
}

	/**
	 * Adds a knowledge center cell only when the knowledgeCenter setting is on, the course's
	 * knowledge options are enabled, the course is not launchable and the session holds the
	 * KNOWLEDGE_CENTER permission, the same test as shouldShowKnowledgeLink.
	 */
	private final void addKnowledgeLink(final ViewContext vc, final CourseGroup course,
			boolean allMissingCheck, Course courseInfo, CourseItemTree cit,
			TR tr)
	{
		if (ContextManager.getInstance().getSettings().knowledgeCenter.isOn())
		{
			if (course.getOptions().getKnowledgeOptions().isEnabled() && allMissingCheck)
			{
				if (vc.getUserSession().getPermissions().has(AccessRights.Permission.KNOWLEDGE_CENTER))
				{
					// The URL is a configured base plus fixed parts, the course code and the
					// course item tree id, joined before any escaping.
					String n = ContextManager.getInstance().getUrl(decodeString(-24090, -4099)) + decodeString(-24074, -27646) + courseInfo.code + decodeString(-24076, 4879) + cit.getId();
					KnowledgeLinker k = new KnowledgeLinker(ContextManager.getInstance(), vc.getUserSession());
					A link = k.createLink(false, courseInfo, false);
					// The anchor from KnowledgeLinker keeps its content, but its href is replaced
					// by the HTML-escaped URL followed by two fixed parts.
					link.setHref(StringEscapeUtils.escapeHtml4(n) + "" + decodeString(-24085, 6580) + decodeString(-24072, 32114));
					tr.addElement(new TD(link));
				}
			}
		}
	}


  /**
   * Both DAOs share the caller's connection; CourseFilter decides per course which ones
   * CollectionUtil.filter keeps.
   */
  private final List<Course> filterCourses(Connection conn, ContextManager cm,
      List<Course> courses, String studentId) {
    AttributeDao ad = new AttributeDao(conn);
    CourseCategoryDao courseCatDao = new CourseCategoryDao(conn);
    return CollectionUtil.filter(courses, new CourseFilter(this, cm, conn,
        courseCatDao, ad, studentId));
  }


  /**
   * Wraps a label in a course link and returns it as HTML; for LinkType.NONE the label is returned
   * unchanged.
   */
  public final static String decorateItem(ViewContext vc, Course c,
      CourseGroup course, CourseLinker cl, ButtonState buttonState,
      final String label)
  {

    // Knowledge center courses link through getKnowledgeCenterLink, all other linkable ones
    // through getLaunchLink.
    LinkType linkType = cl.getLinkType(course);
    if (linkType == LinkType.NONE) {
      return label;
    }

    String base = cl.getBaseUrl(course);

    String link;
    if (linkType == LinkType.KC) {
      link = cl.getKnowledgeCenterLink(c);
    } else {
      link = cl.getLaunchLink(c);
    }
    return FormFields
        .createLink(base, link, label, c.required,
            course, linkType == LinkType.KC, vc.encryptStringParameter(c.code), vc
                .getBundle(), ContextManager.getInstance().getSettings()).toString();

  }

  /**
   * Timed course kinds other than HOME use EKPDate.showDate with the bundle's locale; all others
   * use showCourseDate in the viewer's time zone.
   */
  public final static String formatCourseDate(Course c,
      CalendarFactory calendarFactory, ResourceBundle bundle, TimeZone timeZone)
  {

    String dateDesc = null;
    // HOME is excluded here even when its kind is timed, so it goes through showCourseDate.
    if (c.kind.isTimed() && c.kind != ItemKinds.NavItem.HOME)
    {
      dateDesc = EKPDate.showDate(c.getDate(), true, true, bundle
          .getLocale(), calendarFactory, true);
    }
    else
    {
      // format date according to specified timezone
      dateDesc = EKPDate.showCourseDate(c.getDate(), timeZone.getID(), c.kind,
          calendarFactory, bundle.getLocale());
    }
    return dateDesc;
  }

  /**
   * Unlike formatCourseDate, formats the given timestamp in the course's own time zone id.
   */
  public final static String formatTimestamp(Course c, CalendarFactory c1,
      ResourceBundle b, Timestamp t)
  {
    // format date according to specified timezone
    return EKPDate.showCourseDate(t, c.getTimeZoneId(), c.kind, c1,
        b.getLocale());
  }

  /**
   * Whether the knowledge center link should be shown for the course.
   */
  protected final boolean shouldShowKnowledgeLink(
      final ViewContext vc, final CourseGroup course,
      final CourseLinker cL)
  {
    // Each nested check must pass for true; the first failing one gives false.
    if (ContextManager.getInstance().getSettings().knowledgeCenter.isOn())
    {
      if (course.getOptions().getKnowledgeOptions().isEnabled())
      {
        if (!cL.isLaunchable(course))
        {
          if (vc.getUserSession().getPermissions()
              .has(AccessRights.Permission.KNOWLEDGE_CENTER))
            return true;
        }
      }
    }
    return false;
  }

  @Override
  public String getTitle(ResourceBundle bundle)
  {
    // Localized title taken from the bundle under a fixed key.
    return bundle.getString(decodeString(-24081, 10647));
  }

  @Override
  protected String getViewId()
  {
    // Fixed identifier for this view.
    return decodeString(-24078, -32282);
  }

  /**
   * Sub-class should override this to provide alternate context.
   */
  protected ButtonState createTableContext(final ViewContext vc)
  {
    // Default context passes true to ButtonState for every layout.
    return new ButtonState(true, vc);
  }

  @Override
  public void appendJavaScriptFileNames(List<String> mIncludes)
  {
    // Base class scripts come first; the extra script is added only if not already in the list, so
    // repeated calls do not duplicate it.
    super.appendJavaScriptFileNames(mIncludes);
    String alg = decodeString(-24067, -8747);
    if (!mIncludes.contains(alg)) {
      mIncludes.add(alg);
    }
  }

  @Override
  protected String getListName()
  {
    return this.listName;
  }

  public static String renderCourseLink(TransactionContext ctx,
      TranscriptEntry4 e)
  {
    // The e-signature checker uses the transaction's connection; the transaction context is also
    // passed as the ViewContext for rendering.
    ESignatureChecker pm = new ESignatureChecker(
        ctx.getConnection(), ContextManager.getInstance());
    EnrollmentNotice n = new EnrollmentNotice(pm, e, null, false, false);
    return renderCourseText(ctx, n, e.assignmentId);
  }


  public static String renderCourseEntry(ViewContext vc, boolean vflag,
      TranscriptEntry4 e)
  {
    // Same as renderCourseLink, but the notice is built from a boolean flag rather than an
    // e-signature checker.
    EnrollmentNotice n = new EnrollmentNotice(vflag, e, null, false, false);
    return renderCourseText(vc, n, e.assignmentId);
  }

  private static String renderCourseText(ViewContext vc, EnrollmentNotice n,
      String aid)
  {
    // Returns null for a notice that is not visible; callers test the result with isNotBlank.
    if (n.isVisible()) return n.render(vc, aid).toString();
    return null;
  }

  /**
   * Filled once by the static block with 33 encoded strings, indexed by slot.
   */
  private static final String[] encodedStrings;
  /**
   * Same size as encodedStrings; a slot stays null until decodeString first decodes it.
   */
  private static final String[] decodedCache;

  // Builds the table of encoded strings from two data blocks.
  static {
    // Two data blocks are walked in turn; each segment is unmasked and stored in order in decoded.
    String[] decoded = new String[33];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // Length of the first segment; later segment lengths are read from the character right after
    // each segment.
    int segmentLength = 13;
    int index = -1;
    int seed = 91;
    boolean secondBlock = false;
    while (true) {
      index++;
      // index is advanced past the length character before each segment is cut.
      char[] chars = data.substring(index, index + segmentLength).toCharArray();
      int pos = 0;
      do {
        int mask;
        // The mask cycles through seven values by position within the segment; position 8, for
        // instance, uses the case 1 mask.
        switch (pos % 7) {
          case 0:
            mask = 229;
            break;
          case 1:
            mask = 201;
            break;
          case 2:
            mask = 209;
            break;
          case 3:
            mask = 138;
            break;
          case 4:
            mask = 252;
            break;
          case 5:
            mask = 54;
            break;
          default:
            mask = 80;
            break;
        }
        // Each character is XORed with the block's seed combined with the position mask.
        chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
        pos++;
      } while (pos < chars.length);
      decoded[count++] = new String(chars).intern();
      index += segmentLength;
      // More data remains in the block, so the next character gives the following segment's
      // length.
      if (index < dataLength) {
        segmentLength = data.charAt(index);
        continue;
      }
      // After the second block ends the loop stops; otherwise the walk restarts on the second
      // block with its own seed and first length.
      if (secondBlock) {
        break;
      }
      data = "";
      dataLength = "".length();
      segmentLength = 3;
      index = -1;
      seed = 74;
      secondBlock = true;
    }
    encodedStrings = decoded;
    // The cache is only sized here; decodeString fills it on demand.
    decodedCache = new String[33];
  }

  // Decodes an entry of the string table once and caches the result.
  private static String decodeString(int i, int s) {
    // The first argument selects the slot: XOR with the constant and keep the low 16 bits, so
    // -24080 maps to slot 22.
    int slot = (i ^ 0xffffa1e6) & 0xffff;
    if (decodedCache[slot] == null) {
      // Decoding works on a copy of the encoded characters; the stored table is never changed.
      char[] o = encodedStrings[slot].toCharArray();
      int k;
      // The low byte of the first encoded character picks k from a fixed 256-entry table, the
      // default branch covering 255.
      switch (o[0] & 0xff) {
        case 0: k = 66; break;
        case 1: k = 189; break;
        case 2: k = 172; break;
        case 3: k = 143; break;
        case 4: k = 149; break;
        case 5: k = 30; break;
        case 6: k = 134; break;
        case 7: k = 115; break;
        case 8: k = 97; break;
        case 9: k = 9; break;
        case 10: k = 18; break;
        case 11: k = 226; break;
        case 12: k = 117; break;
        case 13: k = 73; break;
        case 14: k = 195; break;
        case 15: k = 145; break;
        case 16: k = 184; break;
        case 17: k = 48; break;
        case 18: k = 33; break;
        case 19: k = 133; break;
        case 20: k = 213; break;
        case 21: k = 135; break;
        case 22: k = 245; break;
        case 23: k = 39; break;
        case 24: k = 22; break;
        case 25: k = 83; break;
        case 26: k = 16; break;
        case 27: k = 20; break;
        case 28: k = 201; break;
        case 29: k = 240; break;
        case 30: k = 179; break;
        case 31: k = 23; break;
        case 32: k = 35; break;
        case 33: k = 58; break;
        case 34: k = 146; break;
        case 35: k = 246; break;
        case 36: k = 150; break;
        case 37: k = 51; break;
        case 38: k = 254; break;
        case 39: k = 207; break;
        case 40: k = 214; break;
        case 41: k = 141; break;
        case 42: k = 202; break;
        case 43: k = 25; break;
        case 44: k = 8; break;
        case 45: k = 38; break;
        case 46: k = 47; break;
        case 47: k = 61; break;
        case 48: k = 229; break;
        case 49: k = 152; break;
        case 50: k = 100; break;
        case 51: k = 192; break;
        case 52: k = 208; break;
        case 53: k = 241; break;
        case 54: k = 238; break;
        case 55: k = 40; break;
        case 56: k = 206; break;
        case 57: k = 233; break;
        case 58: k = 171; break;
        case 59: k = 169; break;
        case 60: k = 137; break;
        case 61: k = 0; break;
        case 62: k = 166; break;
        case 63: k = 178; break;
        case 64: k = 224; break;
        case 65: k = 4; break;
        case 66: k = 102; break;
        case 67: k = 62; break;
        case 68: k = 211; break;
        case 69: k = 236; break;
        case 70: k = 71; break;
        case 71: k = 176; break;
        case 72: k = 42; break;
        case 73: k = 6; break;
        case 74: k = 11; break;
        case 75: k = 107; break;
        case 76: k = 217; break;
        case 77: k = 111; break;
        case 78: k = 43; break;
        case 79: k = 162; break;
        case 80: k = 89; break;
        case 81: k = 148; break;
        case 82: k = 70; break;
        case 83: k = 101; break;
        case 84: k = 119; break;
        case 85: k = 228; break;
        case 86: k = 212; break;
        case 87: k = 54; break;
        case 88: k = 98; break;
        case 89: k = 165; break;
        case 90: k = 94; break;
        case 91: k = 13; break;
        case 92: k = 191; break;
        case 93: k = 230; break;
        case 94: k = 232; break;
        case 95: k = 56; break;
        case 96: k = 24; break;
        case 97: k = 215; break;
        case 98: k = 49; break;
        case 99: k = 130; break;
        case 100: k = 198; break;
        case 101: k = 136; break;
        case 102: k = 159; break;
        case 103: k = 103; break;
        case 104: k = 182; break;
        case 105: k = 203; break;
        case 106: k = 104; break;
        case 107: k = 252; break;
        case 108: k = 123; break;
        case 109: k = 144; break;
        case 110: k = 209; break;
        case 111: k = 190; break;
        case 112: k = 91; break;
        case 113: k = 210; break;
        case 114: k = 80; break;
        case 115: k = 77; break;
        case 116: k = 205; break;
        case 117: k = 26; break;
        case 118: k = 68; break;
        case 119: k = 114; break;
        case 120: k = 52; break;
        case 121: k = 234; break;
        case 122: k = 193; break;
        case 123: k = 131; break;
        case 124: k = 87; break;
        case 125: k = 12; break;
        case 126: k = 181; break;
        case 127: k = 151; break;
        case 128: k = 154; break;
        case 129: k = 126; break;
        case 130: k = 132; break;
        case 131: k = 21; break;
        case 132: k = 99; break;
        case 133: k = 216; break;
        case 134: k = 174; break;
        case 135: k = 167; break;
        case 136: k = 187; break;
        case 137: k = 109; break;
        case 138: k = 105; break;
        case 139: k = 247; break;
        case 140: k = 34; break;
        case 141: k = 140; break;
        case 142: k = 2; break;
        case 143: k = 60; break;
        case 144: k = 88; break;
        case 145: k = 161; break;
        case 146: k = 31; break;
        case 147: k = 225; break;
        case 148: k = 127; break;
        case 149: k = 194; break;
        case 150: k = 183; break;
        case 151: k = 197; break;
        case 152: k = 3; break;
        case 153: k = 244; break;
        case 154: k = 164; break;
        case 155: k = 10; break;
        case 156: k = 44; break;
        case 157: k = 175; break;
        case 158: k = 15; break;
        case 159: k = 81; break;
        case 160: k = 124; break;
        case 161: k = 86; break;
        case 162: k = 199; break;
        case 163: k = 222; break;
        case 164: k = 157; break;
        case 165: k = 122; break;
        case 166: k = 110; break;
        case 167: k = 79; break;
        case 168: k = 84; break;
        case 169: k = 46; break;
        case 170: k = 57; break;
        case 171: k = 147; break;
        case 172: k = 106; break;
        case 173: k = 28; break;
        case 174: k = 185; break;
        case 175: k = 55; break;
        case 176: k = 41; break;
        case 177: k = 27; break;
        case 178: k = 170; break;
        case 179: k = 139; break;
        case 180: k = 112; break;
        case 181: k = 168; break;
        case 182: k = 251; break;
        case 183: k = 153; break;
        case 184: k = 63; break;
        case 185: k = 200; break;
        case 186: k = 188; break;
        case 187: k = 75; break;
        case 188: k = 129; break;
        case 189: k = 59; break;
        case 190: k = 128; break;
        case 191: k = 235; break;
        case 192: k = 78; break;
        case 193: k = 173; break;
        case 194: k = 113; break;
        case 195: k = 218; break;
        case 196: k = 231; break;
        case 197: k = 163; break;
        case 198: k = 37; break;
        case 199: k = 250; break;
        case 200: k = 180; break;
        case 201: k = 243; break;
        case 202: k = 220; break;
        case 203: k = 95; break;
        case 204: k = 121; break;
        case 205: k = 90; break;
        case 206: k = 1; break;
        case 207: k = 116; break;
        case 208: k = 45; break;
        case 209: k = 7; break;
        case 210: k = 82; break;
        case 211: k = 138; break;
        case 212: k = 64; break;
        case 213: k = 227; break;
        case 214: k = 239; break;
        case 215: k = 108; break;
        case 216: k = 69; break;
        case 217: k = 223; break;
        case 218: k = 67; break;
        case 219: k = 142; break;
        case 220: k = 50; break;
        case 221: k = 65; break;
        case 222: k = 158; break;
        case 223: k = 219; break;
        case 224: k = 29; break;
        case 225: k = 17; break;
        case 226: k = 14; break;
        case 227: k = 248; break;
        case 228: k = 120; break;
        case 229: k = 72; break;
        case 230: k = 177; break;
        case 231: k = 53; break;
        case 232: k = 255; break;
        case 233: k = 237; break;
        case 234: k = 155; break;
        case 235: k = 118; break;
        case 236: k = 36; break;
        case 237: k = 221; break;
        case 238: k = 96; break;
        case 239: k = 160; break;
        case 240: k = 156; break;
        case 241: k = 93; break;
        case 242: k = 186; break;
        case 243: k = 76; break;
        case 244: k = 32; break;
        case 245: k = 196; break;
        case 246: k = 125; break;
        case 247: k = 5; break;
        case 248: k = 92; break;
        case 249: k = 204; break;
        case 250: k = 242; break;
        case 251: k = 249; break;
        case 252: k = 253; break;
        case 253: k = 74; break;
        case 254: k = 85; break;
        default: k = 19; break;
      }
      // Low byte of s minus k, wrapped into 0 to 255; a low byte of 10 with k of 30 gives 10 - 30
      // + 256 = 236.
      int evenKey = (s & 0xff) - k;
      if (evenKey < 0) {
        evenKey += 256;
      }
      // The high byte of the low 16 bits of s gives the key for odd positions, wrapped the same
      // way.
      int oddKey = ((s & 0xffff) >>> 8) - k;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions use separate running keys, so each character depends on every
      // earlier character of the same parity and decoding must start at the beginning.
      for (int x = 0; x < o.length; x++) {
        if (x % 2 == 0) {
          o[x] = (char) (o[x] ^ evenKey);
          // After each character the key is rotated right by 3 within 8 bits and XORed with the
          // decoded character.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ o[x]) & 0xff;
        } else {
          o[x] = (char) (o[x] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ o[x]) & 0xff;
        }
      }
      // The interned result is cached, so later calls for the same slot return it without decoding
      // again.
      decodedCache[slot] = new String(o).intern();
    }
    return decodedCache[slot];
  }

}
