/*
 * Builds pieces of a learning-portal home page, either as text appended to a StringBuilder or as
 * ECS elements, and shows each piece only when the session's access rights and the context
 * settings allow it. buildResult picks the page title message. appendAccessLinks adds a block of
 * mail, forum and message-board links. appendCourseList lists the assigned user's course entries,
 * with optional book links. appendPageBody writes the skills, catalog, learning-module, calendar,
 * task and custom-content sections into the transaction's page buffer. Markup fragments, parameter
 * names and bundle keys come from lookupString, which decodes entries of a static table on first
 * use and caches them.
 */
package com.lorlator.custom.enrollment;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.CourseFinder;
import com.lorlator.appl.CourseRecord;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseItemTree;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.exception.AccessException;
import com.lorlator.external.tasks.web.TaskLinks;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.FormFields;
import com.lorlator.util.LabelValue;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.util.Messages;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.widget.ColoredLink;
import com.lorlator.view.util.CourseLinker;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;

/**
 * Base for home-page transactions: subclasses implement getContent and prepare, and the static
 * helpers below do the shared rendering, so they hold no instance state.
 */
abstract class AbstractLdsHomeTx
    implements Transaction
{

    /**
     * Implemented by each subclass; no method in this class calls it.
     */
    protected abstract LabelValue getContent(TransactionContext transactioncontext);

    /**
     * Returns a message carrying the assignment's title and description when assignment mode is
     * on, and a message with no arguments otherwise. In assignment mode the assignment must be
     * present, because getTitle and getDescription are called directly on what assignmentOrNull
     * returns.
     */
    public static final LabelValue buildResult(TransactionContext transactioncontext)
    {
        try
        {
            // The assignment-mode flag alone chooses between the two message keys; no other
            // setting is read here.
            if(transactioncontext.getContextManager().getSettings().assignmentMode.getBoolean())
                return new LocalizedMessage(lookupString(-13048, -13691), new Object[] {
                    transactioncontext.assignmentOrNull().getTitle(), transactioncontext.assignmentOrNull().getDescription()
                });
        }
        catch(AccessException exception)
        {
            // wrapException returns its argument unchanged, so the original AccessException goes
            // up to the caller; every catch block in this class follows this pattern.
            throw wrapException(exception);
        }
        // Reached when assignment mode is off, or when the flag is false after the setting is
        // read.
        return new LocalizedMessage(lookupString(-12939, 22375));
    }

    /**
     * Implemented by each subclass and may fail with SQLException; it is not called from this
     * class.
     */
    abstract void prepare(TransactionContext transactioncontext)
        throws SQLException;

    /**
     * Reads the homeMode setting as an int; appendPageBody gives the value 1 special handling and
     * treats every other value alike.
     */
    protected static final int getMode(TransactionContext transactioncontext)
    {
        return transactioncontext.getContextManager().getSettings().homeMode.getInt();
    }

    /**
     * Collects up to three links (mail, forum, message board) in a local buffer, one for each
     * right whose access level is above NO_ACCESS. Only when at least one link was collected does
     * it write a heading and wrapper around them into stringbuilder; with no granted right,
     * stringbuilder is left untouched.
     */
    protected static final void appendAccessLinks(StringBuilder stringbuilder, ResourceBundle resourcebundle, AccessRights accessrights, UserSession usersession, TransactionContext transactioncontext)
    {
        // A separate buffer is used so the emptiness check at the end can decide whether the
        // wrapper and heading are written at all.
        StringBuilder links = new StringBuilder();
        try
        {
            // The level is compared against the ordinal of NO_ACCESS, so any level numerically
            // above that ordinal counts as access.
            if(accessrights.getAccessLevel(AccessRight.MAIL.getCode()) > AccessLevel.NO_ACCESS.ordinal())
            {
                // The mail entry puts together the resolved URL, a tooltip passed through
                // escapeEcmaScript because it is placed inside script text, and the plain label
                // from the bundle.
                links.append(lookupString(-12945, 14121)).append(transactioncontext.getContextManager().resolveUrl(lookupString(-12998, -17367))).append(lookupString(-13041, -29626)).append(StringEscapeUtils.escapeEcmaScript(resourcebundle.getString(lookupString(-13016, -29311)))).append(lookupString(-12955, 13881)).append(resourcebundle.getString(lookupString(-13054, -28280))).append(lookupString(-13007, 7190));
                // The count suffix appears only for a positive count. For example, a count of 3
                // appends a fragment, then "3", a space and the bundle text; a count of 0 adds
                // nothing.
                if(usersession.getCount() > 0)
                    links.append(lookupString(-13052, -16453)).append(usersession.getCount()).append(" ").append(resourcebundle.getString(lookupString(-13003, 21308))).append("");
                // Closes the mail entry whether or not the count suffix was written.
                links.append(lookupString(-12935, 27977));
            }
        }
        catch(AccessException exception)
        {
            throw wrapException(exception);
        }
        try
        {
            // The forum entry also embeds the script from mouseOverScript with empty text, and it
            // resolves its URL after the tooltip rather than before it.
            if(accessrights.getAccessLevel(AccessRight.FORUM.getCode()) > AccessLevel.NO_ACCESS.ordinal())
                links.append(lookupString(-13011, -2422)).append(lookupString(-12930, 14066) + mouseOverScript("") + "").append(lookupString(-13041, -29626)).append(StringEscapeUtils.escapeEcmaScript(resourcebundle.getString(lookupString(-13026, -25376)))).append(lookupString(-12957, -6031)).append(lookupString(-12993, 17191)).append(transactioncontext.getContextManager().resolveUrl(lookupString(-12944, 27921))).append(lookupString(-12934, 11747)).append(lookupString(-13044, -16846)).append(resourcebundle.getString(lookupString(-13051, -9717))).append(lookupString(-13004, 31370));
        }
        catch(AccessException exception)
        {
            throw wrapException(exception);
        }
        try
        {
            // The message-board entry uses one bundle key for both the escaped tooltip and the
            // visible label.
            if(accessrights.getAccessLevel(AccessRight.MESSAGE_BOARD.getCode()) > AccessLevel.NO_ACCESS.ordinal())
                links.append(lookupString(-12945, 14121)).append(transactioncontext.getContextManager().resolveUrl(lookupString(-12948, -7527))).append(lookupString(-13041, -29626)).append(StringEscapeUtils.escapeEcmaScript(resourcebundle.getString(lookupString(-13015, 12695)))).append(lookupString(-12955, 13881)).append(resourcebundle.getString(lookupString(-13015, 12695))).append(lookupString(-13000, -5135));
        }
        catch(AccessException exception)
        {
            throw wrapException(exception);
        }
        // An empty buffer means no right was granted, so no heading or wrapper is written.
        if(links.length() > 0)
        {
            // The opening fragments and heading come first, then the links, then two closing
            // fragments; these appends must stay in this order so that openers and closers stay
            // paired.
            stringbuilder.append(lookupString(-13021, -7286));
            stringbuilder.append(lookupString(-13042, -8031));
            stringbuilder.append(lookupString(-12997, 6669)).append(resourcebundle.getString(lookupString(-13049, -19286))).append(lookupString(-12994, 1451));
            stringbuilder.append(lookupString(-12946, 11511));
            stringbuilder.append(lookupString(-13043, -25575));
            stringbuilder.append(links.toString());
            stringbuilder.append(lookupString(-13031, 10500));
            stringbuilder.append(lookupString(-13005, 22062));
        }
    }

    /**
     * Lists the assigned user's course items for the current bundle. It skips untitled entries and
     * entries whose status is not shown, writes a heading before the first shown entry, and then
     * writes an icon link, the course entry and an optional book link for each shown entry. A
     * limit can stop the list early. The list is always wrapped in an opening and a closing
     * fragment, and a "none" message is added when nothing was shown.
     */
    protected static final void appendCourseList(StringBuilder stringbuilder, UserSession usersession, Connection connection, ResourceBundle resourcebundle, TransactionContext transactioncontext, ContextSettings systemsettings)
    {
        // Decides whether completed courses are shown; with this disabled, only in-process and
        // not-started courses can appear.
        boolean showFinished = systemsettings.showCompleted.isEnabled();
        // The flags array is only ever tested for null here. When it is null, the do-while below
        // runs its body at most once, the course limit never applies, and the launch URL is always
        // built.
        int flags[] = LdsSearchResult.getFlags();
        ContextManager appcontext = transactioncontext.getContextManager();
        int activeFlags[] = flags;
        AccessRights accessrights = usersession.getAccessRights();
        // The assigned user, not the session user, is the one whose course tree is listed.
        User assigneduser = transactioncontext.assignment().get();
        try
        {
            // When the yes/no request parameter is set, the user is refreshed and that user's
            // course cache is cleared before the tree is read at getCourseTree, so the tree is
            // built from fresh data; doing this after reading the tree would have no effect on
            // this page.
            if(transactioncontext.getYnParameter(lookupString(-13040, 28121)))
            {
                assigneduser.refresh(appcontext, connection);
                appcontext.getCourseManager().clearCache(connection, assigneduser.getId());
            }
        }
        catch(AccessException exception)
        {
            throw wrapException(exception);
        }
        // The tree is limited to the context's catalog scope.
        CourseItemTree coursetranscriptcache = assigneduser.getCourseTree(appcontext, appcontext.getCatalogScope());
        // A null list skips the loop entirely, so shown stays 0 and only the wrapper and the
        // "none" message are written.
        List list = coursetranscriptcache.getItemsForBundle(transactioncontext.getConnection(), transactioncontext.getBundle());
        // The tree's load timestamp is added to direct and book URLs.
        String loadTimeParam = lookupString(-13008, 3402) + coursetranscriptcache.getLoadedAt();
        // Counts the entries actually rendered; it drives the one-time heading, the course limit
        // and the "none" message.
        int shown = 0;
        // Opening fragment for the list; it is always written and is closed after the loop.
        stringbuilder.append(lookupString(-13024, 31890));
        if(list != null)
        {
            Iterator iterator = list.iterator();
            // The loop ends through the explicit hasNext break; each continue jumps to the while
            // condition, so when activeFlags is null a skipped entry also ends the loop.
            do
            {
                if(!iterator.hasNext())
                    break;
                Course courseentry = (Course)iterator.next();
                // The limit is checked before the status filter, so skipped entries never count
                // toward it. For example, with homeCourseLimit 5, once shown reaches 5 the next
                // iteration breaks before rendering anything, giving at most 5 entries.
                try
                {
                    // the course limit applies unless the user's attribute matches one of the two exempt values
                    if(!lookupString(-12952, 27375).equals(assigneduser.getAttribute(1)) && !lookupString(-13053, 4713).equals(assigneduser.getAttribute(1)) && shown >= systemsettings.homeCourseLimit.getValue() && activeFlags != null)
                        break;
                }
                catch(AccessException exception)
                {
                    throw wrapException(exception);
                }
                // Default link target, replaced when the direct URL is used.
                String linkTarget = lookupString(-13032, -18805);
                // Stays 1 unless the direct URL is used; the book-link check requires it to be
                // non-zero, so the same direct URL is not offered twice.
                int bookLinkAllowed = 1;
                try
                {
                    // An entry is skipped if it has no title, or if its status is neither
                    // IN_PROCESS nor NOT_STARTED and it is not a completed course with
                    // showFinished on. For example, a completed course with showCompleted disabled
                    // is skipped and does not raise shown.
                    if(courseentry.getTitle() == null || courseentry.getStatus() != CourseStatus.IN_PROCESS && courseentry.getStatus() != CourseStatus.NOT_STARTED && (!CourseStatus.isCompleted(courseentry.getStatus()) || !showFinished))
                        continue;
                    // The pre-increment makes the heading appear exactly once, when shown first
                    // becomes 1.
                    if(++shown == 1)
                        stringbuilder.append(resourcebundle.getString(lookupString(-12960, -18126))).append(lookupString(-12941, 19802));
                }
                catch(AccessException exception)
                {
                    throw wrapException(exception);
                }
                try
                {
                    // Uses the default finder only when there is no context manager, and the
                    // manager's finder otherwise.
                    CourseFinder enrollmentprovider = appcontext == null ? CourseRecord.defaultFinder : appcontext.getCourseManager().getCourseFinder();
                    // The record's definition supplies the content type used in the decisions
                    // below; an AccessException from here on is handled by the per-entry catch at
                    // the bottom.
                    CourseRecord enrollment = enrollmentprovider.find(connection, courseentry.itemId);
                    // Three info log lines follow, each recording one of two fixed strings for one
                    // condition: the knowledge-center feature flag plus feature access, the item's
                    // content type, and the user's KNOWLEDGE_CENTER right.
                    LoggerFactory.Log applogger = LoggerFactory.getLogger();
                    StringBuilder logline = (new StringBuilder()).append(lookupString(-13002, 31599));
                    String logvalue;
                    if(systemsettings.knowledgeCenter.isEnabled() && appcontext.getFeatureAccess().hasAccess(Permission.KNOWLEDGE_CENTER))
                        logvalue = lookupString(-12936, -29753);
                    else
                        logvalue = lookupString(-13013, 16586);
                    applogger.info(logline.append(logvalue).toString());
                    applogger = LoggerFactory.getLogger();
                    logline = (new StringBuilder()).append(lookupString(-13012, -8595));
                    if(enrollment.getDefinition().getContentType().isKnowledgeCenterItem())
                        logvalue = lookupString(-12936, -29753);
                    else
                        logvalue = lookupString(-13013, 16586);
                    applogger.info(logline.append(logvalue).toString());
                    applogger = LoggerFactory.getLogger();
                    logline = (new StringBuilder()).append(lookupString(-13014, 25458));
                    if(accessrights.isGranted(AccessRight.KNOWLEDGE_CENTER))
                        logvalue = lookupString(-12936, -29753);
                    else
                        logvalue = lookupString(-13013, 16586);
                    applogger.info(logline.append(logvalue).toString());
                    StringBuilder courseUrl = new StringBuilder(100);
                    // Since && binds tighter than ||, the direct URL is used either when the
                    // knowledge-center feature is enabled and accessible, or when all four item
                    // and user conditions hold together (knowledge-center item, granted right,
                    // book links enabled, content has a book).
                    boolean openDirectly = systemsettings.knowledgeCenter.isEnabled() && appcontext.getFeatureAccess().hasAccess(Permission.KNOWLEDGE_CENTER)
                        || enrollment.getDefinition().getContentType().isKnowledgeCenterItem() && accessrights.isGranted(AccessRight.KNOWLEDGE_CENTER) && systemsettings.bookLinks.isEnabled() && enrollment.getDefinition().getContentType().hasBook();
                    if(openDirectly)
                    {
                        // The direct URL carries the item id followed by the load-time parameter.
                        courseUrl.append(appcontext.resolveUrl(lookupString(-13030, -5633))).append(lookupString(-12996, 20672)).append(courseentry.itemId).append(loadTimeParam);
                        linkTarget = lookupString(-12951, -12797);
                        bookLinkAllowed = 0;
                    }
                    // Runs when the direct URL was not used, and also whenever activeFlags is
                    // null.
                    if(!openDirectly || activeFlags == null)
                    {
                        courseUrl.append(appcontext.resolveUrl(lookupString(-13023, -31129))).append(lookupString(-12933, -87)).append(courseentry.itemId);
                        courseUrl.append(lookupString(-13036, 30646)).append(courseentry.getType());
                        courseUrl.append(lookupString(-13029, 3761)).append(courseentry.courseId);
                        courseUrl.append(lookupString(-13022, -19052)).append(courseentry.sessionId);
                        // The title is form-encoded, so spaces and ampersands in it do not break
                        // the query string.
                        courseUrl.append(lookupString(-13056, -2175)).append(UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(courseentry.getTitle())));
                    }
                    // The logo URL is resolved against the context's image base path.
                    String imageUrl = courseentry.logo.getUrl(appcontext.getPaths().getImageBase());
                    String altText = resourcebundle.getString(lookupString(-12949, 8367));
                    stringbuilder.append(lookupString(-13034, -16455));
                    stringbuilder.append(new ColoredLink(imageUrl, 0, altText));
                    stringbuilder.append(lookupString(-13006, -23939));
                    // The main entry gets the chosen target and URL, the entry's description,
                    // details and logo, and the launch link built by CourseLinker for the found
                    // record.
                    FormFields.appendCourseEntry(stringbuilder, linkTarget, courseUrl.toString(), courseentry.description, courseentry.details, enrollment, courseentry.logo, new CourseLinker(transactioncontext).getLaunchLink(enrollment), systemsettings);
                    stringbuilder.append(lookupString(-12942, 3747));
                    // A book link needs four things: book links enabled in the settings, the
                    // direct URL not already used, content that has a book, and the user's
                    // KNOWLEDGE_CENTER right.
                    if(appcontext.getSettings().bookLinks.isEnabled() && bookLinkAllowed != 0 && enrollment.getDefinition().getContentType().hasBook() && accessrights.isGranted(AccessRight.KNOWLEDGE_CENTER))
                    {
                        // Clears the reused builder so that only the direct URL remains, built the
                        // same way as in the direct-open case.
                        courseUrl.setLength(0);
                        courseUrl.append(appcontext.resolveUrl(lookupString(-13030, -5633))).append(lookupString(-12996, 20672)).append(courseentry.itemId).append(loadTimeParam);
                        stringbuilder.append(lookupString(-12929, -6440));
                        stringbuilder.append(lookupString(-13041, -29626)).append(StringEscapeUtils.escapeEcmaScript(resourcebundle.getString(lookupString(-12943, 7515)))).append(lookupString(-12957, -6031));
                        stringbuilder.append(lookupString(-13045, 29031));
                        stringbuilder.append(lookupString(-12940, 32268)).append(courseUrl.toString()).append(lookupString(-13046, -4940)).append(lookupString(-12951, -12797)).append(lookupString(-12954, 5904));
                        // The book icon's title uses the same bundle text as the escaped tooltip
                        // above it.
                        stringbuilder.append(IconType.BOOK.createIcon().setTitle(resourcebundle.getString(lookupString(-12943, 7515))));
                        stringbuilder.append(lookupString(-13019, -27256));
                    }
                    // Closing fragment for one rendered entry.
                    stringbuilder.append(lookupString(-12999, 3322));
                }
                catch(AccessException exception)
                {
                    // A failure for one entry is logged at INFO with the course id, and the loop
                    // moves on; any fragments already appended for that entry stay in
                    // stringbuilder.
                    String message = lookupString(-13025, -15174) + courseentry.courseId + lookupString(-12956, -15987);
                    LoggerFactory.getLogger().log(LogLevel.INFO, message, exception);
                    continue;
                }
            } while(activeFlags != null);
        }
        try
        {
            // Closes the opening fragment written before the loop.
            stringbuilder.append(lookupString(-13020, 29052));
            // The "none" message, framed by line breaks, appears only when no entry was rendered,
            // whether the list was null, empty or fully filtered.
            if(shown <= 0)
                stringbuilder.append(new BR()).append(resourcebundle.getString(lookupString(-12953, 19493))).append(new BR());
        }
        catch(AccessException exception)
        {
            throw wrapException(exception);
        }
    }

    /**
     * Appends the home-page body to the transaction's page buffer in a fixed order: the skills
     * link, catalog search, current learning modules, a link enabled by a portal feature flag,
     * personal calendar, the task section and custom content. Each block is gated on its own right
     * or setting, and the order of the blocks is the order on the page.
     */
    protected static final void appendPageBody(TransactionContext transactioncontext)
    {
        int flags[] = LdsSearchResult.getFlags();
        StringBuilder stringbuilder = transactioncontext.getPageBuffer();
        UserSession usersession = transactioncontext.getUserSession();
        ResourceBundle resourcebundle = transactioncontext.getBundle();
        int activeFlags[] = flags;
        AccessRights accessrights = usersession.getAccessRights();
        try
        {
            // With a mode other than 1, only two line breaks are written here; with mode 1 and no
            // SKILLS access, nothing is written.
            if(getMode(transactioncontext) != 1)
            {
                stringbuilder.append(new BR());
                stringbuilder.append(new BR());
            } else
            if(accessrights.hasAccess(AccessRight.SKILLS))
            {
                // The skills block writes bundle text, then the resolved link, then the empty
                // mouse-over script and the label.
                stringbuilder.append(resourcebundle.getString(lookupString(-13035, -13613)));
                stringbuilder.append(lookupString(-13033, -19878)).append(transactioncontext.getContextManager().resolveUrl(lookupString(-12959, 18510)));
                stringbuilder.append(lookupString(-13041, -29626)).append(lookupString(-12957, -6031));
                stringbuilder.append(lookupString(-12930, 14066) + mouseOverScript("") + "").append(lookupString(-13037, -14339));
                stringbuilder.append(resourcebundle.getString(lookupString(-13001, -20666))).append(lookupString(-13007, 7190));
                stringbuilder.append(new BR());
                stringbuilder.append(new BR());
                // A null flags array adds two more line breaks after the skills link.
                if(activeFlags == null)
                {
                    stringbuilder.append(new BR());
                    stringbuilder.append(new BR());
                }
            }
        }
        catch(AccessException exception)
        {
            throw wrapException(exception);
        }
        try
        {
            // The catalog-search link puts its escaped tooltip and empty mouse-over script before
            // the URL.
            if(accessrights.hasAccess(AccessRight.CATALOG_SEARCH))
            {
                stringbuilder.append(resourcebundle.getString(lookupString(-13050, 4416)));
                stringbuilder.append(lookupString(-12950, 11654)).append(StringEscapeUtils.escapeEcmaScript(resourcebundle.getString(lookupString(-13018, -14280)))).append(lookupString(-12957, -6031)).append(lookupString(-12930, 14066) + mouseOverScript("") + "");
                stringbuilder.append(lookupString(-12940, 32268)).append(transactioncontext.getContextManager().resolveUrl(lookupString(-13027, -13086))).append(lookupString(-12931, 30041));
                stringbuilder.append(resourcebundle.getString(lookupString(-13055, -22927))).append(lookupString(-13007, 7190));
                stringbuilder.append(new BR());
                stringbuilder.append(new BR());
            }
        }
        catch(AccessException exception)
        {
            throw wrapException(exception);
        }
        try
        {
            // This right is checked through the transaction's access control object rather than
            // the session's access rights.
            if(transactioncontext.getAccessControl().hasAccess(AccessRight.CURRENT_LEARNING_MODULES))
                stringbuilder.append(createLinkBlock(transactioncontext, transactioncontext.getContextManager().resolveUrl(lookupString(-12958, -7143)), resourcebundle.getString(lookupString(-12937, -13327)), resourcebundle.getString(lookupString(-13047, -17765)), null));
        }
        catch(AccessException exception)
        {
            throw wrapException(exception);
        }
        try
        {
            // Shown only when the portal configuration's feature flags enable the link.
            if(transactioncontext.getContextManager().getPortalConfig().getFeatureFlags().isLinkEnabled())
                stringbuilder.append(createLinkBlock(transactioncontext, transactioncontext.getContextManager().resolveUrl(lookupString(-13017, 22290)), resourcebundle.getString(lookupString(-12947, -18181)), resourcebundle.getString(lookupString(-13009, 27408)), null));
        }
        catch(AccessException exception)
        {
            throw wrapException(exception);
        }
        try
        {
            // The calendar link passes the same bundle value as both label and tooltip.
            if(accessrights.hasAccess(AccessRight.PERSONAL_CALENDAR))
                stringbuilder.append(createLinkBlock(transactioncontext, transactioncontext.getContextManager().resolveUrl(lookupString(-12932, -2690)), resourcebundle.getString(lookupString(-12995, -16471)), resourcebundle.getString(lookupString(-12995, -16471)), null));
        }
        catch(AccessException exception)
        {
            throw wrapException(exception);
        }
        try
        {
            // The conditions short-circuit in order, so the endpoint is read only after the
            // task-integration object is known to be non-null, and the MY_TASKS right is checked
            // last.
            if(transactioncontext.getContextManager().getPortalConfig().getTaskIntegration() != null && transactioncontext.getContextManager().getPortalConfig().getTaskIntegration().endpoint != null && accessrights.hasAccess(AccessRight.MY_TASKS))
                stringbuilder.append(createCourseSection(transactioncontext));
        }
        catch(AccessException exception)
        {
            throw wrapException(exception);
        }
        try
        {
            // Custom content is rendered only when the property stored under its key is neither
            // null nor whitespace.
            if(!isBlank(transactioncontext.getContextManager().getSettings().properties.getProperty(transactioncontext.getContextManager().getSettings().customContent.getPropertyKey())))
                stringbuilder.append(transactioncontext.getContextManager().getSettings().customContent.render(transactioncontext));
        }
        catch(AccessException exception)
        {
            throw wrapException(exception);
        }
    }

    /**
     * True for null or text that trims to empty, so "  " counts as blank and " x " does not.
     */
    private static final boolean isBlank(String value)
    {
        try
        {
            return value == null || value.trim().equals("");
        }
        catch(AccessException exception)
        {
            throw wrapException(exception);
        }
    }

    /**
     * Formats a bundle pattern with the link element as its only argument; MessageFormat inserts
     * the element's string form. Two line breaks follow the result.
     */
    protected static final ElementContainer createLinkBlock(TransactionContext transactioncontext, String url, String labelKey, String tooltipKey, String target)
    {
        ElementContainer stringelement = new ElementContainer();
        stringelement.addElement(MessageFormat.format(transactioncontext.getBundle().getString(lookupString(-13038, -19220)), new Object[] {
            createLink(transactioncontext, url, labelKey, tooltipKey, target)
        }));
        stringelement.addElement(new BR());
        stringelement.addElement(new BR());
        return stringelement;
    }

    /**
     * Looks up the link text and tooltip in the bundle using the given keys, sets mouse-over to
     * show the tooltip and mouse-out to the empty script, and sets a target only when one is
     * given.
     */
    private static final A createLink(TransactionContext transactioncontext, String url, String labelKey, String tooltipKey, String target)
    {
        ResourceBundle resourcebundle = transactioncontext.getBundle();
        A a = new A(url, resourcebundle.getString(labelKey));
        try
        {
            a.setOnMouseOver(mouseOverScript(resourcebundle.getString(tooltipKey)));
            a.setOnMouseOut(mouseOverScript(""));
            if(target != null)
                a.setTarget(target);
        }
        catch(AccessException exception)
        {
            throw wrapException(exception);
        }
        return a;
    }

    /**
     * Escapes the text with escapeEcmaScript before placing it between two fixed fragments, so
     * quotes and backslashes in the text are escaped inside the script.
     */
    static final String mouseOverScript(String text)
    {
        return lookupString(-12938, 31828) + StringEscapeUtils.escapeEcmaScript(text) + lookupString(-13028, 15332);
    }

    /**
     * Wraps the formatted heading with two line breaks, matching the layout of createLinkBlock.
     */
    private static final Element createCourseSection(TransactionContext transactioncontext)
    {
        ElementContainer stringelement = new ElementContainer();
        stringelement.addElement(formatCourseHeading(transactioncontext));
        stringelement.addElement(new BR());
        stringelement.addElement(new BR());
        return stringelement;
    }

    /**
     * The message pattern is looked up for the transaction's locale and receives the link as its
     * only argument.
     */
    private static final String formatCourseHeading(TransactionContext transactioncontext)
    {
        return MessageFormat.format(Messages.getMessage(lookupString(-13039, -1902), transactioncontext.getLocale()), new Object[] {
            createCourseLink(transactioncontext)
        });
    }

    /**
     * The link points to the URL from TaskLinks; a target is set only when the portal
     * configuration gives one.
     */
    private static final Element createCourseLink(TransactionContext transactioncontext)
    {
        A a = new A(TaskLinks.getUrl(transactioncontext), Messages.getMessage(lookupString(-13010, 25072), transactioncontext.getLocale()));
        try
        {
            if(transactioncontext.getContextManager().getPortalConfig().getLinkTarget() != null)
                a.setTarget(transactioncontext.getContextManager().getPortalConfig().getLinkTarget());
        }
        catch(AccessException exception)
        {
            throw wrapException(exception);
        }
        return a;
    }

    /**
     * Returns the same instance, so the type and stack trace of the original exception are kept.
     */
    private static AccessException wrapException(AccessException exception)
    {
        return exception;
    }

    // decodes the table entry selected by id with the given key and caches the result
    private static final String lookupString(int id, int key)
    {
        // Maps an id to a table index by XOR with a constant and keeping the low 16 bits. For
        // example, -13000 is 0xFFFFCD38, and XOR with 0xFFFFCD37 gives 0x0000000F, which is index
        // 15.
        id = (id ^ 0xffffcd37) & 0xffff;
    
        // Each entry is decoded once; later calls return the cached, interned string.
        if (decodedStrings[id] == null) {
          char[] chars = encodedStrings[id].toCharArray();
          // The low byte of the entry's first char selects a base value through the switch below,
          // a fixed one-to-one substitution over all byte values.
          int k = chars[0] & 0xff;
    
          switch(k)
          {
        
            case 0x0: k = 0xfa; break;
            case 0x1: k = 0xae; break;
            case 0x2: k = 0xb8; break;
            case 0x3: k = 0x7c; break;
            case 0x4: k = 0x39; break;
            case 0x5: k = 0x37; break;
            case 0x6: k = 0xe3; break;
            case 0x7: k = 0x92; break;
            case 0x8: k = 0xcc; break;
            case 0x9: k = 0x3d; break;
            case 0xa: k = 0x7a; break;
            case 0xb: k = 0x67; break;
            case 0xc: k = 0x2b; break;
            case 0xd: k = 0xc2; break;
            case 0xe: k = 0x93; break;
            case 0xf: k = 0xb5; break;
            case 0x10: k = 0xe1; break;
            case 0x11: k = 0x14; break;
            case 0x12: k = 0x35; break;
            case 0x13: k = 0x8b; break;
            case 0x14: k = 0x6b; break;
            case 0x15: k = 0xd; break;
            case 0x16: k = 0xd5; break;
            case 0x17: k = 0x5a; break;
            case 0x18: k = 0xf1; break;
            case 0x19: k = 0xe9; break;
            case 0x1a: k = 0x45; break;
            case 0x1b: k = 0xc5; break;
            case 0x1c: k = 0x2c; break;
            case 0x1d: k = 0xf; break;
            case 0x1e: k = 0xb; break;
            case 0x1f: k = 0x1f; break;
            case 0x20: k = 0x6e; break;
            case 0x21: k = 0x60; break;
            case 0x22: k = 0x10; break;
            case 0x23: k = 0x68; break;
            case 0x24: k = 0xd0; break;
            case 0x25: k = 0x49; break;
            case 0x26: k = 0xa1; break;
            case 0x27: k = 0xda; break;
            case 0x28: k = 0x4f; break;
            case 0x29: k = 0x5; break;
            case 0x2a: k = 0xc8; break;
            case 0x2b: k = 0xbd; break;
            case 0x2c: k = 0x2f; break;
            case 0x2d: k = 0xcd; break;
            case 0x2e: k = 0x19; break;
            case 0x2f: k = 0xe2; break;
            case 0x30: k = 0xef; break;
            case 0x31: k = 247; break;
            case 0x32: k = 217; break;
            case 0x33: k = 0x55; break;
            case 0x34: k = 0x75; break;
            case 0x35: k = 0x81; break;
            case 0x36: k = 0x27; break;
            case 0x37: k = 0x98; break;
            case 0x38: k = 0x52; break;
            case 0x39: k = 0x96; break;
            case 0x3a: k = 255; break;
            case 0x3b: k = 0x99; break;
            case 0x3c: k = 0xeb; break;
            case 0x3d: k = 0x71; break;
            case 0x3e: k = 0x13; break;
            case 0x3f: k = 0x80; break;
            case 0x40: k = 0x2a; break;
            case 0x41: k = 0xe7; break;
            case 0x42: k = 0x36; break;
            case 0x43: k = 0x6a; break;
            case 0x44: k = 0xba; break;
            case 0x45: k = 0xab; break;
            case 0x46: k = 0x29; break;
            case 0x47: k = 0x9; break;
            case 0x48: k = 0x0; break;
            case 0x49: k = 0x53; break;
            case 0x4a: k = 0x94; break;
            case 0x4b: k = 0xd4; break;
            case 0x4c: k = 0x8a; break;
            case 0x4d: k = 0x1b; break;
            case 0x4e: k = 0x85; break;
            case 0x4f: k = 0x15; break;
            case 0x50: k = 0x89; break;
            case 0x51: k = 0x83; break;
            case 0x52: k = 0xc6; break;
            case 0x53: k = 0xf3; break;
            case 0x54: k = 0x1; break;
            case 0x55: k = 0x30; break;
            case 0x56: k = 0xec; break;
            case 0x57: k = 0xf2; break;
            case 0x58: k = 0xdc; break;
            case 0x59: k = 0x1c; break;
            case 0x5a: k = 0x65; break;
            case 0x5b: k = 0xb9; break;
            case 0x5c: k = 0x84; break;
            case 0x5d: k = 0x3f; break;
            case 0x5e: k = 0xee; break;
            case 0x5f: k = 0xdb; break;
            case 0x60: k = 0xfe; break;
            case 0x61: k = 0x82; break;
            case 0x62: k = 0xd2; break;
            case 0x63: k = 0xa4; break;
            case 0x64: k = 0xb6; break;
            case 0x65: k = 0x86; break;
            case 0x66: k = 0xa5; break;
            case 0x67: k = 0xb7; break;
            case 0x68: k = 0x8c; break;
            case 0x69: k = 0xf6; break;
            case 0x6a: k = 0x25; break;
            case 0x6b: k = 0x3a; break;
            case 0x6c: k = 0x76; break;
            case 0x6d: k = 0xbc; break;
            case 0x6e: k = 0x7; break;
            case 0x6f: k = 0xd8; break;
            case 0x70: k = 0xdd; break;
            case 0x71: k = 0x4c; break;
            case 0x72: k = 0x46; break;
            case 0x73: k = 0xc1; break;
            case 0x74: k = 0xa8; break;
            case 0x75: k = 0x58; break;
            case 0x76: k = 0xa6; break;
            case 0x77: k = 0x2d; break;
            case 0x78: k = 0xac; break;
            case 0x79: k = 0xb2; break;
            case 0x7a: k = 0xfb; break;
            case 0x7b: k = 0x17; break;
            case 0x7c: k = 0x4; break;
            case 0x7d: k = 0xcf; break;
            case 0x7e: k = 0x6c; break;
            case 0x7f: k = 0x50; break;
            case 0x80: k = 0x9d; break;
            case 0x81: k = 0x32; break;
            case 0x82: k = 0x3c; break;
            case 0x83: k = 0xad; break;
            case 0x84: k = 0x5e; break;
            case 0x85: k = 0x4d; break;
            case 0x86: k = 0x4a; break;
            case 0x87: k = 0x70; break;
            case 0x88: k = 0x91; break;
            case 0x89: k = 0xe8; break;
            case 0x8a: k = 0x66; break;
            case 0x8b: k = 0x44; break;
            case 0x8c: k = 0x8e; break;
            case 0x8d: k = 0xce; break;
            case 0x8e: k = 0x18; break;
            case 0x8f: k = 0x3; break;
            case 0x90: k = 0x69; break;
            case 0x91: k = 0x43; break;
            case 0x92: k = 0x97; break;
            case 0x93: k = 0x1a; break;
            case 0x94: k = 0x20; break;
            case 0x95: k = 0x57; break;
            case 0x96: k = 0x2e; break;
            case 0x97: k = 0x9f; break;
            case 0x98: k = 0xa2; break;
            case 0x99: k = 0x62; break;
            case 0x9a: k = 0xe; break;
            case 0x9b: k = 0x79; break;
            case 0x9c: k = 0xc; break;
            case 0x9d: k = 0x56; break;
            case 0x9e: k = 0x90; break;
            case 0x9f: k = 0xd6; break;
            case 0xa0: k = 0x6; break;
            case 0xa1: k = 0x22; break;
            case 0xa2: k = 0x7f; break;
            case 0xa3: k = 0xd7; break;
            case 0xa4: k = 0x4b; break;
            case 0xa5: k = 0xc4; break;
            case 0xa6: k = 0x31; break;
            case 0xa7: k = 0xc0; break;
            case 0xa8: k = 0x73; break;
            case 0xa9: k = 0x5c; break;
            case 0xaa: k = 0x72; break;
            case 0xab: k = 0x95; break;
            case 0xac: k = 0xa7; break;
            case 0xad: k = 0x51; break;
            case 0xae: k = 0x63; break;
            case 0xaf: k = 0x5f; break;
            case 0xb0: k = 0xb3; break;
            case 0xb1: k = 0xd1; break;
            case 0xb2: k = 0xa9; break;
            case 0xb3: k = 0xdf; break;
            case 0xb4: k = 0x8; break;
            case 0xb5: k = 0x61; break;
            case 0xb6: k = 0xbf; break;
            case 0xb7: k = 0x9e; break;
            case 0xb8: k = 0xbe; break;
            case 0xb9: k = 0xf0; break;
            case 0xba: k = 0x40; break;
            case 0xbb: k = 0x6d; break;
            case 0xbc: k = 0xfc; break;
            case 0xbd: k = 0xb0; break;
            case 0xbe: k = 0x28; break;
            case 0xbf: k = 0x74; break;
            case 0xc0: k = 0xe4; break;
            case 0xc1: k = 0x9a; break;
            case 0xc2: k = 0xea; break;
            case 0xc3: k = 0xaf; break;
            case 0xc4: k = 0x5b; break;
            case 0xc5: k = 0xcb; break;
            case 0xc6: k = 0x59; break;
            case 0xc7: k = 0xed; break;
            case 0xc8: k = 0x5d; break;
            case 0xc9: k = 0x48; break;
            case 0xca: k = 0x38; break;
            case 0xcb: k = 0x16; break;
            case 0xcc: k = 0xc3; break;
            case 0xcd: k = 0x6f; break;
            case 0xce: k = 0x11; break;
            case 0xcf: k = 0x7e; break;
            case 0xd0: k = 0x3b; break;
            case 0xd1: k = 0xb1; break;
            case 0xd2: k = 0xd3; break;
            case 0xd3: k = 0xe5; break;
            case 0xd4: k = 0xca; break;
            case 0xd5: k = 0xfd; break;
            case 0xd6: k = 0xaa; break;
            case 0xd7: k = 0x9c; break;
            case 0xd8: k = 0xc7; break;
            case 0xd9: k = 0xf5; break;
            case 0xda: k = 0xa3; break;
            case 0xdb: k = 0x12; break;
            case 0xdc: k = 0x87; break;
            case 0xdd: k = 0xa; break;
            case 0xde: k = 0x54; break;
            case 0xdf: k = 0x47; break;
            case 0xe0: k = 0x7d; break;
            case 0xe1: k = 0x1e; break;
            case 0xe2: k = 0x34; break;
            case 0xe3: k = 0x33; break;
            case 0xe4: k = 0x41; break;
            case 0xe5: k = 0xe6; break;
            case 0xe6: k = 0x23; break;
            case 0xe7: k = 0x24; break;
            case 0xe8: k = 0x4e; break;
            case 0xe9: k = 0x42; break;
            case 0xea: k = 0x77; break;
            case 0xeb: k = 0xbb; break;
            case 0xec: k = 180; break;
            case 0xed: k = 62; break;
            case 0xee: k = 0x88; break;
            case 0xef: k = 0x9b; break;
            case 0xf0: k = 100; break;
            case 0xf1: k = 0x8f; break;
            case 0xf2: k = 33; break;
            case 0xf3: k = 0x2; break;
            case 0xf4: k = 38; break;
            case 0xf5: k = 0xc9; break;
            case 0xf6: k = 0xa0; break;
            case 0xf7: k = 120; break;
            case 0xf8: k = 29; break;
            case 0xf9: k = 0xf4; break;
            case 0xfa: k = 0xf9; break;
            case 0xfb: k = 0xf8; break;
            case 0xfc: k = 123; break;
            case 0xfd: k = 0xe0; break;
            case 0xfe: k = 0xde; break;
            default: k = 0x8d; break;
        
          }
          int base =  k;

          // Two 8-bit starting keys are taken from the key argument minus the base, wrapped into
          // 0..255. For example, key 0x1234 with base 0x20 gives evenKey 0x34-0x20=0x14 and oddKey
          // 0x12-0x20=-14, which becomes 242.
          int evenKey = (key & 255) - base;
          if (evenKey < 0)
            evenKey += 256;
          byte shift = 8;
          int oddKey = ((key & 65535) >>> shift) - base;
          if (oddKey < 0)
            oddKey += 256;
          // Chars at even and odd positions use separate keys. After each char is XORed, its key
          // is rotated right by 3 within 8 bits and mixed with the char just produced, so every
          // output depends on all earlier chars at the same parity.
          for (int index = 0; index < chars.length; index++)
            if (index % 2 == 0)
            {
              chars[index] = (char) (chars[index] ^ evenKey);
              evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 255;
            } else
            {
              chars[index] = (char) (chars[index] ^ oddKey);
              oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 255;
            }
    
          // Interning means equal decoded strings share one instance; the cache slot is filled
          // only after the whole entry has been decoded.
          decodedStrings[id] = (new String(chars)).intern();
        }
        return decodedStrings[id];
    }

    /**
     * Filled once by the static initializer, with 96 entries.
     */
    private static final String encodedStrings[];
    /**
     * Same size as encodedStrings and filled lazily by lookupString; a null slot means not yet
     * decoded.
     */
    private static final String decodedStrings[];

    // unpacks the encoded string table
    static 
    {
        // Splits packed sources into chunks and turns each chunk into one table entry. Each char
        // is XORed with the pass seed and a salt that cycles by position. The first chunk's length
        // is given by chunkLength; every later length is read from the char after the previous
        // chunk. Two sources are read in turn, with seeds 205 and 72.
        String[] table = new String[96];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\r';
        int offset = -1;
        outer: while (true)
        {
            // Seed for the first source; the second source uses 72.
            int seed = 205;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true)
            {
                int currentPass = pass;
                char[] buffer = chunk.toCharArray();
                int limit = buffer.length;
                int position = 0;
                int key = seed;
                int decoding;
                // Chunks longer than one char start with the completion check; others go straight
                // to the XOR step. Either way, every char is XORed exactly once.
                if (limit <= 1)
                {
                    decoding = 0;
                } else
                {
                    decoding = 1;
                }
                while (true)
                {
                    if (decoding != 0)
                    {
                        if (limit <= position)
                        {
                            String decoded = new String(buffer).intern();
                            // Pass -1 (the first source) takes the default branch; pass 0 (the
                            // second source) publishes the table and exits.
                            switch (currentPass)
                            {
                                case 0:
                                    table[count++] = decoded;
                                    // Moves the offset past the chunk and reads the next chunk
                                    // length from there; the offset++ at the loop head then skips
                                    // that length char.
                                    if ((offset += chunkLength) < packedLength)
                                    {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    // The table is published only after the second source is
                                    // exhausted, and the decode cache is allocated at the same
                                    // size.
                                    encodedStrings = table;
                                    decodedStrings = new String[96];
                                    break outer;
                                default:
                                    table[count++] = decoded;
                                    if ((offset += chunkLength) < packedLength)
                                    {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    // Switches to the second source, with an initial chunk length
                                    // of 8, and resets the offset so the following offset++ starts
                                    // at 0.
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\b';
                                    offset = -1;
                                    break;
                            }
                            seed = 72;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            pass = 0;
                            break;
                        }
                        decoding = 0;
                        continue;
                    }
                    int mixKey = key;
                    char[] target = buffer;
                    int targetIndex = position;
                    while (true)
                    {
                        char original = target[targetIndex];
                        int salt;
                        // The salt repeats every seven positions. For example, position 9 gives
                        // 9%7=2, so salt 32; with seed 205 the char is XORed with 205^32=237.
                        switch (position % 7)
                        {
                            case 0:
                                salt = 169;
                                break;
                            case 1:
                                salt = 180;
                                break;
                            case 2:
                                salt = 32;
                                break;
                            case 3:
                                salt = 69;
                                break;
                            case 4:
                                salt = 83;
                                break;
                            case 5:
                                salt = 140;
                                break;
                            default:
                                salt = 138;
                                break;
                        }
                        target[targetIndex] = (char) (original ^ (mixKey ^ salt));
                        position++;
                        // key holds the nonzero pass seed, so after each char control returns to
                        // the completion check.
                        if (key != 0)
                        {
                            decoding = 1;
                            break;
                        }
                        mixKey = key;
                        target = buffer;
                        targetIndex = key;
                    }
                }
            }
        }
    }
}
