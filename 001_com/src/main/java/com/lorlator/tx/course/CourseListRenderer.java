/*
 * Builds the HTML for entries in a learner's course list: a course's title as a launch, record or
 * plain link, its child rows when it is a learning program, and helper cells, buttons and dialogs.
 * renderCourseHtml and renderCourseHtmlWithOptions render one course and call appendCourseRows,
 * which delegates through appendCourseRowsWithFlag to appendCourseRowsCore for the child rows.
 * Each link goes through renderCourseLink, which picks a CourseLaunchMode in resolveCourseMode.
 * Several helpers read a class-wide Connection rather than a parameter, so setConnection has to be
 * called before renderEnrollmentMessage, formatAssessedScore, getCourseLabel or buildCourseActions
 * are used. Markup fragments, CSS classes and resource keys come from an encoded string table that
 * decodeString decodes and caches on first use.
 */
package com.lorlator.tx.course;

import com.lorlator.transcript.course.TabListSessions;
import com.google.common.collect.Lists;
import com.lorlator.appl.Course;
import com.lorlator.appl.authorization.check.CourseAccessChecker;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.CourseItemCache;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EnrollmentPair;
import com.lorlator.appl.enrollment.EnrollmentQuery;
import com.lorlator.appl.navigation.EnrollmentItem;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.navigation.ReportRole;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.transcript.TranscriptAccess;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.screen.Layout;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Validate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.ColoredLink;
import com.lorlator.view.course.CourseLaunchMode;
import com.lorlator.view.course.CourseLinkParams;
import com.lorlator.view.util.RecordLinkBuilder;
import com.lorlator.view.util.CourseListOptions;
import com.lorlator.view.util.CourseAccessLabel;
import com.lorlator.forms.CourseEnrollmentForm;
import com.lorlator.aicc.runtime.course.data.AiccCourse;
import com.lorlator.tx.course.learningspace.LearningSpaceLinks;
import com.lorlator.tx.manager.EnrollmentAction;
import com.lorlator.net.UrlBuilder;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.layout.properties.Layout2;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.ui.Buttons;
import com.lorlator.theme.images.ToggleIcons;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;

/**
 * Holds only static members and is abstract, so callers use it as a helper library and never
 * create an instance.
 */
public abstract class CourseListRenderer {

  // Strings are stored encoded and decoded on first use.
  private static final String[] encryptedStrings;
  /**
   * Decoded strings at the same indexes as encryptedStrings; a null slot means that entry has not
   * been decoded yet.
   */
  private static final String[] decodedStrings;

  static {
    // Both unpackStrings calls write into this one array, and the second starts at the count the
    // first returns, so the two groups sit back to back in the 92 slots.
    String[] strings = new String[92];
    int count = unpackStrings(strings, 0, "", 4, 218);
    unpackStrings(strings, count, "", 13, 215);
    encryptedStrings = strings;
    // The cache must exist before the constant fields below call decodeString. Java runs static
    // initializers in textual order, so this block has to stay above those fields.
    decodedStrings = new String[92];
  }

  /**
   * These CSS class names are decoded when the class loads, so reading them later costs nothing.
   */
  public static final String pageTitleClass = decodeString(22713, -22761);
  public static final String learnerSpanClass = decodeString(22751, -28175);
  protected static final String titleSpanClass = decodeString(22743, 9706);
  public static final String hiddenCellClass = decodeString(22658, 27994);
  public static final String rowHeaderClass = decodeString(22692, 6547);
  public static final String buttonClass = decodeString(22711, 26472);
  /**
   * linkClass is built from the same id and key as buttonClass, so both fields hold the same
   * interned string.
   */
  public static final String linkClass = decodeString(22711, 26472);

  /**
   * Shared by every thread and request. renderEnrollmentMessage, formatAssessedScore,
   * getCourseLabel and buildCourseActions query through it, not through a Connection argument.
   */
  @Deprecated 
  private static Connection connection = null;

  @Deprecated 
  private static CourseItemCache courseContext = null;

  @Deprecated 
  public static void setConnection(Connection connection) {
    CourseListRenderer.connection = connection;
  }

  @Deprecated
  public static void setCourseContext(CourseItemCache courseContext) {
    CourseListRenderer.courseContext = courseContext;
  }

  @Deprecated 
  private static boolean enabled = false;

  @Deprecated 
  public static void setEnabled(boolean enabled) {
    CourseListRenderer.enabled = enabled;
  }

  @Deprecated 
  private static String sessionKey = null;

  @Deprecated 
  public static String getSessionKey() {
    return sessionKey;
  }
  
  @Deprecated
  public static void setSessionKey(String key) {
    sessionKey = key;
  }

  /**
   * Wraps a ColoredLink in a span with titleSpanClass. The page label becomes both the link text
   * and its tooltip, and the localized name for the key is passed as the link's first argument.
   */
  public static Span createTitleSpan(Locale locale, NavPage page,
      String key) {
    String label = page.getLabel(locale);
    Span span = new Span();
    span.setClass(titleSpanClass);
    ColoredLink link = new ColoredLink(page.getLocalizedName(key),
        label);
    link.setTitle(label);
    span.addElement(link);
    return span;
  }

  /**
   * The name is a fixed decoded prefix followed by the index: index 3 gives the prefix plus "3".
   * Each course list on a page can therefore carry its own toggle parameter.
   */
  private static final String buildParamName(int paramIndex) {
    return decodeString(22714, 10364) + paramIndex;
  }

  /**
   * Reads a boolean request parameter.
   * @param viewContext
   * @return boolean
   */
  public static final boolean getBooleanParam(ViewContext viewContext, int paramIndex) {
    // The parameter name is matched without regard to case. Boolean.parseBoolean returns true only
    // for "true" in any letter case, so a missing value, "yes" or "1" all read as false.
    String stringCache = viewContext.getStringParameterIgnoreCase(buildParamName(paramIndex));
    return Boolean.parseBoolean(stringCache);
  }

  /**
   * Render html for course.
   * @param pageContext The JSP page context.
   * @param courseList The course list.
   * @param usePassedIdAsUserId
   *          Use passed id as user id in links.
   * @param passedId
   *          User id to be used in links.
   * @param passedName
   *          User name to be used in links.
   * @param printableView True for a printable page view.
   * @return course html
   */
  public static final StringBuilder renderCourseHtml(ViewContext pageContext,
      Connection connection, CourseItemCache courseList, boolean usePassedIdAsUserId, String passedId,
      String passedName, CourseEnrollment course1, List<EnrollmentItem> ei, int paramIndex, boolean onDelegation, 
      List<CourseNode> classifications, boolean printableView) {
    // Builds the list options from the page context and hands everything else unchanged to
    // renderCourseHtmlWithOptions.
    final CourseListOptions courseListOptions = new CourseListOptions(pageContext);
    return renderCourseHtmlWithOptions(pageContext, connection, courseList, usePassedIdAsUserId, passedId, 
        passedName, course1, ei, paramIndex,  
        onDelegation, classifications, courseListOptions, printableView);
  }

  /**
   * Render html for course.
   * @param courseList The course list.
   * @param usePassedIdAsUserId
   *          Use passed id as user id in links.
   * @param passedId
   *          User id to be used in links.
   * @param passedName
   *          User name to be used in links.
   * @param printableView True for a printable page view.
   * @return course html
   */
  public static final StringBuilder renderCourseHtmlWithOptions(ViewContext viewContext,
      Connection connection, CourseItemCache courseList, boolean usePassedIdAsUserId, String passedId,
      String passedName, CourseEnrollment course1, List<EnrollmentItem> ei, int paramIndex, boolean onDelegation, 
      List<CourseNode> classifications, CourseListOptions options, boolean printableView) {

    // Collects the whole fragment; it is returned as a StringBuilder so callers can keep appending
    // to it.
    StringBuilder courseData = new StringBuilder();


    ContextManager ctm = viewContext.getContextManager();
    // The flag is read once. Below, a non-null flag ends a labeled block or the method after the
    // first matching branch, while a null flag lets later branches run and append as well.
    String printJsThreadFlag = TabListSessions.getFlag();
    
    Layout2 layout = ctm.getSettings();
    UserSession userSession = viewContext.getUserSession();
    AccessRights aControl = viewContext.getAccessControl();
    // The assignment is loaded for the signed-in session user, not for passedId, and the checker
    // built from it decides hasEdit.
    UserAssignment userAssignment = UserAssignment.load(ctm, connection,
        userSession.getUserId());
    CourseAccessChecker accessChecker = new CourseAccessChecker(aControl,
        userAssignment, connection, ctm);
    final String courseKey = course1.courseId;

    // Edit access is checked for passedId against this course and module.
    boolean hasEdit = accessChecker.hasAccess(ctm, passedId,
        courseKey, course1.moduleId);
    boolean courseEnabled = true;

    // When links act for another user, the transcript visibility rules for the course decide
    // courseEnabled. Otherwise the course counts as enabled.
    if (usePassedIdAsUserId) {
      courseEnabled = TranscriptAccess.canView(layout, userSession, connection,
          courseKey);
    }
 
    Course catalogItem = ctm.getCatalog().getItem(connection, courseKey);

    // A course gets a link when it is enabled and its status allows access. A
    // SELECT_SESSION_NEEDED course gets one even when not enabled, so the learner can still choose
    // a session.
    if ((courseEnabled && course1.getStatus().okToAccess) || 
            course1.getStatus() == CourseStatus.SELECT_SESSION_NEEDED) {
      // The link is built with stackLink true, and its key is the decoded prefix plus the course
      // list id from buildCourseKey.
      String courseLink = renderCourseLink(ctm,
          viewContext.getUserSession(), course1,
          viewContext.getBaseUrl(), buildCourseKey(courseList),
          usePassedIdAsUserId, passedId, passedName, catalogItem, true,
          printableView, viewContext);
      // This labeled block lets a branch skip the later link styles with break when the flag is
      // non-null.
      courseLinkHtml: {
        // With the multi-session feature on and links acting for another user, the launch-link
        // dialog markup is written. Learning programs (homePage) get the highlighted title style.
        if (usePassedIdAsUserId && isCourseSpaceEnabled(viewContext)) {
          appendLaunchLink(courseData, viewContext.getBundle(),
              courseLink, formatTitleAndId(viewContext, course1),
              course1.navPage == NavPage.homePage);
          if (printJsThreadFlag != null) {
            break courseLinkHtml;
          }
        }
        // The wrapper form is used only when the feature is on and the decoded marker occurs after
        // the first character. indexOf > 0 means a match at position 0 does not count.
        if (ctm.getSystem().getFeatures().isLaunchWrapperEnabled()
                && (courseLink.indexOf(decodeString(22701, 17524)) > 0)) {
            courseData.append(decodeString(22709, -18009)).append(
                    courseLink).append(decodeString(22688, 25610)).append(
                            formatTitleAndId(viewContext, course1))
                    .append(decodeString(22682, 18198));
          if (printJsThreadFlag != null) {
            break courseLinkHtml;
          }
        }
        // With edit access, the formatted title is appended as plain text.
        if (hasEdit) {
          courseData.append(formatTitleAndId(viewContext, course1));
          if (printJsThreadFlag != null) {
            break courseLinkHtml;
          }
        }
        // Default path: the title, plus a line break and a notice span when a session must be
        // chosen and the list is shown for a different, non-blank user.
        StringBuilder courseTextBldr = new StringBuilder();
        courseTextBldr.append(formatTitleAndId(viewContext, course1));
        if (course1.getStatus() == CourseStatus.SELECT_SESSION_NEEDED
                && !Validate.isBlank(passedId)
                && !passedId.equals(viewContext.getUserSession().getUserId())) {
          courseTextBldr.append(new BR())
                  .append(new Span().addElement(viewContext
                          .getBundle().getString(decodeString(22708, -13042)))
                          .setClass(decodeString(22663, 32762)));
        }

        // The course-list CSS class, the delegated-access flag and whether the catalog item needs
        // the knowledge center all change the link that HtmlUtil writes.
        HtmlUtil.appendCourseLink(
                  courseData, getCourseListClass(viewContext),
                  courseLink, courseTextBldr.toString(),
                  isDelegatedAccessible(viewContext, course1),
                  catalogItem, course1.navPage, true,
                  new CourseAccessLabel(viewContext).requiresKnowledgeCenter(catalogItem), layout);
      }

      // Child rows are appended only for learning programs, and only when course editing is on at
      // both the system and the settings level.
      boolean editable = isCourseEditable(viewContext);
      final boolean isLearningPath = (course1.navPage == NavPage.homePage);
      
      if (editable && isLearningPath) {
        appendCourseRows(viewContext, courseList, connection, courseData,
                buildCourseKey(courseList), 
                isDelegatedAccessible(viewContext, course1), 
                getCourseListClass(viewContext), ei, usePassedIdAsUserId, 
                passedId, passedName, paramIndex, onDelegation,
                classifications, options.isEditable(), printableView);
      }
      // With a non-null flag the method ends here. With a null flag it also falls through to the
      // no-access markup below.
      if (printJsThreadFlag != null) {
        return courseData;
      }
    }

    // no access to the course.
    courseData.append(decodeString(22703, 14831));

    String courseTitle = formatTitleAndId(viewContext, course1);
    // A learning-program title is wrapped in the same span class that appendLaunchLink uses for
    // its highlighted style.
    if (course1.navPage==NavPage.homePage) {
      courseTitle = new Span(courseTitle).
        setClass(decodeString(22698, 278)).toString();
    }
    courseData.append(decodeString(22703, 14831) + courseTitle + decodeString(22677, -6653));      
      
    // Same learning-program child-row rule as in the access branch, so child rows also appear when
    // the course itself cannot be opened.
    boolean editable = isCourseEditable(viewContext);
    final boolean isLearningPath = (course1.navPage == NavPage.homePage);
      
    if (editable && isLearningPath) {
      appendCourseRows(viewContext, courseList, connection, courseData,
              buildCourseKey(courseList), 
              isDelegatedAccessible(viewContext, course1), 
              getCourseListClass(viewContext), ei, usePassedIdAsUserId, 
              passedId, passedName, paramIndex, onDelegation,
              classifications, options.isEditable(), printableView);
    }      

    courseData.append(decodeString(22677, -6653));

    return courseData;
  }
  
  /**
   * @param viewContext
   * @param date
   * @param course1
   * @return boolean
   */
  public static final boolean isAvailableOnDate(ViewContext viewContext, 
                                                Date date, CourseEnrollment course1) {
    // A missing enrollment is never available.
    if (course1 == null) {
      return false;
    }
    
    CourseStatus status = course1.getStatus();
    // Status filters come first: an excluded status is never available, and in a tabbed layout
    // statuses excluded from tabs drop out too. For example, a tab-excluded status is still
    // available when the layout does not use tabs.
    boolean available = !CourseStatus.isExcluded(status);  
    
    Layout layout = viewContext.getLayout();
    
    available = (!layout.isUseTab() || !CourseStatus.isExcludedInTabs(status)) && available; 
   
    // The date is compared by whole day against the enrollment's range, using the view's calendar
    // factory. A null date skips this test.
    if(date != null) {
      available = available && EKPDate.containsInTermOfDay(course1.getDateRange(), date, 
          viewContext.calendarFactory()); 
    }

    return available;
  }

  private static final boolean isCourseSpaceEnabled(ViewContext viewContext) {
    // The multi-session feature switches on the launch-link dialog in both
    // renderCourseHtmlWithOptions and appendCourseRowsCore.
    return viewContext.getContextManager().getSystem().getFeatures().isMultiSessionEnabled();
  }

  /**
   * @param pageContext The JSP page context.
   * @return url param
   */
  private static final String getParamValue(ViewContext pageContext, int paramIndex) {
    // Turns the toggled parameter map into a query string; a null or empty result becomes "".
    String newUrl = UrlBuilder.buildQuery(buildParamMap(pageContext, paramIndex));
    String value = newUrl != null && !"".equals(newUrl) ? "" + newUrl : "";
    return value;
  }

  /**
   * @param pageContext The JSP page context.
   * @return the request parameters with the boolean param toggled
   */
  private static final Map<String, String[]> buildParamMap(ViewContext pageContext, int paramIndex) {
    // The map is a copy, so overriding the toggle parameter leaves the request's own map
    // untouched. LinkedHashMap keeps the request's parameter order in the rebuilt query.
    Map<String, String[]> paramMap = new LinkedHashMap<String, String[]>(
        pageContext.getUtf8ParameterMap());
    // The toggle is flipped: if the parameter currently reads true the map gets "false", and if it
    // is absent or false the map gets "true".
    boolean value = getBooleanParam(pageContext, paramIndex);
    paramMap.put(buildParamName(paramIndex), new String[] {Boolean
        .toString(!value)});
    // Callers get a read-only view, so the map cannot be changed after the flip.
    return Collections.unmodifiableMap(paramMap);
  }

  /**
   * Renders the enrollment message
   * @param viewContext
   * @param userId
   * @return
   */
  private static final String renderEnrollmentMessage(ViewContext viewContext, 
      EnrollmentPair enrollmentPair, String userId) {

    // The primary enrollment drives the message; the secondary one only supplies the id passed to
    // the session link.
    final CourseEnrollment enrollment1 = enrollmentPair.getPrimary();
    final String printJsThreadFlag = TabListSessions.getFlag();
    final CourseEnrollment enrollment2 = enrollmentPair.getSecondary();
    // Loads the target user's assignment through the class-wide connection, so setConnection must
    // have been called.
    UserAssignment userAssignment = UserAssignment.load(viewContext.getContextManager(), connection, userId);
    // An online course without a start date takes its message from the resources. With a null flag
    // the method goes on to the next checks.
    if (EKPDate.isNull((Date) enrollment1.getDateRange().startDate.orNull())
        && enrollment1.navPage.isOnline()) {
      String message = viewContext.getResourceString(decodeString(22719, 22083));
      if (printJsThreadFlag != null) {
        return message;
      }
    }
    // The session-selection link is offered when a session must be chosen and the viewer is the
    // user, no user is given, or the current assignment's owner is that user's supervisor.
    if (enrollment1.getStatus().equals(CourseStatus.SELECT_SESSION_NEEDED) 
        && (Validate.isBlank(userId) || userId.equals(viewContext.getUserSession().getUserId()) || 
            ((UserAssignment) viewContext.assignment().get()).getOwnerId().equals(
                userAssignment.getSupervisorId().orNull()))) {
      // The catalog item is looked up in the item cache with the primary enrollment's catalog key.
      String courseKey = enrollment1.getCatalogKey();
      Course catalogItem = viewContext.getContextManager().getCatalog().getItemCache().lookup(connection,courseKey);
      
      // Builds the session link with the learner role and the secondary enrollment id, then adds a
      // line break before turning it into a string.
      String message = enrollment1.navPage.buildSessionLink(viewContext, connection, catalogItem, userId, 
          enrollment1.enrollmentId, null, null, enrollment2.enrollmentId, ReportRole.LEARNER)
          .addElement(new BR()).toString();
      if (printJsThreadFlag != null) {
        return message;
      }
    }
    // Fallback: the enrollment's dates, formatted for the viewer's locale and time zone, followed
    // by the same decoded string that other helpers use for empty values.
    return enrollment1.formatDates(viewContext.calendarFactory(), 
        viewContext.getLocale(), viewContext.timeZone()) 
        + decodeString(22733, -23151);
  }

  /**
   * Formats credit for a course
   * @return
   */
  private static String formatCredit(ViewContext viewContext, 
      CourseEnrollment course1) {
    try {
      // Zero or negative credits give "", so no credit text is shown.
      int creditValue = course1.credits;
      if (creditValue <= 0) {
        return "";
      }

      // Formats the credit count into a localized message pattern; 3 credits fill the pattern's
      // argument with 3.
      return BundleLoader.formatMessage(
          decodeString(22670, 28652),
          viewContext.getLocale(), creditValue);
    } catch (Exception e) {
      // Any failure while formatting gives an empty string, not an error on the page.
      return "";
    }
  }

  /**
   * Formats flag for a course
   * @return
   */
  private static String formatFlag(CourseEnrollment course1) {
    // A null flag is treated as false, so the result is "true" or "false" and never null.
    String flag = Boolean.toString(course1.flagged == null ? false
        : course1.flagged.booleanValue());
    return flag;
  }

  /**
   * Formats grade for a course
   * @param viewContext
   * @return
   */
  public static String formatGrade(ViewContext viewContext, CourseEnrollment course1) {
    // A missing grade gives the shared empty-value string, not a number.
    if (course1.grade == null) {
      return decodeString(22733, -23151);
    }

    // Formats with the viewer's locale, so 87.5 appears as "87.5" in English and "87,5" in German.
    // The grade is first converted to float.
    NumberFormat formatter = NumberFormat.getNumberInstance(viewContext
        .getLocale());
    String gradeText = formatter.format(course1.grade.floatValue());
    return gradeText;
  }
  

  /**
   * Formats assessed score for a course
   * @param pageContext
   * @return
   */
  private static String formatAssessedScore(ViewContext pageContext,
      CourseEnrollment course1) {
    
    // Enrollments without an assessed score skip the database query.
    if (!course1.hasAssessedScore()) {
      return decodeString(22733, -23151);
    }

    // Reads the score through the class-wide connection.
    float val = EnrollmentQuery.getAssessedScore(connection, course1.enrollmentId);
    // A score of exactly 0 is shown like a missing one.
    if (val == 0) {
      return decodeString(22733, -23151);
    }

    NumberFormat formatter = NumberFormat.getNumberInstance(pageContext
        .getLocale());
    String assessedScore = formatter.format(val);
    return assessedScore;
  }

  public static String getCourseLabel(ViewContext pageContext, CourseEnrollment course1) {
    // A learning program is labeled with its program name.
    if (NavPage.homePage == course1.navPage) {
      return course1.learningProgram.getName().getText().toString();
    } 
   
    // Online and AICC courses use the AICC course title when the lookup through the class-wide
    // connection finds one. Other types, or a failed lookup, get the shared empty-value string.
    if (course1.navPage.isOnline() || course1.navPage == NavPage.aiccPage) {
      AiccCourse ai = course1.getAiccCourse(pageContext.getContextManager(), connection);
      if (ai != null) {
        return ai.getTitle().getValue().toString();
      }
    } 
    return decodeString(22733, -23151);
  }

  /**
   * Builds html for knowledge center
   * @param html
   * @param bundle
   * @param htmlNew
   * @param courseTitle
   * @param useOrange 
   */
  private static final void appendLaunchLink(
      StringBuilder html, ResourceBundle bundle, String htmlNew, String courseTitle, boolean useOrange) {
    // The launch URL is HTML-escaped because it sits inside markup, and the resource text is
    // escaped for JavaScript because it ends up inside script.
    html.append(decodeString(22709, -18009))
        .append(StringEscapeUtils.escapeHtml4(htmlNew))
        .append(decodeString(22657, -23205))
        .append(StringEscapeUtils.escapeEcmaScript(bundle
            .getString(decodeString(22668, 4469))))
        .append(decodeString(22656, 9715));
    String printJsThreadFlag = TabListSessions.getFlag();
    // With the highlighted style the title goes into a span. When the flag is null the plain title
    // is appended after that span as well.
    if(useOrange) {
      html.append(new Span(courseTitle).setClass(decodeString(22698, 278)));
      if(printJsThreadFlag==null) {
        html.append(courseTitle);
      }
    } else {
      html.append(courseTitle);
    }
    html.append(decodeString(22682, 18198));
  }
  
  /**
   * Learning-program rows get a composite cell with an optional header, a highlight style, a
   * show/hide toggle and a styled title. Other rows get a plain title cell.
   */
  public static final TD buildCourseCell(ViewContext pageContext, CourseRow row, int paramIndex){
    String printJsThreadFlag = TabListSessions.getFlag();
    if(row.enrollmentPair.getPrimary().navPage==NavPage.homePage) {
      TD element = new TD();
      // A blank header is left out together with its line break.
      if (!Validate.isBlank(row.header)) {
        element.addElement(row.header);
        element.addElement(new BR());
      }
      // A highlighted row gets the title and the highlight style. With a non-null flag the cell
      // ends there, without the toggle or the styled title.
      if (row.highlighted) {
        element.addElement(row.title);
        element.setStyle(decodeString(22722, 13257));
        if(printJsThreadFlag!=null) {
          return element;
        }
      }
      Layout layout = pageContext.getLayout();
      // Users whose rights limit them to top-level objects get no expand/collapse toggle.
      if (!isShowTopLevelOnly(pageContext)) {
        boolean boolParam = getBooleanParam(pageContext, paramIndex);
        // The toggle links to the current page with this list's boolean parameter flipped. Both
        // the icon and the tooltip resource key follow the current value.
        element.addElement(new A(getParamValue(pageContext, paramIndex),
            new ColoredLink(ToggleIcons.get(layout, boolParam), 0,
                pageContext.getResourceString(boolParam ? decodeString(22717, 32100)
                    : decodeString(22745, 26250)))));
      }
      element.addElement(new Span(row.title)
          .setClass(decodeString(22751, -28175)));
      return element;
    } else {
      // Non-program rows show the title alone and reuse the same highlight style.
      TD cell = new TD(row.title);
      if (row.highlighted) {
        cell.setStyle(decodeString(22722, 13257));
      }
      return cell;
    }
  }

  public static final boolean isShowTopLevelOnly(ViewContext pageContext) {
    // Reads one access right from the session. appendCourseRowsCore also uses it to suppress child
    // rows.
    return pageContext.getUserSession().getAccessRights().has(
        AccessRight.RO_SHOW_TOP_LEVEL_OBJECTS_ONLY);
  }

  public static final boolean isDelegatedAccessible(
      ViewContext viewContext, CourseEnrollment course1) {
    // An accessible course counts as delegated-accessible only while the knowledge center is
    // unavailable to this user.
    return course1.accessible
        && !canUseKnowledgeCenter(viewContext.getContextManager(), viewContext
            .getUserSession().getAccessRights());
  }

  public static final String getCourseListClass(ViewContext viewContext) {
    // Picks one of two CSS classes depending on whether the knowledge center is usable.
    return canUseKnowledgeCenter(viewContext.getContextManager(), viewContext
        .getUserSession().getAccessRights()) ? decodeString(22699, 9695) : decodeString(22740, -10120);
  }

  public static final String formatTitleAndId(ViewContext viewContext,
      CourseEnrollment course1) {

    // Formats the enrollment's title and id with the view's formatter, so every caller shows
    // titles the same way.
    return viewContext.getTitleAndIdFormat().format(course1.getTitleAndId());
  }
  

  /**
   * Builds the record link, or the dialog for waitlisted and pending enrollments.
   * @param viewContext
   * @return
   */
  private static final ElementContainer buildCourseActions(ViewContext viewContext, boolean usePassedIdAsUserId,
      EnrollmentPair enrollmentPair, boolean printableView) {
    // Renders the actions cell: a record link, an enrollment dialog, and a trailing empty-value
    // string.
    final CourseEnrollment enrollment1 = enrollmentPair.getPrimary();
    final CourseEnrollment enrollment2 = enrollmentPair.getSecondary();
      
    // The catalog item is read through the class-wide connection.
    Course catalogItem = viewContext.getContextManager().getCatalog().getItem(connection, enrollment1.courseId);
    final CourseStatus courseStatus = enrollment1.getStatus();
    
    RecordLinkBuilder recordLinkBuilder = new RecordLinkBuilder(viewContext.getContextManager(), viewContext.getUserSession());
    ElementContainer element = new ElementContainer();
    String printJsThreadFlag = TabListSessions.getFlag();  
    // A record link appears when the builder allows it for the secondary enrollment, the catalog
    // item enables record links, and the resolved mode is not KNOWLEDGE_CENTER.
    if (recordLinkBuilder.isAvailable(usePassedIdAsUserId,enrollment2)
        && catalogItem.getCatalogSettings().getRecordOptions().isRecordLinkEnabled()
        && resolveCourseMode(viewContext.getContextManager(), viewContext.getUserSession(), courseStatus, 
            usePassedIdAsUserId, catalogItem, printableView) != CourseLaunchMode.KNOWLEDGE_CENTER) {
      element.addElement(recordLinkBuilder.createLink(usePassedIdAsUserId,enrollment2,false));
      if(printJsThreadFlag!=null) {
        return element;
      }
    }
    // Waitlisted and pending-approval enrollments get the dialog markup, keyed by the secondary
    // enrollment's id in both plain and encrypted form.
    if(courseStatus == CourseStatus.WAITLISTED 
            || courseStatus == CourseStatus.PENDING_APPROVAL) {
      StringBuilder htmlBuilder = new StringBuilder();
      appendDialogHtmlForEnrollment(viewContext.getBundle(), htmlBuilder, viewContext.getBaseUrl(), enrollment2.enrollmentId,
          viewContext.encryptStringParameter(enrollment2.enrollmentId));
      element.addElement(htmlBuilder.toString());
      if(printJsThreadFlag!=null) {
        return element;
      }
    }
    // Reached when the flag is null, or when no earlier branch returned.
    element.addElement(decodeString(22733, -23151));
    return element;
  }
  
  
  public static final String buildCourseKey(CourseItemCache course1) {
    // Prefixes the course list id with a fixed decoded string; the result is passed to link
    // builders as the course key.
    return decodeString(22661, 26345) + course1.getId();
  }

  /**
   * @param pageContext
   * @param course1
   * @return Status
   */
  private static final String localizeStatus(ViewContext pageContext, CourseEnrollment course1) {
    // Turns the status description into text for the viewer's locale.
    String status = course1.getStatus().getDescription().localize(pageContext.getLocale());
    return status;
    
  }

  /**
   * Builds the respective string for the course type
   * 
   * @param viewContext
   * @return
   */
  private static final String localizeCourseType(ViewContext viewContext, 
      CourseEnrollment course1) {
    // Uses the nav page's label for the viewer's locale as the course type text.
    String description = course1.navPage.getLabel(viewContext.getLocale());
    return description;
  }

  /**
   * Builds date column
   * 
   * @param pageContext
   * @param row
   * @return
   */
  private static final TD buildDateCell(ViewContext pageContext, CourseRow row) {

    // The cell holds the primary enrollment's start date, then the enrollment message. That
    // message is built with a null user id.
    TD td = new TD();
    td.setAlign(decodeString(22659, -8377));
    td.addElement(HtmlUtil.formatDate((Timestamp) row.enrollmentPair.getPrimary().getDateRange().startDate.orNull()));
    td.addElement(renderEnrollmentMessage(pageContext, row.enrollmentPair, null));
    return td;
  }
  

  /**
   * Whether the knowledge center is available for the given access rights.
   * 
   * @param contextManager
   * @param accessControl
   * @return boolean
   */
  public static final boolean canUseKnowledgeCenter(ContextManager contextManager,
                                                    AccessRights accessControl)
  {
    // All four gates must pass: the license includes the knowledge center, the setting is enabled,
    // the user holds the right, and the titles setting is enabled.
    if (!contextManager.getLicense().includes(AccessRight.KNOWLEDGE_CENTER)) {
      return false;
    }

    if (!contextManager.getSettings().knowledgeCenter.isEnabled()) {
      return false;
    }

    if (!accessControl.has(AccessRight.KNOWLEDGE_CENTER)) {
      return false;
    }

    // The double negation returns the titles setting as it is.
    return !(!contextManager.getSettings().knowledgeCenterTitles.isEnabled());

  }

  public static final void appendCourseRows(ViewContext viewContext,
      CourseItemCache courseList, Connection connection, StringBuilder courseData,
      String courseKey, boolean isDelegatedAccessible, String courseListClass,
      List<EnrollmentItem> modalities, boolean usePassedIdAsUserId, String passedId, String passedName,
      int paramIndex, boolean onDelegation, List<CourseNode> classifications,
      boolean isEditable, boolean printableView) {
    // Always asks for the launcher to be printed.
    appendCourseRowsWithFlag(viewContext, courseList, connection, courseData, 
        courseKey, isDelegatedAccessible, courseListClass, 
        modalities, usePassedIdAsUserId, passedId, passedName,
        paramIndex, onDelegation, classifications,
        isEditable, printableView, true);
  }

  public static final void appendCourseRowsWithFlag(ViewContext viewContext,
      CourseItemCache courseList, Connection connection, StringBuilder courseData,
      String courseKey, boolean isDelegatedAccessible, String courseListClass,
      List<EnrollmentItem> modalities, boolean usePassedIdAsUserId, String passedId, String passedName,
      int paramIndex, boolean onDelegation, List<CourseNode> classifications,
      boolean isEditable, boolean printableView, boolean printLauncher) {
    // Passes selectable as true and no learning-program identifier, so launch links get no suffix.
    appendCourseRowsCore(viewContext, courseList, connection, courseData, 
        courseKey, isDelegatedAccessible, courseListClass, 
        modalities, usePassedIdAsUserId, passedId, passedName, paramIndex, 
        onDelegation, true, classifications, isEditable, null, printableView, printLauncher);
  }

  /**
   * Iterate rows and append html to data
   * @param viewContext 
   * @param courseList
   * @param connection
   * @param courseData
   * @param lpCourseIdentifier 
   * @param printableView
   */
  public static final void appendCourseRowsCore(ViewContext viewContext,
      CourseItemCache courseList, Connection connection, StringBuilder courseData,
      String courseKey, boolean isDelegatedAccessible, String courseListClass,
      List<EnrollmentItem> modalities, boolean usePassedIdAsUserId, String passedId, String passedName,
      int paramIndex, boolean onDelegation, boolean selectable,
      List<CourseNode> classifications, boolean isEditable, 
      String lpCourseIdentifier, boolean printableView, boolean printLauncher) {
   
    ContextManager ctm = viewContext.getContextManager();
    // Same flag handling as elsewhere. When it is null, the loop below stops after appending the
    // first row.
    String printJsThreadFlag = TabListSessions.getFlag();
    Layout2 flexLayoutProperties = ctm.getSettings();

    ResourceBundle bundle = viewContext.getBundle();
    TitleAndIdFormat titleFormatter = viewContext.getTitleAndIdFormat();
    String baseUrl = viewContext.getBaseUrl();
    UserSession userSessionClass = viewContext.getUserSession();

    boolean flexMS = ctm.getSystem().getFeatures().isMultiSessionEnabled();
    // Child rows are skipped entirely when this list's toggle parameter is true or the user's
    // rights allow only top-level objects.
    boolean topLevelOnly = getBooleanParam(viewContext, paramIndex);
    final boolean shouldShowTopLevel = isShowTopLevelOnly(viewContext);

    if ((!topLevelOnly) && (!shouldShowTopLevel)){
      // Lists.transform returns a lazy view, so CourseMapper converts each item when the loop
      // reaches it, not ahead of time.
      List<CourseEnrollment> courseRows = Lists.transform(modalities, new CourseMapper());
      AccessRights accessControl = viewContext.getAccessControl();
      // The assignment and checker are built once and reused for every row.
      UserAssignment userAssignment = UserAssignment.load(ctm, connection,
              userSessionClass.getUserId());
      CourseAccessChecker accessChecker = new CourseAccessChecker(accessControl,
              userAssignment, connection, ctm);
            
      for (CourseEnrollment oldRow1: courseRows) {
        // Each row is reloaded for this list and bundle. A row that cannot be reloaded is logged
        // with its old key.
        final CourseEnrollment row = oldRow1.refresh(connection, courseList,
        		bundle);
        if (row == null) {
          AbstractLogger.getLogger().info(decodeString(22702, 30346) + oldRow1.getKey());
          if (printJsThreadFlag != null) {
            continue;
          }
        }

        // On delegation, rows the session user cannot access are skipped, but only when the flag
        // is non-null.
        if (onDelegation && !row.isAccessibleBy(ctm, connection, viewContext.getUserSession().getUserId())
            && printJsThreadFlag != null) {
        	continue;
        }

        final ElementContainer element = new ElementContainer();
        final CourseStatus courseStatus = row.getStatus();
        boolean selectRequired = row.getStatus() == CourseStatus.SELECT_SESSION_NEEDED;
        boolean courseEnabled = true;
        // As in renderCourseHtmlWithOptions, the transcript rules decide whether the row is
        // enabled when acting for another user.
        if (usePassedIdAsUserId) {
          courseEnabled = TranscriptAccess.canView(flexLayoutProperties, userSessionClass,
              connection, row.courseId);
        }
        
        Course catalogItem = ctm.getCatalog().getItemCache().lookup(connection,row.courseId);
        // Learning-program rows are built with stackLink false. A non-null lpCourseIdentifier is
        // appended after a decoded separator, so "LP1" gives the link, the separator, then "LP1".
        final String launchLink = renderCourseLink(ctm, userSessionClass, row, baseUrl, courseKey,
              usePassedIdAsUserId, passedId, passedName, catalogItem, (row.navPage != NavPage.homePage),
              printableView, viewContext)
              + (lpCourseIdentifier == null ? "" : decodeString(22697, -15332) + lpCourseIdentifier);
        
        ElementContainer element2 =  new ElementContainer();
        

        final String accessUserId;
        // When links act for another user, access is checked for the signed-in login user, not the
        // viewed one.
        if (usePassedIdAsUserId) {
          accessUserId = userSessionClass.getLoginUserId();
        } else {
          accessUserId = userSessionClass.getUserId();
        }
        final boolean hasAccess = accessChecker.hasAccess(ctm, accessUserId, row.courseId, row.moduleId);
          
        rowHtml: {
          // Linking is considered for non-program rows, rows that need a session choice, or when
          // the knowledge center and the catalog's record links are both enabled.
          if (row.navPage != NavPage.homePage || selectRequired
              || (ctm.getSettings().knowledgeCenter.isEnabled()
                  && catalogItem.getCatalogSettings().getRecordOptions().isRecordLinkEnabled())) {
            // The link is built only when the checker reports no access, the row is enabled, and
            // the status allows access or needs a session choice.
            if (!hasAccess
                && courseEnabled && (courseStatus.okToAccess || selectRequired)) {
          
              StringBuilder courseName = new StringBuilder(titleFormatter.format(new TitleAndId(
                        row.title, row.courseId)));
          
              // Same notice as in the single-course path when a session must be chosen for a
              // different, non-blank user.
              if (selectRequired && !Validate.isBlank(passedId)
                  && !passedId.equals(viewContext.getUserSession().getUserId())) {
                  courseName.append(new BR()).append(new Span()
                    .addElement(bundle.getString(
                      decodeString(22708, -13042)))
                    .setClass(decodeString(22663, 32762)));
              }
          
              StringBuilder html = new StringBuilder();
              linkHtml: {
                // Multi-session and acting for another user produce the launch-link dialog markup.
                if (flexMS && usePassedIdAsUserId) {
                  appendLaunchLink(html, bundle,
                      launchLink, courseName.toString(),
                      (row.navPage == NavPage.homePage));
                  if(printJsThreadFlag!=null) {
                    break linkHtml;
                  }
                }
                // The wrapper branch writes straight into courseData, so its markup comes before
                // this row's table row, not inside it.
                if (viewContext.getContextManager().getSystem().getFeatures().isLaunchWrapperEnabled()
                    && (launchLink.indexOf(decodeString(22701, 17524)) > 0)) {
                  courseData.append(decodeString(22709, -18009)).append(
                    launchLink).append(decodeString(22688, 25610)).append(
                            formatTitleAndId(viewContext, row)).append(
                    decodeString(22682, 18198));
                  if(printJsThreadFlag!=null) {
                    break linkHtml;
                  }
                } 
                // Default link, built with the same inputs as in renderCourseHtmlWithOptions.
                HtmlUtil.appendCourseLink(html, courseListClass, launchLink,
                          courseName.toString(), isDelegatedAccessible,
                          catalogItem, row.navPage, true,
                          new CourseAccessLabel(viewContext).requiresKnowledgeCenter(catalogItem), flexLayoutProperties);
              }
              element2.addElement(html.toString());
              if(printJsThreadFlag!=null) {
                break rowHtml;
              }
            }
            // After the link branch, or when linking did not apply, the formatted title is added.
            // With a null flag it is added a second time.
            element2.addElement(titleFormatter.format(row.getTitleAndId()));
            if(printJsThreadFlag==null) {
              element2.addElement(titleFormatter.format(row.getTitleAndId()));
            }
          }

          else {
            // Learning-program rows without session or record-link cases show only the title.
            element2.addElement(titleFormatter.format(row.getTitleAndId()));
          } 
        }
        
        // Each row's content is wrapped in one table row with a single cell.
        element.addElement(new TR(new TD(element2)));

        courseData.append(element.toString());

        if(printJsThreadFlag==null) {
          return;
        }
      }
    }
  }
  
  private static final int tristateToInt(final java.lang.Boolean b) {
  // Maps null to 0, false to 1 and true to 2, so an unknown value sorts before both known ones.
  return b == null ? 0 : b ? 2 : 1;
}

  /**
   * Determine the link mode
   *
   * @param usePassedIdAsUserId
   * @return
   */
  private static final CourseLaunchMode resolveCourseMode(ContextManager contextManager, 
      UserSession userSession, CourseStatus courseStatus, boolean usePassedIdAsUserId, Course catalogItem, 
      boolean printableView) {

    CourseLaunchMode launchMode;

    // Acting for another user always gives a record mode: DELEGATED_RECORD for the printable view,
    // RECORD otherwise.
    if (usePassedIdAsUserId) {
     
      launchMode = printableView ? CourseLaunchMode.DELEGATED_RECORD
                   : CourseLaunchMode.RECORD;
    } else {

      CourseAccessLabel accessLabel = new CourseAccessLabel(contextManager, userSession);
      // For the user's own list, LAUNCH is chosen unless the item needs the knowledge center or a
      // session must be chosen. For example, SELECT_SESSION_NEEDED gives KNOWLEDGE_CENTER even for
      // a freely launchable item.
      if (!accessLabel.requiresKnowledgeCenter(catalogItem) && 
              courseStatus != CourseStatus.SELECT_SESSION_NEEDED) {
        launchMode = CourseLaunchMode.LAUNCH;
      } else {
        launchMode = CourseLaunchMode.KNOWLEDGE_CENTER;
      }
    }

    return launchMode;

  }

  /**
   * Renders the link to the course
   * 
   * @param usePassedIdAsUserId
   * @param baseUrl
   * @param passedId
   * @param passedName
   * @return
   */
  private static final String renderCourseLink(ContextManager ctm,
      UserSession userSession, CourseEnrollment row, String baseUrl,
      String courseKey, boolean usePassedIdAsUserId, String passedId,
      String passedName, Course catalogItem, boolean stackLink, boolean printableView, ViewContext viewContext) {
    CourseStatus courseStatus = row.getStatus();
    // The mode comes from resolveCourseMode, and that mode builds the URL from the gathered
    // parameters.
    CourseLaunchMode launchMode = resolveCourseMode(ctm, 
        userSession, courseStatus, usePassedIdAsUserId, catalogItem, printableView);
    
    final CourseLinkParams courseLinkParams = new CourseLinkParams(baseUrl, row, 
        passedName, userSession, passedId, usePassedIdAsUserId, 
        courseKey, stackLink, viewContext);
    
    return launchMode.buildLink(courseLinkParams);
    
  }

  /**
   * Updates the selection state of the row and tells whether it is left unselected by the key.
   * 
   * @return false if the key selects the row
   */
  public static final boolean checkCourseSelection(String _key, CourseEnrollment selection, 
      CourseEnrollment row, CourseEnrollment primaryName) {
    // A non-program row whose selected key is not its own enrollment id is reset to itself when
    // there is no selection or the selection is in another group. The local selection is then
    // cleared, so nothing is highlighted.
    if (row.navPage != NavPage.homePage && !row.enrollmentId.equals(row.getSelectedKey())
        && ((selection == null) || !selection.groupKey.equals(row.groupKey))) {
      selection = null;
      row.setSelectedKey(row.enrollmentId);
    }

    // If the row points at another enrollment matching _key, the selection may be highlighted and
    // false is returned. Example: a row reset above has selectedKey equal to its enrollmentId, so
    // this test fails and the method returns true.
    if (!row.enrollmentId.equals(row.getSelectedKey()) && _key.equals(row.getSelectedKey())) {
      if (primaryName.isHighlightEnabled() && (selection != null) && !row.isHighlighted()) {
        selection.setHighlighted(true);
      }
      return false;
    }

    return true;
  }

  
  /**
   * Creates the button used to open the course modal dialog
   * 
   * @param pageContext
   * @return Input button
   */
  private static final Input buildOpenButton(ViewContext pageContext, CourseRow row) {
    final String courseKey = row.enrollmentPair.getSecondary().enrollmentId;

    // The element id is a fixed prefix plus the secondary enrollment id. buildCourseDetailDiv uses
    // the same prefix, so this button's click script targets that course's detail div.
    final String key = decodeString(22693, -1258) + courseKey;
    final Input button = HtmlUtil.createButton(
        decodeString(22671, 20785), pageContext
            .getResourceString(decodeString(22738, -9147)));
    // Uses the same type string as the substitute button.
    button.setType(decodeString(22737, -22443));
    final StringBuilder click = new StringBuilder();
    // The click script is built from decoded fragments with the div id inserted three times.
    click.append(decodeString(22683, 26539));
    click.append(key).append(decodeString(22691, 14218));
    click.append(key).append(decodeString(22690, 3847));
    click.append(key).append(decodeString(22676, 22772));
    button.setOnClick(click.toString());
    return button;
  }
  
  
  private static final Div buildCourseDetailDiv(ViewContext pageContext,
         Connection connection, CourseRow row, String passedId) {
    ResourceBundle bundle = pageContext.getBundle();
    ContextManager ctm = pageContext.getContextManager();
    final String courseKey = row.enrollmentPair.getSecondary().enrollmentId;
    // The div id uses the same prefix as buildOpenButton, which is what ties the two together.
    final String divId = decodeString(22693, -1258) + courseKey;
    final Div detailDiv = new Div();
    detailDiv.setID(divId);
    detailDiv.setTitle(bundle.getString(decodeString(22730, 11498)));
    detailDiv.setClass(decodeString(22720, 2243));
    detailDiv.addElement(new P().addElement(bundle.getString(
        decodeString(22675, -19192))));
    
    // Learning-space links are built for the secondary enrollment and the current assignment's
    // owner. A blank result leaves out the paragraph.
    String spacesLink = LearningSpaceLinks.buildLinks(connection, ctm, bundle,
        row.enrollmentPair.getSecondary().enrollmentId, ((UserAssignment) pageContext
            .assignment().get()).getOwnerId());
    if (!Validate.isBlank(spacesLink)) {
      detailDiv.addElement(new P().addElement(spacesLink));
    }
    
    // Button ids combine a decoded prefix with the enrollment id, so every course's dialog has
    // distinct ids.
    final Input withdrawBtn = HtmlUtil.createActionButton(
        decodeString(22669, -4457) + courseKey, bundle.getString(
            decodeString(22706, -4186)));
    withdrawBtn.setStyle(decodeString(22665, -7119));
    // The user id is escaped for JavaScript first and then for HTML, because it sits in a script
    // string inside an HTML attribute.
    final String scriptUserId = StringEscapeUtils.escapeHtml4(
        StringEscapeUtils.escapeEcmaScript(passedId));
    // The click handler gets the escaped user id twice and the WITHDRAW action name between
    // decoded script fragments.
    withdrawBtn.setOnClick(decodeString(22687, 10980) + scriptUserId + decodeString(22704, 2343) + 
            EnrollmentAction.WITHDRAW.name() + decodeString(22667, -10991) + scriptUserId + decodeString(22686, -18294));
    
    final Input closeButton = HtmlUtil.createActionButton(decodeString(22728, -10920)
            + courseKey, bundle
            .getString(decodeString(22734, -23491)));
    // The close button's script refers to the detail div by the same id set above.
    closeButton.setOnClick(decodeString(22683, 26539) + divId + decodeString(22729, -6265));
    
    Div btnDiv = new Div();
    btnDiv.setClass(decodeString(22680, 22252));
    btnDiv.addElement(withdrawBtn);
    btnDiv.addElement(closeButton);
    
    detailDiv.addElement(btnDiv);
    
    return detailDiv;
  }
  

  
  /**
   * Creates the button used to substitute for a course
   * 
   * @param pageContext
   *          The JSP page context
   * @return Input button
   */
  private static final Input buildSubstituteButton(ViewContext pageContext) {
    // Builds one substitute button that does not depend on a row.
    final Input subButton = HtmlUtil.createButton(
        decodeString(22700, 18191), pageContext.getResourceString(
            decodeString(22660, -15460)));
    final StringBuilder click = new StringBuilder();
    click.append(decodeString(22739, -30256));
    // The confirmation text joins two resource strings with a space and escapes them for
    // JavaScript before they go into the click script.
    click.append(decodeString(22695, -2984)).append(
        StringEscapeUtils.escapeEcmaScript(pageContext
            .getResourceString(decodeString(22735, -12314)) + " " + pageContext
            .getResourceString(decodeString(22750, -700))))
        .append(decodeString(22731, -14702));
    click.append(decodeString(22694, -7139)).append(
        pageContext.getBundle().getMessage(decodeString(22673, 19357)))
        .append(decodeString(22685, 20712));
    // The action passed to the script is the SUBSTITUTE enum name.
    click.append(decodeString(22715, -4418))
        .append(EnrollmentAction.SUBSTITUTE.name())
        .append(decodeString(22746, 24776));
    click.append(decodeString(22747, 24033));
    subButton.setOnClick(click.toString());
    subButton.setType(decodeString(22737, -22443));
    return subButton;
  }
  
  private static final Input buildLaunchButton(ViewContext pageContext,
      CourseRow row) {

    // The launch form is built for the secondary enrollment.
    CourseEnrollment enrollment = row.enrollmentPair.getSecondary();
    
    CourseEnrollmentForm enrollmentForm = new CourseEnrollmentForm(
        enrollment.enrollmentId, decodeString(22742, -10055) + enrollment.enrollmentId, decodeString(22723, 19630),
        decodeString(22744, -2406), null, false, true);

    StringBuilder searchString = new StringBuilder();
    // The query combines the login user id, the course id and the module id, limited to
    // enrollments that are not started or in process.
    searchString.append(decodeString(22705, -25875)).append(
        pageContext.getUserSession().getLoginUserId()).append(
            decodeString(22674, 5069)).append(enrollment.courseId).append(
        decodeString(22710, -10646)).append(enrollment.moduleId);
    searchString.append(decodeString(22662, -15420))
        .append(CourseStatus.toFilter(CourseStatus.NOT_STARTED, CourseStatus.IN_PROCESS))
        .append("");
    enrollmentForm.setQuery(searchString.toString());
    // The form is stored disabled in the session under the enrollment id, which is the same id
    // that goes into the URL below.
    enrollmentForm.setEnabled(false);
    pageContext.getUserSession().storeForm(enrollmentForm,
      enrollment.enrollmentId);

    StringBuilder url = new StringBuilder();
    // The URL adds the enrollment id and a suffix from BooleanStrings.uniqueSuffix to the base
    // URL.
    url.append(pageContext.getBaseUrl()).append(
        decodeString(22732, -28791)).append(enrollment.enrollmentId).append(decodeString(22689, -1285))
        .append(BooleanStrings.uniqueSuffix());

    // The link target is the URL wrapped between two decoded script fragments.
    return Buttons.createLinkButton(decodeString(22748, -16897) + url.toString()
            + decodeString(22718, -13179), 
        pageContext.getResourceString(decodeString(22721, 16364)));
  }


  /**
   * Appends the HTML of the enrollment dialog
   * 
   * @param bundle 
   * @param builder 
   * @param baseUrl
   * @param enrollmentKey
   * @param encryptedKeyString
   */
  private static final void appendDialogHtmlForEnrollment(MessageBundle bundle, StringBuilder builder,
          String baseUrl, String enrollmentKey, String encryptedKeyString) {

    // 200 is only the starting capacity; the builder grows as needed.
    StringBuilder popupUrlStringBuilder = new StringBuilder(200);
    String title = bundle.getMessage(decodeString(22664, 31744));
    String cancel = bundle.getMessage(decodeString(22738, -9147));
    popupUrlStringBuilder.append(baseUrl + decodeString(22681, -27671));
    // The popup URL carries the encrypted enrollment key, not the plain one.
    popupUrlStringBuilder.append(decodeString(22684, -6229)).append(encryptedKeyString);

    
    builder.append(decodeString(22672, -9918));
    builder.append(decodeString(22741, 6964)).append(cancel).append(decodeString(22707, -30572));
    builder.append(decodeString(22736, 22097));
    // The dialog title and the popup URL go into the markup together with a resource string.
    builder.append(decodeString(22679, 15748)).append(title).append(decodeString(22712, 7532))
        .append(popupUrlStringBuilder.toString())
        .append(decodeString(22716, -8660)).append(bundle.getString(decodeString(22749, -13894)))
            .append(decodeString(22696, 25353));

  }
    
  public static final boolean hasAccessibleCourse(Connection connection2, 
      CourseItemCache courseList, Iterable<CourseEnrollment> enrollments, ResourceBundle bundle) {
    final String printJsThreadFlag = TabListSessions.getFlag();
    // Returns true as soon as a reloaded enrollment can be accessed. With a null flag only the
    // first enrollment is checked before the loop breaks.
    for (CourseEnrollment courseEnrollment: enrollments) {
      CourseEnrollment nextRow = courseEnrollment.refresh(connection2, courseList, bundle);
      if (nextRow != null && nextRow.getStatus().okToAccess) {
        return true;
      }
      if(printJsThreadFlag==null) {
        break;
      }
    }
    return false;
  }

  public static final boolean isCourseEditable(ViewContext viewContext) {
    // Editing needs both the system feature and the course-editing setting.
    boolean editingEnabled = viewContext.getContextManager().getSystem().getFeatures().isEditingEnabled();
    final boolean editable = editingEnabled && viewContext.getContextManager().getSettings().courseEditing.isEnabled();
    return editable;
  }

  static String courseTypeText(ViewContext viewContext, CourseEnrollment course1) {
    // These package-level methods expose the private helpers to other classes in this package
    // without widening the private ones.
    return localizeCourseType(viewContext, course1);
  }

  static String creditText(ViewContext viewContext, CourseEnrollment course1) {
    return formatCredit(viewContext, course1);
  }

  static String enrollmentMessage(ViewContext viewContext, EnrollmentPair enrollmentPair, String userId) {
    return renderEnrollmentMessage(viewContext, enrollmentPair, userId);
  }

  static TD dateCell(ViewContext pageContext, CourseRow row) {
    return buildDateCell(pageContext, row);
  }

  static String flagText(CourseEnrollment course1) {
    return formatFlag(course1);
  }

  static int tristateValue(Boolean b) {
    return tristateToInt(b);
  }

  static String assessedScoreText(ViewContext pageContext, CourseEnrollment course1) {
    return formatAssessedScore(pageContext, course1);
  }

  static Connection getConnection() {
    // Returns the connection set through setConnection, or null if it was never set.
    return connection;
  }

  static String statusText(ViewContext pageContext, CourseEnrollment course1) {
    return localizeStatus(pageContext, course1);
  }

  static boolean isEnabled() {
    return enabled;
  }

  static ElementContainer courseActions(ViewContext viewContext, boolean usePassedIdAsUserId,
      EnrollmentPair enrollmentPair, boolean printableView) {
    return buildCourseActions(viewContext, usePassedIdAsUserId, enrollmentPair, printableView);
  }

  static Div courseDetailDiv(ViewContext pageContext, Connection connection, CourseRow row, String passedId) {
    return buildCourseDetailDiv(pageContext, connection, row, passedId);
  }

  static Input openButton(ViewContext pageContext, CourseRow row) {
    return buildOpenButton(pageContext, row);
  }

  static Input substituteButton(ViewContext pageContext) {
    return buildSubstituteButton(pageContext);
  }

  static Input launchButton(ViewContext pageContext, CourseRow row) {
    return buildLaunchButton(pageContext, row);
  }

  private static int unpackStrings(String[] target, int count, String packed, int firstLength, int key) {
    // Walks the packed text as a series of segments. The first segment's length is given, and each
    // later length is the character right after the previous segment.
    int length = firstLength;
    int pos = -1;
    while (true) {
      pos++;
      // pos is moved one step first, so the segment starts after the length character, or at 0 the
      // first time.
      char[] chars = packed.substring(pos, pos + length).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        // Each character is XORed with the key and a mask chosen by its position modulo 7, so the
        // masks repeat every seven characters.
        chars[i] = (char) (chars[i] ^ (key ^ unpackMask(i % 7)));
      }
      // Interning lets equal table entries share one instance.
      target[count++] = new String(chars).intern();
      pos += length;
      // Unpacking ends when a segment reaches the end of the text, and the next free slot is
      // returned.
      if (pos >= packed.length()) {
        return count;
      }
      length = packed.charAt(pos);
    }
  }

  private static int unpackMask(int index) {
    // Returns the per-position mask for positions 0 to 6.
    switch (index) {
      case 0: return 196;
      case 1: return 47;
      case 2: return 237;
      case 3: return 88;
      case 4: return 103;
      case 5: return 70;
      default: return 87;
    }
  }

  private static String decodeString(int id, int key) {
    // The id is XORed with 0x589b to get the table index: id 22713 (0x58B9) gives 0x22, which is
    // index 34.
    int index = (id ^ 0x589b) & 0xffff;
    if (decodedStrings[index] == null) {
      char[] chars = encryptedStrings[index].toCharArray();
      // The shift comes from the low byte of the entry's first character via substitute, so each
      // entry has its own shift.
      int shift = substitute(chars[0] & 0xff);
      // The key's low byte seeds even positions and its second byte seeds odd positions, each
      // minus the shift and wrapped into 0 to 255. A low byte of 10 with a shift of 30 gives -20 +
      // 256 = 236.
      int evenKey = (key & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((key & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions use separate key chains.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          // After each character, the key is rotated right by 3 within 8 bits and XORed with the
          // decoded character: key 1 becomes 32 before the XOR.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // The result is cached, so any later call with the same id returns it without decoding
      // again. The key given on that later call is ignored.
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }

  private static int substitute(int value) {
    // Maps the first character's low byte to a shift. Inputs 0 to 254 have their own case, and 255
    // falls to the default.
    switch (value) {
      case 0: return 127;
      case 1: return 14;
      case 2: return 165;
      case 3: return 94;
      case 4: return 183;
      case 5: return 52;
      case 6: return 100;
      case 7: return 50;
      case 8: return 197;
      case 9: return 0;
      case 10: return 155;
      case 11: return 12;
      case 12: return 38;
      case 13: return 163;
      case 14: return 106;
      case 15: return 152;
      case 16: return 218;
      case 17: return 3;
      case 18: return 39;
      case 19: return 58;
      case 20: return 70;
      case 21: return 19;
      case 22: return 240;
      case 23: return 43;
      case 24: return 8;
      case 25: return 195;
      case 26: return 46;
      case 27: return 34;
      case 28: return 59;
      case 29: return 134;
      case 30: return 186;
      case 31: return 153;
      case 32: return 212;
      case 33: return 112;
      case 34: return 75;
      case 35: return 25;
      case 36: return 148;
      case 37: return 115;
      case 38: return 194;
      case 39: return 237;
      case 40: return 81;
      case 41: return 45;
      case 42: return 68;
      case 43: return 110;
      case 44: return 88;
      case 45: return 47;
      case 46: return 105;
      case 47: return 124;
      case 48: return 168;
      case 49: return 9;
      case 50: return 199;
      case 51: return 184;
      case 52: return 220;
      case 53: return 135;
      case 54: return 36;
      case 55: return 216;
      case 56: return 37;
      case 57: return 54;
      case 58: return 201;
      case 59: return 154;
      case 60: return 140;
      case 61: return 146;
      case 62: return 103;
      case 63: return 178;
      case 64: return 117;
      case 65: return 246;
      case 66: return 48;
      case 67: return 5;
      case 68: return 139;
      case 69: return 245;
      case 70: return 123;
      case 71: return 87;
      case 72: return 254;
      case 73: return 122;
      case 74: return 82;
      case 75: return 177;
      case 76: return 119;
      case 77: return 63;
      case 78: return 71;
      case 79: return 141;
      case 80: return 11;
      case 81: return 132;
      case 82: return 91;
      case 83: return 193;
      case 84: return 203;
      case 85: return 224;
      case 86: return 10;
      case 87: return 213;
      case 88: return 4;
      case 89: return 114;
      case 90: return 31;
      case 91: return 179;
      case 92: return 226;
      case 93: return 156;
      case 94: return 207;
      case 95: return 145;
      case 96: return 53;
      case 97: return 21;
      case 98: return 235;
      case 99: return 190;
      case 100: return 102;
      case 101: return 65;
      case 102: return 96;
      case 103: return 231;
      case 104: return 242;
      case 105: return 176;
      case 106: return 161;
      case 107: return 214;
      case 108: return 250;
      case 109: return 111;
      case 110: return 181;
      case 111: return 252;
      case 112: return 72;
      case 113: return 217;
      case 114: return 40;
      case 115: return 130;
      case 116: return 221;
      case 117: return 86;
      case 118: return 187;
      case 119: return 205;
      case 120: return 174;
      case 121: return 138;
      case 122: return 158;
      case 123: return 73;
      case 124: return 170;
      case 125: return 107;
      case 126: return 128;
      case 127: return 121;
      case 128: return 57;
      case 129: return 159;
      case 130: return 62;
      case 131: return 234;
      case 132: return 173;
      case 133: return 147;
      case 134: return 230;
      case 135: return 169;
      case 136: return 243;
      case 137: return 208;
      case 138: return 85;
      case 139: return 206;
      case 140: return 97;
      case 141: return 93;
      case 142: return 80;
      case 143: return 167;
      case 144: return 131;
      case 145: return 18;
      case 146: return 233;
      case 147: return 249;
      case 148: return 223;
      case 149: return 76;
      case 150: return 13;
      case 151: return 42;
      case 152: return 144;
      case 153: return 26;
      case 154: return 77;
      case 155: return 210;
      case 156: return 166;
      case 157: return 92;
      case 158: return 60;
      case 159: return 99;
      case 160: return 185;
      case 161: return 15;
      case 162: return 244;
      case 163: return 16;
      case 164: return 229;
      case 165: return 126;
      case 166: return 79;
      case 167: return 22;
      case 168: return 133;
      case 169: return 108;
      case 170: return 104;
      case 171: return 29;
      case 172: return 255;
      case 173: return 247;
      case 174: return 101;
      case 175: return 35;
      case 176: return 251;
      case 177: return 7;
      case 178: return 175;
      case 179: return 90;
      case 180: return 215;
      case 181: return 30;
      case 182: return 180;
      case 183: return 125;
      case 184: return 172;
      case 185: return 83;
      case 186: return 239;
      case 187: return 142;
      case 188: return 17;
      case 189: return 157;
      case 190: return 196;
      case 191: return 78;
      case 192: return 120;
      case 193: return 27;
      case 194: return 241;
      case 195: return 20;
      case 196: return 164;
      case 197: return 98;
      case 198: return 225;
      case 199: return 116;
      case 200: return 74;
      case 201: return 248;
      case 202: return 23;
      case 203: return 49;
      case 204: return 28;
      case 205: return 109;
      case 206: return 143;
      case 207: return 55;
      case 208: return 67;
      case 209: return 200;
      case 210: return 253;
      case 211: return 32;
      case 212: return 228;
      case 213: return 1;
      case 214: return 211;
      case 215: return 41;
      case 216: return 151;
      case 217: return 64;
      case 218: return 191;
      case 219: return 44;
      case 220: return 56;
      case 221: return 160;
      case 222: return 51;
      case 223: return 149;
      case 224: return 232;
      case 225: return 171;
      case 226: return 227;
      case 227: return 219;
      case 228: return 89;
      case 229: return 24;
      case 230: return 236;
      case 231: return 113;
      case 232: return 33;
      case 233: return 137;
      case 234: return 198;
      case 235: return 238;
      case 236: return 95;
      case 237: return 129;
      case 238: return 182;
      case 239: return 61;
      case 240: return 6;
      case 241: return 69;
      case 242: return 162;
      case 243: return 222;
      case 244: return 150;
      case 245: return 204;
      case 246: return 118;
      case 247: return 2;
      case 248: return 192;
      case 249: return 189;
      case 250: return 209;
      case 251: return 202;
      case 252: return 136;
      case 253: return 66;
      case 254: return 84;
      default: return 188;
    }
  }
}
