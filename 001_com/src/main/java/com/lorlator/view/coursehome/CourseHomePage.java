/*
 * Builds the HTML for a course home page. The page holds a hidden site-root input, then a course
 * panel (image, heading, details line, description, status label, action buttons, activities),
 * then a side menu of modes grouped by MenuCategory, the tool widget for the current mode, an
 * assignment submission section and a footer. Nearly all data comes from the template model, with
 * the enrollment record and ViewContext adding dates, locale and settings. The key set of
 * courseModel.getMenuUrls() decides which modes are reachable, and the menu, the tools section and
 * the peer comments block all test that same map. The literal strings for classes, attributes,
 * resource keys and script names come from decode, which reads a table built when the class loads.
 */
package com.lorlator.view.coursehome;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.html.HtmlEscapers;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.WikiAccessMode;
import com.lorlator.appl.AccessRight;
import com.lorlator.appl.assignment.AssignmentEntry;
import com.lorlator.appl.assignment.AssignmentRecord;
import com.lorlator.appl.course.CourseDetails;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.CourseShare;
import com.lorlator.appl.course.home.MenuCategory;
import com.lorlator.appl.course.home.MenuMode;
import com.lorlator.appl.course.home.PrerequisiteType;
import com.lorlator.appl.course.home.mode;
import com.lorlator.appl.course.home.template;
import com.lorlator.appl.display.DisplayMode;
import com.lorlator.appl.display.DisplaySettings;
import com.lorlator.appl.display.RenderOptions;
import com.lorlator.appl.enrollment.model.EnrollmentRecord;
import com.lorlator.appl.navigation.CourseSection;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.dao.order.LearningObjectTranslation;
import com.lorlator.html.HtmlFactory;
import com.lorlator.link.context.ContextLinks;
import com.lorlator.net.UrlBuilder;
import com.lorlator.screen.HeadingLevel;
import com.lorlator.tx.catalog1.RatingRenderer;
import com.lorlator.util.EKPDate;
import com.lorlator.util.EnrollmentProgress;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.JQuery;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.Validate;
import com.lorlator.util.file.FileType;
import com.lorlator.view.BasePage2;
import com.lorlator.view.ViewContext;
import com.lorlator.view.filterText;
import com.lorlator.view.assignment.report.AssignmentReportUrl;
import com.lorlator.view.catalog.DefaultImageResolver;
import com.lorlator.view.component.basic.IconType;
import com.lorlator.view.component.basic.PageFooter;
import com.lorlator.view.component.form.FormBuilder;
import com.lorlator.view.component.help.HelpTip;
import com.lorlator.view.course.CourseLabels;
import com.lorlator.view.course.activity.ActivityItem;
import com.lorlator.view.course.activity.SkillAssessmentItem;
import com.lorlator.view.course.tool.CourseTools;
import com.lorlator.view.html.ColoredLink;
import com.lorlator.view.progress.ProgressLabel;
import com.lorlator.view.util.WikiLinks;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.UL;

/**
 * Page renderer whose inputs are final fields set once in the constructor. formatBody appends
 * buildPage's markup to the page buffer, and each build or add method either returns an element or
 * appends to the container it is given.
 */
public class CourseHomePage extends BasePage2 {

    /**
     * Set at the end of the static initializer from decode, like the two public strings below.
     * They can only be filled after encoded and decodedCache have been assigned.
     */
    private static final String internalText;
    public static final String sharedText;
    public static final String secondSharedText;

    /**
     * Pixel width and height applied to the course image element in buildCourseImage.
     */
    public static final int imageWidth = 100;
    public static final int imageHeight = 100;

    /**
     * Main source of course, catalog, enrollment, menu and assignment data. Almost every build
     * method reads from it.
     */
    private final template courseModel;
    /**
     * Renders the tool section for the current mode through buildCourseWidget. It is used only
     * when that mode is present in the menu URL map.
     */
    private final TableUtils courseMenu;
    /**
     * May be null. buildDetailsTable then takes the end date from the enrollment's expiry date,
     * and addProgressDates passes it to EnrollmentProgress as is.
     */
    private final EnrollmentRecord courseContext;
    /**
     * Passed through unchanged to ProgressLabel.render as its last argument.
     */
    private final boolean showDates;
    private final ViewContext renderContext;

    /**
     * Table entries built by the static initializer and indexed by decode. It holds 127 slots, the
     * same size as decodedCache.
     */
    private static final String[] encoded;
    /**
     * Lazily filled cache, one interned string per table index. A null slot means that entry has
     * not been decoded yet.
     */
    private static final String[] decodedCache;

    public CourseHomePage(ViewContext renderContext, template courseModel, TableUtils courseMenu,
            EnrollmentRecord courseContext, boolean showDates) {
        this.renderContext = renderContext;
        this.courseModel = courseModel;
        this.courseMenu = courseMenu;
        this.courseContext = courseContext;
        this.showDates = showDates;
        // An embedded model makes the page non-standalone. formatHTMLHeader reads the same flag
        // and skips the base header.
        setStandalone(!courseModel.isEmbedded());
    }

    @Override
    protected void addStyleSheets(final List<String> css) {
        // No extra entries for this page.
    }

    /**
     * Tells whether a mode's scripts and plugins should load. On the home page in OVERVIEW mode,
     * every mode whose isAvailable check passes counts as active, so all of their assets load
     * together. Otherwise only the exact current mode matches. Example: with current mode NEWS,
     * isModeActive(NEWS) is true and isModeActive(PEER_COMMENTS) is false.
     */
    private boolean isModeActive(final MenuMode mode) {
        if (this.courseModel.getCurrentMode() == MenuMode.OVERVIEW
                && this.courseModel.getCatalogItem().getType() == NavPage.homePage) {
            return mode.isAvailable(this.renderContext.getAccessControl(),
                    this.renderContext.getContextManager().getSettings(),
                    this.renderContext.getContextManager().getLinks());
        } else {
            return mode == this.courseModel.getCurrentMode();
        }
    }

    @Override
    protected void addPlugins(JQuery jquery, ViewContext context) {
        // These plugins are registered on every request, whatever the mode. The calls below add
        // extras only for the modes that need them.
        jquery.ui().dialog().messageBar(context).stickySidebar().jMessage(context).validation(context).shortDesc()
                .eSign(context).justAnotherTooltip();
        // Each check goes through isModeActive, so on the home page overview several of these
        // extras can load at once.
        if (isModeActive(MenuMode.FILE_SHARE_AREA)) {
            jquery.ajaxUpload();
        }
        if (isModeActive(MenuMode.PEER_COMMENTS)) {
            jquery.barRating();
        }
        if (isModeActive(MenuMode.RECORDS_TRANSCRIPTS)) {
            jquery.spinner().datePicker();
        }
    }

    @Override
    protected void appendJavaScriptFileNames(final List<String> jsList) {
        // The first six entries are added on every request in this fixed order. Conditional
        // entries are appended after them, so their relative order in the list follows the order
        // of the checks below.
        jsList.add(decode(-12046, 2617));
        jsList.add(decode(-12042, 20708));
        jsList.add(decode(-12154, 12604));
        jsList.add(decode(-12102, -4897));
        jsList.add(decode(-12148, 6650));
        jsList.add(decode(-12124, -13965));

        if (isModeActive(MenuMode.OVERVIEW)) {
            jsList.add(decode(-12138, -1772));
            jsList.add(decode(-12144, -6682));
        }
        if (isModeActive(MenuMode.CONTACT_MY_INSTRUCTORS)
                || isModeActive(MenuMode.CONTACT_MY_LEARNING_GROUP)) {
            jsList.add(decode(-12101, 12218));
        }
        if (isModeActive(MenuMode.FILE_SHARE_AREA)) {
            jsList.add(decode(-12109, -11794));
            jsList.add(decode(-12136, 17917));
        }
        // One combined check, so the entry is added only once even when both OVERVIEW and NEWS
        // count as active on the home overview.
        if (isModeActive(MenuMode.OVERVIEW) || isModeActive(MenuMode.NEWS)) {
            jsList.add(decode(-12088, 29561));
        }
        if (isModeActive(MenuMode.PEER_COMMENTS)) {
            jsList.add(decode(-12066, -20233));
        }
        if (isModeActive(MenuMode.RECORDS_TRANSCRIPTS)) {
            jsList.add(decode(-12095, -1234));
            jsList.add(decode(-12150, -18567));
        }
    }

    @Override
    protected void formatHTMLHeader(final ViewContext context) {
        // An embedded page skips the base header, but appendHeaderExtras still runs in both cases.
        if (!this.courseModel.isEmbedded()) {
            super.formatHTMLHeader(context);
        }
        appendHeaderExtras(context);
    }

    @Override
    protected boolean shouldShowHeading() {
        // Uses the same flag as formatHeading, so the heading span is written only when the base
        // class is also told to show it.
        return courseModel.isShowHeading();
    }

    @Override
    protected filterText getPageType() {
        return filterText.KNOWLEDGE_CENTER;
    }

    @Override
    protected String getPageName() {
        return decode(-12062, -6294);
    }

    @Override
    protected void formatHeading(final ViewContext context) {
        if (courseModel.isShowHeading()) {
            context.getPageBuffer().append(new Span(this.getTitle(context)));
        }
    }

    @Override
    protected String getTitle(final ViewContext context) {
        // ResourceBundle.getString throws MissingResourceException if the bundle has no such key.
        return context.getBundle().getString(decode(-12120, 11048));
    }

    @Override
    protected void formatBody(final ViewContext context) {
        context.getPageBuffer().append(this.buildPage(context));
    }

    /**
     * Builds the page in a fixed document order: hidden site-root input, course panel, menu, tools
     * section, submission section, then footer. Changing the order of the addElement calls changes
     * the HTML order.
     */
    public String buildPage(final ViewContext pageContext) {
        StringBuilder builder = new StringBuilder();
        Div div = new Div();
        div.setClass(decode(-12058, -3449));
        // The same decoded string is used as both name and id of the hidden input. Its value is
        // the absolute site root URL taken from the context.
        div.addElement(HtmlUtil.hiddenInput(decode(-12126, -5666), decode(-12126, -5666),
                pageContext.siteRootAbsoluteUrl().toString()));

        div.addElement(buildCoursePanel(pageContext));
        div.addElement(this.buildMenu(pageContext));
        div.addElement(this.buildToolsSection(pageContext));
        div.addElement(buildSubmissionSection(pageContext));
        div.addElement(buildFooter(pageContext));

        builder.append(div);
        return builder.toString();
    }

    /**
     * Returns an empty div with no id when assignments are hidden, so buildPage always has an
     * element to add.
     */
    protected Element buildSubmissionSection(final ViewContext context) {
        Div div = new Div();
        if (courseModel.isShowAssignments()) {
            div.setID(decode(-12076, 7934));
            div.addElement(HtmlUtil.anchor(decode(-12133, -12021), ""));

            // The transaction URL is HTML-escaped with Guava's escaper before it is stored in the
            // attribute.
            div.addElement(
                    HtmlUtil.actionLink(decode(-12097, 3284)).addAttribute(decode(-12125, -18655),
                    HtmlEscapers
                    .htmlEscaper()
                    .escape(context.getTransactionUrl(
                    decode(-12070, -29690)))));
            div.addElement(HtmlUtil.label(context.getBundle().getString(decode(-12056, 19293))));

            final AssignmentEntry assignment = courseModel.getAssignment();
            // The second action link, its label and the PDF link appear only when the model has an
            // assignment entry.
            if (assignment != null) {
                div.addElement(
                        HtmlUtil.actionLink(decode(-12036, 10780)).addAttribute(decode(-12125, -18655),
                        HtmlEscapers
                        .htmlEscaper()
                        .escape(context
                        .getTransactionUrl(
                        decode(-12075, -28239)))));
                div.addElement(HtmlUtil.label(context.getBundle().getString(decode(-12051, -1870))));

                final AssignmentRecord assignmentRecord = assignment.getRecord();
                // When the context has no assignment id, orNull() passes null for both the id and
                // the session lookup. The builder may come back null, and the check below then
                // leaves out the PDF link.
                final UrlBuilder urlBuilder = AssignmentReportUrl
                        .create(false,
                        context.assignmentId().orNull(),
                        context.getUserSession().getAssignmentSession(
                        context.assignmentId().orNull()),
                        assignmentRecord,
                        assignment.getAttempt());
                if (urlBuilder != null) {
                    // Formats the record's title and id with the context's TitleAndId format to
                    // make the link text.
                    String title = context.getTitleAndIdFormat()
                            .format(new TitleAndId(assignmentRecord.getTitle(), assignmentRecord.getId()));

                    ColoredLink link = new ColoredLink(context.getDocumentRoot() + FileType.FT_PDF.getIconPath(), "");
                    link.setClass(decode(-12104, 26801));

                    // The link body is the PDF icon markup followed by the formatted title. The
                    // anchor's click handler is a decoded prefix, then the report URL, then a
                    // decoded suffix.
                    org.apache.ecs.html.A pdfLink = new org.apache.ecs.html.A("", link.toString() + title);
                    pdfLink.setClass(decode(-12086, -5789));
                    pdfLink.setOnClick(decode(-12158, -13487) + urlBuilder.toString()
                            + decode(-12052, 22756));

                    final Div pdfDiv = new Div();
                    pdfDiv.addElement(pdfLink);

                    pdfDiv.setClass(decode(-12074, -3542));
                    div.addElement(pdfDiv);
                }
            }
        }
        return div;
    }

    /**
     * Assembles the course panel in order: image, heading, details, description, status label,
     * actions, activities. The id attribute carries the catalog item id.
     */
    private Element buildCoursePanel(final ViewContext pageContext) {
        final Div div = new Div();
        div.addAttribute(decode(-12083, -3066), courseModel.getCatalogItem().getId());
        boolean hasImage = buildCourseImage(div, pageContext);
        buildHeading(div, pageContext);

        buildDetails(div, pageContext);
        this.buildDescription(div, pageContext);
        buildCourseLabel(div, pageContext);
        buildActions(div, pageContext);
        addActivities(div, pageContext);

        // buildCourseImage's result picks the class. With no image (DO_NOT_SHOW), a decoded suffix
        // is appended to the base class. With an image, an empty string is appended and the class
        // stays the same.
        div.setClass(decode(-12093, -26448) + (hasImage ? "" : decode(-12139, 25173)));

        return div;
    }

    /**
     * Renders activities in one of two ways, chosen by the catalog display option.
     */
    void addActivities(Div div, ViewContext pageContext) {

        if (courseModel.getCatalogItem().getDisplaySettings().getOptions().isShowActivities()) {
            final Div activityDiv = new Div();
            activityDiv.setClass(decode(-12122, -19596));

            // Every activity is rendered with fresh RenderOptions, and blank results are dropped.
            // The container is still added when nothing remains.
            for (final ActivityItem item : courseModel.getActivities()) {
                String activity = item.render(pageContext, new RenderOptions());
                if (!StringUtils.isBlank(activity)) {
                    activityDiv.addElement(activity);
                }
            }

            div.addElement(activityDiv);
        } else {
            // When activities are hidden, only the first SkillAssessmentItem in the list is
            // considered, and its result is shown only if isShown() is true. Any later skill items
            // are ignored.
            Optional<SkillAssessmentItem> skillTest = FluentIterable.from(courseModel.getActivities())
                    .filter(SkillAssessmentItem.class).first();
            if (skillTest.isPresent() && skillTest.get().isShown()) {
                div.addElement(skillTest.get().renderResult(pageContext,
                        courseModel.getEnrollment().courseNumber));
            }
        }
    }

    /**
     * Chooses between two image sources. DisplayMode.SHOW resolves the item's custom image; any
     * other mode gets the default image for the file name. Because the method is public static, a
     * caller can reach the default branch even for DO_NOT_SHOW.
     */
    public static String resolveImageUrl(ViewContext pageContext, final DisplaySettings image,
            final String imageFileName) {
        return image.getOptions().getImageMode() == DisplayMode.SHOW
                ? DefaultImageResolver.resolveCustomImage(pageContext.getContextManager(), image.getImage(),
                        imageFileName)
                : DefaultImageResolver.resolveDefaultImage(pageContext.getContextManager(), imageFileName);
    }

    /**
     * Returns whether an image was added. DO_NOT_SHOW returns false and adds nothing, and
     * buildCoursePanel's class depends on this result.
     */
    protected boolean buildCourseImage(Div div, final ViewContext pageContext) {
        final DisplaySettings image = courseModel.getCatalogItem().getDisplaySettings();
        if (image.getOptions().getImageMode() == DisplayMode.DO_NOT_SHOW) {
            return false;
        }
        final Div imageDiv = new Div();
        imageDiv.setClass(decode(-12132, -1908));

        final String imagePath = resolveImageUrl(pageContext, image, courseModel.getCatalogItem().getImageFile());
        final ColoredLink imageLink = new ColoredLink(imagePath, 0, "");
        imageLink.setWidth(imageWidth);
        imageLink.setHeight(imageHeight);

        imageDiv.addElement(imageLink);
        div.addElement(imageDiv);
        return true;
    }

    protected void buildHeading(Div div, ViewContext pageContext) {
        String title = pageContext.getTitleAndIdFormat().format(courseModel.getCourse().getTitleAndId());
        // The layout receives both H3 and H2 and returns the heading element. Which level is used
        // is decided by getHeadingElement.
        final MultiPartElement heading = pageContext.getLayout().getHeadingElement(title, HeadingLevel.H3,
                HeadingLevel.H2);
        heading.setClass(decode(-12117, -14449));
        div.addElement(heading);
    }

    /**
     * Writes one paragraph of details separated by the decoded separator: type label, separator,
     * translation name, separator, then the progress dates (which add their own separators), then
     * the badge (with a separator in front).
     */
    protected void buildDetails(Div div, ViewContext pageContext) {
        final org.apache.ecs.html.P details = HtmlFactory.paragraph();
        details.setClass(decode(-12155, -3675));
        addAuthor(details, pageContext);
        details.addElement(decode(-12087, 30317));
        addCourseStatus(details, pageContext);
        details.addElement(decode(-12087, 30317));
        addProgressDates(details, pageContext);
        addBadge(details, pageContext);

        final Integer daysExpiring = this.courseModel.getCourse().daysUntilExpiry;
        // The null check comes first because daysUntilExpiry is an Integer and unboxing null would
        // throw. Example: 5 puts 5 into the bundle pattern and adds a separator and an icon text;
        // 0 or a negative value adds nothing.
        if (daysExpiring != null && daysExpiring > 0) {
            final String message = MessageFormat.format(pageContext.getBundle().getString(decode(-12053, -24141)),
                    daysExpiring);

            details.addElement(decode(-12087, 30317));
            details.addElement(HtmlUtil.iconText(decode(-12089, -18113), (IconType) null, message, (String) null));
        }
        div.addElement(details);
    }

    /**
     * Render the course description.
     */
    protected void buildDescription(Div div, ViewContext pageContext) {
        String description;
        // Precedence is override first, then catalog values when useCatalogValues() is true, and
        // otherwise the enrollment's translation.
        if (courseModel.getOverride() != null) {
            description = courseModel.getOverride().getDescription();
        } else if (courseModel.useCatalogValues()) {
            description = courseModel.getCatalogItem().getDescription();
        } else {
            description = getCourseService().getDescription();
        }
        final Div descriptionDiv = new Div();
        // A non-blank description is passed through the context's HTML cleaner before insertion. A
        // blank one still produces a div, with a different class and empty content, so the panel
        // layout keeps the slot.
        if (!Validate.isBlank(description)) {
            descriptionDiv.setClass(decode(-12128, -4046));
            descriptionDiv.addElement(pageContext.getContextManager().getHtmlCleaner().clean(description));
        } else {
            descriptionDiv.setClass(decode(-12103, 14590));
            descriptionDiv.addElement("");
        }

        div.addElement(descriptionDiv);
    }

    /**
     * Appends the localized label of the course's type for the viewer's locale.
     */
    protected void addAuthor(org.apache.ecs.html.P details, ViewContext pageContext) {
        details.addElement(this.courseModel.getCourse().getType().getLabel(pageContext.getLocale(), "", true));
    }

    /**
     * Appends the translation's locale name, localized for the viewer, in a classed span.
     */
    protected void addCourseStatus(org.apache.ecs.html.P details, ViewContext pageContext) {
        final LearningObjectTranslation xlate = courseModel.getCourse().getTranslation();
        final Span span = new Span(xlate.getLocaleName(pageContext.getContextManager())
                .localize(pageContext.getLocale()));
        span.setClass(decode(-12078, 21132));
        details.addElement(span);
    }

    /**
     * Formats with EKPDate.showDate using the viewer's locale and calendar factory. The enrollment
     * argument is part of the protected signature that subclasses can override.
     */
    protected String formatDate(final Timestamp date, CourseEnrollment enrollment, ViewContext pageContext) {
        return EKPDate.showDate(
                date,
                true,
                true,
                pageContext.getLocale(),
                pageContext.calendarFactory(), true);
    }

    /**
     * Start and end dates both go through EKPDate.showCourseDate with the enrollment's time and
     * delivery modes. Being separate protected methods lets each be overridden on its own.
     */
    protected String formatCourseStartDate(final Timestamp date, CourseEnrollment enrollment, ViewContext pageContext) {
        return EKPDate.showCourseDate(
                date,
                enrollment.getTimeMode(), enrollment.getDeliveryMode(), pageContext.calendarFactory(),
                pageContext.getLocale());
    }

    protected String formatCourseEndDate(final Timestamp date, CourseEnrollment enrollment, ViewContext pageContext) {
        return EKPDate.showCourseDate(
                date, enrollment.getTimeMode(), enrollment.getDeliveryMode(), pageContext.calendarFactory(),
                pageContext.getLocale());
    }

    /**
     * Appends the start date, progress label and end date. A separator follows the start date and
     * comes before the end date, and each is written only when CourseLabels returns a span.
     */
    void addProgressDates(org.apache.ecs.html.P details, ViewContext pageContext) {
        final CourseEnrollment enrollment = courseModel.getEnrollment();

        final Span startDate = CourseLabels.startDate(pageContext,
                enrollment.getDeliveryMode(), enrollment.getStartDate(),
                pageContext.timeZone().getID());
        if (startDate != null) {
            details.addElement(startDate);
            details.addElement(decode(-12087, 30317));
        }
        // Progress combines the optional enrollment record (possibly null) with the model's
        // enrollment. Its state and the formatted display date both feed ProgressLabel.
        final EnrollmentProgress progress = new EnrollmentProgress(this.courseContext,
                enrollment);
        final String displayDate = pageContext.getProgressDateDisplayFormat().format(
                progress,
                pageContext.getBundle(),
                pageContext.getLocale(), pageContext.calendarFactory());
        // ProgressLabel may return null, in which case only the start and end parts appear.
        final Span progressDate = ProgressLabel.render(this.courseModel.getCourse().statusCode, pageContext,
                displayDate, true,
                progress.getProgressState(), this.showDates);

        if (progressDate != null) {
            details.addElement(progressDate);
        }
        final Span endDate = CourseLabels.endDate(pageContext,
                enrollment.getDeliveryMode(),
                enrollment.getEndDate(),
                enrollment.getEndOffset(),
                pageContext.timeZone().getID());
        if (endDate != null) {
            details.addElement(decode(-12087, 30317));
            details.addElement(endDate);
        }
    }

    protected void addBadge(org.apache.ecs.html.P details, ViewContext pageContext) {
        // Courses without a badge leave the details paragraph unchanged, including no separator.
        if (!this.courseModel.getCourse().hasBadge()) {
            return;
        }
        final Span badgeSpan = new Span();
        badgeSpan.setClass(decode(-12134, -28138));

        final Span icon = new Span();
        icon.setClass(decode(-12160, 16590));

        badgeSpan.addElement(icon);
        final String badgeText = pageContext.getBundle().getString(decode(-12152, 16275));
        badgeSpan.addElement(badgeText);

        details.addElement(decode(-12087, 30317));
        details.addElement(badgeSpan);
    }

    /**
     * Wraps the enrollment status label in two nested classed divs.
     */
    protected void buildCourseLabel(Div div, ViewContext pageContext) {
        final Div labelDiv = new Div();
        labelDiv.setClass(decode(-12118, 32127));

        final Div box = new Div();
        box.setClass(decode(-12048, 15911));

        box.addElement(CourseLabels.statusLabel(courseModel.getEnrollment().getStatus(), pageContext.getBundle()));
        labelDiv.addElement(box);

        div.addElement(labelDiv);
    }

    /**
     * Action buttons appear in a fixed order: enroll, info toggle, tool panel, prerequisites, then
     * share when the enrollment is shareable.
     */
    protected void buildActions(Div div, ViewContext pageContext) {
        final Div buttons = new Div();
        buttons.setClass(decode(-12033, 11257));
        buildEnrollButton(buttons, pageContext);
        this.buildInfoLink(pageContext, buttons);
        buildCourseTool(pageContext, buttons);
        buildPrerequisites(pageContext, buttons);
        if (this.courseModel.getEnrollment().shareable) {
            final String courseNumber = courseModel.getEnrollment().courseNumber;
            final CourseShare courseShare = new CourseShare(courseNumber);
            buttons.addElement(courseShare.render(pageContext));
        }
        div.addElement(buttons);
    }

    /**
     * Builds a toggle anchor and its hidden details table as siblings in one div. The same bundle
     * text serves as the div title and the anchor's tooltip attribute.
     */
    private void buildInfoLink(ViewContext pageContext, Div div) {
        final Div infoDiv = new Div();
        infoDiv.setClass(decode(-12115, -4888));
        infoDiv.setTitle(pageContext.getBundle().getString(decode(-12108, 12368)));

        final org.apache.ecs.html.A infoLink = new org.apache.ecs.html.A(decode(-12085, -2585));
        infoLink.addAttribute(decode(-12072, -30415), decode(-12067, 15311));
        // This attribute is given the boolean false, as is the matching attribute in
        // buildPrerequisites.
        infoLink.addAttribute(decode(-12129, 20810), false);
        infoLink.setClass(decode(-12080, 26297));
        infoLink.addElement(IconType.INFO.toHtml());
        infoLink.addElement(IconType.TRIANGLE_SOUTH.withClass(decode(-12130, 4955)));
        infoLink.addAttribute(decode(-12073, 29742), pageContext.getBundle().getString(decode(-12108, 12368)));
        infoDiv.addElement(infoLink);

        buildDetailsTable(infoDiv, pageContext);

        div.addElement(infoDiv);
    }

    /**
     * Adds the tool panel only when the catalog type reports isInSet(). The cast to CourseDetails
     * relies on that, and a catalog item of another class would throw ClassCastException.
     */
    private void buildCourseTool(ViewContext pageContext, Div div) {
        final CatalogItem course = courseModel.getCatalogItem();
        if (course.getType().isInSet()) {
            final CourseDetails detailCourse = (CourseDetails) course;
            // The section is looked up by the enrollment's section number, and its links are built
            // with the model's tool context.
            final CourseSection section = detailCourse.getSection(courseModel.getEnrollment().sectionNumber);
            div.addElement(CourseTools.buildToolPanel(pageContext,
                    courseModel.getEnrollment().getDeliveryMode(), courseModel.getEnrollment().getStatus(),
                    courseModel.getEnrollment().getTimeMode(), courseModel.getToolState(),
                    CourseTools.buildSectionLinks(pageContext,
                    section,
                    courseModel.getToolContext(), true),
                    courseModel.getToolContext()));
        }
    }

    /**
     * Writes nothing when the model has no prerequisites. Otherwise it builds a toggle anchor with
     * a list icon, the label and a triangle icon, followed by the list itself.
     */
    private void buildPrerequisites(final ViewContext pageContext, Div div) {
        if (!this.courseModel.getPrerequisites().isEmpty()) {
            final Div prerequisitesDiv = new Div();
            prerequisitesDiv.setClass(decode(-12037, 11778));
            final org.apache.ecs.html.A infoLink = new org.apache.ecs.html.A(decode(-12085, -2585));
            infoLink.setClass(decode(-12106, 17722));
            infoLink.addElement(IconType.ICON_LIST.withClass(decode(-12064, 23714)));
            infoLink.addAttribute(decode(-12073, 29742), pageContext.getBundle().getString(decode(-12054, 21351)));
            infoLink.addElement(pageContext.getBundle().getString(decode(-12054, 21351)));
            infoLink.addElement(IconType.TRIANGLE_SOUTH.withClass(decode(-12130, 4955)));
            infoLink.addAttribute(decode(-12072, -30415), decode(-12067, 15311));
            infoLink.addAttribute(decode(-12129, 20810), false);
            prerequisitesDiv.addElement(infoLink);

            // The marker image is shown while some prerequisites are still open.
            if (!this.buildPrerequisiteList(pageContext, prerequisitesDiv)) {
                ColoredLink tipImg = new ColoredLink(pageContext.getLayout().getDocumentRoot()
                        + decode(-12084, -25519), 0, "");
                tipImg.setClass(decode(-12065, 9443));
                infoLink.addElement(tipImg);
            }
            div.addElement(prerequisitesDiv);
        }
    }

    /**
     * Returns before any output when enrolling is not shown. The page type read above is used only
     * in the enroll URL.
     */
    protected void buildEnrollButton(Div div, ViewContext pageContext) {
        final NavPage page = this.courseModel.getCourse().getType();
        if (!this.courseModel.isShowEnroll()) {
            return;
        }

        final String courseNumber = this.courseModel.getEnrollment().courseNumber;
        // The base URL combines course number, type, catalog and session ids, whether the page is
        // standalone, and the enroll target. The script below also receives the course number in
        // the form returned by encryptStringParameter.
        final String baseUrl = CourseTools.buildEnrollUrl(pageContext.getBaseUrl(), courseNumber,
                page, this.courseModel.getCourse().catalogId,
                this.courseModel.getCourse().sessionId, !this.courseModel.isEmbedded(),
                this.courseModel.getEnrollTarget());
        final CatalogItem course = this.courseModel.getCatalogItem();
        final String encryptedCourseNumber = pageContext
                .encryptStringParameter(courseNumber);
        final String enrollUrl = CourseTools.buildEnrollScript(
                pageContext.getContextManager(),
                course, baseUrl, encryptedCourseNumber,
                decode(-12069, -30301), decode(-12156, -9639), pageContext.getBundle());

        final Button enrollButton = new Button();
        enrollButton.setClass(decode(-12112, -3063));

        enrollButton.addElement(pageContext.getBundle().getString(decode(-12146, -17003)));

        final StringBuilder onclick = new StringBuilder();
        // A confirmation prefix is added only when confirmation is required, the bundle has the
        // key and its text is not empty. Example: a required confirmation with text "Sure?" gives
        // decoded prefix + "Sure?" + decoded suffix + enroll script; a missing or empty key gives
        // the enroll script alone.
        if (this.courseModel.isConfirmEnroll()) {
            if (pageContext.getBundle().containsKey(decode(-12137, -11041))) {
                String popup = pageContext.getBundle().getString(decode(-12137, -11041));
                if (!popup.isEmpty()) {
                    onclick.append(decode(-12059, -11019) + popup + decode(-12079, -12846));
                }
            }
        }
        onclick.append(enrollUrl);
        enrollButton.setOnClick(onclick.toString());
        // The catalog item id is stored in an attribute on the button.
        enrollButton.addAttribute(decode(-12123, -18443), course.getId());

        enrollButton.addAttribute(decode(-12073, 29742), pageContext.getBundle().getString(
                decode(-12098, 25948)));

        div.addElement(enrollButton);
    }

    /**
     * Builds the details table hidden inside the info toggle. Rows appear in a fixed order, and
     * each add*Row method decides for itself whether to skip its row. The admin flag is read once
     * and passed to the rows that relax their rules for admins.
     */
    private void buildDetailsTable(Div div, ViewContext pageContext) {
        final boolean isAdmin = pageContext.getContextManager().getSettings().getAdminMode().isEnabled();

        final Div innerDiv = new Div();
        innerDiv.setClass(decode(-12145, -3207));
        innerDiv.setStyle(decode(-12116, -8103));

        final Div bundleDiv = new Div();
        final ResourceBundle bundle = pageContext.getBundle();
        final FormBuilder formBuilder = new FormBuilder(bundle, "");
        formBuilder.setStyleClass(decode(-12082, -30574));

        final String enrolledDate = formatDate(
                this.courseModel.getEnrollment().getEnrolledDate(), this.courseModel.getEnrollment(), pageContext);
        formBuilder.addRow(bundle.getString(decode(-12105, -5279)), enrolledDate);

        final String availableDate = formatCourseStartDate(courseModel
                .getEnrollment().getAvailableDate(), this.courseModel.getEnrollment(), pageContext);
        formBuilder.addRow(bundle.getString(decode(-12057, -26593)), availableDate);

        // The end date comes from the enrollment record when one was given, and otherwise from the
        // model enrollment's expiry date.
        Timestamp endDate;
        if (this.courseContext != null) {
            endDate = this.courseContext.getEndDate();
        } else {
            endDate = this.courseModel.getEnrollment().getExpiryDate();
        }
        final String endDateFormatted = formatCourseEndDate(endDate,
                this.courseModel.getEnrollment(), pageContext);
        formBuilder.addRow(bundle.getString(decode(-12090, -25477)), endDateFormatted);

        // Duration is converted with toString(), so it must be non-null here.
        final String duration = this.courseModel.getCourse().duration
                .toString();
        formBuilder.addRow(bundle.getString(decode(-12099, -13184)), duration);

        addLevelRow(formBuilder, pageContext, isAdmin);
        // This row shows the enrollment translation's locale name. addLanguageRow adds a separate
        // row from the language field.
        final String language = this.getCourseService().getLocaleName(pageContext.getContextManager())
                .localize(pageContext.getLocale());
        formBuilder.addRow(bundle.getString(decode(-12110, 6856)), language);

        addSubjectRow(formBuilder, pageContext);
        addLanguageRow(formBuilder, pageContext);
        addTagRow(formBuilder, pageContext);
        addKeywordRow(formBuilder, pageContext);
        addWikiRow(formBuilder, pageContext, isAdmin);
        addLinkRow(formBuilder, pageContext, isAdmin);
        addSummaryRow(formBuilder, pageContext, isAdmin);

        bundleDiv.addElement(formBuilder.generate());

        // The ratings block goes after the generated form, inside the same container.
        this.buildPeerComments(bundleDiv, pageContext, bundle);
        innerDiv.addElement(bundleDiv);
        div.addElement(innerDiv);
    }

    /**
     * Shown only when PEER_COMMENTS has an entry in the menu URL map. RatingRenderer writes the
     * rating markup into the builder, which then becomes a text paragraph.
     */
    private void buildPeerComments(Div div, ViewContext pageContext, ResourceBundle bundle) {
        if (hasCourseAccess(MenuMode.PEER_COMMENTS)) {
            final Div commentsDiv = new Div();
            commentsDiv.setClass(decode(-12091, -32010));

            final StringBuilder builder = new StringBuilder();
            RatingRenderer.appendRatings(bundle, builder, this.courseModel.getRatings(),
                    bundle.getString(decode(-12157, -16363)), pageContext.getDocumentRoot());
            final org.apache.ecs.html.P ratingsP = HtmlFactory.textParagraph(builder.toString());
            ratingsP.setClass(decode(-12061, 28135));

            commentsDiv.addElement(ratingsP);

            // The rating count is put into a bundle pattern. The link's tooltip joins that count
            // string and a second formatted label with a space.
            final String countString = MessageFormat.format(bundle.getString(decode(-12092, 15728)),
                    this.courseModel.getRatings().count);
            final String courseTitle = MessageFormat.format(
                    bundle.getString(decode(-12063, 18742)),
                    bundle.getString(decode(-12119, 7048)));
            final org.apache.ecs.html.A commentsLink = new org.apache.ecs.html.A(decode(-12085, -2585),
                    countString);
            // The link carries the peer comments mode's command in an attribute, matching how
            // buildMenuLink marks its command links.
            commentsLink.addAttribute(decode(-12107, 28668),
                    MenuMode.PEER_COMMENTS.getCommand());
            commentsLink.addAttribute(decode(-12073, 29742), countString + " " + courseTitle);

            commentsDiv.addElement(HtmlFactory.paragraphOf(commentsLink));
            div.addElement(commentsDiv);
        }
    }

    protected void addLevelRow(FormBuilder formBuilder, ViewContext pageContext, boolean isAdmin) {
        // Requires the level display setting. Level 0 is shown only to admins. The level table
        // must map the level to a label key, because getString(null) would throw
        // NullPointerException.
        if (pageContext.getContextManager().getSettings().getLevelDisplay().isEnabled()) {
            if (this.courseModel.getCatalogItem().getLevel() != 0 || isAdmin) {
                final String level = (String) pageContext.getContextManager().getCodeTables().getLevelTable()
                        .getLabelKeys().get(courseModel.getCatalogItem().getLevel());
                formBuilder.addRow(pageContext.getBundle().getString(decode(-12040, 18914)), pageContext.getBundle()
                        .getString(level));
            }
        }
    }

    protected void addSubjectRow(FormBuilder formBuilder, ViewContext pageContext) {
        String subject = this.courseModel.getCatalogItem().getSubject();
        final NavPage page = this.courseModel.getCatalogItem().getType();
        // Skips the row for a blank subject, for one decoded subject code when the viewer is not
        // an admin, and for the settings and reports page types.
        if (StringUtils.isBlank(subject)
                || ((subject.equals(decode(-12135, 31774)))
                && !pageContext.getContextManager().getSettings().getAdminMode().isEnabled())
                || page == NavPage.settingsPage || page == NavPage.reportsPage) {
            return;
        }

        // Turns the subject code into a label key through the subject table, then into text
        // through the bundle.
        subject = (String) pageContext.getContextManager().getCodeTables().getSubjectTable().getLabelKeysByCode()
                .get(subject);
        formBuilder.addRow(pageContext.getBundle().getString(decode(-12044, 21699)),
                pageContext.getBundle().getString(subject));
    }

    protected void addWikiRow(FormBuilder formBuilder, ViewContext pageContext, boolean isAdmin) {
        final CatalogItem course = courseModel.getCatalogItem();
        final ContextLinks contextLinks = pageContext.getContextManager()
                .getLinks();
        final WikiLinks wikiUrlBuilder = new WikiLinks(contextLinks, pageContext.getBundle());
        String wikiId = wikiUrlBuilder.getWikiId(course);

        // Three conditions must all hold: the viewer has the WIKI_MENU right, the item's wiki
        // access is not the excluded mode, and there is a wiki id or the viewer is an admin.
        if (pageContext.getUserSession().getPermissions()
                .hasRight(AccessRight.WIKI_MENU)
                && (course.getWikiAccess() != WikiAccessMode.CONFLUENCE_USERS_ONLY)
                && (!Strings.isNullOrEmpty(wikiId) || isAdmin)) {

            // An admin with no wiki id still gets the row, with a null value and no URL.
            String wikiUrl = null;
            if (!Strings.isNullOrEmpty(wikiId)) {
                wikiUrl = wikiUrlBuilder.buildUrl(wikiId, course
                        .getWikiKey());
            }
            formBuilder.addRow(pageContext.getBundle().getString(decode(-12041, 4761)), wikiUrl);
        }
    }

    protected void addLinkRow(FormBuilder formBuilder, ViewContext pageContext, boolean isAdmin) {
        // The override's URL wins over the catalog URL. A blank URL is hidden from non-admins,
        // while admins see the row even when it is blank.
        String url = courseModel.getOverride() == null ? courseModel.getCatalogItem().getUrl() : courseModel
                .getOverride().getUrl();
        if (Validate.isBlank(url) && !isAdmin) {
            return;
        }
        formBuilder.addRow(pageContext.getBundle().getString(decode(-12143, 18129)), HtmlUtil.urlLink(url));
    }

    protected void addLanguageRow(FormBuilder formBuilder, ViewContext pageContext) {
        String language;
        // Unlike description, tags and keywords, this row ignores the override and chooses only
        // between catalog values and the translation.
        if (courseModel.useCatalogValues()) {
            language = courseModel.getCatalogItem().getLanguage();
        } else {
            language = this.getCourseService().getLanguage();
        }

        if (!Validate.isBlank(language)) {
            formBuilder.addRow(pageContext.getBundle().getString(decode(-12100, 31353)), language);
        }
    }

    /**
     * Tags follow the same precedence as the description: override, then catalog, then
     * translation.
     */
    protected void addTagRow(FormBuilder formBuilder, ViewContext pageContext) {
        List<String> tagList;
        if (courseModel.getOverride() != null) {
            tagList = courseModel.getOverride().getTags();

        } else if (courseModel.useCatalogValues()) {
            tagList = courseModel.getCatalogItem().getTags();
        } else {
            tagList = this.getCourseService().getTags();
        }

        final String[] tags = tagList.toArray(new String[tagList.size()]);
        // Only the first tag is tested for blankness. Example: ["", "x"] skips the whole row,
        // while ["x", ""] shows a list holding just x, because buildTagList drops the empty entry.
        if (tags.length == 0 || Validate.isBlank(tags[0])) {
            return;
        }

        final Element tagString = buildTagList(tags);
        formBuilder.addRow(pageContext.getBundle().getString(decode(-12121, 16618)), tagString.toString());
    }

    /**
     * An empty array gives an empty container. Null and zero-length entries are skipped, but
     * whitespace-only entries are kept.
     */
    private Element buildTagList(final String[] tags) {
        final ElementContainer container = new ElementContainer();
        if (tags.length > 0) {
            final UL tagList = new UL();
            for (final String tag : tags) {
                if (tag != null && tag.length() > 0) {
                    final LI item = new LI(tag);
                    tagList.addElement(item);
                }
            }
            container.addElement(tagList);
        }
        return container;
    }

    protected void addSummaryRow(FormBuilder formBuilder, ViewContext pageContext,
            boolean isAdmin) {

        // The summary comes from the catalog or from the translation, never the override.
        // Non-admins see no row when Validate.isNull reports the summary as missing.
        String summary = courseModel.useCatalogValues() ? courseModel.getCatalogItem().getSummary() : this
                .getCourseService().getSummary();
        if (Validate.isNull(summary) && !isAdmin) {
            return;
        }
        formBuilder.addRow(pageContext.getBundle().getString(decode(-12038, 27576)), summary);
    }

    protected void addKeywordRow(FormBuilder formBuilder, ViewContext pageContext) {
        final CatalogItem course = courseModel.getCatalogItem();
        String[] keywordList;
        // The keyword array is built from the chosen source before the type check below, so every
        // source must give a non-null list or array.
        if (courseModel.getOverride() != null) {
            keywordList = courseModel.getOverride().getKeywords().toArray(new String[courseModel.getOverride()
                    .getKeywords().size()]);

        } else if (courseModel.useCatalogValues()) {
            keywordList = course.getKeywords();
        } else {
            keywordList = this.getCourseService().getKeywords().toArray(new String[this
                    .getCourseService().getKeywords().size()]);
        }

        final boolean isAdmin = pageContext.getContextManager().getSettings().getAdminMode().isEnabled();
        // Keywords appear only for types whose isExternal() is true; all other types return here.
        if (!course.getType().isExternal()) {
            return;
        }
        // As with tags, only the first keyword is tested for blankness. A missing or blank first
        // keyword hides the row from non-admins, while admins still get the list.
        if (keywordList.length == 0 || Validate.isBlank(keywordList[0])) {
            if (!isAdmin) {
                return;
            }
        }
        final String tagString = buildTagList(keywordList).toString();
        formBuilder.addRow(pageContext.getBundle().getString(decode(-12049, -4344)), tagString);
    }

    /**
     * Writes the prerequisite list into div and returns true only when every prerequisite is
     * complete. Example: one complete item and one with 3 remaining show a check and "3", and the
     * method returns false.
     */
    private boolean buildPrerequisiteList(final ViewContext pageContext, Div div) {

        final Div prereqDiv = new Div();
        prereqDiv.setClass(decode(-12034, 14826));
        boolean allDone = true;
        prereqDiv.setStyle(decode(-12116, -8103));
        final UL ul = new UL();
        ul.setClass(decode(-12111, -6349));
        prereqDiv.addElement(ul);
        // The title paragraph is added straight into the UL, ahead of the LI items.
        final org.apache.ecs.html.P title = HtmlFactory.paragraph();
        final String titleText = pageContext.getBundle().getString(decode(-12140, -19569));
        title.addElement(titleText);
        ul.addElement(title);

        for (final mode prerequisite : this.courseModel.getPrerequisites()) {
            if (!prerequisite.isComplete()) {
                allDone = false;
            }
            final LI item = new LI();
            final org.apache.ecs.html.A type = new org.apache.ecs.html.A();
            type.setClass(decode(-12141, 12460));
            type.setHref(decode(-12085, -2585));
            // The prerequisite's own click script wins. When it is blank, buildOpenScript wraps
            // the URL, and a blank URL leaves the handler null.
            String onclickUrl = prerequisite.getOnClick();
            if (Validate.isBlank(onclickUrl)) {
                onclickUrl = buildOpenScript(prerequisite.getUrl());
            }
            type.setOnClick(onclickUrl);
            type.addElement(prerequisite.getTitle(pageContext.getLocale()));

            final Span statusIndicator = new Span();
            statusIndicator.setClass(decode(-12127, 5360));
            if (prerequisite.isComplete()) {
                statusIndicator.addElement(IconType.CHECK.toHtml());
            } else {
                // An incomplete item normally shows its remaining count. Items whose type name
                // equals PREREQUISITE show the warning icon instead.
                String status = String.valueOf(prerequisite.getRemaining());
                if (PrerequisiteType.PREREQUISITE.name().equals(prerequisite.getTypeName())) {
                    status = IconType.WARNING.toHtml().toString();
                }
                statusIndicator.addElement(status);
                allDone = false;
            }
            type.addAttribute(decode(-12073, 29742),
                    prerequisite.getTooltipProvider().describe(pageContext, prerequisite));
            type.addElement(statusIndicator);
            item.addElement(type);
            ul.addElement(item);
        }

        div.addElement(prereqDiv);
        return allDone;
    }

    /**
     * Builds the side menu. The title item is left out when the decoded yes/no request parameter
     * is set, and then each MenuCategory is handled in its enum order.
     */
    private Element buildMenu(final ViewContext pageContext) {
        final Div div = new Div();
        div.setClass(decode(-12131, 20828));
        div.addAttribute(decode(-12083, -3066), courseModel.getCatalogItem().getId());
        final UL ul = new UL();

        if (!pageContext.getYnParameter(decode(-12113, 16327))) {
            addTitleItem(pageContext, ul);
        }

        for (final MenuCategory category : MenuCategory.values()) {
            this.addMenuEntry(pageContext, ul, category);
        }

        div.addElement(ul);
        return div;
    }

    /**
     * Adds the leading menu entry; long labels are shortened and get a tooltip.
     */
    private void addTitleItem(final ViewContext pageContext, final UL ul) {
        final LI item = new LI();
        final org.apache.ecs.html.A link = new org.apache.ecs.html.A();
        link.setHref(pageContext.getTransactionUrl(decode(-12070, -29690)));
        link.addElement(new org.apache.ecs.html.I().setClass(decode(-12142, -3158)));
        final String title = pageContext.getBundle().getString(decode(-12060, 26009));

        // Example: a 35-character title shows its first 27 characters plus a decoded suffix, with
        // the full title in a HelpTip; a title of 30 characters or fewer is shown whole.
        final int maxLength = 30;
        if (title.length() <= maxLength) {
            link.addElement(title);
        } else {
            link.addElement(title.substring(0, maxLength - 3) + decode(-12159, 12206));
            link.addElement(new HelpTip(decode(-12151, 22178)).setText(title).generate());
        }
        item.addElement(link);
        ul.addElement(item);
    }

    /**
     * Adds a category's label and links only when the category contains at least one mode present
     * in the menu URL map. The returned LI is built empty.
     */
    private Element addMenuEntry(final ViewContext pageContext, final UL ul,
            final MenuCategory category) {
        final LI li = new LI();

        if (category.containsAny(courseModel.getMenuUrls().keySet())) {
            this.addMenuLabel(pageContext, ul, category);
            this.addMenuLinks(pageContext, ul, category.getModes());
        }
        return li;
    }

    private void addMenuLabel(final ViewContext pageContext, final UL ul,
            final MenuCategory category) {
        final String label = category.getLabel(pageContext.getBundle());
        // A blank label adds no header item, but the category's links are still added by the
        // caller.
        if (!Validate.isBlank(label)) {
            final LI li = new LI();
            li.addElement(label);
            li.setClass(decode(-12071, 19500));
            ul.addElement(li);
        }
    }

    private void addMenuLinks(final ViewContext pageContext, final UL ul,
            final MenuMode... modes) {
        // Modes without an entry in the menu URL map are skipped, so a category can show a label
        // with only some of its links.
        for (final MenuMode mode : modes) {
            if (this.hasCourseAccess(mode)) {
                final LI li = new LI();
                li.addElement(this.buildMenuLink(pageContext, mode));
                ul.addElement(li);
            }
        }
    }

    /**
     * Builds one menu anchor. It is reached only for modes in the menu URL map, and getCourseUrl's
     * value for that mode is converted with toString.
     */
    private org.apache.ecs.html.A buildMenuLink(ViewContext pageContext, MenuMode mode) {
        final org.apache.ecs.html.A commandLink = new org.apache.ecs.html.A(decode(-12085, -2585));
        // Modes with a command keep the decoded href and carry the URL and command as attributes.
        // Modes without a command get a real href and a decoded target.
        if (mode.getCommand() != null) {
            commandLink.addAttribute(decode(-12114, -19939), getCourseUrl(mode).toString());
            commandLink.addAttribute(decode(-12107, 28668), mode.getCommand());
        } else {
            commandLink.setTarget(decode(-12050, 29343));
            commandLink.setHref(getCourseUrl(mode).toString());
        }

        // Only the current mode gets the active class and its extra attribute.
        if (mode == this.courseModel.getCurrentMode()) {
            commandLink.setClass(decode(-12096, 7257));
            commandLink.addAttribute(decode(-12039, -6734), decode(-12149, 26819));
        }
        commandLink.addAttribute(decode(-12068, 13406), mode.isDynamic());
        commandLink.setTagText(mode.getLabel(pageContext.getBundle()));
        commandLink.addAttribute(decode(-12073, 29742), MessageFormat.format(pageContext
                .getBundle().getString(decode(-12063, 18742)),
                (Object) mode.getLabel(pageContext.getBundle())));
        // The icon class is a decoded prefix followed by the mode's own icon class. Modes without
        // one get no icon element.
        if (mode.getIconClass() != null) {
            final org.apache.ecs.html.I icon = new org.apache.ecs.html.I();
            icon.setClass(decode(-12153, 19156) + mode.getIconClass());
            commandLink.addElement(icon);
        }
        return commandLink;
    }

    private Element buildToolsSection(final ViewContext pageContext) {
        final Div div = new Div();
        div.setClass(decode(-12081, -27908));

        // The tool widget is rendered only when the current mode has a menu URL. Otherwise an
        // empty classed div is returned.
        if (this.hasCourseAccess(this.courseModel.getCurrentMode())) {
            div.addElement(this.buildCourseWidget(pageContext));
        }
        return div;
    }

    private String buildFooter(final ViewContext pageContext) {
        // Both footer sides are set from decoded strings before generate() produces the markup.
        final PageFooter footer = new PageFooter(pageContext.getBundle());
        footer.setLeft(decode(-12055, -10342));
        footer.setRight(decode(-12045, -7867));
        return footer.generate();
    }

    private Element buildCourseWidget(final ViewContext pageContext) {
        return courseMenu.render(pageContext);
    }

    private UrlBuilder getCourseUrl(final MenuMode mode) {
        // Looks up the mode in the same map whose key set hasCourseAccess tests, and casts the
        // value to UrlBuilder.
        return (UrlBuilder) this.courseModel.getMenuUrls().get(mode);
    }

    private boolean hasCourseAccess(final MenuMode mode) {
        // Membership in the menu URL map's key set is the single access rule behind the menu
        // links, the tools section and peer comments.
        return this.courseModel.getMenuUrls().keySet().contains(mode);
    }

    /**
     * Returns null for a blank URL. Otherwise it wraps the URL between two decoded fragments to
     * form a click script.
     */
    private static String buildOpenScript(final String url) {
        if (Validate.isBlank(url)) {
            return null;
        }
        return decode(-12043, -24569) + url + decode(-12035, 27624);
    }

    private LearningObjectTranslation getCourseService() {
        // The enrollment's translation is the fallback source for description, language, tags,
        // keywords, summary and the locale name row.
        return this.courseModel.getEnrollment().getTranslation();
    }

    /**
     * Decodes one entry of the string table and caches the result.
     */
    private static String decode(final int id, final int seed) {
        // The XOR result's low 16 bits select the table slot, which must fall between 0 and 126 or
        // the array access throws ArrayIndexOutOfBoundsException.
        final int index = (id ^ 0xffffd0bd) & 0xffff;
        // A slot is decoded only on its first use. Later calls return the cached interned string.
        if (CourseHomePage.decodedCache[index] == null) {
            final char[] charArray = CourseHomePage.encoded[index].toCharArray();
            int tableValue;
            // The low byte of the entry's first character picks a per-entry offset from this
            // table, and the default branch covers byte value 255. The offset is read from the
            // character before the loop below changes it.
            switch (charArray[0] & 0xFF) {
                case 0:
                    tableValue = 52;
                    break;
                case 1:
                    tableValue = 161;
                    break;
                case 2:
                    tableValue = 112;
                    break;
                case 3:
                    tableValue = 38;
                    break;
                case 4:
                    tableValue = 60;
                    break;
                case 5:
                    tableValue = 172;
                    break;
                case 6:
                    tableValue = 6;
                    break;
                case 7:
                    tableValue = 191;
                    break;
                case 8:
                    tableValue = 151;
                    break;
                case 9:
                    tableValue = 178;
                    break;
                case 10:
                    tableValue = 156;
                    break;
                case 11:
                    tableValue = 108;
                    break;
                case 12:
                    tableValue = 55;
                    break;
                case 13:
                    tableValue = 75;
                    break;
                case 14:
                    tableValue = 78;
                    break;
                case 15:
                    tableValue = 86;
                    break;
                case 16:
                    tableValue = 231;
                    break;
                case 17:
                    tableValue = 3;
                    break;
                case 18:
                    tableValue = 245;
                    break;
                case 19:
                    tableValue = 145;
                    break;
                case 20:
                    tableValue = 128;
                    break;
                case 21:
                    tableValue = 139;
                    break;
                case 22:
                    tableValue = 87;
                    break;
                case 23:
                    tableValue = 8;
                    break;
                case 24:
                    tableValue = 84;
                    break;
                case 25:
                    tableValue = 109;
                    break;
                case 26:
                    tableValue = 187;
                    break;
                case 27:
                    tableValue = 44;
                    break;
                case 28:
                    tableValue = 27;
                    break;
                case 29:
                    tableValue = 255;
                    break;
                case 30:
                    tableValue = 95;
                    break;
                case 31:
                    tableValue = 218;
                    break;
                case 32:
                    tableValue = 250;
                    break;
                case 33:
                    tableValue = 20;
                    break;
                case 34:
                    tableValue = 149;
                    break;
                case 35:
                    tableValue = 102;
                    break;
                case 36:
                    tableValue = 190;
                    break;
                case 37:
                    tableValue = 200;
                    break;
                case 38:
                    tableValue = 4;
                    break;
                case 39:
                    tableValue = 199;
                    break;
                case 40:
                    tableValue = 65;
                    break;
                case 41:
                    tableValue = 132;
                    break;
                case 42:
                    tableValue = 17;
                    break;
                case 43:
                    tableValue = 180;
                    break;
                case 44:
                    tableValue = 244;
                    break;
                case 45:
                    tableValue = 74;
                    break;
                case 46:
                    tableValue = 210;
                    break;
                case 47:
                    tableValue = 253;
                    break;
                case 48:
                    tableValue = 9;
                    break;
                case 49:
                    tableValue = 105;
                    break;
                case 50:
                    tableValue = 116;
                    break;
                case 51:
                    tableValue = 90;
                    break;
                case 52:
                    tableValue = 19;
                    break;
                case 53:
                    tableValue = 22;
                    break;
                case 54:
                    tableValue = 144;
                    break;
                case 55:
                    tableValue = 158;
                    break;
                case 56:
                    tableValue = 100;
                    break;
                case 57:
                    tableValue = 62;
                    break;
                case 58:
                    tableValue = 239;
                    break;
                case 59:
                    tableValue = 36;
                    break;
                case 60:
                    tableValue = 143;
                    break;
                case 61:
                    tableValue = 215;
                    break;
                case 62:
                    tableValue = 130;
                    break;
                case 63:
                    tableValue = 51;
                    break;
                case 64:
                    tableValue = 1;
                    break;
                case 65:
                    tableValue = 197;
                    break;
                case 66:
                    tableValue = 111;
                    break;
                case 67:
                    tableValue = 212;
                    break;
                case 68:
                    tableValue = 49;
                    break;
                case 69:
                    tableValue = 160;
                    break;
                case 70:
                    tableValue = 211;
                    break;
                case 71:
                    tableValue = 235;
                    break;
                case 72:
                    tableValue = 206;
                    break;
                case 73:
                    tableValue = 141;
                    break;
                case 74:
                    tableValue = 21;
                    break;
                case 75:
                    tableValue = 79;
                    break;
                case 76:
                    tableValue = 71;
                    break;
                case 77:
                    tableValue = 209;
                    break;
                case 78:
                    tableValue = 115;
                    break;
                case 79:
                    tableValue = 227;
                    break;
                case 80:
                    tableValue = 254;
                    break;
                case 81:
                    tableValue = 226;
                    break;
                case 82:
                    tableValue = 106;
                    break;
                case 83:
                    tableValue = 33;
                    break;
                case 84:
                    tableValue = 0;
                    break;
                case 85:
                    tableValue = 30;
                    break;
                case 86:
                    tableValue = 230;
                    break;
                case 87:
                    tableValue = 48;
                    break;
                case 88:
                    tableValue = 157;
                    break;
                case 89:
                    tableValue = 54;
                    break;
                case 90:
                    tableValue = 119;
                    break;
                case 91:
                    tableValue = 222;
                    break;
                case 92:
                    tableValue = 81;
                    break;
                case 93:
                    tableValue = 167;
                    break;
                case 94:
                    tableValue = 123;
                    break;
                case 95:
                    tableValue = 126;
                    break;
                case 96:
                    tableValue = 101;
                    break;
                case 97:
                    tableValue = 166;
                    break;
                case 98:
                    tableValue = 175;
                    break;
                case 99:
                    tableValue = 168;
                    break;
                case 100:
                    tableValue = 173;
                    break;
                case 101:
                    tableValue = 233;
                    break;
                case 102:
                    tableValue = 57;
                    break;
                case 103:
                    tableValue = 113;
                    break;
                case 104:
                    tableValue = 192;
                    break;
                case 105:
                    tableValue = 18;
                    break;
                case 106:
                    tableValue = 169;
                    break;
                case 107:
                    tableValue = 28;
                    break;
                case 108:
                    tableValue = 154;
                    break;
                case 109:
                    tableValue = 25;
                    break;
                case 110:
                    tableValue = 204;
                    break;
                case 111:
                    tableValue = 165;
                    break;
                case 112:
                    tableValue = 232;
                    break;
                case 113:
                    tableValue = 176;
                    break;
                case 114:
                    tableValue = 91;
                    break;
                case 115:
                    tableValue = 104;
                    break;
                case 116:
                    tableValue = 73;
                    break;
                case 117:
                    tableValue = 129;
                    break;
                case 118:
                    tableValue = 97;
                    break;
                case 119:
                    tableValue = 137;
                    break;
                case 120:
                    tableValue = 234;
                    break;
                case 121:
                    tableValue = 236;
                    break;
                case 122:
                    tableValue = 183;
                    break;
                case 123:
                    tableValue = 96;
                    break;
                case 124:
                    tableValue = 189;
                    break;
                case 125:
                    tableValue = 127;
                    break;
                case 126:
                    tableValue = 201;
                    break;
                case 127:
                    tableValue = 155;
                    break;
                case 128:
                    tableValue = 61;
                    break;
                case 129:
                    tableValue = 59;
                    break;
                case 130:
                    tableValue = 103;
                    break;
                case 131:
                    tableValue = 58;
                    break;
                case 132:
                    tableValue = 242;
                    break;
                case 133:
                    tableValue = 66;
                    break;
                case 134:
                    tableValue = 31;
                    break;
                case 135:
                    tableValue = 72;
                    break;
                case 136:
                    tableValue = 140;
                    break;
                case 137:
                    tableValue = 5;
                    break;
                case 138:
                    tableValue = 205;
                    break;
                case 139:
                    tableValue = 136;
                    break;
                case 140:
                    tableValue = 174;
                    break;
                case 141:
                    tableValue = 85;
                    break;
                case 142:
                    tableValue = 2;
                    break;
                case 143:
                    tableValue = 93;
                    break;
                case 144:
                    tableValue = 238;
                    break;
                case 145:
                    tableValue = 69;
                    break;
                case 146:
                    tableValue = 241;
                    break;
                case 147:
                    tableValue = 68;
                    break;
                case 148:
                    tableValue = 110;
                    break;
                case 149:
                    tableValue = 29;
                    break;
                case 150:
                    tableValue = 177;
                    break;
                case 151:
                    tableValue = 70;
                    break;
                case 152:
                    tableValue = 121;
                    break;
                case 153:
                    tableValue = 163;
                    break;
                case 154:
                    tableValue = 198;
                    break;
                case 155:
                    tableValue = 142;
                    break;
                case 156:
                    tableValue = 47;
                    break;
                case 157:
                    tableValue = 252;
                    break;
                case 158:
                    tableValue = 56;
                    break;
                case 159:
                    tableValue = 247;
                    break;
                case 160:
                    tableValue = 153;
                    break;
                case 161:
                    tableValue = 98;
                    break;
                case 162:
                    tableValue = 164;
                    break;
                case 163:
                    tableValue = 118;
                    break;
                case 164:
                    tableValue = 246;
                    break;
                case 165:
                    tableValue = 188;
                    break;
                case 166:
                    tableValue = 15;
                    break;
                case 167:
                    tableValue = 40;
                    break;
                case 168:
                    tableValue = 46;
                    break;
                case 169:
                    tableValue = 221;
                    break;
                case 170:
                    tableValue = 229;
                    break;
                case 171:
                    tableValue = 63;
                    break;
                case 172:
                    tableValue = 43;
                    break;
                case 173:
                    tableValue = 10;
                    break;
                case 174:
                    tableValue = 16;
                    break;
                case 175:
                    tableValue = 202;
                    break;
                case 176:
                    tableValue = 182;
                    break;
                case 177:
                    tableValue = 122;
                    break;
                case 178:
                    tableValue = 213;
                    break;
                case 179:
                    tableValue = 135;
                    break;
                case 180:
                    tableValue = 37;
                    break;
                case 181:
                    tableValue = 41;
                    break;
                case 182:
                    tableValue = 35;
                    break;
                case 183:
                    tableValue = 7;
                    break;
                case 184:
                    tableValue = 92;
                    break;
                case 185:
                    tableValue = 138;
                    break;
                case 186:
                    tableValue = 225;
                    break;
                case 187:
                    tableValue = 146;
                    break;
                case 188:
                    tableValue = 50;
                    break;
                case 189:
                    tableValue = 134;
                    break;
                case 190:
                    tableValue = 184;
                    break;
                case 191:
                    tableValue = 195;
                    break;
                case 192:
                    tableValue = 179;
                    break;
                case 193:
                    tableValue = 219;
                    break;
                case 194:
                    tableValue = 80;
                    break;
                case 195:
                    tableValue = 11;
                    break;
                case 196:
                    tableValue = 125;
                    break;
                case 197:
                    tableValue = 237;
                    break;
                case 198:
                    tableValue = 150;
                    break;
                case 199:
                    tableValue = 117;
                    break;
                case 200:
                    tableValue = 107;
                    break;
                case 201:
                    tableValue = 39;
                    break;
                case 202:
                    tableValue = 53;
                    break;
                case 203:
                    tableValue = 193;
                    break;
                case 204:
                    tableValue = 224;
                    break;
                case 205:
                    tableValue = 203;
                    break;
                case 206:
                    tableValue = 181;
                    break;
                case 207:
                    tableValue = 240;
                    break;
                case 208:
                    tableValue = 251;
                    break;
                case 209:
                    tableValue = 220;
                    break;
                case 210:
                    tableValue = 13;
                    break;
                case 211:
                    tableValue = 32;
                    break;
                case 212:
                    tableValue = 162;
                    break;
                case 213:
                    tableValue = 217;
                    break;
                case 214:
                    tableValue = 152;
                    break;
                case 215:
                    tableValue = 124;
                    break;
                case 216:
                    tableValue = 171;
                    break;
                case 217:
                    tableValue = 14;
                    break;
                case 218:
                    tableValue = 120;
                    break;
                case 219:
                    tableValue = 186;
                    break;
                case 220:
                    tableValue = 94;
                    break;
                case 221:
                    tableValue = 24;
                    break;
                case 222:
                    tableValue = 147;
                    break;
                case 223:
                    tableValue = 196;
                    break;
                case 224:
                    tableValue = 159;
                    break;
                case 225:
                    tableValue = 114;
                    break;
                case 226:
                    tableValue = 89;
                    break;
                case 227:
                    tableValue = 23;
                    break;
                case 228:
                    tableValue = 228;
                    break;
                case 229:
                    tableValue = 82;
                    break;
                case 230:
                    tableValue = 185;
                    break;
                case 231:
                    tableValue = 249;
                    break;
                case 232:
                    tableValue = 216;
                    break;
                case 233:
                    tableValue = 77;
                    break;
                case 234:
                    tableValue = 214;
                    break;
                case 235:
                    tableValue = 26;
                    break;
                case 236:
                    tableValue = 88;
                    break;
                case 237:
                    tableValue = 42;
                    break;
                case 238:
                    tableValue = 208;
                    break;
                case 239:
                    tableValue = 170;
                    break;
                case 240:
                    tableValue = 133;
                    break;
                case 241:
                    tableValue = 207;
                    break;
                case 242:
                    tableValue = 148;
                    break;
                case 243:
                    tableValue = 223;
                    break;
                case 244:
                    tableValue = 99;
                    break;
                case 245:
                    tableValue = 76;
                    break;
                case 246:
                    tableValue = 67;
                    break;
                case 247:
                    tableValue = 64;
                    break;
                case 248:
                    tableValue = 12;
                    break;
                case 249:
                    tableValue = 248;
                    break;
                case 250:
                    tableValue = 34;
                    break;
                case 251:
                    tableValue = 243;
                    break;
                case 252:
                    tableValue = 131;
                    break;
                case 253:
                    tableValue = 194;
                    break;
                case 254:
                    tableValue = 83;
                    break;
                default:
                    tableValue = 45;
                    break;
            }
            final int offset = tableValue;
            // The seed's low byte minus the offset, wrapped into 0 to 255. Example: a low byte of
            // 10 with offset 52 gives -42, and adding 256 gives 214.
            int evenKey = (seed & 0xFF) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Same as above but using bits 8 to 15 of the seed, so the two keys come from
            // different halves of it.
            int oddKey = ((seed & 0xFFFF) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even positions are XORed with the even key and odd positions with the odd key. After
            // each character, that key is rotated right by 3 bits within one byte and XORed with
            // the newly produced character, so every key step depends on the output so far.
            for (int i = 0; i < charArray.length; ++i) {
                final int parity = i % 2;
                final int position = i;
                char current = charArray[position];
                if (parity == 0) {
                    charArray[position] = (char) (current ^ evenKey);
                    // Because the key is under 256, (k >>> 3 | k << 5) & 0xFF is an 8-bit right
                    // rotation by 3. Example: 0x01 becomes 0x20.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ charArray[i]) & 0xFF;
                } else {
                    charArray[position] = (char) (current ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ charArray[i]) & 0xFF;
                }
            }
            // Interned before caching, so repeated lookups of one slot return the same String
            // instance.
            CourseHomePage.decodedCache[index] = new String(charArray).intern();
        }
        return CourseHomePage.decodedCache[index];
    }

    // Builds the encoded string table from two chunked sources with different keys.
    static {
        // Sized 127 to match decodedCache, and count fills it in order as chunks are read.
        final String[] values = new String[127];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0015';
        int position = -1;
        int key = 173;
        boolean lastPart = false;
        while (true) {
            // Each chunk starts one position after its length character, which is read from the
            // data just before the chunk.
            position++;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Every character is XORed with the current key combined with one of seven masks,
                // chosen by the character's index modulo 7.
                switch (index % 7) {
                    case 0:
                        mask = 227;
                        break;
                    case 1:
                        mask = 32;
                        break;
                    case 2:
                        mask = 159;
                        break;
                    case 3:
                        mask = 219;
                        break;
                    case 4:
                        mask = 47;
                        break;
                    case 5:
                        mask = 150;
                        break;
                    default:
                        mask = 69;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            values[count++] = new String(chars).intern();
            // When more data follows, the character at the new position gives the next chunk's
            // length and the loop continues.
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // The lastPart flag allows exactly two sources. After the second is used up the loop
            // ends.
            if (lastPart) {
                break;
            }
            // Switches to the second source with a new initial chunk length and key, and resets
            // position to -1 so the first increment lands at 0.
            data = "";
            dataLength = data.length();
            chunkLength = '\b';
            position = -1;
            key = 55;
            lastPart = true;
        }
        // Both arrays must be assigned before the decode calls below, because decode reads encoded
        // and writes decodedCache.
        encoded = values;
        decodedCache = new String[127];
        sharedText = decode(-12047, 14774);
        secondSharedText = decode(-12147, 21337);
        internalText = decode(-12077, 22404);
    }
}
