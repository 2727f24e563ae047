/*
 * Renders the HTML for a course transcript list. It produces a course's own title cell and, under
 * it, one row per child course, with toggle links that show or hide child rows for each depth. It
 * also builds the enroll, withdraw, substitute and toggle controls. Control runs from
 * buildCourseHtmlForView into buildCourseHtml, which gets its link from buildCourseLink and
 * buildCourseViewMode and hands child rows down through appendCourses, appendCoursesWithOptions
 * and appendCoursesFully. Several private helpers read the deprecated static fields, above all the
 * shared connection, and most literal texts, CSS classes and message keys come from a string table
 * that the static initializer fills and decodeString decodes lazily per entry. Many methods also
 * branch on whether the array from TabListSessions.getState() is null, so their output changes
 * with it.
 */
package com.lorlator.transcript.course;

import com.google.common.collect.Lists;
import com.lorlator.aicc.model.course.detail.CourseDetailData;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.allocation.CourseNode;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.Role;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.appl.course.CoursePair;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CourseTranscriptCache;
import com.lorlator.appl.enrollment.ItemChecker;
import com.lorlator.appl.review.ReviewAccessChecker;
import com.lorlator.appl.transcript.TranscriptViewPermission;
import com.lorlator.appl.user.UserRecord;
import com.lorlator.control.ToggleControl;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.html.HtmlHelper;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.net.UrlBuilder;
import com.lorlator.resources.icons.TreeIcons;
import com.lorlator.screen.Layout;
import com.lorlator.tx.course.learningspace.LearningSpaceHelper;
import com.lorlator.transaction.manager.TransactionAction;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Validate;
import com.lorlator.util.FormFields;
import com.lorlator.util.Values;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.Messages;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.view.ViewContext;
import com.lorlator.view.course.CourseViewMode;
import com.lorlator.view.course.CourseViewRequest;
import com.lorlator.view.image.IconImage;
import com.lorlator.view.util.KnowledgeBaseLink;
import com.lorlator.view.util.ViewAccess;
import com.lorlator.view.util.ViewEnrollmentAction;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;

/**
 * HTML for display of the courses
 */
public abstract class CourseListHtml
{
    /**
     * Public text constants, all assigned at the end of the static initializer from the string
     * table, after the table arrays exist. TEXT_F and TEXT_G are built from the same key pair, so
     * they hold the same interned string.
     */
    public static final String TEXT_A;
    public static final String TEXT_B;

    /**
     * CSS class of the module span
     */
    protected static final String SPAN_CLASS;
    /**
     * Also assigned in the static initializer from its own key pair; the field cannot be read with
     * a value before class initialization has finished.
     */
    public static final String TEXT_D;
    public static final String TEXT_E;
    public static final String TEXT_F;
    public static final String TEXT_G;
    /**
     * A single static connection shared by every caller of the class. describePair, getGradeText,
     * getDetailText and buildStatusContainer read it instead of taking a connection parameter, so
     * it must be set through setConnection before those run; until then it is null.
     */
    @Deprecated
    private static Connection connection;
    /**
     * Static cache set by setCourseSetting; buildCourseHtml and the appendCourses methods take
     * their own courseSetting parameter, which shadows this field inside them.
     */
    @Deprecated
    private static CourseTranscriptCache courseSetting;
    /**
     * Static flag written by setDeprecatedFlag and read back through the package-private
     * getDeprecatedFlag near the end of the class.
     */
    @Deprecated
    private static boolean deprecatedFlag;
    /**
     * Static value with a public getter and setter; it stays null until setDeprecatedValue is
     * called.
     */
    @Deprecated
    private static String deprecatedValue;
    /**
     * Encoded entries produced by the static initializer, 92 in all; decodeString maps each key
     * pair to one index in this array.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled cache, parallel to encodedStrings: an entry stays null until decodeString
     * decodes that index the first time, then the interned result is returned on every later call.
     */
    private static final String[] decodedStrings;

    /**
     * Sets the shared connection.
     *
     * @param connection
     */
    @Deprecated
    public static void setConnection(Connection connection)
    {
        // Replaces the shared connection for every later call of the helpers that read the static
        // field, whichever caller set it.
        CourseListHtml.connection = connection;
    }

    /**
     * Sets the shared course setting.
     *
     * @param courseSetting
     */
    @Deprecated
    public static void setCourseSetting(CourseTranscriptCache courseSetting)
    {
        // Only the static field changes; methods that receive a courseSetting argument keep using
        // that argument.
        CourseListHtml.courseSetting = courseSetting;
    }

    /**
     * Sets the shared flag.
     *
     * @param deprecatedFlag
     */
    @Deprecated
    public static void setDeprecatedFlag(boolean deprecatedFlag)
    {
        // The value is global to the class, so the last call wins for all readers of
        // getDeprecatedFlag.
        CourseListHtml.deprecatedFlag = deprecatedFlag;
    }

    /**
     * Returns the shared value.
     *
     * @return String the value, or null when not set
     */
    @Deprecated
    public static String getDeprecatedValue()
    {
        // Returns whatever was last stored through setDeprecatedValue, or null if nothing was.
        return deprecatedValue;
    }

    /**
     * Sets the shared value.
     *
     * @param deprecatedValue
     */
    @Deprecated
    public static void setDeprecatedValue(String deprecatedValue)
    {
        // Stored in a static field, so the value is shared by all users of the class.
        CourseListHtml.deprecatedValue = deprecatedValue;
    }

    /**
     * Returns a module-specific localized course span.
     *
     * @param locale
     * @param module
     * @param code
     * @return module-specific localized span
     */
    public static Span createModuleSpan(Locale locale, Module module,
            String code)
    {
        // The localized module name is used twice, as the icon's text and as its title attribute,
        // so both show the same words. The span's CSS class comes from the same key pair as
        // SPAN_CLASS, and the icon source is the module's titleFor result for the given code.
        String text = module.localize(locale);
        Span span = new Span();
        span.setClass(decodeString(23769, -4256));
        IconImage icon = new IconImage(module.titleFor(code), text);
        icon.setTitle(text);
        span.addElement(icon);
        return span;
    }

    /**
     * Returns the table parameter name for a module ordinal.
     *
     * @param ord
     * @return String used for table params
     */
    private static final String paramName(int ord)
    {
        // The name is the decoded prefix followed by the ordinal in decimal, so ordinal 2 gives
        // the prefix plus "2". isParameterTrue reads the toggle and buildParamMap writes it under
        // the same name, so the two must keep using this method.
        return decodeString(23741, -8867) + ord;
    }

    /**
     * Returns whether the request parameter for the given ordinal is true.
     *
     * @param request
     * @param ord
     * @return a boolean flag
     */
    public static final boolean isParameterTrue(ViewContext request, int ord)
    {
        // Boolean.parseBoolean gives true only for "true" in any letter case; a missing parameter
        // (null), an empty value or any other text yields false, so an absent toggle reads as
        // false.
        return Boolean.parseBoolean(request.getStringParameterIgnoreCase(paramName(ord)));
    }

    /**
     * Builds the HTML for a course and, when enabled, its child courses.
     *
     * @param viewBean
     * @param sqlConnection
     * @param courseSetting
     * @param viewPreRegistration
     * @param viewUser
     * @param rootUrl
     * @param course
     * @param rootSums
     * @param depth
     * @param treeView
     * @param rows
     * @param wait
     * @return StringBuilder
     */
    public static final StringBuilder buildCourseHtmlForView(ViewContext viewBean,
            Connection sqlConnection,
            CourseTranscriptCache courseSetting,
            boolean viewPreRegistration,
            String viewUser,
            String rootUrl,
            CourseItem course,
            List<CourseNode> rootSums,
            int depth,
            boolean treeView,
            List<CourseRow> rows,
            boolean wait)
    {
        // Same output as buildCourseHtml; the only difference is that the status cell is a new
        // ViewEnrollmentAction built from the same view context, and only its isSelected() result
        // is passed on to the child rows.
        return buildCourseHtml(viewBean,
                sqlConnection,
                courseSetting,
                viewPreRegistration,
                viewUser,
                rootUrl,
                course,
                rootSums,
                depth,
                treeView,
                rows,
                new ViewEnrollmentAction(viewBean),
                wait);
    }

    /**
     * Builds the HTML for a course and, when enabled, its child courses.
     *
     * @param request
     * @param sqlConnection
     * @param courseSetting
     * @param viewPreRegistration
     * @param viewUser
     * @param rootUrl
     * @param course
     * @param rootSums
     * @param depth
     * @param treeView
     * @param rows
     * @param statusCell
     * @param wait
     * @return StringBuilder
     */
    public static final StringBuilder buildCourseHtml(ViewContext request,
            Connection sqlConnection,
            CourseTranscriptCache courseSetting,
            boolean viewPreRegistration,
            String viewUser,
            String rootUrl,
            CourseItem course,
            List<CourseNode> rootSums,
            int depth,
            boolean treeView,
            List<CourseRow> rows,
            ViewEnrollmentAction statusCell,
            boolean wait)
    {
        // The array is fetched once per call; every labelled-block break and early return below
        // tests it, so a null array lets control fall through branches that would otherwise end
        // the rendering.
        String[] bug;
        bug = TabListSessions.getState();
        final StringBuilder sb = new StringBuilder();
        ContextManager ctx = request.getContextManager();
        ContextSettings lc = ctx.getLayoutConfig();
        UserSession us = request.getUserSession();
        AccessRights ar = request.getAccessControl();
        // The record of the logged-in user (session user id, not viewUser) is loaded only to build
        // the ReviewAccessChecker that follows.
        UserRecord posterUser = UserRecord.load(ctx,
                sqlConnection,
                us.getUserId());
        // The check is for viewUser against this course id and instance id; a true result makes
        // the linked branch append the bare title instead of a link cell.
        boolean allowReview = new ReviewAccessChecker(ar,
                posterUser,
                sqlConnection,
                ctx).canReview(ctx,
                viewUser,
                course.id,
                course.instanceId);
        // Despite its name, this is true whenever viewPreRegistration is false; only in
        // pre-registration view does TranscriptViewPermission decide, for this course id and the
        // session.
        boolean isCurrentUserContext = !viewPreRegistration || TranscriptViewPermission.canView(lc,
                us,
                sqlConnection,
                course.id);
        // Loaded straight from the enrollment store here, whereas appendCoursesFully uses the
        // cached store for its child rows.
        Enrollment entry = ctx.getEnrollments().load(sqlConnection,
                course.id);
        // The linked branch runs when the user may see the course and its status allows access, or
        // whenever the status is SELECT_SESSION_NEEDED, even without transcript permission.
        if ((isCurrentUserContext && course.getStatus().okToAccess)
                || (course.getStatus() == CourseStatus.SELECT_SESSION_NEEDED))
        {
            // viewPreRegistration is passed as isRoot and wait ends up as the view-mode parent
            // flag, so in pre-registration view the link is a DELEGATED_RECORD link when wait is
            // true and a RECORD link when it is false; otherwise buildCourseViewMode picks between
            // KNOWLEDGE_CENTER and LAUNCH.
            String pairUrl = buildCourseLink(ctx,
                    request.getUserSession(),
                    course,
                    request.getBaseUrl(),
                    getCourseTag(courseSetting),
                    viewPreRegistration,
                    viewUser,
                    rootUrl,
                    entry,
                    true,
                    wait,
                    request);
            // Four ways to render the title, tried in order. With a non-null state array the first
            // matching branch breaks out of the block; with a null array each matching branch
            // appends and control falls through to the next, ending in appendCellHtml, so several
            // renderings can be appended one after another.
            appendLink:
            {
                // When record links are shown and this is a pre-registration view, appendCell
                // writes an escaped link cell, and the name is wrapped in a styled span only for
                // COURSE modules.
                if (viewPreRegistration && isTopLevelView(request))
                {
                    appendCell(sb,
                            request.getBundle(),
                            pairUrl,
                            getTitleAndId(request,
                                    course),
                            course.module == Module.COURSE);
                    if (bug != null)
                    {
                        break appendLink;
                    }
                }
                // indexOf(...) > 0 requires the decoded marker to occur after the first character;
                // a marker at position 0 or a missing marker skips this branch. The title is
                // placed between decoded opening and closing texts around pairUrl.
                if (ctx.getConfiguration().getDisplaySettings().isDirectLinkEnabled()
                        && pairUrl.indexOf(decodeString(23777,
                                -32761)) > 0)
                {
                    sb.append(decodeString(23754,
                                    7586)).append(pairUrl).append(decodeString(23798,
                                    32506)).append(getTitleAndId(request,
                                            course)).append(decodeString(23783,
                                    -16545));
                    if (bug != null)
                    {
                        break appendLink;
                    }
                }
                // The bare title, with no link, is appended for a user whose ReviewAccessChecker
                // result is true.
                if (allowReview)
                {
                    sb.append(getTitleAndId(request,
                            course));
                    if (bug != null)
                    {
                        break appendLink;
                    }
                }
                // Default cell text: the formatted title, possibly followed by a line break and a
                // styled note.
                StringBuilder statusText = new StringBuilder();
                statusText.append(getTitleAndId(request,
                        course));
                // The note is added only for a session-selection course viewed on behalf of
                // someone else: viewUser must be non-blank and differ from the session's user id.
                if ((course.getStatus() == CourseStatus.SELECT_SESSION_NEEDED) && !Validate.isBlank(viewUser)
                        && !viewUser.equals(request.getUserSession().getUserId()))
                {
                    statusText.append(new BR()).append(new Span().addElement(request.getBundle().getString(decodeString(23751,
                            -24898))).setClass(decodeString(23757,
                            -7095)));
                }
                // The cell class follows the knowledge-center rule of getRowClass, and the
                // restricted flag follows isRestrictedFor, so both change with the same license
                // and permission checks.
                FormFields.appendCellHtml(sb,
                        getRowClass(request),
                        pairUrl,
                        statusText.toString(),
                        isRestrictedFor(request,
                                course),
                        entry,
                        course.module,
                        true,
                        new KnowledgeBaseLink(request).isEnabled(entry),
                        lc);
            }
            // Child rows follow the title only for COURSE modules, and only while both the display
            // setting and the layout's session list are enabled (isTabsEnabled).
            if (isTabsEnabled(request) && course.module == Module.COURSE)
            {
                appendCourses(request,
                        courseSetting,
                        sqlConnection,
                        sb,
                        getCourseTag(courseSetting),
                        isRestrictedFor(request,
                                course),
                        getRowClass(request),
                        rootSums,
                        viewPreRegistration,
                        viewUser,
                        rootUrl,
                        depth,
                        treeView,
                        rows,
                        statusCell.isSelected(),
                        wait);
            }
            // With a non-null state array the method ends here; with a null array it goes on and
            // also appends the unlinked rendering below.
            if (bug != null)
            {
                return sb;
            }
        }
        // Start of the unlinked rendering, used when the linked branch did not run or did not
        // return. The same decoded text is appended here and again as the first part of the next
        // append.
        sb.append(decodeString(23778,
                16126));
        // For COURSE modules the title goes into a span with the same CSS class appendCell uses
        // for formatted names; other modules get the plain formatted title. The closing decoded
        // text here is the same pair as the final append.
        sb.append(decodeString(23778,
                        16126)
                + (course.module == Module.COURSE ? ((Object) new Span(getTitleAndId(request,
                        course)).setClass(decodeString(23727,
                                -27861))).toString()
                        : getTitleAndId(request,
                                course))
                + decodeString(23763,
                        2130));
        // Same child-row rule as in the linked branch, applied so the unlinked rendering also
        // lists child courses.
        if (isTabsEnabled(request) && course.module == Module.COURSE)
        {
            appendCourses(request,
                    courseSetting,
                    sqlConnection,
                    sb,
                    getCourseTag(courseSetting),
                    isRestrictedFor(request,
                            course),
                    getRowClass(request),
                    rootSums,
                    viewPreRegistration,
                    viewUser,
                    rootUrl,
                    depth,
                    treeView,
                    rows,
                    statusCell.isSelected(),
                    wait);
        }
        // Closing text, same key pair as the one that ends the title above.
        sb.append(decodeString(23763,
                2130));
        // The builder is created in this call and returned to the caller, who may append further
        // content.
        return sb;
    }

    /**
     * Returns whether or not the course is explicitly visible on the given date.
     *
     * @param bean
     * @param today
     * @param course
     * @return true if the course is visible on the given date
     */
    public static final boolean isVisibleOn(ViewContext bean,
            Date today,
            CourseItem course)
    {
        // A null course is never visible.
        if (course == null)
        {
            return false;
        }
        CourseStatus status = course.getStatus();
        // Three conditions must all hold: the status is not hidden; the layout does not use tabs
        // or the status is not a tabbed one; and either no date was given or the term range
        // contains that day per the request's calendar factory. Example: with tabs on and a tabbed
        // status the result is false for any date.
        return !CourseStatus.isHidden(status) && (!bean.getLayout().isUseTab()
                || !CourseStatus.isTabbed(status)) && ((today == null) || EKPDate.containsInTermOfDay(course.getTermRange(),
                        today,
                        bean.calendarFactory()));
    }

    /**
     * Returns whether the record link cell is used for course rows.
     *
     * @param request
     * @return boolean
     */
    private static final boolean isTopLevelView(ViewContext request)
    {
        // Despite the method name, the result is simply the display setting for showing record
        // links; buildCourseHtml uses it to choose the record link cell.
        return request.getContextManager().getConfiguration().getDisplaySettings().isRecordLinkShown();
    }

    /**
     * Returns the URL of the current request with the toggle parameter for the ordinal inverted.
     *
     * @param bean
     * @param ord
     * @return String
     */
    private static final String buildParamLink(ViewContext bean,
            int ord)
    {
        // A null or empty URL from UrlBuilder becomes "", so callers never get null.
        String url = UrlBuilder.build(buildParamMap(bean,
                ord));
        return (url == null) || "".equals(url) ? "" : (url);
    }

    /**
     * Returns the parameter map for the toggle URL
     *
     * @param bean
     * @param ord
     * @return Map
     */
    private static final Map<String, String[]> buildParamMap(ViewContext bean,
            int ord)
    {
        // The copy keeps the current request's parameters in order, and put replaces any existing
        // value under the toggle name. Example: when the parameter is currently "true" the new map
        // holds "false"; when it is missing or anything else it holds "true". The map is returned
        // read-only.
        final Map<String, String[]> paramMap = new LinkedHashMap<String, String[]>(bean.getUtf8ParameterMap());
        paramMap.put(paramName(ord),
                new String[]
                {
                    Boolean.toString(!isParameterTrue((ViewContext) bean,
                            ord))
                });
        return Collections.unmodifiableMap(paramMap);
    }

    /**
     * Returns a description for the sub course of the pair.
     *
     * @param request
     * @param pair
     * @param viewUser
     * @return String
     */
    private static final String describePair(ViewContext request,
            final CoursePair pair,
            String viewUser)
    {
        // Three candidate texts. With a non-null state array the first matching case returns; with
        // a null array later assignments overwrite earlier ones, so the schedule text wins. The
        // user record and the enrollment both load through the static connection, not a parameter.
        final CourseItem subCourse = pair.getChild();
        String bug[];
        bug = TabListSessions.getState();
        final CourseItem parent = pair.getParent();
        final UserRecord posterUser = UserRecord.load(request.getContextManager(),
                connection,
                viewUser);
        String retVal;
        // A container module whose term has no start date gets a fixed resource string instead of
        // a schedule.
        if (EKPDate.isNull((Date) subCourse.getTermRange().start.orNull()) && subCourse.module.isContainer())
        {
            retVal = request.getResourceString(decodeString(23758,
                    -12468));
            if (bug != null)
            {
                return retVal;
            }
        }
        // Session selection is rendered when the course needs a session and the viewer is the
        // learner (blank viewUser or the session's own id) or the assigned user is the manager of
        // the viewed user.
        if (subCourse.getStatus().equals(CourseStatus.SELECT_SESSION_NEEDED) && (Validate.isBlank(viewUser) || viewUser.equals(request.getUserSession().getUserId())
                || ((UserRecord) request.assignment().get()).getUserId().equals(posterUser.getManagerId().orNull())))
        {
            final String selectionId = subCourse.getSelectionId();
            // The enrollment looked up is the one for the selection id, not the course id, and
            // comes from the cached store.
            final Enrollment selection = request.getContextManager().getEnrollments().cached().get(connection,
                    selectionId);
            // The module renders its own control for the learner role, scoped to the child code
            // and the parent's code; a line break is appended after it.
            retVal = subCourse.module.render(request,
                    connection,
                    selection,
                    viewUser,
                    subCourse.code,
                    null,
                    null,
                    parent.code,
                    Role.LEARNER).addElement(new BR()).toString();
            if (bug != null)
            {
                return retVal;
            }
        }
        // Fallback text: the child's schedule formatted with the request's calendar, locale and
        // time zone, then the same decoded suffix that other helpers return when they have no
        // value.
        retVal = subCourse.formatSchedule(request.calendarFactory(),
                request.getLocale(),
                request.timeZone()) + decodeString(23747,
                23853);
        return retVal;
    }

    /**
     * Gets the capacity text for a course
     *
     * @param bean
     * @param courseInfo
     * @return The capacity text for the specified course
     */
    private static String getCapacityText(ViewContext bean,
            CourseItem courseInfo)
    {
        String capacityText;
        try
        {
            // Only a positive capacity produces text; for example 25 is passed as Integer 25 into
            // the localized message. Zero or a negative value gives an empty string.
            final int capacity = courseInfo.capacity;
            if (capacity > 0)
            {
                capacityText = Messages.getMessage(decodeString(23734,
                                31726),
                        bean.getLocale(),
                        Integer.valueOf(capacity));
            }
            else
            {
                capacityText = "";
            }
        }
        catch (Exception e)
        {
            // Any exception while reading the capacity or formatting the message also yields an
            // empty string, so the capacity column never breaks the row.
            capacityText = "";
        }

        return capacityText;
    }

    /**
     * Returns the course's flag as a String.
     *
     * @param course
     * @return String
     */
    private static String booleanText(CourseItem course)
    {
        // A null flag is reported as "false", so the result is always "true" or "false".
        return Boolean.toString((course.flag == null) ? false
                : course.flag.booleanValue());
    }

    /**
     * Returns the score for a transcript item
     *
     * @param bean
     * @param course
     * @return String - the formatted score, or the fallback text when there is no score
     */
    public static String getScore(ViewContext bean,
            CourseItem course)
    {
        // A null score gives the shared fallback text; otherwise the float value is formatted for
        // the request locale, for example 87.5 shows as "87.5" for English and "87,5" for German.
        return course.score == null ? decodeString(23747,
                        23853) : NumberFormat.getNumberInstance(bean.getLocale()).format(course.score.floatValue());
    }

    /**
     * Returns the grade for a transcript item
     *
     * @param bean
     * @param course
     * @return String
     */
    private static String getGradeText(ViewContext bean,
            CourseItem course)
    {
        // Ungraded items return the shared fallback text without touching the database.
        if (!course.isGraded())
        {
            return decodeString(23747,
                    23853);
        }
        else
        {
            // The percentage is looked up through the static connection by course code.
            final float percentage = ItemChecker.getPercentage(connection,
                    course.code);
            // A percentage of exactly 0 is shown as the fallback text, the same as an ungraded
            // item, so a real 0% is not printed as a number.
            return (percentage == 0) ? decodeString(23747,
                    23853) : NumberFormat.getNumberInstance(bean.getLocale()).format(percentage);
        }
    }

    /**
     * Returns the detail text for the course.
     *
     * @param request
     * @param course
     * @return String
     */
    public static String getDetailText(ViewContext request,
            CourseItem course)
    {
        // COURSE modules take the summary from the detail already held by the item; container and
        // SECTION modules load their data through the static connection; every other module, and a
        // load that returns null, gets the shared fallback text.
        if (Module.COURSE == course.module)
        {
            return course.detail.getSummary().getValue().toString();
        }
        if (course.module.isContainer() || (course.module == Module.SECTION))
        {
            final CourseDetailData data = course.loadAiccData(request.getContextManager(),
                    connection);
            if (data != null)
            {
                return data.getSummary().getValue().toString();
            }
        }
        return decodeString(23747,
                23853);
    }

    /**
     * Appends a transcript item cell to a StringBuilder.
     *
     * @param sb
     * @param messages
     * @param url
     * @param name
     * @param formatName
     */
    private static final void appendCell(final StringBuilder sb,
            final ResourceBundle messages,
            final String url,
            final String name,
            boolean formatName)
    {
        // The URL is HTML-escaped and the message text is escaped for JavaScript before insertion.
        // The name itself is appended as given, either inside a styled span or as plain text.
        String bug[];
        bug = TabListSessions.getState();
        sb.append(decodeString(23754,
                        7586)).append(StringEscapeUtils.escapeHtml4(url)).append(decodeString(23746,
                        -8956)).append(StringEscapeUtils.escapeEcmaScript(messages.getString(decodeString(23772,
                                -26096)))).append(decodeString(23762,
                        -28093));
        // For a formatted name the span is appended, and when the state array is null the plain
        // name is appended right after it as well, so the name then appears twice.
        if (formatName)
        {
            sb.append(new Span(name).setClass(decodeString(23727,
                    -27861)));
            if (bug == null)
            {
                sb.append(name);
            }
        }
        else
        {
            sb.append(name);
        }
        // Closing text, the same pair buildCourseHtml uses after its direct link.
        sb.append(decodeString(23783,
                -16545));
    }

    /**
     * Returns a td containing the title of the course. In addition, for courses a toggle link is added that displays
     * or collapses the child courses.
     *
     * @param bean
     * @param cell
     *            The course group builder
     * @param ord
     * @return TD
     */
    public static final TD createCourseCell(final ViewContext bean,
            final CourseCell cell,
            final int ord)
    {
        // Builds the first cell of a child row. COURSE children get heading, toggle link and label
        // span; others just the label.
        String bug[];
        bug = TabListSessions.getState();
        final TD retVal;
        if (cell.pair.getChild().module == Module.COURSE)
        {
            retVal = new TD();
            // A non-blank heading goes on its own line above the label.
            if (!Validate.isBlank(cell.heading))
            {
                retVal.addElement(cell.heading).addElement(new BR());
            }
            // An emphasized COURSE cell gets the label and the style from the decoded pair. With a
            // non-null state array it returns here; with a null array it goes on, adding the
            // toggle and the label again inside the span.
            if (cell.emphasized)
            {
                retVal.addElement(cell.label);
                retVal.setStyle(decodeString(23785,
                        262));
                if (bug != null)
                {
                    return retVal;
                }
            }
            final Layout layout = bean.getLayout();
            // Users limited to top-level objects get no toggle link, only the label.
            if (!isShowTopLevelOnly((ViewContext) bean))
            {
                // The icon and its tooltip key reflect the current toggle state read from the
                // request, while the link from buildParamLink points to the same page with that
                // state flipped.
                final boolean includeChildren = isParameterTrue((ViewContext) bean,
                        ord);
                retVal.addElement(new org.apache.ecs.html.A(buildParamLink(bean,
                        ord),
                        new IconImage(TreeIcons.toggleIcon(layout,
                                includeChildren),
                        0,
                        bean.getResourceString(includeChildren ? decodeString(23737,
                                21403)
                                : decodeString(23782,
                                -10885)))));
            }
            // The label is wrapped in a span with its own CSS class, distinct from the module and
            // formatted-name classes.
            retVal.addElement(new Span(cell.label).setClass(decodeString(23768,
                    14330)));
        }
        else
        {
            // Non-COURSE children get the label directly in the cell, with the emphasis style when
            // flagged and no toggle.
            retVal = new TD(cell.label);
            if (cell.emphasized)
            {
                retVal.setStyle(decodeString(23785,
                        262));
            }
        }
        return retVal;
    }

    /**
     * Returns whether a user should just see the top level available objects
     *
     * @param bean
     * @return boolean
     */
    public static final boolean isShowTopLevelOnly(ViewContext bean)
    {
        // Read from the session's own access rights, so the answer is per user.
        return bean.getUserSession().getAccessRights().hasPermission(Permissions.AccessRight.RO_SHOW_TOP_LEVEL_OBJECTS_ONLY);
    }

    /**
     * @param bean
     * @param course
     * @return true if title should be restricted for current user
     */
    public static final boolean isRestrictedFor(ViewContext bean,
            CourseItem course)
    {
        // The restriction applies only when the course is marked restricted and the knowledge
        // center is not available to this user; knowledge-center users always see the unrestricted
        // title.
        return course.restricted && !isKnowledgeCenter(bean.getContextManager(),
                bean.getUserSession().getAccessRights());
    }

    /**
     * @param bean
     * @return course rows CSS class
     */
    public static final String getRowClass(ViewContext bean)
    {
        // One of two decoded CSS classes, chosen by the same knowledge-center test used in
        // isRestrictedFor, so row style and restriction always change together.
        return isKnowledgeCenter(bean.getContextManager(),
                bean.getUserSession().getAccessRights()) ? decodeString(23789,
                        8706) : decodeString(23793,
                        29576);
    }

    /**
     * Returns the formatted title and id for the object represented by the course.
     *
     * @param bean
     * @param course
     * @return String
     */
    public static final String getTitleAndId(ViewContext bean,
            CourseItem course)
    {
        // Formatting is delegated to the request's TitleAndIdFormat, so the output follows that
        // format's settings for the request.
        return bean.getTitleAndIdFormat().format(course.getTitleKey());
    }

    /**
     * Returns the element containing the enrollment status controls for the given pair.
     *
     * @param bean
     * @param root
     * @param pair
     *            The pair
     * @param association
     * @return ElementContainer
     */
    private static final ElementContainer buildStatusContainer(final ViewContext bean,
            final boolean root,
            final CoursePair pair,
            final boolean association)
    {
        // Builds the status area for a child row. The enrollment is loaded through the static
        // connection, so setConnection must have been called first.
        final CourseItem course = pair.getChild();
        final CourseItem parent = pair.getParent();
        String bug[];
        bug = TabListSessions.getState();
        final Enrollment entry = bean.getContextManager().getEnrollments().load(connection,
                course.id);
        final CourseStatus status = course.getStatus();
        final ViewAccess entryControl = new ViewAccess(bean.getContextManager(),
                bean.getUserSession());
        final ElementContainer container = new ElementContainer();
        // The entry control appears only when ViewAccess allows it for this parent, launching is
        // enabled, and the view mode is not KNOWLEDGE_CENTER. When root is true
        // buildCourseViewMode returns RECORD or DELEGATED_RECORD, so the third test always passes
        // for roots.
        if (entryControl.isAllowed(root,
                parent) && entry.getCourseSettings().getLaunchSettings().isEnabled() && (CourseListHtml.buildCourseViewMode(bean.getContextManager(),
                        bean.getUserSession(),
                        status,
                        root,
                        entry,
                        association) != CourseViewMode.KNOWLEDGE_CENTER))
        {
            container.addElement(entryControl.render(root,
                    parent,
                    false));
            if (bug != null)
            {
                return container;
            }
        }
        // For waitlisted or pending-approval courses a message with a link is added; appendMessage
        // receives the parent code and the encrypted form of that code as the link key.
        if ((status == CourseStatus.WAITLISTED) || (status == CourseStatus.PENDING_APPROVAL))
        {
            final StringBuilder messageBuilder = new StringBuilder();
            appendMessage(bean.getBundle(),
                    messageBuilder,
                    bean.getBaseUrl(),
                    parent.code,
                    bean.encryptStringParameter(parent.code));
            container.addElement(messageBuilder.toString());
            if (bug != null)
            {
                return container;
            }
        }
        // This text ends the container whenever control reaches here; with a null state array that
        // happens after the earlier parts have already been added.
        container.addElement(decodeString(23747,
                23853));
        return container;
    }

    /**
     * Returns a tag carrying the load time of the transcript cache
     *
     * @param transCache
     * @return String
     */
    public static final String getCourseTag(CourseTranscriptCache transCache)
    {
        // The tag is the decoded prefix plus the cache's load time, so it changes whenever the
        // transcript cache reloads; it is passed into every course link.
        return decodeString(23720,
                7926) + transCache.getLoadTime();
    }

    /**
     * Returns the status of the course or session.
     *
     * @param bean
     * @param course
     * @return String
     */
    private static final String statusLabel(ViewContext bean,
            CourseItem course)
    {
        // The status label is localized for the request locale.
        return course.getStatus().getLabel().localize(bean.getLocale());
    }

    /**
     * Returns the type label.
     *
     * @param bean
     * @param course
     * @return String
     */
    private static final String typeLabel(ViewContext bean,
            CourseItem course)
    {
        // Same localized module text as createModuleSpan uses.
        return course.module.localize(bean.getLocale());
    }

    /**
     * Returns the date cell for a course pair.
     *
     * @param bean
     * @param cell
     * @return TD
     */
    private static final TD createDateCell(final ViewContext bean,
            final CourseCell cell)
    {
        // The cell alignment comes from a decoded value; the cell holds the formatted start
        // timestamp followed by the pair description.
        final TD dateCell = new TD().setAlign(decodeString(23790,
                -15615));
        // The term start is optional; orNull yields null when absent, and the cast expects a
        // Timestamp.
        final Timestamp date = (Timestamp) cell.pair.getChild().getTermRange().start.orNull();
        dateCell.addElement(FormFields.formatTimestamp(date));
        // viewUser is passed as null here, so the session-selection branch of describePair depends
        // on how Validate.isBlank handles it.
        dateCell.addElement(describePair(bean,
                cell.pair,
                null));
        return dateCell;
    }

    /**
     * Returns true if the knowledge center should be shown to a user
     *
     * @param ctx
     * @param ar
     * @return boolean
     */
    public static final boolean isKnowledgeCenter(ContextManager ctx,
            AccessRights ar)
    {
        // Three gates in order: the license must include the knowledge center, the layout must
        // enable it, and then the user needs the permission and the layout's knowledge-center
        // links must be on. Failing any gate gives false.
        if (ctx.getLicense().isLicensed(Permissions.AccessRight.KNOWLEDGE_CENTER))
        {
            if (ctx.getLayoutConfig().knowledgeCenter.isEnabled())
            {
                return ar.hasPermission(Permissions.AccessRight.KNOWLEDGE_CENTER) && ctx.getLayoutConfig().knowledgeCenterLinks.isEnabled();
            }
        }
        return false;
    }

    /**
     * Appends html for child courses.
     */
    public static final void appendCourses(ViewContext bean,
            CourseTranscriptCache courseSetting,
            Connection connection,
            StringBuilder b,
            String tag,
            boolean restricted,
            String rowClass,
            List<CourseNode> rootSums,
            final boolean viewPreRegistration,
            String viewUser,
            String rootUrl,
            int depth,
            boolean treeView,
            List<CourseRow> list,
            boolean selected,
            boolean wait)
    {
        // Same as appendCoursesWithOptions with setCodeNeeded fixed to true.
        appendCoursesWithOptions(bean,
                courseSetting,
                connection,
                b,
                tag,
                restricted,
                rowClass,
                rootSums,
                viewPreRegistration,
                viewUser,
                rootUrl,
                depth,
                treeView,
                list,
                selected,
                wait,
                true);
    }

    /**
     * Appends html for child courses.
     *
     * @param bean
     * @param courseSetting
     * @param sqlConnection
     * @param b
     * @param courseTag
     *            Tag that describes the transcript item
     * @param restricted
     * @param rowClass
     * @param sums
     * @param viewPreRegistration
     * @param viewUser
     * @param rootUrl
     * @param depth
     *            Depth in tree
     * @param treeView
     * @param list
     * @param selected
     * @param wait
     * @param setCodeNeeded
     */
    public static final void appendCoursesWithOptions(ViewContext bean,
            CourseTranscriptCache courseSetting,
            Connection sqlConnection,
            StringBuilder b,
            String courseTag,
            boolean restricted,
            String rowClass,
            List<CourseNode> sums,
            final boolean viewPreRegistration,
            String viewUser,
            String rootUrl,
            int depth,
            boolean treeView,
            List<CourseRow> list,
            boolean selected,
            boolean wait,
            boolean setCodeNeeded)
    {
        // Adds setCode = true and no URL suffix, then hands everything to appendCoursesFully.
        appendCoursesFully(bean,
                courseSetting,
                sqlConnection,
                b,
                courseTag,
                restricted,
                rowClass,
                sums,
                viewPreRegistration,
                viewUser,
                rootUrl,
                depth,
                treeView,
                true,
                list,
                selected,
                null,
                wait,
                setCodeNeeded);
    }

    /**
     * Appends a table row for each resolved child course.
     *
     * @param setCode
     * @param urlSuffix
     *            Appended to each course link when not null
     */
    public static final void appendCoursesFully(ViewContext bean,
            CourseTranscriptCache courseSetting,
            Connection sqlConnection,
            StringBuilder b,
            String courseTag,
            boolean restricted,
            String rowClass,
            List<CourseNode> sums,
            final boolean viewPreRegistration,
            String viewUser,
            String rootUrl,
            int depth,
            boolean treeView,
            boolean setCode,
            List<CourseRow> list,
            boolean selected,
            String urlSuffix,
            boolean wait,
            boolean setCodeNeeded)
    {
        // Appends the rows for the children listed in sums. The session's context, layout, message
        // bundle, title format, base URL and the record-link setting are read once before the
        // loop.
        String bug[];
        bug = TabListSessions.getState();
        ContextManager ctx = bean.getContextManager();
        ContextSettings lc = ctx.getLayoutConfig();
        ResourceBundle messages = bean.getBundle();
        TitleAndIdFormat format = bean.getTitleAndIdFormat();
        String url = bean.getBaseUrl();
        UserSession us = bean.getUserSession();
        boolean recordView = ctx.getConfiguration().getDisplaySettings().isRecordLinkShown();
        // Child rows are written only when the toggle parameter for this depth is not "true" and
        // the user is not limited to top-level objects. A "true" value therefore hides the rows
        // here, while createCourseCell reads the same value as showing children.
        if (!isParameterTrue(bean,
                depth) && !isShowTopLevelOnly(bean))
        {
            // Lists.transform returns a lazy view, so NodeToCourseFunction runs on each element as
            // the loop reads it; nothing is copied up front.
            List<CourseItem> coursesForView = Lists.transform(sums,
                    new NodeToCourseFunction());
            AccessRights ar = bean.getAccessControl();
            // The logged-in user's record is loaded once, and one checker is reused for every
            // child row.
            UserRecord posterUser = UserRecord.load(ctx,
                    sqlConnection,
                    us.getUserId());
            ReviewAccessChecker checker = new ReviewAccessChecker(ar,
                    posterUser,
                    sqlConnection,
                    ctx);
            for (CourseItem cd : coursesForView)
            {
                // Each child is resolved against the cache and bundle; a null result is logged at
                // info level with the unresolved item's description.
                CourseItem course = cd.resolve(sqlConnection,
                        courseSetting,
                        messages);
                if (course == null)
                {
                    BaseLogger.getDefaultLogger().info(decodeString(23722,
                            1628) + cd.getDescription());
                    // With a non-null state array the unresolved child is skipped; with a null
                    // array control continues with a null course.
                    if (bug != null)
                    {
                        continue;
                    }
                }
                // In tree view, children the session user cannot access are skipped, but only
                // while the state array is non-null.
                if (treeView
                        && !course.isAccessibleTo(ctx,
                                sqlConnection,
                                bean.getUserSession().getUserId())
                        && bug != null)
                {
                    continue;
                }
                ElementContainer container = new ElementContainer();
                CourseStatus cs = course.getStatus();
                // Session-selection courses are treated as accessible in the link tests below.
                final boolean isSelectSession = (course.getStatus() == CourseStatus.SELECT_SESSION_NEEDED);
                // As in buildCourseHtml, transcript permission is checked only in pre-registration
                // view; otherwise it is always granted.
                final boolean canViewTranscript = !viewPreRegistration
                        || TranscriptViewPermission.canView(lc,
                                us,
                                sqlConnection,
                                course.id);
                // Child rows use the cached enrollment store, unlike the top-level cell.
                Enrollment entry = ctx.getEnrollments().cached().get(sqlConnection,
                        course.id);
                // Non-COURSE children are marked as parents in the view request. A non-null
                // urlSuffix is joined with a decoded separator, so a suffix "x=1" yields the link,
                // the separator, then "x=1"; a null suffix adds nothing.
                String pairUrlLocal = buildCourseLink(ctx,
                        us,
                        course,
                        url,
                        courseTag,
                        viewPreRegistration,
                        viewUser,
                        rootUrl,
                        entry,
                        course.module != Module.COURSE,
                        wait,
                        bean) + (urlSuffix == null ? ""
                                : decodeString(23787,
                                        30169) + urlSuffix);
                ElementContainer pairForView = new ElementContainer();
                // In pre-registration view the check uses the viewed user's id, otherwise the
                // session user's id.
                boolean locAllowReview = checker.canReview(ctx,
                        viewPreRegistration ? us.getViewedUserId() : us.getUserId(),
                        course.id,
                        course.instanceId);
                renderTitle:
                {
                    // A link is considered for non-COURSE children, session-selection children, or
                    // when the knowledge center and launching are both enabled. Any other COURSE
                    // child goes to the else branch and gets only its title.
                    if ((course.module != Module.COURSE) || isSelectSession
                            || (ctx.getLayoutConfig().knowledgeCenter.isEnabled() && entry.getCourseSettings().getLaunchSettings().isEnabled()))
                    {
                        // A linked cell needs a false ReviewAccessChecker result, transcript
                        // permission, and either an accessible status or a pending session
                        // selection.
                        if (!locAllowReview && canViewTranscript && (cs.okToAccess || isSelectSession))
                        {
                            StringBuilder txt = new StringBuilder(format.format(new TitleAndId(course.title,
                                    course.id)));
                            // Same note as in buildCourseHtml: shown only when the row is viewed
                            // for a different, non-blank user.
                            if (isSelectSession && !Validate.isBlank(viewUser) && !viewUser.equals(bean.getUserSession().getUserId()))
                            {
                                txt.append(new BR()).append(new Span().addElement(messages.getString(decodeString(23751,
                                        -24898))).setClass(decodeString(23757,
                                        -7095)));
                            }
                            StringBuilder sb = new StringBuilder();
                            // Same rendering cascade as in buildCourseHtml, with the same break
                            // rules. The direct-link branch writes to b, not sb, so its text lands
                            // in the output before this row's table row.
                            appendLink:
                            {
                                if (recordView && viewPreRegistration)
                                {
                                    // The record link cell is used only when record links are
                                    // shown and this is a pre-registration view.
                                    appendCell(sb,
                                            messages,
                                            pairUrlLocal,
                                            txt.toString(),
                                            course.module == Module.COURSE);
                                    if (bug != null)
                                    {
                                        break appendLink;
                                    }
                                }
                                if (bean.getContextManager().getConfiguration().getDisplaySettings().isDirectLinkEnabled()
                                        && pairUrlLocal.indexOf(decodeString(23777,
                                                -32761)) > 0)
                                {
                                    b.append(decodeString(23754,
                                                    7586)).append(pairUrlLocal).append(decodeString(23798,
                                                    32506)).append(getTitleAndId(bean,
                                                            course)).append(decodeString(23783,
                                            -16545));
                                    if (bug != null)
                                    {
                                        break appendLink;
                                    }
                                }
                                // The restricted flag and row class are the caller's values,
                                // shared by all child rows.
                                FormFields.appendCellHtml(sb,
                                        rowClass,
                                        pairUrlLocal,
                                        txt.toString(),
                                        restricted,
                                        entry,
                                        course.module,
                                        true,
                                        new KnowledgeBaseLink(bean).isEnabled(entry),
                                        lc);
                            }
                            // The cell HTML built in sb becomes this row's content.
                            pairForView.addElement(sb.toString());
                            if (bug != null)
                            {
                                break renderTitle;
                            }
                        }
                        // Reached when no link was rendered or the state array is null. The plain
                        // title is appended, and with a null array it is appended a second time.
                        pairForView.addElement(format.format(course.getTitleKey()));
                        if (bug == null)
                        {
                            pairForView.addElement(format.format(course.getTitleKey()));
                        }
                    }
                    else
                    {
                        // COURSE children that fail the link test show only their formatted title.
                        pairForView.addElement(format.format(course.getTitleKey()));
                    }
                }
                // Each child becomes its own single-cell table row appended to b.
                container.addElement(new TR(new TD(pairForView)));
                b.append(container.toString());
                // With a null state array the method returns after the first child row; only a
                // non-null array lets the loop go on to the rest.
                if (bug == null)
                {
                    return;
                }
            }
        }
    }

    /**
     * Maps a nullable flag to an int: 0 for null, 1 for false, 2 for true.
     *
     * @param wrappedFlag
     * @return int the converted flag value
     */
    private static final int toFlagValue(Boolean wrappedFlag)
    {
        // Three states in one int: null gives 0, false gives 1, true gives 2; for example
        // Boolean.TRUE maps to 2.
        return wrappedFlag == null ? 0 : (wrappedFlag) ? 2 : 1;
    }

    /**
     * Builds a CourseViewMode for the given arguments.
     *
     * @param ctx
     * @param us
     * @param status
     *            The course status
     * @param isRoot
     * @param entry
     *            The entry
     * @param isParent
     * @return CourseViewMode
     */
    private static final CourseViewMode buildCourseViewMode(ContextManager ctx,
            UserSession us,
            CourseStatus status,
            boolean isRoot,
            Enrollment entry,
            boolean isParent)
    {
        // The initial null is always replaced, since every branch below assigns a mode.
        CourseViewMode retVal = null;
        // Root views get a record link, delegated when isParent is true. Non-root views go to the
        // knowledge center when its link is enabled for the entry or a session must be selected,
        // and otherwise launch.
        if (isRoot)
        {
            retVal = isParent ? CourseViewMode.DELEGATED_RECORD
                    : CourseViewMode.RECORD;
        }
        else if (new KnowledgeBaseLink(ctx,
                us).isEnabled(entry) || (status == CourseStatus.SELECT_SESSION_NEEDED))
        {
            retVal = CourseViewMode.KNOWLEDGE_CENTER;
        }
        else
        {
            retVal = CourseViewMode.LAUNCH;
        }
        return retVal;
    }

    /**
     * Builds the appropriate course link according to the given arguments.
     *
     * @param ctx
     * @param us
     * @param course
     * @param baseUrl
     *            The baseUrl
     * @param courseTag
     *            The results tag
     * @param isRoot
     * @param viewUser
     * @param rootUrl
     * @param entry
     * @param isParent
     * @param wait
     * @param request
     * @return String
     */
    private static final String buildCourseLink(ContextManager ctx,
            UserSession us,
            CourseItem course,
            String baseUrl,
            String courseTag,
            boolean isRoot,
            String viewUser,
            String rootUrl,
            Enrollment entry,
            boolean isParent,
            boolean wait,
            ViewContext request)
    {
        // The wait flag is passed as buildCourseViewMode's isParent, while isParent is passed on
        // in the CourseViewRequest, so the two flags steer different parts of the link.
        return CourseListHtml.buildCourseViewMode(ctx,
                us,
                course.getStatus(),
                isRoot,
                entry,
                wait).render(new CourseViewRequest(baseUrl,
                        course,
                        rootUrl,
                        us,
                        viewUser,
                        isRoot,
                        courseTag,
                        isParent,
                        request));
    }

    /**
     * Checks the code of <code>newCourse</code> against <code>ps</code>. Returns false when the codes differ from the
     * normalized code and <code>ps</code> matches it, marking <code>same</code> as primary when applicable; otherwise
     * returns true.
     *
     * @param ps
     * @param same
     * @param newCourse
     * @param parentCourse
     * @return boolean
     */
    public static final boolean checkPrerequisites(final String ps,
            CourseItem same,
            CourseItem newCourse,
            final CourseItem parentCourse)
    {
        // Example: a child code "A-2" with normalized code "A" and ps "A" returns false; if ps
        // were "B", or the code already equalled its normalized form, the result is true.
        boolean retVal;
        // A non-COURSE item whose code differs from its normalized code and that has no match in
        // the same group drops the local same reference. That only affects this method, and it
        // prevents the primary marking below.
        if ((newCourse.module != Module.COURSE) && !newCourse.code.equals(newCourse.getNormalizedCode())
                && ((same == null) || !same.groupKey.equals(newCourse.groupKey)))
        {
            same = null;
            newCourse.setCode(newCourse.code);
        }
        if (!newCourse.code.equals(newCourse.getNormalizedCode()) && ps.equals(newCourse.getNormalizedCode()))
        {
            // same is marked primary only when the parent is linked, same is still set, and the
            // new course is not open.
            if (parentCourse.isLinked() && (same != null) && !newCourse.isOpen())
            {
                same.setPrimary(true);
            }
            retVal = false;
        }
        else
        {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Returns an input for enrolling in this course.
     *
     * @param bean
     * @param dataRow
     *            The course group builder
     * @return Input
     */
    private static final Input createEnrollButton(ViewContext bean,
            CourseCell dataRow)
    {
        // The element id is a decoded prefix plus the parent code. The withdraw panel builds its
        // div id from the same prefix, so this button's script can address the panel of the same
        // course.
        final String uid = dataRow.pair.getParent().code;
        final String forId = decodeString(23799,
                -2446) + uid;
        // The button label uses the same message key pair as the action text in appendMessage.
        final String label = bean.getResourceString(decodeString(23756, -17490));
        final Input input = FormFields.button(decodeString(23773,
                26753),
                label);
        // The same input type pair is set on the substitute button.
        input.setType(decodeString(23774,
                -129));
        // The click script is assembled around the element id three times; the no button in the
        // withdraw panel starts with the same decoded script prefix.
        input.setOnClick(decodeString(23725,
                29264) + forId + decodeString(23784,
                4978) + forId + decodeString(23760,
                2628) + forId + decodeString(23719,
                -18188));
        return input;
    }

    /**
     * Returns the withdraw panel which will be displayed when the withdraw link is clicked.
     *
     * @param bean
     * @param sqlConnection
     * @param cell
     * @param linkbox
     * @return Div
     */
    private static final Div createWithdrawPanel(final ViewContext bean,
            Connection sqlConnection,
            final CourseCell cell,
            final String linkbox)
    {
        // Builds the hidden confirmation panel for one course. Its id matches the one the enroll
        // button refers to, and its title and CSS class come from decoded keys.
        final ResourceBundle messages = bean.getBundle();
        final ContextManager ctx = bean.getContextManager();
        final String uid = cell.pair.getParent().code;
        final String divId = decodeString(23799,
                -2446) + uid;
        final Div div = new Div();
        div.setID(divId);
        div.setTitle(messages.getString(decodeString(23792,
                -210)));
        div.setClass(decodeString(23766,
                -8638));
        final org.apache.ecs.html.P warning = new org.apache.ecs.html.P();
        warning.addElement(messages.getString(decodeString(23807,
                -7739)));
        div.addElement(warning);
        // An extra paragraph is added only when LearningSpaceHelper returns non-blank text for the
        // parent code and the assigned user.
        final String chainingWarning = LearningSpaceHelper.describe(sqlConnection,
                ctx,
                messages,
                cell.pair.getParent().code,
                ((UserRecord) bean.assignment().get()).getUserId());
        if (!Validate.isBlank(chainingWarning))
        {
            div.addElement(new org.apache.ecs.html.P().addElement(chainingWarning));
        }
        // The yes and no inputs are named with different decoded prefixes plus the parent code, so
        // ids stay unique per course.
        final Input yesInput = FormFields.createInput(decodeString(23802,
                -25073) + uid,
                messages.getString(decodeString(23739,
                        8526)));
        yesInput.setStyle(decodeString(23759,
                6732));
        // The confirm script embeds the linkbox name twice around the WITHDRAW action name.
        yesInput.setOnClick(decodeString(23770,
                -18112) + linkbox + decodeString(23750,
                3150) + TransactionAction.WITHDRAW.name() + decodeString(23731,
                31896) + linkbox + decodeString(23801,
                -12563));

        final Input noInput = FormFields.createInput(decodeString(23788,
                -9206) + uid,
                messages.getString(decodeString(23776,
                        22263)));
        // The cancel script refers only to the panel id.
        noInput.setOnClick(decodeString(23725,
                29264) + divId + decodeString(23771,
                20407));
        final Div buttonDiv = new Div();
        // Both buttons sit in one div with its own CSS class, yes before no.
        buttonDiv.setClass(decodeString(23718,
                20475));
        buttonDiv.addElement(yesInput);
        buttonDiv.addElement(noInput);
        div.addElement(buttonDiv);
        return div;
    }

    /**
     * Returns an input for substituting a course.
     *
     * @param bean
     * @return Input
     */
    private static final Input createSubstituteButton(ViewContext bean)
    {
        // Builds the substitute button. The script is assembled in five parts: a fixed opening, a
        // JavaScript-escaped pair of resource strings joined by a space, a bundle message, the
        // SUBSTITUTE action name and a closing part.
        final Input input = FormFields.button(decodeString(23791,
                -14347),
                bean.getResourceString(decodeString(23775,
                        13475)));
        final StringBuilder sb = new StringBuilder();
        sb.append(decodeString(23752,
                -10084));
        // Only the joined resource strings are escaped for JavaScript; the bundle message in the
        // next part is inserted as returned.
        sb.append(decodeString(23726,
                15496) + (StringEscapeUtils.escapeEcmaScript(bean.getResourceString(decodeString(23730,
                        1947)) + " " + bean.getResourceString(decodeString(23797,
                                2693)))) + decodeString(23736,
                23449));
        sb.append(decodeString(23761,
                18700) + bean.getBundle().getMessage(decodeString(23724,
                        -16427)) + decodeString(23755,
                22020));
        sb.append(decodeString(23743,
                15357) + TransactionAction.SUBSTITUTE.name() + decodeString(23779,
                -25290));
        sb.append(decodeString(23717,
                21746));
        input.setOnClick(sb.toString());
        input.setType(decodeString(23774,
                -129));
        return input;
    }

    /**
     * Returns an input for toggling the state of a course.
     *
     * @param bean
     * @param cell
     *            The cell for which the toggle input will be generated
     * @return Input
     */
    private static final Input createToggleInput(ViewContext bean,
            CourseCell cell)
    {
        // The control is keyed on the parent's code and registered in the user session under that
        // code.
        final CourseItem course = cell.pair.getParent();
        final ToggleControl toggle = new ToggleControl(course.code,
                decodeString(23781,
                        -20104) + course.code,
                decodeString(23728,
                        -6281),
                decodeString(23735,
                        30174),
                null,
                false,
                true);
        // The condition string combines the viewed user id, course id, instance id and the codes
        // of the NOT_STARTED and IN_PROCESS statuses.
        toggle.withCondition(decodeString(23805,
                -29072) + bean.getUserSession().getViewedUserId() + decodeString(23723,
                        13606) + course.id + decodeString(23794, 31419) + course.instanceId
                + decodeString(23748,
                        9136) + (CourseStatus.codesOf(CourseStatus.NOT_STARTED,
                                CourseStatus.IN_PROCESS)
                        + ""));
        // The control is registered in the disabled state.
        toggle.setEnabled(false);
        bean.getUserSession().registerControl(toggle,
                course.code);
        // The click URL is the base URL, a decoded path, the course code and
        // Values.nextSequence().
        final String toggleUrl = bean.getBaseUrl() + decodeString(23796, -24397) + course.code + decodeString(23716,
                -11362) + Values.nextSequence();
        return HtmlHelper.createOnClickInput(decodeString(23738,
                1949) + toggleUrl + decodeString(23806,
                -5070),
                bean.getResourceString(decodeString(23765,
                        8403)));
    }

    /**
     * Appends a message for session enrollment
     *
     * @param messages
     * @param sb
     * @param baseUrl
     * @param uid
     * @param key
     */
    private static final void appendMessage(final MessageBundle messages,
            final StringBuilder sb,
            final String baseUrl,
            String uid,
            final String key)
    {
        // Builds the session-enrollment message: a link to the base URL plus a decoded path and
        // parameter name, followed by the given key (from buildStatusContainer, the encrypted
        // parent code).
        final StringBuilder url = new StringBuilder(200);
        final String nextPage = messages.getMessage(decodeString(23804,
                8877));
        final String action = messages.getMessage(decodeString(23756,
                -17490));
        url.append(baseUrl + decodeString(23740,
                28519));
        url.append(decodeString(23764,
                -9565)).append(key);
        // Markup, action text, next-page text, URL and a final message are appended in a fixed
        // order; the URL is inserted without escaping.
        sb.append(decodeString(23745,
                -1593));
        sb.append(decodeString(23742,
                -18958)).append(action).append(decodeString(23749,
                3575));
        sb.append(decodeString(23786,
                -7410));
        sb.append(decodeString(23729,
                20277)).append(nextPage).append(decodeString(23721,
                        -2215)).append(url.toString()).append(decodeString(23767,
                        -4935)).append(messages.getString(decodeString(23733,
                                -15247))).append(decodeString(23795,
                        -31887));
    }

    /**
     * @param sqlConnection
     * @param courseSetting
     * @param courses
     * @param messages
     * @return true if any course in the courses is accessible
     */
    public static final boolean anyAccessible(final Connection sqlConnection,
            final CourseTranscriptCache courseSetting,
            final Iterable<CourseItem> courses,
            final ResourceBundle messages)
    {
        // Starts false, so an empty iterable returns false.
        boolean retVal = false;
        String arrBug[];
        arrBug = TabListSessions.getState();

        for (Iterator<CourseItem> i = courses.iterator(); i.hasNext();)
        {
            CourseItem course = i.next().resolve(sqlConnection,
                    courseSetting,
                    messages);
            // retVal is overwritten on each pass; a child that fails to resolve counts as not
            // accessible.
            retVal = ((course != null) && course.getStatus().okToAccess);
            // With a non-null state array the loop stops at the first accessible course, giving
            // "any". With a null array it always stops after the first course, so only that course
            // decides.
            if ((arrBug == null) || retVal)
            {
                break;
            }
        }
        return retVal;
    }

    /**
     * @param request
     * @return true if child course rows are appended for courses
     */
    public static final boolean isTabsEnabled(ViewContext request)
    {
        // Child rows need both the display setting and the layout's session list; either one off
        // disables them.
        return request.getContextManager().getConfiguration().getDisplaySettings().isSessionListShown()
                && request.getContextManager().getLayoutConfig().sessionList.isEnabled();
    }

    /**
     * Decodes the string table and initializes the constants.
     */
    static
    {
        // Fills the encoded string table. Each part starts with a fixed length (27, then 24 for
        // the second part) for its first segment; after each segment the next char gives the
        // length of the following one. Each char is XORed with the part's check value XOR a key
        // that cycles over seven values.
        String[] table = new String[92];
        int bufPos = 0;
        String buf = "";
        int bufLen = buf.length();
        int bufStrLen = 27;
        int curPos = -1;
        int chckVal = 136;
        boolean lastPart = false;
        while (true)
        {
            // Pre-increment skips the length char that follows the previous segment; on the first
            // pass it moves curPos from -1 to 0.
            char[] str = buf.substring(++curPos, curPos + bufStrLen).toCharArray();
            int flag1 = 0;
            do
            {
                int xorVal;
                switch (flag1 % 7)
                {
                    case 0:
                        xorVal = 142;
                        break;
                    case 1:
                        xorVal = 178;
                        break;
                    case 2:
                        xorVal = 207;
                        break;
                    case 3:
                        xorVal = 8;
                        break;
                    case 4:
                        xorVal = 45;
                        break;
                    case 5:
                        xorVal = 44;
                        break;
                    default:
                        xorVal = 199;
                        break;
                }
                // Example: the first char of a segment in the first part uses 136 XOR 142, which
                // is 6; the key cycle restarts at each segment.
                str[flag1] = (char) (str[flag1] ^ (chckVal ^ xorVal));
                flag1++;
            }
            while (flag1 < str.length);
            table[bufPos++] = new String(str).intern();
            // Once past the end of the current buffer the loop either ends (second part done) or
            // resets for the second part with its own starting length and check value.
            if ((curPos += bufStrLen) < bufLen)
            {
                bufStrLen = buf.charAt(curPos);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            // the second part of the table is read with another key
            buf = "";
            bufLen = buf.length();
            bufStrLen = 24;
            curPos = -1;
            chckVal = 3;
            lastPart = true;
        }
        // Both arrays must be assigned before the constants below, because decodeString reads
        // them.
        encodedStrings = table;
        decodedStrings = new String[92];
        // Constants are assigned last for that reason; moving them above the table code would make
        // decodeString read null arrays.
        TEXT_F = decodeString(23803,
                -31767);
        TEXT_B = decodeString(23780,
                -12729);
        TEXT_E = decodeString(23732,
                6087);
        SPAN_CLASS = decodeString(23769,
                -4256);
        TEXT_A = decodeString(23753,
                15346);
        TEXT_G = decodeString(23803,
                -31767);
        TEXT_D = decodeString(23744,
                16957);
    }

    /**
     * Package-private wrappers that let other classes in the package call private helpers without
     * changing their access.
     */
    static String typeLabelShort(ViewContext bean, CourseItem course) {
        return typeLabel(bean, course);
    }

    static String capacityLabel(ViewContext bean, CourseItem courseInfo) {
        return getCapacityText(bean, courseInfo);
    }

    static String describePairFor(ViewContext request, CoursePair pair, String viewUser) {
        return describePair(request, pair, viewUser);
    }

    static TD dateCell(ViewContext bean, CourseCell dataRow) {
        return createDateCell(bean, dataRow);
    }

    static String booleanLabel(CourseItem course) {
        return booleanText(course);
    }

    static int flagValue(Boolean wrappedFlag) {
        return toFlagValue(wrappedFlag);
    }

    static String gradeLabel(ViewContext bean, CourseItem course) {
        return getGradeText(bean, course);
    }

    /**
     * Returns the static connection set through setConnection, or null if none was set.
     */
    static Connection getConnection() {
        return connection;
    }

    static String statusTextFor(ViewContext bean, CourseItem course) {
        return statusLabel(bean, course);
    }

    static boolean getDeprecatedFlag() {
        return deprecatedFlag;
    }

    /**
     * isSession is passed as root and isRoot as association, so callers must go by that position
     * order, not by the parameter names.
     */
    static ElementContainer buildStatus(ViewContext bean, boolean isSession, CoursePair pair, boolean isRoot) {
        return buildStatusContainer(bean, isSession, pair, isRoot);
    }

    static Div buildWithdrawPanel(ViewContext bean, Connection sqlConnection, CourseCell cell, String linkbox) {
        return createWithdrawPanel(bean, sqlConnection, cell, linkbox);
    }

    static Input enrollInput(ViewContext bean, CourseCell dataRow) {
        return createEnrollButton(bean, dataRow);
    }

    static Input substituteInput(ViewContext bean) {
        return createSubstituteButton(bean);
    }

    static Input toggleInput(ViewContext bean, CourseCell cell) {
        return createToggleInput(bean, cell);
    }

    /** Decodes a string of the string table by its key pair and caches the result. */
    private static String decodeString(int key1, int key2)
    {
        // The first key selects the index by XOR with 23804, masked to 16 bits; for example 23769
        // gives 37. The second key seeds the two alternating XOR keys.
        final int index = (key1 ^ 23804) & 65535;
        if (decodedStrings[index] == null)
        {
            // The low byte of the first encoded char selects a starting key from a fixed 256-entry
            // table.
            final char[] data = encodedStrings[index].toCharArray();
            final int initialKey;
            switch (data[0] & 255)
            {
                case 0:
                    initialKey = 138;
                    break;
                case 1:
                    initialKey = 224;
                    break;
                case 2:
                    initialKey = 69;
                    break;
                case 3:
                    initialKey = 110;
                    break;
                case 4:
                    initialKey = 149;
                    break;
                case 5:
                    initialKey = 123;
                    break;
                case 6:
                    initialKey = 57;
                    break;
                case 7:
                    initialKey = 37;
                    break;
                case 8:
                    initialKey = 23;
                    break;
                case 9:
                    initialKey = 0;
                    break;
                case 10:
                    initialKey = 5;
                    break;
                case 11:
                    initialKey = 229;
                    break;
                case 12:
                    initialKey = 232;
                    break;
                case 13:
                    initialKey = 68;
                    break;
                case 14:
                    initialKey = 129;
                    break;
                case 15:
                    initialKey = 172;
                    break;
                case 16:
                    initialKey = 35;
                    break;
                case 17:
                    initialKey = 202;
                    break;
                case 18:
                    initialKey = 241;
                    break;
                case 19:
                    initialKey = 12;
                    break;
                case 20:
                    initialKey = 44;
                    break;
                case 21:
                    initialKey = 19;
                    break;
                case 22:
                    initialKey = 150;
                    break;
                case 23:
                    initialKey = 33;
                    break;
                case 24:
                    initialKey = 91;
                    break;
                case 25:
                    initialKey = 109;
                    break;
                case 26:
                    initialKey = 221;
                    break;
                case 27:
                    initialKey = 42;
                    break;
                case 28:
                    initialKey = 78;
                    break;
                case 29:
                    initialKey = 36;
                    break;
                case 30:
                    initialKey = 26;
                    break;
                case 31:
                    initialKey = 127;
                    break;
                case 32:
                    initialKey = 113;
                    break;
                case 33:
                    initialKey = 182;
                    break;
                case 34:
                    initialKey = 108;
                    break;
                case 35:
                    initialKey = 10;
                    break;
                case 36:
                    initialKey = 209;
                    break;
                case 37:
                    initialKey = 165;
                    break;
                case 38:
                    initialKey = 20;
                    break;
                case 39:
                    initialKey = 151;
                    break;
                case 40:
                    initialKey = 226;
                    break;
                case 41:
                    initialKey = 222;
                    break;
                case 42:
                    initialKey = 17;
                    break;
                case 43:
                    initialKey = 83;
                    break;
                case 44:
                    initialKey = 153;
                    break;
                case 45:
                    initialKey = 141;
                    break;
                case 46:
                    initialKey = 236;
                    break;
                case 47:
                    initialKey = 196;
                    break;
                case 48:
                    initialKey = 253;
                    break;
                case 49:
                    initialKey = 168;
                    break;
                case 50:
                    initialKey = 29;
                    break;
                case 51:
                    initialKey = 212;
                    break;
                case 52:
                    initialKey = 55;
                    break;
                case 53:
                    initialKey = 88;
                    break;
                case 54:
                    initialKey = 46;
                    break;
                case 55:
                    initialKey = 246;
                    break;
                case 56:
                    initialKey = 159;
                    break;
                case 57:
                    initialKey = 254;
                    break;
                case 58:
                    initialKey = 95;
                    break;
                case 59:
                    initialKey = 175;
                    break;
                case 60:
                    initialKey = 210;
                    break;
                case 61:
                    initialKey = 59;
                    break;
                case 62:
                    initialKey = 135;
                    break;
                case 63:
                    initialKey = 214;
                    break;
                case 64:
                    initialKey = 30;
                    break;
                case 65:
                    initialKey = 164;
                    break;
                case 66:
                    initialKey = 119;
                    break;
                case 67:
                    initialKey = 24;
                    break;
                case 68:
                    initialKey = 96;
                    break;
                case 69:
                    initialKey = 93;
                    break;
                case 70:
                    initialKey = 187;
                    break;
                case 71:
                    initialKey = 122;
                    break;
                case 72:
                    initialKey = 243;
                    break;
                case 73:
                    initialKey = 154;
                    break;
                case 74:
                    initialKey = 220;
                    break;
                case 75:
                    initialKey = 147;
                    break;
                case 76:
                    initialKey = 181;
                    break;
                case 77:
                    initialKey = 230;
                    break;
                case 78:
                    initialKey = 9;
                    break;
                case 79:
                    initialKey = 73;
                    break;
                case 80:
                    initialKey = 64;
                    break;
                case 81:
                    initialKey = 185;
                    break;
                case 82:
                    initialKey = 239;
                    break;
                case 83:
                    initialKey = 60;
                    break;
                case 84:
                    initialKey = 8;
                    break;
                case 85:
                    initialKey = 225;
                    break;
                case 86:
                    initialKey = 39;
                    break;
                case 87:
                    initialKey = 204;
                    break;
                case 88:
                    initialKey = 120;
                    break;
                case 89:
                    initialKey = 249;
                    break;
                case 90:
                    initialKey = 62;
                    break;
                case 91:
                    initialKey = 179;
                    break;
                case 92:
                    initialKey = 105;
                    break;
                case 93:
                    initialKey = 49;
                    break;
                case 94:
                    initialKey = 77;
                    break;
                case 95:
                    initialKey = 228;
                    break;
                case 96:
                    initialKey = 4;
                    break;
                case 97:
                    initialKey = 67;
                    break;
                case 98:
                    initialKey = 86;
                    break;
                case 99:
                    initialKey = 240;
                    break;
                case 100:
                    initialKey = 216;
                    break;
                case 101:
                    initialKey = 242;
                    break;
                case 102:
                    initialKey = 100;
                    break;
                case 103:
                    initialKey = 193;
                    break;
                case 104:
                    initialKey = 198;
                    break;
                case 105:
                    initialKey = 128;
                    break;
                case 106:
                    initialKey = 58;
                    break;
                case 107:
                    initialKey = 97;
                    break;
                case 108:
                    initialKey = 61;
                    break;
                case 109:
                    initialKey = 200;
                    break;
                case 110:
                    initialKey = 6;
                    break;
                case 111:
                    initialKey = 238;
                    break;
                case 112:
                    initialKey = 217;
                    break;
                case 113:
                    initialKey = 76;
                    break;
                case 114:
                    initialKey = 21;
                    break;
                case 115:
                    initialKey = 194;
                    break;
                case 116:
                    initialKey = 70;
                    break;
                case 117:
                    initialKey = 219;
                    break;
                case 118:
                    initialKey = 82;
                    break;
                case 119:
                    initialKey = 107;
                    break;
                case 120:
                    initialKey = 148;
                    break;
                case 121:
                    initialKey = 199;
                    break;
                case 122:
                    initialKey = 66;
                    break;
                case 123:
                    initialKey = 132;
                    break;
                case 124:
                    initialKey = 102;
                    break;
                case 125:
                    initialKey = 117;
                    break;
                case 126:
                    initialKey = 158;
                    break;
                case 127:
                    initialKey = 206;
                    break;
                case 128:
                    initialKey = 167;
                    break;
                case 129:
                    initialKey = 234;
                    break;
                case 130:
                    initialKey = 208;
                    break;
                case 131:
                    initialKey = 51;
                    break;
                case 132:
                    initialKey = 233;
                    break;
                case 133:
                    initialKey = 189;
                    break;
                case 134:
                    initialKey = 205;
                    break;
                case 135:
                    initialKey = 190;
                    break;
                case 136:
                    initialKey = 13;
                    break;
                case 137:
                    initialKey = 15;
                    break;
                case 138:
                    initialKey = 72;
                    break;
                case 139:
                    initialKey = 192;
                    break;
                case 140:
                    initialKey = 207;
                    break;
                case 141:
                    initialKey = 157;
                    break;
                case 142:
                    initialKey = 124;
                    break;
                case 143:
                    initialKey = 112;
                    break;
                case 144:
                    initialKey = 27;
                    break;
                case 145:
                    initialKey = 166;
                    break;
                case 146:
                    initialKey = 133;
                    break;
                case 147:
                    initialKey = 90;
                    break;
                case 148:
                    initialKey = 92;
                    break;
                case 149:
                    initialKey = 178;
                    break;
                case 150:
                    initialKey = 16;
                    break;
                case 151:
                    initialKey = 173;
                    break;
                case 152:
                    initialKey = 125;
                    break;
                case 153:
                    initialKey = 195;
                    break;
                case 154:
                    initialKey = 244;
                    break;
                case 155:
                    initialKey = 136;
                    break;
                case 156:
                    initialKey = 2;
                    break;
                case 157:
                    initialKey = 71;
                    break;
                case 158:
                    initialKey = 245;
                    break;
                case 159:
                    initialKey = 146;
                    break;
                case 160:
                    initialKey = 34;
                    break;
                case 161:
                    initialKey = 197;
                    break;
                case 162:
                    initialKey = 186;
                    break;
                case 163:
                    initialKey = 99;
                    break;
                case 164:
                    initialKey = 50;
                    break;
                case 165:
                    initialKey = 137;
                    break;
                case 166:
                    initialKey = 101;
                    break;
                case 167:
                    initialKey = 161;
                    break;
                case 168:
                    initialKey = 250;
                    break;
                case 169:
                    initialKey = 74;
                    break;
                case 170:
                    initialKey = 25;
                    break;
                case 171:
                    initialKey = 130;
                    break;
                case 172:
                    initialKey = 188;
                    break;
                case 173:
                    initialKey = 56;
                    break;
                case 174:
                    initialKey = 45;
                    break;
                case 175:
                    initialKey = 177;
                    break;
                case 176:
                    initialKey = 248;
                    break;
                case 177:
                    initialKey = 184;
                    break;
                case 178:
                    initialKey = 156;
                    break;
                case 179:
                    initialKey = 103;
                    break;
                case 180:
                    initialKey = 118;
                    break;
                case 181:
                    initialKey = 143;
                    break;
                case 182:
                    initialKey = 104;
                    break;
                case 183:
                    initialKey = 170;
                    break;
                case 184:
                    initialKey = 3;
                    break;
                case 185:
                    initialKey = 32;
                    break;
                case 186:
                    initialKey = 227;
                    break;
                case 187:
                    initialKey = 48;
                    break;
                case 188:
                    initialKey = 140;
                    break;
                case 189:
                    initialKey = 152;
                    break;
                case 190:
                    initialKey = 111;
                    break;
                case 191:
                    initialKey = 14;
                    break;
                case 192:
                    initialKey = 40;
                    break;
                case 193:
                    initialKey = 203;
                    break;
                case 194:
                    initialKey = 139;
                    break;
                case 195:
                    initialKey = 160;
                    break;
                case 196:
                    initialKey = 174;
                    break;
                case 197:
                    initialKey = 162;
                    break;
                case 198:
                    initialKey = 38;
                    break;
                case 199:
                    initialKey = 223;
                    break;
                case 200:
                    initialKey = 218;
                    break;
                case 201:
                    initialKey = 1;
                    break;
                case 202:
                    initialKey = 145;
                    break;
                case 203:
                    initialKey = 144;
                    break;
                case 204:
                    initialKey = 22;
                    break;
                case 205:
                    initialKey = 52;
                    break;
                case 206:
                    initialKey = 183;
                    break;
                case 207:
                    initialKey = 28;
                    break;
                case 208:
                    initialKey = 126;
                    break;
                case 209:
                    initialKey = 106;
                    break;
                case 210:
                    initialKey = 191;
                    break;
                case 211:
                    initialKey = 79;
                    break;
                case 212:
                    initialKey = 98;
                    break;
                case 213:
                    initialKey = 84;
                    break;
                case 214:
                    initialKey = 211;
                    break;
                case 215:
                    initialKey = 75;
                    break;
                case 216:
                    initialKey = 31;
                    break;
                case 217:
                    initialKey = 121;
                    break;
                case 218:
                    initialKey = 247;
                    break;
                case 219:
                    initialKey = 163;
                    break;
                case 220:
                    initialKey = 251;
                    break;
                case 221:
                    initialKey = 115;
                    break;
                case 222:
                    initialKey = 134;
                    break;
                case 223:
                    initialKey = 85;
                    break;
                case 224:
                    initialKey = 131;
                    break;
                case 225:
                    initialKey = 114;
                    break;
                case 226:
                    initialKey = 235;
                    break;
                case 227:
                    initialKey = 18;
                    break;
                case 228:
                    initialKey = 43;
                    break;
                case 229:
                    initialKey = 94;
                    break;
                case 230:
                    initialKey = 11;
                    break;
                case 231:
                    initialKey = 231;
                    break;
                case 232:
                    initialKey = 169;
                    break;
                case 233:
                    initialKey = 41;
                    break;
                case 234:
                    initialKey = 63;
                    break;
                case 235:
                    initialKey = 237;
                    break;
                case 236:
                    initialKey = 252;
                    break;
                case 237:
                    initialKey = 54;
                    break;
                case 238:
                    initialKey = 116;
                    break;
                case 239:
                    initialKey = 213;
                    break;
                case 240:
                    initialKey = 87;
                    break;
                case 241:
                    initialKey = 81;
                    break;
                case 242:
                    initialKey = 7;
                    break;
                case 243:
                    initialKey = 142;
                    break;
                case 244:
                    initialKey = 180;
                    break;
                case 245:
                    initialKey = 201;
                    break;
                case 246:
                    initialKey = 155;
                    break;
                case 247:
                    initialKey = 255;
                    break;
                case 248:
                    initialKey = 80;
                    break;
                case 249:
                    initialKey = 53;
                    break;
                case 250:
                    initialKey = 171;
                    break;
                case 251:
                    initialKey = 47;
                    break;
                case 252:
                    initialKey = 176;
                    break;
                case 253:
                    initialKey = 215;
                    break;
                case 254:
                    initialKey = 89;
                    break;
                default:
                    initialKey = 65;
                    break;
            }
            // Both seed keys are taken modulo 256. Example: key2 -4256 has low byte 96 and high
            // byte 239, so with a starting key of 138 the even-position key is 214 and the
            // odd-position key is 101.
            int decodedKey = (key2 & 255) - initialKey;
            if (decodedKey < 0)
            {
                decodedKey += 256;
            }
            int transformedKey = ((key2 & 65535) >>> 8) - initialKey;
            if (transformedKey < 0)
            {
                transformedKey += 256;
            }
            // Even and odd positions use separate keys; after each char its key is rotated right
            // by three bits within a byte and XORed with that char's decoded value.
            for (int i = 0; i < data.length; i++)
            {
                switch (i % 2)
                {
                    case 0:
                        data[i] ^= decodedKey;
                        decodedKey = ((decodedKey >>> 3 | decodedKey << 5) ^ data[i]) & 255;
                        break;
                    default:
                        data[i] ^= transformedKey;
                        transformedKey = ((transformedKey >>> 3 | transformedKey << 5) ^ data[i]) & 255;
                        break;
                }
            }
            // The interned result is cached, so later calls with the same first key skip decoding.
            decodedStrings[index] = (new String(data)).intern();
        }
        return decodedStrings[index];
    }

}
