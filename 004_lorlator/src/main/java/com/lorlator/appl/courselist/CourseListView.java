/*
 * Builds an HTML list widget of the current user's course enrollments. load reads the user's
 * course cache, narrows the list by an attribute filter and a configured course filter, then loads
 * Course records in slices and pairs each with rendered summary HTML in the entries map, keyed by
 * course id. render reads the courses set and the entries map to emit Apache ECS tables in one of
 * three layouts: a compact two-per-row grid, an image table, or a sorted plain table. load has to
 * run before render, because each layout looks up entries by course id and calls getCourse on the
 * result. CSS classes, bundle keys, URL parts and similar constants come from decode, which fills
 * a cache lazily from a table built in the static initializer.
 */
package com.lorlator.appl.courselist;

import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.Course;
import com.lorlator.appl.SessionTypes;
import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.appl.transcript.PersonDetails;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.PersonaDetailsBatchQuery;
import com.lorlator.dao.appl.catalog.AttributeDao;
import com.lorlator.dao.appl.catalog.AttributeValueDao;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.error.AppException;
import com.lorlator.config.app.AppSettings;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.ParamParser;
import com.lorlator.util.SummaryDataFactory;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.DefaultImageResolver;
import com.lorlator.view.component.button.ActionButton;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.course.CourseFormatter;
import com.lorlator.view.course.summary.CourseSummaryExtension;
import com.lorlator.view.form.HtmlLink;
import com.lorlator.view.util.AccessType;
import com.lorlator.view.util.CourseLinkFactory;
import com.lorlator.view.util.CourseLinkHelper;
import com.lorlator.view.util.ListContext;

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
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Holds the state shared between load and the renderers: the ordered course set and the per-course
 * entries. Each instance is built for one list type and one layout flag, and load fills it in
 * place before returning itself.
 */
public class CourseListView extends ListWidget {
    /**
     * Maximum description length, counted after HTML tags are stripped; longer text is cut by
     * buildShortText to this limit minus 3 characters before a suffix is appended.
     */
    private static final int DESCRIPTION_LIMIT = 200;
    /**
     * Linked hash set: keeps the order in which load added the cached courses, which the compact
     * grid shows as is, and drops an item equal to one already present.
     */
    protected Collection<CourseItem> courses = Sets.newLinkedHashSet();
    /**
     * Course id to its loaded Course and summary HTML, filled by load. Two items with the same
     * course id share one slot, with the later one kept; an item whose summary failed to build
     * gets no slot.
     */
    protected Map<String, ApplicationContext> entries = new HashMap();
    /**
     * True selects the compact grid in renderRows; false lets buildTable choose between the image
     * table and the sorted plain table. It also picks the CSS class of the outer div.
     */
    private final boolean compact;
    /**
     * Compared with the ENROLLMENTSLIST widget type name to decide whether load applies the
     * attribute filter; also returned by getListType.
     */
    private final String listType;
    /**
     * Table of 35 strings built by the static initializer; decode reads an entry by index and
     * copies its chars before working on them, so the table itself stays as built.
     */
    private static final String[] encodedStrings;
    /**
     * Cache of decoded strings, with the same size and indexing as encodedStrings; a null slot
     * means that entry has not been decoded yet.
     */
    private static final String[] decodedStrings;

    /**
     * Both fields are final, so the layout and list type stay fixed for the life of the widget.
     */
    public CourseListView(boolean compact, String listType) {
        this.compact = compact;
        this.listType = listType;
    }

    /**
     * Reads the session's user and course cache, selects the visible courses, then fills courses
     * and entries. An AppException from the settings, layout or filter checks is rethrown
     * unchanged; failures while building one course's summary are logged and that course is
     * skipped, so one bad course does not stop the rest of the list.
     */
    public WidgetInstance load(TransactionContext ctx) {
        // When the widget type is single-item, the loops below stop after the first course, so one
        // assignment id is queried and one entry is built.
        boolean singleItem = WidgetType.isSingleItem();

        MessageBundle bundle = ctx.getBundle();
        Connection connection = ctx.getConnection();

        ContextManager context = com.lorlator.core.ContextManager.getInstance();
        AppSettings uc = context.getSettings();

        // The user comes from the context's assignment; its course cache is the source of the
        // whole list.
        User user = ctx.assignment().get();
        // Setting handed to the course cache together with the bundle; whatever order the returned
        // list has is kept by the linked courses set and shown as is by the compact grid.
        boolean ordered = uc.orderedList.isOn();

        try {
            // When the request's yes/no flag is set, the user is reloaded on this connection
            // before its course cache is fetched below, so the cache is read from the reloaded
            // user.
            if (ctx.getYnParameter(decode(-30154, -30159))) {
                user.reload(context, connection);
            }
        } catch (AppException e) {
            throw propagate(e);
        }

        CourseCache cache = user.getCourseCache();

        // The flag starts true and is cleared only when the layout uses tabs and tabbed
        // enrollments are switched on; it goes straight into the cache query below.
        boolean hideStartedICS = true;
        try {
            if (ctx.getLayout().isUseTab() && uc.tabbedEnrollments.isOn()) {
                hideStartedICS = false;
            }
        } catch (AppException e1) {
            throw propagate(e1);
        }

        // The last argument comes from the show-all-sessions feature switch in the global
        // configuration, not from the user-level settings read above.
        List<CourseItem> userCourses = cache.getCourses(bundle, ordered, connection, hideStartedICS,
                ContextManager.getInstance().getConfiguration().getFeatures().isShowAllSessions());

        Collection<CourseItem> visibleCourses = null;

        try {
            // The attribute filter runs only when course images are enabled and this widget lists
            // enrollments; otherwise the cache list is used unchanged.
            if (context.getConfiguration().getFeatures().isCourseImagesEnabled()
                    && WidgetType.ENROLLMENTSLIST.name().equals(listType)) {
                decode(-30167, 2800);
                // The attribute name passed to filterCourses is a decoded constant.
                visibleCourses = filterCourses(connection, context, userCourses, decode(-30167, 2800));
            } else {
                visibleCourses = userCourses;
            }
        } catch (AppException e) {
            throw propagate(e);
        }

        try {
            // Unless the user's first attribute matches one of two decoded values, the list is
            // narrowed with CollectionUtil.retain against the configured course filter values; a
            // user matching either value keeps the full list.
            if (!decode(-30165, 4041).equals(user.getAttribute(1)) && !decode(-30153, -1974).equals(user.getAttribute(1))) {
                visibleCourses = CollectionUtil.retain(uc.courseFilter.getValues(), visibleCourses);
            }
        } catch (AppException e1) {
            throw propagate(e1);
        }

        // Adding to the linked set keeps the cache order and drops repeats, so courses can end up
        // smaller than visibleCourses.
        this.courses.addAll(visibleCourses);

        // Assignment ids are gathered in a set so the batch person-details query below gets each
        // id once, even when several courses share an assignment.
        Set<String> personaAssignmentIds = Sets.newHashSet();
        for (CourseItem item : visibleCourses) {
            personaAssignmentIds.add(item.getAssignmentId());
            if (singleItem) break;
        }

        // With no visible courses both queries are skipped and entries stays empty; renderDiv then
        // shows its empty-list message instead of calling a layout.
        if (!this.courses.isEmpty()) {

            // One batch query for this user, keyed by assignment id; each course later takes its
            // own PersonDetails from this map by its assignment id.
            Map<String, PersonDetails> details = new PersonaDetailsBatchQuery.EntryQuery(context, connection)
                    .forUser(user.getUserId()).load(personaAssignmentIds);
            // Courses are loaded in slices of at most 1000 ids per Course.loadAll call; for
            // example 2500 courses give slices of 1000, 1000 and 500.
            for (List<CourseItem> batch : Lists.partition(Lists.newArrayList(this.courses), 1000)) {

                // Course ids for this slice, cut to the first one in single-item mode.
                List<String> courseIds = Lists.newArrayList();
                for (CourseItem item : batch) {
                    courseIds.add(item.courseId);
                    if (singleItem) break;
                }

                // One query per slice; the loop below looks each course up in the result by course
                // id.
                Map<String, Course> courseMap = Course.loadAll(connection, courseIds);
                for (CourseItem item : batch) {
                    try {

                        Course course = courseMap.get(item.courseId);
                        // The entry pairs the Course with its summary HTML, which is null when the
                        // summary extension is disabled; the renderers test it with isNotBlank
                        // before adding it.
                        this.entries.put(item.courseId, new ApplicationContext(course,
                                buildCourseHtml(ctx, details.get(item.getAssignmentId()))));
                    } catch (AppException e) {
                        // A failed summary is logged at INFO with the course id between two
                        // decoded fragments, and the course is left without an entry.
                        StringBuilder log = new StringBuilder(decode(-30162, -24442)).append(item.courseId)
                                .append(decode(-30157, -18258));
                        LoggerFactory.getLogger().log(LogLevel.INFO, log.toString(), e);
                    }
                    if (singleItem) break;
                }

                // In single-item mode the outer loop also stops after the first slice, matching
                // the break in the inner loop.
                if (singleItem) break;

            }
        }

        // Returns the widget itself, now filled, as the WidgetInstance that render is later called
        // on.
        return this;
    }

    @Override
    public final Element render(ViewContext ctx) {
        return renderDiv(ctx);
    }

    /**
     * Wraps the chosen table in a div and, when the view-all feature is on, adds a line break and
     * a link button under it.
     */
    private final Element renderDiv(ViewContext pageContext) {
        // An empty list short-circuits to a one-cell table holding a bundle message, with no div
        // and no view-all link.
        if (this.courses.isEmpty()) {
            Table emptyTable = new Table().setCellPadding(4);
            emptyTable.addElement(new TR(new TD(pageContext.getBundle().getString(decode(-30168, -17768)))));
            return emptyTable;
        }

        Table table = buildTable(pageContext);
        Div output = new Div();
        try {
            // The div's CSS class follows the layout flag: one decoded class name for compact,
            // another for the full layouts.
            output.setClass(compact ? decode(-30169, -7107) : decode(-30161, -4441));
        } catch (AppException e) {
            throw propagate(e);
        }

        output.addElement(table);

        try {
            // With the view-all feature off, the wrapped table is returned without a link.
            if (!ContextManager.getInstance().getConfiguration().getFeatures().isViewAllLinkEnabled()
                    || this.courses.isEmpty()) {
                return output;
            }
        } catch (AppException e) {
            throw propagate(e);
        }

        org.apache.ecs.html.A link = new org.apache.ecs.html.A();

        // The link target is the page's base URL with a decoded path appended; its content is an
        // action button with a label from the bundle and an east-pointing triangle icon.
        link.setHref(pageContext.getBaseUrl() + decode(-30174, -24070));
        link.addElement(ActionButton.create(decode(-30151, 3536), pageContext.getBundle().getString(decode(-30156, -3385)),
                IconType.TRIANGLE_EAST).generate());

        output.addElement(new BR());
        output.addElement(link);

        return output;
    }

    /**
     * Lays out the compact grid: one outer table whose rows hold up to two course cells, where
     * each course cell nests a one-row table with an icon cell and a summary cell.
     */
    private final Table renderRows(ViewContext pageContext, ListContext sectionEnrollment) {
        // Column counter for the two-per-row layout; it is advanced only when more than one course
        // is listed.
        int col = 1;
        int courseSize = this.courses.size();
        Table t = new Table().setWidth(decode(-30173, -27441));
        TR tr = new TR();
        t.addElement(tr);

        // Same single-item rule as load: the grid stops after the first course.
        boolean singleItem = WidgetType.isSingleItem();
        for (CourseItem item : this.courses) {
            // An entry has to exist for each course in the set, so load must have run, and built
            // this course's summary, before rendering; a missing entry makes getCourse fail on
            // null.
            ApplicationContext entry = this.entries.get(item.courseId);
            Course course = entry.getCourse();
            // A new helper per course supplies the course label, the access type and the URLs used
            // below.
            CourseLinkHelper helper = new CourseLinkHelper(ContextManager.getInstance(), pageContext.getUserSession());
            String courseId = helper.getCourseLabel(course);

            AccessType access = helper.getAccessType(course);
            StringBuilder detailUrl = new StringBuilder();
            String detailLabel = "";
            // KC access links to helper.getKnowledgeCenterUrl and LAUNCH access to
            // helper.getLaunchUrl, each with its own bundle label; other access types leave the
            // URL and label empty.
            if (access == AccessType.KC) {
                detailUrl.append(helper.getKnowledgeCenterUrl(item));
                detailLabel = pageContext.getBundle().getString(decode(-30172, -2901));
            } else if (access == AccessType.LAUNCH) {
                detailUrl.append(helper.getLaunchUrl(item));
                detailLabel = pageContext.getBundle().getString(decode(-30182, -11425));
            }

            // The icon path is built from the current skin name and two decoded values, so it does
            // not depend on the course.
            String _iconSrc = SessionTypes.Mode.getImagePath(ContextManager.getInstance().getSkin().getName(),
                    decode(-30148, 11010), decode(-30164, 16511));
            String iconText = pageContext.getBundle().getString(decode(-30149, -21287));

            TD imageTD = new TD();
            try {
                // With more than one course the outer cell gets a decoded width so two cells fit
                // in a row; with one course no width is set on it.
                if (courseSize > 1) {
                    imageTD.setWidth(decode(-30176, 9126));
                }
            } catch (AppException e) {
                throw propagate(e);
            }
            tr.addElement(imageTD);

            Table detailsTable = new Table();
            imageTD.addElement(detailsTable);

            TR detailsRow = new TR();
            detailsTable.addElement(detailsRow);

            TD detailsCell = new TD(new IMG(_iconSrc, iconText).setClass(decode(-30155, -29786)));

            try {
                // The icon cell first gets one decoded width, which is replaced by another when
                // the list holds exactly one course.
                detailsCell.setWidth(decode(-30171, 32259));
                if (courseSize == 1) {
                    detailsCell.setWidth(decode(-30160, -5809));
                }
            } catch (AppException e) {
                throw propagate(e);
            }

            detailsRow.addElement(detailsCell);


            LearningObjectContent loContent = item.getContent();
            String title = loContent.getTitle();
            String description = loContent.getDescription();

            // A null description becomes empty so the length check below skips the description
            // line; a long one is shortened, a short one is kept as given, tags included.
            if (description == null) {
                description = "";
            } else {
                try {
                    if (isLongText(description)) {
                        description = buildShortText(description);
                    }
                } catch (AppException e) {
                    throw propagate(e);
                }
            }
            TD summaryCell = new TD();
            org.apache.ecs.html.B titleBold = new org.apache.ecs.html.B();


            try {
                titleBold.addElement(title);
                summaryCell.addElement(titleBold).addElement(new BR());
                // The description and its line break are added only when text remains, so an empty
                // description leaves no blank line.
                if (description.length() > 0) {
                    summaryCell.addElement(description).addElement(new BR());
                }

                // No link is added for NONE access; otherwise FormFields.buildLink gets the course
                // label, URL, label text, required flag, a KC flag and the enrollment id encrypted
                // by the page context.
                if (access != AccessType.NONE) {
                    summaryCell.addElement(FormFields.buildLink(courseId, detailUrl.toString(), detailLabel,
                            item.required, course, access == AccessType.KC,
                            pageContext.encryptStringParameter(item.enrollmentId), pageContext.getBundle(),
                            ContextManager.getInstance().getSettings()));
                }

                // The summary HTML built in load goes under the link when it is non-blank;
                // isNotBlank also skips a null summary.
                if (StringUtils.isNotBlank(entry.getSummary())) {
                    summaryCell.addElement(entry.getSummary());
                }
                // Trace of the row break below: col starts at 1, so the first course tests 1 % 2
                // and stays, the second tests 2 % 2 == 0 and opens a new row, the third tests 3
                // and stays. With one course the test stops at courseSize > 1, so col is not
                // advanced.
                detailsRow.addElement(summaryCell);
                // two courses per row when more than one is listed
                if (courseSize > 1 && col++ % 2 == 0) {
                    tr = new TR();
                    t.addElement(tr);
                }
            } catch (AppException e) {
                throw propagate(e);
            }
            // Single-item mode ends the grid after one course cell.
            if (singleItem) break;
        }
        return t;
    }

    /**
     * Measures length on the stripped text, so markup does not count. For example a 230-character
     * description of which 40 characters are tags strips to 190, is not long, and is shown as
     * given with its tags.
     */
    private static boolean isLongText(String desc) {
        try {
            return sanitize(desc).length() > DESCRIPTION_LIMIT;
        } catch (AppException e) {
            throw propagate(e);
        }
    }


    /**
     * Strips tags, keeps the first DESCRIPTION_LIMIT - 3 = 197 characters, trims them, appends a
     * decoded suffix and HTML-escapes the result. Callers call isLongText first, which guarantees
     * the stripped text is longer than 200, so the substring stays in range; for 250 stripped
     * characters, indexes 0 to 196 are kept.
     */
    private static String buildShortText(String desc) {
        String sanitize = sanitize(desc);
        int limit = DESCRIPTION_LIMIT - 3;
        return StringEscapeUtils.escapeHtml4(sanitize.substring(0, limit).trim() + decode(-30184, 12951));
    }

    /**
     * Tag stripping is delegated to ParamParser.stripHtml, and both the length test and the
     * shortening use it, so they measure the same text.
     */
    private static String sanitize(String desc) {
        return ParamParser.stripHtml(desc);
    }


    /**
     * Picks the layout: compact goes to renderRows, otherwise the course-images feature selects
     * buildImageTable, and the plain sorted table is built here. renderDiv calls this method, so a
     * subclass can replace the table by overriding it.
     */
    protected Table buildTable(ViewContext ctx) {
        ContextManager context = ContextManager.getInstance();
        boolean singleItem = WidgetType.isSingleItem();
        // The ListContext is built once and passed to whichever layout runs; subclasses can change
        // it by overriding createContext.
        ListContext sectionEnrollment = createContext(ctx);


        if (compact) {
            return renderRows(ctx, sectionEnrollment);
        }
        try {
            if (context.getConfiguration().getFeatures().isCourseImagesEnabled()) {
                return buildImageTable(ctx, sectionEnrollment);
            } else {
                // Plain layout: rows are sorted with CourseNameComparator, ascending or in reverse
                // depending on the sortAscending setting.
                Table table = new Table().setWidth(decode(-30173, -27441));

                User user = ctx.assignment().get();
                CourseCache cache = user.getCourseCache();
                List<CourseItem> list = null;
                CourseNameComparator byCourseName = new CourseNameComparator(this);

                boolean ascending = context.getSettings().sortAscending().isOn();

                if (ascending) {
                    // sortedCopy returns a new list and leaves the courses set unchanged.
                    list = Ordering.from(byCourseName).sortedCopy(this.courses);
                } else {
                    list = Ordering.from(Collections.reverseOrder(byCourseName)).sortedCopy(this.courses);
                }

                for (CourseItem item : list) {

                    TR row = new TR();

                    ApplicationContext entry = this.entries.get(item.courseId);
                    Course course = entry.getCourse();
                    CourseLinkHelper helper = new CourseLinkHelper(context, ctx.getUserSession());
                    // knowledge is true when the course is not launch-only; addKnowledgeLink uses
                    // it as one of its checks.
                    boolean knowledge = !helper.isLaunchOnly(course);

                    String startDateText = "";
                    // The first cell holds the delivery mode icon for the viewer's locale, with a
                    // width of 19.
                    Span icon = item.deliveryMode.getIcon(ctx.getLocale(), "", false);
                    row.addElement(new TD(icon).setWidth(19));

                    // Start date text is built only for items with a start date, since
                    // formatCourseDate reads it; it is a decoded prefix, a bundle label, a space
                    // and the formatted date.
                    if (item.getStartDate() != null) {

                        startDateText = decode(-30147, -29807) + ctx.getBundle().getString(decode(-30145, 16314)) + " "
                                + formatCourseDate(item, ctx.calendarFactory(), ctx.getBundle(), ctx.timeZone()) + "";
                    }

                    // The date text is wrapped in a styled div whose HTML is appended to the
                    // display name, forming the text passed to decorateTitle.
                    Div courseInfo = new Div(startDateText);
                    courseInfo.setClass(decode(-30146, 15336));


                    // decorateTitle returns that text unlinked for NONE access and otherwise a
                    // link built around it.
                    String detailsText = decorateTitle(ctx, item, course, helper,
                            sectionEnrollment, item.displayName + courseInfo.toString());

                    TD titleCELL = new TD();
                    titleCELL.addElement(detailsText);
                    if (StringUtils.isNotBlank(entry.getSummary())) {
                        titleCELL.addElement(entry.getSummary());
                    }

                    row.addElement(titleCELL);

                    // May append a third cell with the knowledge link; rows without one have two
                    // cells.
                    addKnowledgeLink(ctx, course, knowledge, item, cache, row);

                    table.addElement(row);
                    // Single-item mode stops after the first sorted row, so it shows the first
                    // course in sort order, not in load order.
                    if (singleItem) break;
                }
                return table;
            }
        } catch (AppException e) {
            throw propagate(e);
        }
    }

    /**
     * Image layout: same sorting setting and row shape as the plain layout, but the first cell is
     * an image link for the course.
     */
    private final Table buildImageTable(ViewContext ctx, ListContext sectionEnrollment) {

        ContextManager context = ContextManager.getInstance();

        Table table = new Table().setWidth(decode(-30173, -27441));

        // Unlike the other loops, this one stops after the first row unless the widget type is
        // all-items.
        boolean allItems = WidgetType.isAllItems();

        User user = ctx.assignment().get();
        CourseCache cache = user.getCourseCache();
        List<CourseItem> list = null;
        // Sorted with ValueComparator instead of the plain layout's comparator, reversed when
        // sortAscending is off.
        ValueComparator byCourseName = new ValueComparator(this);

        boolean ascending = context.getSettings().sortAscending().isOn();
        if (ascending) {
            list = Ordering.from(byCourseName).sortedCopy(this.courses);
        } else {
            list = Ordering.from(Collections.reverseOrder(byCourseName)).sortedCopy(this.courses);
        }

        for (CourseItem item : list) {

            TR row = new TR();

            ApplicationContext entry = this.entries.get(item.courseId);
            Course course = entry.getCourse();
            CourseLinkHelper helper = new CourseLinkHelper(context, ctx.getUserSession());
            boolean knowledge = !helper.isLaunchOnly(course);

            // The image URL is resolved from the course's image id through DefaultImageResolver
            // and wrapped in a link by CourseFormatter.
            String src = DefaultImageResolver.getImageUrl(context, course.getImageId());

            HtmlLink link = CourseFormatter.imageLink(ctx, src);

            String startDateText = "";

            // The image cell gets a decoded CSS class instead of the fixed width the plain layout
            // gives its icon cell.
            row.addElement(new TD(link)
                    .setClass(decode(-30175, 24287)));
            if (item.getStartDate() != null) {
                startDateText = decode(-30147, -29807) + ctx.getBundle().getString(decode(-30145, 16314)) + " "
                        + formatCourseDate(item, ctx.calendarFactory(), ctx.getBundle(), ctx.timeZone()) + "";
            }

            Div courseInfo = new Div(startDateText);
            courseInfo.setClass(decode(-30146, 15336));

            String detailsText = decorateTitle(ctx, item, course, helper,
                    sectionEnrollment, item.displayName + courseInfo.toString());

            TD titleCELL = new TD();
            titleCELL.addElement(detailsText);
            if (StringUtils.isNotBlank(entry.getSummary())) {
                titleCELL.addElement(entry.getSummary());
            }

            row.addElement(titleCELL);

            addKnowledgeLink(ctx, course, knowledge, item, cache, row);

            table.addElement(row);
            if (!allItems) break;

        }
        return table;
    }

    /**
     * Adds a trailing cell with a knowledge link only when three checks pass: the global knowledge
     * setting, the course being enabled and not launch-only, and the session's KNOWLEDGE_CENTER
     * menu permission. When any check fails the row is left unchanged.
     */
    private final void addKnowledgeLink(ViewContext ctx, Course course, boolean knowledge,
                                        CourseItem item,
                                        CourseCache cache, TR row) {
        try {
            if (!ContextManager.getInstance().getSettings().knowledgeCenter.isOn()) {
                return;
            }
            if (!course.isKnowledgeCenterEnabled() || !knowledge) {
                return;
            }

            if (!ctx.getUserSession().getPermissions().hasMenu(Permissions.AccessRight.KNOWLEDGE_CENTER)) {
                return;
            }

            // The link path is a configured path followed by decoded separators around the
            // enrollment id and the course cache's load time.
            String linkTo = ContextManager.getInstance().getPaths().getPath(decode(-30166, -22925)) + decode(-30163, -5285)
                    + item.enrollmentId + decode(-30170, -9507) + cache.getLoadTime();

            CourseLinkFactory utlis = new CourseLinkFactory(ContextManager.getInstance(), ctx.getUserSession());
            // The factory builds the anchor and its content; its href is replaced on the next
            // line.
            org.apache.ecs.html.A link = utlis.createLink(false, item, false);

            // Only the built path is HTML-escaped; the two decoded fragments after it are appended
            // as they are.
            link.setHref(StringEscapeUtils.escapeHtml4(linkTo) + "" + decode(-30150, 24033) + decode(-30159, -16221));
            row.addElement(new TD(link));

        } catch (AppException e) {
            throw propagate(e);
        }
    }


    /**
     * Filters the cache list by the given attribute through AttributeFilter, which gets both DAOs
     * on the same connection load uses.
     */
    private final List<CourseItem> filterCourses(Connection connection,
                                                                           ContextManager context, List<CourseItem> courses,
                                                                           final String attribute) {
        final AttributeDao attributeDao = new AttributeDao(connection);
        final AttributeValueDao attributeValueDao = new AttributeValueDao(connection);

        return CollectionUtil.filter(courses, new AttributeFilter(this,
                context, connection, attributeValueDao, attributeDao, attribute));
    }

    /**
     * Builds the title text for the plain and image layouts: courseInfo is returned as is when the
     * course has no access, otherwise it becomes the label of a link from FormFields.buildLink.
     */
    public static final String decorateTitle(ViewContext ctx, CourseItem item, Course course,
                                             CourseLinkHelper helper, ListContext sectionEnrollment, String courseInfo) {

        AccessType access = helper.getAccessType(course);
        boolean allItems = WidgetType.isAllItems();
        try {
            if (access == AccessType.NONE) {
                return courseInfo;
            }
        } catch (AppException e) {
            throw propagate(e);
        }

        String title = helper.getCourseLabel(course);

        String url;
        // KC access uses the knowledge center URL only in all-items mode; otherwise, and for other
        // access types, the launch URL is used.
        if (access == AccessType.KC) {
            url = helper.getKnowledgeCenterUrl(item);
            if (!allItems) {
                url = helper.getLaunchUrl(item);
            }
        } else {
            url = helper.getLaunchUrl(item);
        }
        String linkName;

        try {
            // The link element is turned into its HTML string so callers can add it to a cell as
            // text.
            linkName = FormFields.buildLink(title, url, courseInfo, item.required, course,
                    access == AccessType.KC, ctx.encryptStringParameter(item.enrollmentId), ctx.getBundle(),
                    ContextManager.getInstance().getSettings()).toString();
        } catch (AppException e) {
            throw propagate(e);
        }
        return linkName;
    }

    /**
     * Formats a course start date. item.getStartDate() must be non-null, which both callers in
     * this class check first.
     */
    public static final String formatCourseDate(CourseItem item, CalendarFactory calendar,
                                                ResourceBundle bundle, TimeZone tz) {
        boolean courseManagement;
        try {
            // Scheduled modes other than guest mode go through EKPDate.showDate with the bundle's
            // locale; other modes go through showCourseDate with the viewer's time zone id and the
            // delivery mode.
            courseManagement = item.deliveryMode.isScheduled()
                    && !SessionTypes.Mode.guestMode.equals(item.deliveryMode);
        } catch (AppException e) {
            throw propagate(e);
        }

        if (courseManagement) {
            try {
                return EKPDate.showDate(item.getStartDate(), true, true, bundle.getLocale(),
                        calendar, true);
            } catch (AppException e) {
                throw propagate(e);
            }
        }

        return EKPDate.showCourseDate(item.getStartDate(), tz.getID(), item.deliveryMode, calendar,
                bundle.getLocale());

    }

    /**
     * Like the fallback branch of formatCourseDate, but for a given timestamp and with the item's
     * own time zone id instead of the viewer's.
     */
    public static final String formatCourseTimestamp(CourseItem item,
                                                     CalendarFactory calendar,
                                                     ResourceBundle bundle, Timestamp ts) {
        return EKPDate.showCourseDate(ts, item.getTimeZoneId(), item.deliveryMode, calendar, bundle.getLocale());
    }


    /**
     * Runs the same checks as addKnowledgeLink in the same order and returns whether they all pass
     * instead of adding a cell; here the launch-only test is made on the course rather than passed
     * in.
     */
    protected final boolean isKnowledgeCenterAvailable(ViewContext ctx,
                                                       Course course, CourseLinkHelper helper) {
        try {
            if (!ContextManager.getInstance().getSettings().knowledgeCenter.isOn()) {
                return false;
            }
            if (!course.isKnowledgeCenterEnabled()) {
                return false;
            }

            if (helper.isLaunchOnly(course)) {
                return false;
            }

            if (!ctx.getUserSession().getPermissions().hasMenu(Permissions.AccessRight.KNOWLEDGE_CENTER)) {
                return false;
            }
        } catch (AppException e) {
            throw propagate(e);
        }

        return true;
    }

    /**
     * The title text comes from the bundle under a decoded key.
     */
    @Override
    public String getTitle(ResourceBundle bundle) {
        return bundle.getString(decode(-30181, -15907));
    }

    /**
     * The section name is a fixed decoded string.
     */
    @Override
    protected String getSectionName() {
        return decode(-30158, 3914);
    }

    /**
     * Creates the ListContext handed to the layouts, with its flag set to true; subclasses may
     * override it.
     */
    protected ListContext createContext(
            ViewContext ctx) {
        return new ListContext(true, ctx);
    }

    /**
     * Appends one decoded script name after the parent's entries, skipping it when already
     * present, so repeated calls do not add it twice.
     */
    @Override
    public void appendJavaScriptFileNames(List<String> names) {
        try {
            super.appendJavaScriptFileNames(names);
            if (!names.contains(decode(-30152, -30204))) {
                names.add(decode(-30152, -30204));
            }
        } catch (AppException e) {
            throw propagate(e);
        }
    }

    @Override
    protected String getListType() {
        return listType;
    }

    /**
     * Builds the summary HTML stored by load. details must be non-null because its studentId is
     * read; the TransactionContext is passed on where renderHtml takes a ViewContext, so it is a
     * ViewContext.
     */
    public static String buildCourseHtml(TransactionContext ctx,
                                         PersonDetails details) {
        SummaryDataFactory factory = new SummaryDataFactory(ctx.getConnection(), com.lorlator.core.ContextManager
                .getInstance());
        // The extension gets a summary data factory on the transaction's connection; its other
        // arguments are null and two false flags.
        CourseSummaryExtension courseSummaryExtension = new CourseSummaryExtension(factory, details, null, false, false);
        return renderHtml(
                ctx, courseSummaryExtension, details.studentId);
    }

    /**
     * Same rendering path, but the extension is built from a boolean flag instead of a data
     * factory.
     */
    public static String buildCourseHtmlForUser(ViewContext ctx, boolean dswLearning, PersonDetails personDetails) {
        return renderHtml(ctx, new CourseSummaryExtension(dswLearning, personDetails, null, false, false), personDetails.studentId);
    }

    /**
     * Returns the extension's rendered HTML for the student, or null when the extension is
     * disabled; the renderers treat null as no summary.
     */
    private static String renderHtml(ViewContext ctx,
                                     CourseSummaryExtension ext, String studentId) {
        try {
            if (ext.isEnabled()) {
                return ext.render(ctx, studentId).toString();
            }
        } catch (AppException e) {
            throw propagate(e);
        }
        return null;
    }

    /**
     * Returns the cause so callers can write throw propagate(e) and rethrow it unchanged. Methods
     * here declare no throws clause, so AppException is unchecked and these catch blocks pass it
     * on as it was thrown.
     */
    private static AppException propagate(AppException cause) {
        return cause;
    }


    // Fills the encoded string table; entries are decoded lazily by decode(int, int).
    static {
        // Thirty-five slots, the same size as decodedStrings; count is the next slot to fill.
        String[] strings = new String[35];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // Length of the first chunk; after that, each chunk's length is read from the char just
        // before it in data.
        char chunkLength = '\f';
        int position = -1;
        // Each pass takes one chunk, XORs its chars in place and stores the interned result; the
        // label lets the inner switch jump straight to the next chunk.
        outer: while (true) {
            // The key restarts at 176 for each chunk, and position++ steps past the length char,
            // or from -1 to 0 at the start.
            int key = 176;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            // Mode -1 marks the first data string and mode 0 the second; it decides, when data
            // runs out, whether to switch strings or to publish the table.
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int modeCopy = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int pos = 0;
                int limit = charCount;
                char[] buffer = chars;
                int seed = key;
                int pending;
                // For a chunk longer than one char, pending starts at 1 so the end test runs
                // before the first char is processed; a one-char chunk goes straight to the XOR
                // step.
                if (charCount <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int seedCopy = seed;
                        limit = limitCopy;
                        // Once pos reaches the chunk length the chunk is finished and its text is
                        // stored; otherwise pending is cleared and the next char is processed.
                        if (limitCopy <= pos) {
                            String value = new String(buffer).intern();
                            int limitSnapshot = limit;
                            // Both cases store the value and move position onto the next length
                            // char; they differ only in what happens when data is exhausted.
                            switch (currentMode) {
                                case 0:
                                    strings[count++] = value;
                                    // Mode 0: with more data, the next chunk is prepared after the
                                    // switch; at the end the finished table is published with a
                                    // fresh 35-slot cache and the outer loop exits.
                                    if ((position += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(position);
                                        break;
                                    }
                                    encodedStrings = strings;
                                    decodedStrings = new String[35];
                                    break outer;
                                default:
                                    // Mode -1: with more data, continue outer starts the next
                                    // chunk in mode -1; at the end the second data string is
                                    // loaded with a first chunk length of 24 and processing goes
                                    // on in mode 0.
                                    strings[count++] = value;
                                    if ((position += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(position);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = ""
                                            .length();
                                    chunkLength = '\u0018';
                                    position = -1;
                                    break;
                            }
                            // Starts the next chunk with a fresh key and sets mode 0; this break
                            // returns to the mode loop, not to the outer loop.
                            key = 176;
                            position++;
                            chunk = data.substring(position, position + chunkLength);
                            mode = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    int seedValue = seed;
                    char[] target = buffer;
                    int at = pos;
                    while (true) {
                        char[] out = target;
                        int outIndex = at;
                        int mask = seedValue;
                        char ch = target[at];
                        int step;
                        // The step cycles through seven constants by the char's position in the
                        // chunk, and each char is XORed with the key XORed with that step; for
                        // example pos 8 gives 8 % 7 = 1, so step 251.
                        switch (pos % 7) {
                            case 0:
                                step = 163;
                                break;
                            case 1:
                                step = 251;
                                break;
                            case 2:
                                step = 113;
                                break;
                            case 3:
                                step = 23;
                                break;
                            case 4:
                                step = 145;
                                break;
                            case 5:
                                step = 92;
                                break;
                            default:
                                step = 137;
                                break;
                        }
                        out[outIndex] = (char) (ch ^ (mask ^ step));
                        pos++;
                        // The key is nonzero, so after one char control goes back to the end test
                        // instead of staying in this loop.
                        if (seed != 0) {
                            pending = 1;
                            break;
                        }
                        seedValue = seed;
                        target = buffer;
                        at = seed;
                    }
                }
            }
        }
    }

    // Decodes one entry of the string table and caches the result.
    private static String decode(int code, int seed) {
        // Turns the code into a table index with an XOR and a 16-bit mask; for example -30154 is
        // 0xFFFF8A36, and 0x8A36 XOR 0x8A3A is 0x000C, so slot 12.
        int index = (code ^ 0xffff8a3a) & 0xffff;
        // Each slot is decoded once; later calls return the cached interned string.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int key;
            // The low byte of the first encoded char picks a base key from a 256-way table; byte
            // 255 falls to the default.
            switch (chars[0] & 0xff) {
                case 0:
                    key = 131;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 17;
                    break;
                case 4:
                    key = 89;
                    break;
                case 5:
                    key = 123;
                    break;
                case 6:
                    key = 25;
                    break;
                case 7:
                    key = 82;
                    break;
                case 8:
                    key = 105;
                    break;
                case 9:
                    key = 6;
                    break;
                case 10:
                    key = 14;
                    break;
                case 11:
                    key = 13;
                    break;
                case 12:
                    key = 2;
                    break;
                case 13:
                    key = 180;
                    break;
                case 14:
                    key = 39;
                    break;
                case 15:
                    key = 35;
                    break;
                case 16:
                    key = 108;
                    break;
                case 17:
                    key = 137;
                    break;
                case 18:
                    key = 171;
                    break;
                case 19:
                    key = 215;
                    break;
                case 20:
                    key = 122;
                    break;
                case 21:
                    key = 65;
                    break;
                case 22:
                    key = 81;
                    break;
                case 23:
                    key = 125;
                    break;
                case 24:
                    key = 54;
                    break;
                case 25:
                    key = 230;
                    break;
                case 26:
                    key = 213;
                    break;
                case 27:
                    key = 43;
                    break;
                case 28:
                    key = 234;
                    break;
                case 29:
                    key = 124;
                    break;
                case 30:
                    key = 19;
                    break;
                case 31:
                    key = 211;
                    break;
                case 32:
                    key = 202;
                    break;
                case 33:
                    key = 198;
                    break;
                case 34:
                    key = 91;
                    break;
                case 35:
                    key = 88;
                    break;
                case 36:
                    key = 214;
                    break;
                case 37:
                    key = 50;
                    break;
                case 38:
                    key = 159;
                    break;
                case 39:
                    key = 101;
                    break;
                case 40:
                    key = 48;
                    break;
                case 41:
                    key = 5;
                    break;
                case 42:
                    key = 186;
                    break;
                case 43:
                    key = 150;
                    break;
                case 44:
                    key = 132;
                    break;
                case 45:
                    key = 207;
                    break;
                case 46:
                    key = 71;
                    break;
                case 47:
                    key = 241;
                    break;
                case 48:
                    key = 62;
                    break;
                case 49:
                    key = 72;
                    break;
                case 50:
                    key = 136;
                    break;
                case 51:
                    key = 200;
                    break;
                case 52:
                    key = 149;
                    break;
                case 53:
                    key = 148;
                    break;
                case 54:
                    key = 51;
                    break;
                case 55:
                    key = 63;
                    break;
                case 56:
                    key = 209;
                    break;
                case 57:
                    key = 245;
                    break;
                case 58:
                    key = 1;
                    break;
                case 59:
                    key = 18;
                    break;
                case 60:
                    key = 104;
                    break;
                case 61:
                    key = 206;
                    break;
                case 62:
                    key = 247;
                    break;
                case 63:
                    key = 87;
                    break;
                case 64:
                    key = 177;
                    break;
                case 65:
                    key = 99;
                    break;
                case 66:
                    key = 255;
                    break;
                case 67:
                    key = 236;
                    break;
                case 68:
                    key = 205;
                    break;
                case 69:
                    key = 26;
                    break;
                case 70:
                    key = 74;
                    break;
                case 71:
                    key = 0;
                    break;
                case 72:
                    key = 16;
                    break;
                case 73:
                    key = 167;
                    break;
                case 74:
                    key = 146;
                    break;
                case 75:
                    key = 40;
                    break;
                case 76:
                    key = 249;
                    break;
                case 77:
                    key = 157;
                    break;
                case 78:
                    key = 161;
                    break;
                case 79:
                    key = 133;
                    break;
                case 80:
                    key = 242;
                    break;
                case 81:
                    key = 56;
                    break;
                case 82:
                    key = 226;
                    break;
                case 83:
                    key = 193;
                    break;
                case 84:
                    key = 29;
                    break;
                case 85:
                    key = 227;
                    break;
                case 86:
                    key = 155;
                    break;
                case 87:
                    key = 107;
                    break;
                case 88:
                    key = 135;
                    break;
                case 89:
                    key = 152;
                    break;
                case 90:
                    key = 100;
                    break;
                case 91:
                    key = 34;
                    break;
                case 92:
                    key = 28;
                    break;
                case 93:
                    key = 55;
                    break;
                case 94:
                    key = 9;
                    break;
                case 95:
                    key = 60;
                    break;
                case 96:
                    key = 231;
                    break;
                case 97:
                    key = 253;
                    break;
                case 98:
                    key = 248;
                    break;
                case 99:
                    key = 233;
                    break;
                case 100:
                    key = 145;
                    break;
                case 101:
                    key = 20;
                    break;
                case 102:
                    key = 178;
                    break;
                case 103:
                    key = 98;
                    break;
                case 104:
                    key = 79;
                    break;
                case 105:
                    key = 127;
                    break;
                case 106:
                    key = 172;
                    break;
                case 107:
                    key = 3;
                    break;
                case 108:
                    key = 11;
                    break;
                case 109:
                    key = 30;
                    break;
                case 110:
                    key = 47;
                    break;
                case 111:
                    key = 94;
                    break;
                case 112:
                    key = 32;
                    break;
                case 113:
                    key = 66;
                    break;
                case 114:
                    key = 77;
                    break;
                case 115:
                    key = 130;
                    break;
                case 116:
                    key = 151;
                    break;
                case 117:
                    key = 197;
                    break;
                case 118:
                    key = 168;
                    break;
                case 119:
                    key = 203;
                    break;
                case 120:
                    key = 175;
                    break;
                case 121:
                    key = 73;
                    break;
                case 122:
                    key = 113;
                    break;
                case 123:
                    key = 162;
                    break;
                case 124:
                    key = 246;
                    break;
                case 125:
                    key = 192;
                    break;
                case 126:
                    key = 86;
                    break;
                case 127:
                    key = 116;
                    break;
                case 128:
                    key = 139;
                    break;
                case 129:
                    key = 37;
                    break;
                case 130:
                    key = 201;
                    break;
                case 131:
                    key = 238;
                    break;
                case 132:
                    key = 187;
                    break;
                case 133:
                    key = 204;
                    break;
                case 134:
                    key = 114;
                    break;
                case 135:
                    key = 45;
                    break;
                case 136:
                    key = 129;
                    break;
                case 137:
                    key = 21;
                    break;
                case 138:
                    key = 27;
                    break;
                case 139:
                    key = 196;
                    break;
                case 140:
                    key = 229;
                    break;
                case 141:
                    key = 181;
                    break;
                case 142:
                    key = 189;
                    break;
                case 143:
                    key = 173;
                    break;
                case 144:
                    key = 15;
                    break;
                case 145:
                    key = 254;
                    break;
                case 146:
                    key = 188;
                    break;
                case 147:
                    key = 142;
                    break;
                case 148:
                    key = 216;
                    break;
                case 149:
                    key = 154;
                    break;
                case 150:
                    key = 106;
                    break;
                case 151:
                    key = 252;
                    break;
                case 152:
                    key = 85;
                    break;
                case 153:
                    key = 250;
                    break;
                case 154:
                    key = 42;
                    break;
                case 155:
                    key = 128;
                    break;
                case 156:
                    key = 103;
                    break;
                case 157:
                    key = 232;
                    break;
                case 158:
                    key = 221;
                    break;
                case 159:
                    key = 179;
                    break;
                case 160:
                    key = 92;
                    break;
                case 161:
                    key = 8;
                    break;
                case 162:
                    key = 52;
                    break;
                case 163:
                    key = 64;
                    break;
                case 164:
                    key = 184;
                    break;
                case 165:
                    key = 33;
                    break;
                case 166:
                    key = 57;
                    break;
                case 167:
                    key = 174;
                    break;
                case 168:
                    key = 67;
                    break;
                case 169:
                    key = 59;
                    break;
                case 170:
                    key = 93;
                    break;
                case 171:
                    key = 143;
                    break;
                case 172:
                    key = 10;
                    break;
                case 173:
                    key = 111;
                    break;
                case 174:
                    key = 222;
                    break;
                case 175:
                    key = 156;
                    break;
                case 176:
                    key = 96;
                    break;
                case 177:
                    key = 22;
                    break;
                case 178:
                    key = 24;
                    break;
                case 179:
                    key = 44;
                    break;
                case 180:
                    key = 78;
                    break;
                case 181:
                    key = 183;
                    break;
                case 182:
                    key = 117;
                    break;
                case 183:
                    key = 195;
                    break;
                case 184:
                    key = 185;
                    break;
                case 185:
                    key = 251;
                    break;
                case 186:
                    key = 95;
                    break;
                case 187:
                    key = 120;
                    break;
                case 188:
                    key = 210;
                    break;
                case 189:
                    key = 166;
                    break;
                case 190:
                    key = 119;
                    break;
                case 191:
                    key = 70;
                    break;
                case 192:
                    key = 158;
                    break;
                case 193:
                    key = 147;
                    break;
                case 194:
                    key = 84;
                    break;
                case 195:
                    key = 109;
                    break;
                case 196:
                    key = 169;
                    break;
                case 197:
                    key = 58;
                    break;
                case 198:
                    key = 237;
                    break;
                case 199:
                    key = 23;
                    break;
                case 200:
                    key = 134;
                    break;
                case 201:
                    key = 160;
                    break;
                case 202:
                    key = 118;
                    break;
                case 203:
                    key = 141;
                    break;
                case 204:
                    key = 140;
                    break;
                case 205:
                    key = 112;
                    break;
                case 206:
                    key = 191;
                    break;
                case 207:
                    key = 49;
                    break;
                case 208:
                    key = 53;
                    break;
                case 209:
                    key = 224;
                    break;
                case 210:
                    key = 225;
                    break;
                case 211:
                    key = 182;
                    break;
                case 212:
                    key = 239;
                    break;
                case 213:
                    key = 219;
                    break;
                case 214:
                    key = 212;
                    break;
                case 215:
                    key = 90;
                    break;
                case 216:
                    key = 190;
                    break;
                case 217:
                    key = 83;
                    break;
                case 218:
                    key = 38;
                    break;
                case 219:
                    key = 110;
                    break;
                case 220:
                    key = 244;
                    break;
                case 221:
                    key = 170;
                    break;
                case 222:
                    key = 165;
                    break;
                case 223:
                    key = 102;
                    break;
                case 224:
                    key = 121;
                    break;
                case 225:
                    key = 218;
                    break;
                case 226:
                    key = 153;
                    break;
                case 227:
                    key = 31;
                    break;
                case 228:
                    key = 199;
                    break;
                case 229:
                    key = 46;
                    break;
                case 230:
                    key = 36;
                    break;
                case 231:
                    key = 61;
                    break;
                case 232:
                    key = 208;
                    break;
                case 233:
                    key = 41;
                    break;
                case 234:
                    key = 97;
                    break;
                case 235:
                    key = 223;
                    break;
                case 236:
                    key = 176;
                    break;
                case 237:
                    key = 115;
                    break;
                case 238:
                    key = 235;
                    break;
                case 239:
                    key = 75;
                    break;
                case 240:
                    key = 80;
                    break;
                case 241:
                    key = 126;
                    break;
                case 242:
                    key = 194;
                    break;
                case 243:
                    key = 12;
                    break;
                case 244:
                    key = 7;
                    break;
                case 245:
                    key = 220;
                    break;
                case 246:
                    key = 228;
                    break;
                case 247:
                    key = 138;
                    break;
                case 248:
                    key = 76;
                    break;
                case 249:
                    key = 4;
                    break;
                case 250:
                    key = 217;
                    break;
                case 251:
                    key = 163;
                    break;
                case 252:
                    key = 240;
                    break;
                case 253:
                    key = 243;
                    break;
                case 254:
                    key = 144;
                    break;
                default:
                    key = 164;
                    break;
            }
            int keyValue = key;
            // Two running keys come from the seed: its low byte for even positions and its next
            // byte for odd positions, each minus the base key and wrapped into 0 to 255. For
            // example a low byte of 16 and a base key of 40 give 16 - 40 = -24, then 232.
            int evenKey = (seed & 0xff) - keyValue;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - keyValue;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Chars at even and odd positions are decoded with separate keys, so each key depends
            // only on the chars of its own parity.
            for (int pos = 0; pos < chars.length; pos++) {
                int parity = pos % 2;
                int at = pos;
                char ch = chars[at];
                if (parity == 0) {
                    chars[at] = (char) (ch ^ evenKey);
                    // After each char the key is rotated right by 3 within 8 bits and XORed with
                    // the decoded char, then masked to a byte; for example key 1 rotates to 32
                    // before the XOR. Each char therefore decodes correctly only if the earlier
                    // chars of its parity did.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[at] = (char) (ch ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            // The result is interned and cached in its slot before being returned.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
