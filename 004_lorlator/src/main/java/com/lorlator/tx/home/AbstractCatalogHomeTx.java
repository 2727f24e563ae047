/*
 * Renders a learner home page into the request's page buffer. execute writes a shared frame:
 * header, heading, navigation box, course list and section links. In the middle it calls the
 * subclass hook writeContent for the page-specific part. The static helpers append the mail, forum
 * and message board box, the filtered course list with deep links, and the permission-gated
 * section links, and each checks AccessRights or user-context flags before writing. Markup
 * fragments and resource keys come from decodeString, which fills a per-class cache on demand from
 * entries prepared once in the static initializer. The order of sections depends on the home-mode
 * preference and the list flag read from AbstractHomeTx, and the session's modified flag limits a
 * notice to a single request.
 */
package com.lorlator.tx.home;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.Course;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.User;
import com.lorlator.config.user.UserContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.error.AppException;
import com.lorlator.external.tasks.ExternalConfig;
import com.lorlator.external.tasks.links.ExternalLinks;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Descriptor;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlWriter;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.TemplateWriter;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.icon.ButtonIcon;
import com.lorlator.view.markup.HtmlLink;
import com.lorlator.view.util.ItemLinkBuilder;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.TD;

/**
 * Abstract implementation of a managed home page with the catalog requirements.
 */
abstract class AbstractCatalogHomeTx implements Transaction {

    /**
     * Set per subclass at construction. When false, execute skips the mail, forum and message
     * board box, and the rest of the page is written the same way.
     */
    private final boolean showCatalog;

    /**
     * Constructs a new home page.
     *
     * @param showCatalog true if the navigation links are rendered
     */
    AbstractCatalogHomeTx( boolean showCatalog ) {
        this.showCatalog = showCatalog;
    }

    /**
     * Writes the home page into the page buffer.
     *
     * @param env the environment
     */
    @Override
    public void execute( TransactionContext env ) {
        // gather models and session info
        ContextManager offers = env.getContextManager();
        // Records a usage statistic on the context manager once per home page request, before any
        // output is produced.
        offers.getStatistics().record(48);

        // Read once so the home-mode switch below sees a single value for the whole request. A
        // zero flag keeps mode 1 from falling through into the default order.
        int listFlag = AbstractHomeTx.getListFlag();

        // Taken once from the session and handed to appendNavigationLinks, which writes nothing at
        // all for a user with no permitted link.
        AccessRights accessRights = env.getUserSession().getAccessRights();

        // Initialize the template
        StringBuilder out = env.getPageBuffer();
        // The header has to come first, because every later append assumes the template opening is
        // already in the buffer.
        TemplateWriter.writeHeader(out, offers, env);

        // Intermediate html
        out.append(decodeString(2263, -22746));
        out.append(decodeString(2258, -17372));
        // The stylesheet path is resolved through the session's theme, so users on different
        // themes get links into different style folders.
        out.append(new HtmlLink(env.getUserSession().getTheme().getStyleFolder(decodeString(2274, 19152)), 0, decodeString(2210, -15677)));
        out.append(decodeString(2228, -12163));

        out.append(new TD().setWidth(10));
        // The heading Descriptor comes from the subclass and is localized with the request locale.
        // It is then made bold inside an H2 cell placed next to the fixed-width spacer cell.
        out.append(new TD(new H2().addElement(new B(getHeading(env).localize(env.getLocale())))));

        out.append(decodeString(2211, 18044));
        out.append(new BR());

        out.append(decodeString(2187, 2437));
        out.append(decodeString(2259, -20291));

        // the main content of the derived home page
        writeContent(env);

        out.append(decodeString(2272, -4089));
        out.append(decodeString(2262, 12773));
        out.append(decodeString(2217, -10168));

        String logoutUrl = null;

        try {
            if (!Validate.isBlank(logoutUrl)) {
                out.append(new HtmlLink(logoutUrl, 0, decodeString(2288, 12712)));
            }
        } catch (AppException e) {
            throw wrapException(e);
        }

        // Render the various links if permission is set.
        try {
            // This fragment is written even when showCatalog is false, so the surrounding layout
            // is the same whichever subclass renders the page.
            out.append(decodeString(2247, -25014));

            if (this.showCatalog) {
                appendNavigationLinks(out, env.getBundle(), accessRights, env.getUserSession(), env);
            }
        } catch (AppException e) {
            throw wrapException(e);
        }

        // One user-context flag gates the whole course list and section area. When it is off, only
        // the frame, the subclass content and the navigation box appear.
        if (offers.getUserContext().showHomeContent.isEnabled()) {
            out.append(decodeString(2230, -10783));
            out.append(decodeString(2215, 6097));
            out.append(decodeString(2181, 30852)).append(env.getBundle().getString(decodeString(2183, 89)))
                    .append(decodeString(2243, 1849));
            out.append(decodeString(2226, -9751));
            out.append(decodeString(2276, 6962));

            // Mode 1 puts the sections before the course list, and any other value puts the list
            // first. Trace: mode 1 with listFlag 0 gives sections then list. Mode 1 with listFlag
            // 1 falls through and gives sections, list, list, sections. Mode 2 gives list then
            // sections.
            switch (getHomeMode(env)) {
                case 1:
                    appendHomeSections(env);
                    out.append(decodeString(2239, -6416));
                    appendCourseList(out, env.getUserSession(), env.getConnection(), env.getBundle(), env, offers.getUserContext());
                    // This break is what keeps mode 1 from also producing the default order when
                    // the flag is zero.
                    if (listFlag == 0) {
                        break;
                    }
                    // a non-zero flag also renders the default order
                default:
                    appendCourseList(out, env.getUserSession(), env.getConnection(), env.getBundle(), env, offers.getUserContext());
                    appendHomeSections(env);
            }
            // Closes the block opened just before the switch, so it must stay paired with those
            // opening appends inside the same if.
            out.append(decodeString(2184, -20695));
        }

        try {
            out.append(decodeString(2178, -4192));
            out.append(decodeString(2266, -4103));

            // This allows only the first req to show this message
            if (env.getUserSession().isModified()) {
                // Clearing the flag before writing the script means any later request finds it
                // false and skips the notice, so only one page carries it.
                env.getUserSession().setModified(false);
                HtmlWriter.begin(out);

                // The bundle text is escaped for ECMAScript because it sits inside the script
                // block bracketed by HtmlWriter.begin and HtmlWriter.end.
                out.append(decodeString(2189, -27693))
                        .append(StringEscapeUtils.escapeEcmaScript(env.getBundle().getString(decodeString(2241, -11254))))
                        .append(decodeString(2253, 20249));

                HtmlWriter.end(out);
            }
        } catch (AppException e) {
            throw wrapException(e);
        }
        // Final closing markup, written on every path that reaches the end of execute.
        out.append(decodeString(2237, 28540));
    }

    /**
     * Returns the heading for this home page.
     *
     * @param env the environment
     * @return the heading
     */
    protected abstract Descriptor getHeading( TransactionContext env );

    /**
     * Returns an error heading.
     *
     * @param env the environment
     * @return the descriptor created
     */
    public static final Descriptor createError( TransactionContext env ) {
        try {
            // Detailed errors are built only when the user context enables showErrorDetails. The
            // message and the detail are both read from the assignment returned by
            // assignmentOrNull. Otherwise the fixed default message below is used.
            if (env.getContextManager().getUserContext().showErrorDetails.isEnabled()) {
                return new ErrorMessage(decodeString(2301, 6973), env.assignmentOrNull().getErrorMessage(),
                        env.assignmentOrNull().getErrorDetail());
            }
        } catch (AppException e) {
            throw wrapException(e);
        }

        // The default error message
        return new ErrorMessage(decodeString(2209, 8810));
    }

    /**
     * Appends the custom main content of this home page.
     *
     * @param env the environment
     */
    abstract void writeContent( TransactionContext env );

    /**
     * Returns the Home Mode preference.
     *
     * @param env the environment
     * @return the Home Mode preference
     */
    protected static final int getHomeMode( TransactionContext env ) {
        // Callers compare the result with 1. execute uses it to order the sections and the list,
        // and appendHomeSections uses it to decide whether the skills link is drawn.
        return env.getContextManager().getUserContext().homeMode.intValue();
    }

    /**
     * Appends the mail, forum and message board navigation links.
     *
     * @param out the page buffer
     * @param bundle the resource bundle
     * @param permissions the access rights
     * @param session the user session
     * @param env the environment
     */
    protected static final void appendNavigationLinks( StringBuilder out, ResourceBundle bundle, AccessRights permissions, UserSession session, TransactionContext env ) {
        // Build the links list and then render as a box if there are any
        StringBuilder li = new StringBuilder();

        try {
            // Each link is guarded by comparing the menu permission level with the ordinal of
            // NO_ACCESS, so any level above no access shows the link. Items are collected in li
            // first, so the surrounding box can be left out when none qualify.
            if (permissions.getLevel(MenuPermission.MAIL.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                // The tooltip text is escaped for ECMAScript because it goes into a script
                // attribute. The visible label is appended exactly as the bundle returns it.
                li.append(decodeString(2194, 27505)).append(env.getContextManager().getUrl(decodeString(2208, 31679)))
                        .append(decodeString(2291, 26588))
                        .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(2242, -25799))))
                        .append(decodeString(2295, 5806)).append(bundle.getString(decodeString(2233, 2491)))
                        .append(decodeString(2182, -8680));
                // The unread count is shown only when it is positive. A zero count leaves the mail
                // item without a count suffix.
                if (session.getUnreadMessageCount() > 0) {
                    li.append(decodeString(2293, 16741)).append(session.getUnreadMessageCount()).append(" ")
                            .append(bundle.getString(decodeString(2220, 25939)))
                            .append("");
                }
                li.append(decodeString(2296, 9747));
            }

            if (permissions.getLevel(MenuPermission.FORUM.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                // The forum item builds its mouse-over handler from an empty description, and its
                // URL from the context manager is placed in the middle of the item markup, not
                // right after the opening.
                li.append(decodeString(2235, 13949)).append(decodeString(2238, -16304) + makeMouseOverScript("") + "")
                        .append(decodeString(2291, 26588))
                        .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(2290, 6486))))
                        .append(decodeString(2286, 28165)).append(decodeString(2267, 6314))
                        .append(env.getContextManager().getUrl(decodeString(2277, 5799))).append(decodeString(2299, 19850))
                        .append(decodeString(2245, -14319))
                        .append(bundle.getString(decodeString(2261, -3943)))
                        .append(decodeString(2246, -20189));
            }

            // The message board uses the same bundle key for the escaped tooltip and for the
            // visible label.
            if (permissions.getLevel(MenuPermission.MESSAGE_BOARD.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                li.append(decodeString(2194, 27505))
                        .append(env.getContextManager().getUrl(decodeString(2260, 1655)))
                        .append(decodeString(2291, 26588))
                        .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(2227, 6668))))
                        .append(decodeString(2295, 5806))
                        .append(bundle.getString(decodeString(2227, 6668)))
                        .append(decodeString(2223, 27500));
            }
            // The titled box is written around li only when at least one item was collected.
            // Otherwise nothing is appended to out.
            if (li.length() > 0) {
                out.append(decodeString(2230, -10783));
                out.append(decodeString(2273, 25928));
                out.append(decodeString(2181, 30852)).append(bundle.getString(decodeString(2254, 17862))).append(decodeString(2243, 1849));
                out.append(decodeString(2275, -23664));
                out.append(decodeString(2252, 23015));
                out.append(li.toString());
                out.append(decodeString(2184, -20695));
                out.append(decodeString(2188, 18100));
            }
        } catch (AppException e) {
            throw wrapException(e);
        }
    }

    /**
     * Appends the user's course list to the home page.
     *
     * @param s the buffer where the course list is generated
     * @param session the user session
     * @param con the database connection
     * @param bundle the resource bundle
     * @param env the environment
     * @param assignment the user context settings
     */
    protected static final void appendCourseList( StringBuilder s, UserSession session, Connection con, ResourceBundle bundle, TransactionContext env, UserContext assignment ) {
        ContextManager offers = env.getContextManager();

        StringBuilder deepLink = new StringBuilder(100);
        // A zero listFlag means a capped list that loops over all items. A non-zero flag skips the
        // cap, changes how the loop ends, and adds the standard deep link after any knowledge
        // link.
        int listFlag = AbstractHomeTx.getListFlag();
        // When this setting is enabled, completed courses are listed as well as in-process and
        // not-started ones.
        boolean hasM4CSubmission = assignment.showCompletedItems.isEnabled();

        AccessRights permissions = session.getAccessRights();

        // The assignment must hold a User for this cast to succeed.
        User user = (User) env.assignment().get();

        try {
            // When the request carries this yes/no parameter, the user is reloaded and the
            // enrollments are refreshed before the course cache is read. This way the list
            // reflects current enrollments.
            if (env.getYnParameter(decodeString(2176, -7123))) {
                user.reload(offers, con);
                offers.getCourseManager().refreshEnrollments(con, user.getId());
            }
        } catch (AppException ex) {
            throw wrapException(ex);
        }
        // The cache is obtained with the context's course list options. Its load time is carried
        // into knowledge links through asOf.
        CourseCache courseList = user.getCourseCache(offers, offers.getCourseListOptions());
        List<CourseItem> courses = courseList.getItems(env.getConnection(), bundle);
        // asOf ties each knowledge link to the load time of this particular cache.
        final String asOf = decodeString(2196, -26675) + courseList.getLoadTime();
        // courseCount counts accepted items, not iterated ones. It drives the cap, the one-time
        // heading and the empty-list message.
        int courseCount = 0;
        s.append(decodeString(2303, -20057));
        // A null list skips the loop entirely, leaves courseCount at 0, and so produces the empty
        // message below.
        if (courses != null) {
            Iterator<CourseItem> i = courses.iterator();
            // The do-while tests listFlag after each pass, including after continue. With a zero
            // flag the loop runs until the items run out or the cap is reached. With a non-zero
            // flag it ends after one pass.
            do {
                if (!i.hasNext()) {
                    break;
                }
                CourseItem ci = i.next();

                // Worked example: with maxHomeItems 5 and listFlag 0, the sixth iteration after
                // five accepted items breaks before writing anything. The cap is not checked when
                // listFlag is non-zero.
                if (courseCount >= assignment.maxHomeItems.intValue() && listFlag == 0) {
                    break;
                }
                // These are the defaults for a plain item. A knowledge link replaces
                // recommendedItem and clears dated, and a cleared dated later suppresses the extra
                // book button.
                String recommendedItem = decodeString(2232, 6365);
                boolean dated = true;

                // Untitled items are skipped without being counted.
                if (ci.getTitle() == null) {
                    continue;
                }

                // Only in-process and not-started items pass, plus completed ones when
                // hasM4CSubmission is set. Anything else is skipped and not counted.
                if (!(ci.getStatus() == CourseStatus.IN_PROCESS
                        || ci.getStatus() == CourseStatus.NOT_STARTED
                        || (CourseStatus.isCompleted(ci.getStatus()) && hasM4CSubmission))) {
                    continue;
                }

                // The count is raised before the course is loaded. An item whose load fails
                // therefore still counts toward the cap and prevents the empty-list message.
                courseCount++;
                // The list heading is written once, just before the first accepted item.
                if (courseCount == 1) {
                    s.append(bundle.getString(decodeString(2197, -16914))).append(decodeString(2251, 11933));
                }

                // deepLink is shared across items and must be emptied for each one, otherwise
                // links would pile up.
                deepLink.setLength(0);

                try {
                    // Loading the full course gives access to the catalog options checked below. A
                    // failure here is handled by the per-item catch, not the caller.
                    Course course = offers.getCourseManager().getCourseLoader().load(con, ci.enrollmentId);

                    // These three log lines record the site knowledge center state, the course's
                    // knowledge link option and the user's permission. Each is written as one of
                    // two fixed strings.
                    LoggerFactory.getLogger().info(decodeString(2231, 19465)
                            + (isKnowledgeCenterEnabled(env) ? decodeString(2179, 21992) : decodeString(2234, 6956)));
                    LoggerFactory.getLogger().info(decodeString(2180, -20841)
                            + (course.getCatalogEntry().getOptions().hasKnowledgeLink() ? decodeString(2179, 21992) : decodeString(2234, 6956)));
                    LoggerFactory.getLogger().info(decodeString(2236, -10788)
                            + (permissions.isEnabled(MenuPermission.KNOWLEDGE_CENTER) ? decodeString(2179, 21992) : decodeString(2234, 6956)));

                    // A knowledge link is chosen when the knowledge center is enabled for the
                    // site. It is also chosen when all of these hold: the course offers a visible
                    // knowledge link, the user has the permission, and the user context enables
                    // knowledge links.
                    boolean knowledgeLink = isKnowledgeCenterEnabled(env)
                            || (course.getCatalogEntry().getOptions().hasKnowledgeLink()
                            && permissions.isEnabled(MenuPermission.KNOWLEDGE_CENTER)
                            && offers.getUserContext().knowledgeLinks.isEnabled()
                            && course.getCatalogEntry().getOptions().isKnowledgeLinkVisible());
                    if (knowledgeLink) {
                        // The knowledge link carries the item id and the asOf suffix, so it points
                        // at this item as of the cache load.
                        deepLink.append(offers.getUrl(decodeString(2294, -8860))).append(decodeString(2212, 29041))
                                .append(ci.itemId).append(asOf);
                        recommendedItem = decodeString(2278, -14311);
                        dated = false;
                    }
                    // With listFlag zero exactly one of the two links is built. With a non-zero
                    // flag the standard link is appended after any knowledge link in the same
                    // buffer.
                    if (!knowledgeLink || listFlag != 0) {
                        // construct deep link
                        deepLink.append(offers.getUrl(decodeString(2222, -7084))).append(decodeString(2292, -13506))
                                .append(ci.itemId);
                        deepLink.append(decodeString(2186, -4437)).append(ci.getCatalogId());
                        deepLink.append(decodeString(2240, -19910)).append(ci.enrollmentId);
                        deepLink.append(decodeString(2302, 20975)).append(ci.offeringId);
                        // The title is form-escaped for use as a URL parameter, and a null title
                        // becomes empty. Untitled items have already been skipped above.
                        deepLink.append(decodeString(2287, 18211))
                                .append(UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(ci.getTitle())));
                    }

                    // The icon path depends on both the item's content type and the appearance's
                    // icon set.
                    String iconUrl = ci.contentType.getIconPath(offers.getAppearance().getIconSet());
                    final String tip = bundle.getString(decodeString(2225, -20219));

                    s.append(decodeString(2285, 24326));
                    s.append(new HtmlLink(iconUrl, 0, tip));
                    s.append(decodeString(2244, 14339));
                    // FormFields.appendItem writes the item row from the recommendation text, the
                    // deep link, the title and the details. It also uses a link built by
                    // ItemLinkBuilder for the loaded course.
                    FormFields.appendItem(s, recommendedItem, deepLink.toString(), ci.title,
                            ci.details, course, ci.contentType, new ItemLinkBuilder(offers, session).build(course), assignment);
                    s.append(decodeString(2228, -12163));

                    // The extra book button appears only for dated items, whose main link is not
                    // already a knowledge link. It also needs knowledge links to be enabled and
                    // the user to hold the permission.
                    if (offers.getUserContext().knowledgeLinks.isEnabled() && dated) {
                        if (permissions.isEnabled(MenuPermission.KNOWLEDGE_CENTER)) {
                            // deepLink is cleared again because the row above has already used the
                            // standard link.
                            deepLink.setLength(0);
                            deepLink.append(offers.getUrl(decodeString(2294, -8860)))
                                    .append(decodeString(2212, 29041)).append(ci.itemId)
                                    .append(asOf);
                            s.append(decodeString(2281, 13608));

                            s.append(decodeString(2291, 26588))
                                    .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(2279, 22150))))
                                    .append(decodeString(2286, 28165));
                            s.append(decodeString(2270, -26324));
                            s.append(decodeString(2271, -14041)).append(deepLink.toString())
                                    .append(decodeString(2218, 25463)).append(decodeString(2278, -14311))
                                    .append(decodeString(2219, 30954));

                            // The book icon button takes its title from the same bundle text used
                            // for the escaped tooltip above.
                            s.append(ButtonIcon.BOOK.create()
                                    .setTitle(bundle.getString(decodeString(2279, 22150))));
                            s.append(decodeString(2268, 4721));
                        }
                    }

                    // Closes the item row. It is skipped when the load or a lookup above throws.
                    s.append(decodeString(2283, 29298));
                } catch (AppException e) {
                    // A failing item is logged at INFO with its enrollment id, and the loop moves
                    // on. Markup already written for that item stays in the buffer.
                    final String message = decodeString(2284, 17843) + ci.enrollmentId + decodeString(2229, 14585);
                    LoggerFactory.getLogger().log(LogLevel.INFO, message, e);
                }
            } while (listFlag == 0);
        }

        try {
            s.append(decodeString(2256, 27196));
            // The empty message appears when no item was accepted, whether the list was null,
            // empty or fully filtered out.
            if (courseCount <= 0) {
                s.append(decodeString(2296, 9747)).append(bundle.getString(decodeString(2224, 2926))).append(decodeString(2296, 9747));
            }
        } catch (AppException e) {
            throw wrapException(e);
        }
    }

    /**
     * Determine if the KnowledgeCenter option should be offered.
     *
     * @param env the environment
     * @return true if the knowledge center is enabled and available
     */
    private static final boolean isKnowledgeCenterEnabled( TransactionContext env ) {
        try {
            // Both the user-context flag and the module availability must hold. The first false
            // check returns false at once, without consulting the second.
            if (!(env.getContextManager().getUserContext().knowledgeCenter.isEnabled())) {
                return false;
            }
            if (!(env.getContextManager().getModules().isAvailable(MenuPermission.KNOWLEDGE_CENTER))) {
                return false;
            }
        } catch (AppException e) {
            throw wrapException(e);
        }
        return true;
    }

    /**
     * Appends the home page sections permitted for the user.
     *
     * @param env the environment
     */
    protected static final void appendHomeSections( TransactionContext env ) {
        StringBuilder out = env.getPageBuffer();
        // A zero sectionFlag adds two extra line breaks after the skills link.
        int sectionFlag = AbstractHomeTx.getSectionFlag();
        UserSession session = env.getUserSession();
        ResourceBundle bundle = env.getBundle();
        ContextManager offers = env.getContextManager();
        AccessRights permissions = session.getAccessRights();

        // Render skills
        try {
            // The skills link is offered only in home mode 1, and only with the skills permission.
            // Any other mode writes two line breaks in its place.
            if (getHomeMode(env) == 1) {
                if (permissions.hasAccess(MenuPermission.SKILLS)) {
                    out.append(bundle.getString(decodeString(2298, 15738)));
                    out.append(decodeString(2250, 32210)).append(offers.getUrl(decodeString(2265, -6919)));
                    out.append(decodeString(2291, 26588)).append(decodeString(2286, 28165));
                    out.append(decodeString(2238, -16304) + makeMouseOverScript("") + "").append(decodeString(2282, 16016));
                    out.append(bundle.getString(decodeString(2216, -26961))).append(decodeString(2182, -8680));
                    out.append(new BR());
                    out.append(new BR());
                    if (sectionFlag == 0) {
                        out.append(new BR());
                        out.append(new BR());
                    }
                }
            } else {
                out.append(new BR());
                out.append(new BR());
            }

            // Render catalog search
            if (permissions.hasAccess(MenuPermission.CATALOG_SEARCH)) {
                // Guarded by the catalog search permission. The tooltip text is escaped for
                // ECMAScript, as in the other script attributes.
                out.append(bundle.getString(decodeString(2248, 3196)));
                out.append(decodeString(2264, 15595))
                        .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(2255, -24983))))
                        .append(decodeString(2286, 28165)).append(decodeString(2238, -16304) + makeMouseOverScript("") + "");
                out.append(decodeString(2271, -14041)).append(offers.getUrl(decodeString(2280, -28022))).append(decodeString(2297, -9444));
                out.append(bundle.getString(decodeString(2177, -3879))).append(decodeString(2182, -8680));
                out.append(new BR());
                out.append(new BR());
            }
        } catch (AppException e) {
            throw wrapException(e);
        }

        // Render current learning modules
        try {
            // Unlike the other sections, this one asks the access control service instead of the
            // session's AccessRights.
            if (env.getAccessControl().isAllowed(MenuPermission.CURRENT_LEARNING_MODULES)) {
                out.append(createLinkBlock(env,
                        offers.getUrl(decodeString(2221, -5648)),
                        bundle.getString(decodeString(2213, -12894)),
                        bundle.getString(decodeString(2257, -28086)),
                        null));
            }
        } catch (AppException e) {
            throw wrapException(e);
        }

        // Render current learning
        try {
            // Current learning depends on a site configuration setting, not on a user permission.
            if (offers.getConfiguration().getLearningSettings().isCurrentLearningEnabled()) {
                out.append(createLinkBlock(env,
                        offers.getUrl(decodeString(2214, -31762)),
                        bundle.getString(decodeString(2269, 9304)),
                        bundle.getString(decodeString(2300, -13816)),
                        null));
            }
        } catch (AppException e) {
            throw wrapException(e);
        }

        // render Personal Calendar
        try {
            // The calendar passes one bundle text for both the label and the description.
            if (permissions.hasAccess(MenuPermission.PERSONAL_CALENDAR)) {
                out.append(createLinkBlock(env,
                        offers.getUrl(decodeString(2199, 26768)),
                        bundle.getString(decodeString(2185, 312)),
                        bundle.getString(decodeString(2185, 312)),
                        null));
            }
        } catch (AppException e) {
            throw wrapException(e);
        }

        // Render the task link if the integration is configured and permitted
        ExternalConfig ext = offers.getConfiguration().getTaskIntegration();
        try {
            // The task block needs an integration config with a base URL and the MY_TASKS
            // permission. A missing config or a missing base URL skips it without any message.
            if (((ext != null) && (ext.baseUrl != null))
                    && permissions.hasAccess(MenuPermission.MY_TASKS)) {
                out.append(createStatusBlock(env));
            }
        } catch (AppException e) {
            throw wrapException(e);
        }

        // Render the home image if one is configured
        try {
            // The property key comes from the homeImage setting itself. A null or whitespace-only
            // value skips the image.
            if (!isBlankString(offers.getUserContext().properties.getProperty(offers.getUserContext().homeImage.getPropertyKey()))) {
                // render receives the environment cast to ViewContext, so the TransactionContext
                // passed in must also be a ViewContext.
                out.append(offers.getUserContext().homeImage.render((ViewContext) env));
            }
        } catch (AppException e) {
            throw wrapException(e);
        }
    }

    /**
     * Returns true for null or for a string that is empty after trimming, so whitespace-only
     * values count as blank.
     */
    private static final boolean isBlankString( String s ) {
        try {
            return s == null || s.trim().equals("");
        } catch (AppException e) {
            throw wrapException(e);
        }
    }

    /**
     * Creates and returns a link on the home page in an ElementContainer.
     *
     * @param env the environment
     * @param url the link URL
     * @param labelKey the key for the label
     * @param descKey the key for the description
     * @param target the optional target
     * @return the container
     */
    protected static final ElementContainer createLinkBlock( TransactionContext env, String url, String labelKey, String descKey, String target ) {
        ElementContainer ec = new ElementContainer();
        // The link is built first and inserted into a bundle pattern by MessageFormat, which
        // writes the anchor in its string form. Two line breaks follow each block.
        ec.addElement(MessageFormat.format(env.getBundle().getString(decodeString(2289, -11325)),
                createLink(env, url, labelKey, descKey, target)));
        ec.addElement(new BR());
        ec.addElement(new BR());
        return ec;
    }

    /**
     * Creates and returns a link on the home page.
     *
     * @param env the environment
     * @param url the link URL
     * @param labelKey the key for the label
     * @param descKey the key for the description
     * @param target the optional target
     * @return the link
     */
    private static final A createLink( TransactionContext env, String url, String labelKey, String descKey, String target ) {
        ResourceBundle bundle = env.getBundle();
        // The anchor label is looked up in the bundle with labelKey.
        A anchor = new A(url, bundle.getString(labelKey));
        try {
            // Mouse-over shows the description, and mouse-out runs the same script with empty
            // text.
            anchor.setOnMouseOver(makeMouseOverScript(bundle.getString(descKey)));
            anchor.setOnMouseOut(makeMouseOverScript(""));
            // A null target leaves the anchor without a target attribute.
            if (target != null) {
                anchor.setTarget(target);
            }
            return anchor;
        } catch (AppException e) {
            throw wrapException(e);
        }
    }

    /**
     * Wraps the escaped description in a mouse-over script.
     *
     * @param description a description of the link
     * @return the script
     */
    static final String makeMouseOverScript( String description ) {
        // The description is escaped for ECMAScript, so quotes and line breaks in it are written
        // as escapes inside the script string between the fixed prefix and suffix. An empty
        // description gives the script used on mouse-out.
        return decodeString(2198, -25794)
                + StringEscapeUtils.escapeEcmaScript(description) + decodeString(2190, -5930);
    }

    /**
     * Creates and returns the task message and link in an ElementContainer.
     *
     * @param env the environment
     * @return the container
     */
    private static final Element createStatusBlock( TransactionContext env ) {
        // Mirrors createLinkBlock: the formatted message, then two line breaks.
        ElementContainer ec = new ElementContainer();
        ec.addElement(formatStatusMessage(env));
        ec.addElement(new BR());
        ec.addElement(new BR());
        return ec;
    }

    /**
     * Formats the text for the "My Tasks" link.
     *
     * @param env the environment
     * @return the text
     */
    private static final String formatStatusMessage( TransactionContext env ) {
        // The message pattern comes from LocaleMessages for the request locale and receives the
        // site link as its only argument.
        return MessageFormat.format(LocaleMessages.getString2(decodeString(2191, 16469), env.getLocale()), createSiteLink(env));
    }

    /**
     * Creates the "My Tasks" link on the home page.
     *
     * @param env the environment
     * @return the link
     */
    private static final Element createSiteLink( TransactionContext env ) {
        // The URL comes from ExternalLinks.urlFor for this environment, and the label comes from
        // LocaleMessages in the request locale.
        A anchor = new A(ExternalLinks.urlFor(env), LocaleMessages.getString2(decodeString(2249, 10279), env.getLocale()));
        try {
            // The target is set only when the configuration defines one.
            if (env.getContextManager().getConfiguration().getTaskLinkTarget() != null) {
                anchor.setTarget(env.getContextManager().getConfiguration().getTaskLinkTarget());
            }
            return anchor;
        } catch (AppException e) {
            throw wrapException(e);
        }
    }

    private static AppException wrapException( AppException e ) {
        return e;
    }

    // string storage
    private static final String[] encodedStrings;
    /**
     * Cache of decoded values with the same size and indexing as encodedStrings. A slot stays null
     * until decodeString first fills it.
     */
    private static final String[] decodedStrings;

    static {
        // The initializer prepares 117 entries from two blocks, and each block is a run of chunks,
        // each preceded by its length.
        String[] strings = new String[117];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // The first chunk length is given here. Each later length is read from the character that
        // follows the previous chunk.
        char chunkLength = '\b';
        int pos = -1;
        int seed = 30;
        boolean secondBlock = false;

        // Trace with chunkLength 8: pos goes from -1 to 0, and chars 0 to 7 are taken. pos then
        // becomes 8, and if 8 is inside the data, the char at 8 gives the next length, with the
        // next chunk starting at 9.
        while (true) {
            pos++;
            char[] cs = data.substring(pos, pos + chunkLength).toCharArray();
            int kidx = 0;
            do {
                int dkey;
                // The XOR value for each char cycles through seven constants by position, so chars
                // 0 and 7 use the same one.
                switch (kidx % 7) {
                    case 0:
                        dkey = 14;
                        break;
                    case 1:
                        dkey = 23;
                        break;
                    case 2:
                        dkey = 120;
                        break;
                    case 3:
                        dkey = 28;
                        break;
                    case 4:
                        dkey = 102;
                        break;
                    case 5:
                        dkey = 87;
                        break;
                    default:
                        dkey = 255;
                        break;
                }
                // Each constant is combined with the block seed. For the first position of the
                // first block that is 30 ^ 14 = 16.
                cs[kidx] = (char) (cs[kidx] ^ (seed ^ dkey));
                kidx++;
            } while (kidx < cs.length);

            // Entries are interned and stored in order, so an entry's index is its position across
            // both blocks together.
            strings[count++] = new String(cs).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
            } else if (secondBlock) {
                // When the first block ends, the loop resets to the second block with its own seed
                // and first length. The end of the second block stops the loop.
                break;
            } else {
                // switch to the second block of encoded strings
                data = "";
                dataLength = "".length();
                chunkLength = '\u0014';
                pos = -1;
                seed = 179;
                secondBlock = true;
            }
        }
        encodedStrings = strings;
        // Allocated empty here. decodeString fills it one entry at a time on first use.
        decodedStrings = new String[117];
    }

    /**
     * Maps the scrambled index to a slot and decodes that entry once, using two byte streams
     * derived from keys and the entry's first char. Later calls return the cached interned result.
     */
    private static String decodeString(int strIdx, int keys) {

        char[]  cs;
        int     kidx;
        int     eidx;
        int     key;
        int     dkey;
        int     mkey;

        // The index is XORed with 0x8e6 to find the slot. For 2263 that is 0x8d7 ^ 0x8e6 = 0x31,
        // slot 49.
        strIdx = (strIdx ^ 0x8e6) & 0xffff;
        if (decodedStrings[strIdx] == null) {

            cs = encodedStrings[strIdx].toCharArray();

            // The low byte of the first char selects a base value from the table, and that value
            // is subtracted from both bytes of keys below.
            switch (cs[0] & 0xff) {
            case 0: key = 235; break;
            case 1: key = 172; break;
            case 2: key = 165; break;
            case 3: key = 100; break;
            case 4: key = 147; break;
            case 5: key = 223; break;
            case 6: key = 80; break;
            case 7: key = 232; break;
            case 8: key = 127; break;
            case 9: key = 73; break;
            case 10: key = 138; break;
            case 11: key = 26; break;
            case 12: key = 176; break;
            case 13: key = 213; break;
            case 14: key = 199; break;
            case 15: key = 55; break;
            case 16: key = 59; break;
            case 17: key = 247; break;
            case 18: key = 120; break;
            case 19: key = 139; break;
            case 20: key = 157; break;
            case 21: key = 11; break;
            case 22: key = 50; break;
            case 23: key = 94; break;
            case 24: key = 77; break;
            case 25: key = 212; break;
            case 26: key = 251; break;
            case 27: key = 57; break;
            case 28: key = 200; break;
            case 29: key = 78; break;
            case 30: key = 118; break;
            case 31: key = 61; break;
            case 32: key = 109; break;
            case 33: key = 215; break;
            case 34: key = 122; break;
            case 35: key = 249; break;
            case 36: key = 226; break;
            case 37: key = 144; break;
            case 38: key = 214; break;
            case 39: key = 21; break;
            case 40: key = 68; break;
            case 41: key = 48; break;
            case 42: key = 208; break;
            case 43: key = 3; break;
            case 44: key = 89; break;
            case 45: key = 33; break;
            case 46: key = 20; break;
            case 47: key = 7; break;
            case 48: key = 67; break;
            case 49: key = 6; break;
            case 50: key = 128; break;
            case 51: key = 37; break;
            case 52: key = 161; break;
            case 53: key = 16; break;
            case 54: key = 253; break;
            case 55: key = 52; break;
            case 56: key = 130; break;
            case 57: key = 108; break;
            case 58: key = 224; break;
            case 59: key = 254; break;
            case 60: key = 222; break;
            case 61: key = 125; break;
            case 62: key = 178; break;
            case 63: key = 19; break;
            case 64: key = 209; break;
            case 65: key = 87; break;
            case 66: key = 167; break;
            case 67: key = 136; break;
            case 68: key = 40; break;
            case 69: key = 219; break;
            case 70: key = 183; break;
            case 71: key = 15; break;
            case 72: key = 43; break;
            case 73: key = 151; break;
            case 74: key = 181; break;
            case 75: key = 150; break;
            case 76: key = 231; break;
            case 77: key = 12; break;
            case 78: key = 225; break;
            case 79: key = 75; break;
            case 80: key = 192; break;
            case 81: key = 152; break;
            case 82: key = 203; break;
            case 83: key = 76; break;
            case 84: key = 242; break;
            case 85: key = 51; break;
            case 86: key = 2; break;
            case 87: key = 115; break;
            case 88: key = 22; break;
            case 89: key = 32; break;
            case 90: key = 42; break;
            case 91: key = 153; break;
            case 92: key = 164; break;
            case 93: key = 36; break;
            case 94: key = 74; break;
            case 95: key = 187; break;
            case 96: key = 166; break;
            case 97: key = 92; break;
            case 98: key = 110; break;
            case 99: key = 117; break;
            case 100: key = 245; break;
            case 101: key = 170; break;
            case 102: key = 56; break;
            case 103: key = 210; break;
            case 104: key = 83; break;
            case 105: key = 96; break;
            case 106: key = 119; break;
            case 107: key = 198; break;
            case 108: key = 133; break;
            case 109: key = 174; break;
            case 110: key = 31; break;
            case 111: key = 131; break;
            case 112: key = 179; break;
            case 113: key = 246; break;
            case 114: key = 72; break;
            case 115: key = 53; break;
            case 116: key = 64; break;
            case 117: key = 114; break;
            case 118: key = 168; break;
            case 119: key = 154; break;
            case 120: key = 175; break;
            case 121: key = 180; break;
            case 122: key = 101; break;
            case 123: key = 140; break;
            case 124: key = 189; break;
            case 125: key = 35; break;
            case 126: key = 63; break;
            case 127: key = 229; break;
            case 128: key = 141; break;
            case 129: key = 17; break;
            case 130: key = 10; break;
            case 131: key = 84; break;
            case 132: key = 186; break;
            case 133: key = 159; break;
            case 134: key = 79; break;
            case 135: key = 44; break;
            case 136: key = 236; break;
            case 137: key = 25; break;
            case 138: key = 207; break;
            case 139: key = 197; break;
            case 140: key = 0; break;
            case 141: key = 111; break;
            case 142: key = 116; break;
            case 143: key = 93; break;
            case 144: key = 103; break;
            case 145: key = 91; break;
            case 146: key = 220; break;
            case 147: key = 4; break;
            case 148: key = 190; break;
            case 149: key = 205; break;
            case 150: key = 143; break;
            case 151: key = 18; break;
            case 152: key = 216; break;
            case 153: key = 234; break;
            case 154: key = 191; break;
            case 155: key = 221; break;
            case 156: key = 255; break;
            case 157: key = 106; break;
            case 158: key = 142; break;
            case 159: key = 233; break;
            case 160: key = 132; break;
            case 161: key = 171; break;
            case 162: key = 156; break;
            case 163: key = 60; break;
            case 164: key = 49; break;
            case 165: key = 160; break;
            case 166: key = 202; break;
            case 167: key = 158; break;
            case 168: key = 149; break;
            case 169: key = 112; break;
            case 170: key = 58; break;
            case 171: key = 162; break;
            case 172: key = 65; break;
            case 173: key = 240; break;
            case 174: key = 137; break;
            case 175: key = 230; break;
            case 176: key = 14; break;
            case 177: key = 124; break;
            case 178: key = 155; break;
            case 179: key = 88; break;
            case 180: key = 23; break;
            case 181: key = 134; break;
            case 182: key = 47; break;
            case 183: key = 184; break;
            case 184: key = 238; break;
            case 185: key = 241; break;
            case 186: key = 206; break;
            case 187: key = 248; break;
            case 188: key = 188; break;
            case 189: key = 218; break;
            case 190: key = 113; break;
            case 191: key = 228; break;
            case 192: key = 237; break;
            case 193: key = 39; break;
            case 194: key = 98; break;
            case 195: key = 45; break;
            case 196: key = 70; break;
            case 197: key = 81; break;
            case 198: key = 95; break;
            case 199: key = 62; break;
            case 200: key = 244; break;
            case 201: key = 46; break;
            case 202: key = 121; break;
            case 203: key = 146; break;
            case 204: key = 193; break;
            case 205: key = 28; break;
            case 206: key = 145; break;
            case 207: key = 1; break;
            case 208: key = 123; break;
            case 209: key = 38; break;
            case 210: key = 177; break;
            case 211: key = 243; break;
            case 212: key = 99; break;
            case 213: key = 182; break;
            case 214: key = 196; break;
            case 215: key = 85; break;
            case 216: key = 8; break;
            case 217: key = 86; break;
            case 218: key = 27; break;
            case 219: key = 97; break;
            case 220: key = 82; break;
            case 221: key = 194; break;
            case 222: key = 34; break;
            case 223: key = 41; break;
            case 224: key = 204; break;
            case 225: key = 107; break;
            case 226: key = 239; break;
            case 227: key = 169; break;
            case 228: key = 217; break;
            case 229: key = 90; break;
            case 230: key = 163; break;
            case 231: key = 71; break;
            case 232: key = 13; break;
            case 233: key = 66; break;
            case 234: key = 201; break;
            case 235: key = 173; break;
            case 236: key = 250; break;
            case 237: key = 24; break;
            case 238: key = 102; break;
            case 239: key = 227; break;
            case 240: key = 185; break;
            case 241: key = 9; break;
            case 242: key = 252; break;
            case 243: key = 195; break;
            case 244: key = 129; break;
            case 245: key = 29; break;
            case 246: key = 5; break;
            case 247: key = 211; break;
            case 248: key = 69; break;
            case 249: key = 104; break;
            case 250: key = 126; break;
            case 251: key = 30; break;
            case 252: key = 135; break;
            case 253: key = 105; break;
            case 254: key = 54; break;
            default:  key = 148; break;
            }
            eidx = cs.length;

            mkey = key;
            // keys supplies two bytes. For -22746 the low 16 bits are 0xa726, which gives 0x26
            // (38) here and 0xa7 (167) for the odd-position stream.
            dkey = keys & 0xff;
            dkey = dkey - mkey;
            // The subtraction is wrapped into 0 to 255. With a base value of 100, 38 - 100 = -62
            // becomes 194.
            if (dkey < 0) {
                dkey += 0x100;
            }
            kidx = ((keys & 0xffff) >>> 8) - mkey;
            if (kidx < 0) {
                kidx += 0x100;
            }
            // Even positions use one stream and odd positions the other. After each char, its
            // stream is rotated right by three bits and mixed with the decoded char, so each
            // output char depends on all earlier chars of the same parity.
            for (int i = 0; i < eidx; i++) {
                if ((i % 2) == 0) {
                    cs[i] ^= dkey;
                    // Rotation example: 38 is 00100110, and rotated right by three within a byte
                    // it becomes 11000100, which is 196, before the XOR.
                    dkey = ((dkey >>> 3) | (dkey << 5)) ^ cs[i];
                    // The mask keeps the stream to a byte by dropping the bits pushed above bit
                    // seven by the left shift.
                    dkey = dkey & 0xff;
                } else {
                    cs[i] ^= kidx;
                    kidx = ((kidx >>> 3) | (kidx << 5)) ^ cs[i];
                    kidx = kidx & 0xff;
                }
            }

            // Interned and cached, so every later call for the same slot returns the same instance
            // without decoding again.
            decodedStrings[strIdx] = (new String(cs)).intern();
        }

        return decodedStrings[strIdx];
    }

}
