/*
 * Renders a catalog home page into the transaction's shared page buffer: a header, a title banner,
 * a body supplied by a subclass, then optional mail, forum and message-board links, the user's
 * course list and a set of shortcut links. execute fixes the order of the sections, and the static
 * helpers each append their own fragment to the same StringBuilder, so the order of calls is the
 * order on the page. The display-mode setting decides whether the shortcut sections come before or
 * after the course list. All fixed markup, bundle keys and URL paths come from decodeString, which
 * unpacks them from a static string table on first use and caches each result.
 */
package com.lorlator.tx.home;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.CourseDetails;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseItemTree;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.Permission;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.exception.AccessException;
import com.lorlator.external.service.ExternalConfig;
import com.lorlator.external.service.links.ExternalUrls;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlWriter;
import com.lorlator.util.LayoutUtil;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.Settings;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LogManager;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.tags.ContentTag;
import com.lorlator.view.util.CourseLinker;

import java.sql.Connection;
import java.text.MessageFormat;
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
 * Home page that renders the user's course list, navigation links and the home page
 * shortcuts around an implementation-specific body.
 */
abstract class AbstractCatalogHomeTx implements Transaction {

  /**
   * Set once by the subclass constructor; it only decides whether execute emits the
   * navigation-link block, and it does not affect the course list or shortcut sections.
   */
  private final boolean withCatalog;

  /**
   * Only subclasses in this package can call this; they choose whether the page shows navigation
   * links.
   */
  AbstractCatalogHomeTx(boolean withCatalog) {
    this.withCatalog = withCatalog;
  }

  /**
   * Writes the whole page in one pass to context.getPageBuffer(), and renderBody and the static
   * helpers append to that same buffer, so each section lands exactly where its call sits in this
   * method. Moving a call moves its output on the page.
   */
  @Override
  public void execute(TransactionContext context) {

    final ContextManager contextManager = context.getContextManager();
    // Marks the navigation tab for this page before the header is written, so the header can show
    // it as active.
    contextManager.getNavigation().setActiveTab(48);

    final AccessRights rights = context.getUserSession().getAccessRights();

    // This is the same buffer that appendHomeSections and renderBody fetch again from the context,
    // so all of them build one page.
    StringBuilder buffer = context.getPageBuffer();

    // header
    LayoutUtil.appendHeader(buffer, contextManager, context);

    // banner
    buffer.append(decodeString(5334, -19569));
    buffer.append(decodeString(5318, -7625));
    // The banner image path comes from the user's style folder, so the picture follows the
    // session's selected style.
    buffer.append(new ContentTag(context.getUserSession().getStyle()
      .getStyleFolder(decodeString(5340, -27520)), 0, decodeString(5322, 32531)));
    buffer.append(decodeString(5343, -9252));
    buffer.append(new TD().setWidth(10));
    // getTitle returns a Settings value, which is localized here with the request locale before it
    // is wrapped in bold and a second-level heading.
    buffer.append(new TD(
      new H2().addElement(new B(getTitle(context).localize(context.getLocale())))));
    buffer.append(decodeString(5342, 23134));
    buffer.append(new BR());
    buffer.append(decodeString(5302, -10810));

    // implementation-specific
    buffer.append(decodeString(5267, -6258));
    // The subclass body is placed between two fixed fragments, so renderBody must append balanced
    // markup to the page buffer and must not write elsewhere.
    renderBody(context);
    buffer.append(decodeString(5375, -19015));

    buffer.append(decodeString(5357, 30812));
    buffer.append(decodeString(5358, 20626));
    String landingUrl = null;
    if (! Validate.isBlank(landingUrl)) {
      buffer.append(new ContentTag(landingUrl, 0, decodeString(5269, 18646)));
    }
    buffer.append(decodeString(5336, 6072));

    // navigation links
    if (this.withCatalog) {
      // Skipped entirely when withCatalog is false; appendNavigationLinks itself writes nothing
      // when the user has none of the three permissions.
      appendNavigationLinks(buffer, context.getBundle(),
        rights, context.getUserSession(), context);
    }

    // course list and home page sections
    if (contextManager.getSettings().showCatalogSection.isEnabled()) {
      buffer.append(decodeString(5271, -11310));
      buffer.append(decodeString(5257, -21605));
      buffer.append(decodeString(5280, -11733)).append(context.getBundle().getString(
        decodeString(5305, -31980))).append(decodeString(5345, 31068));

      buffer.append(decodeString(5368, 17437));
      buffer.append(decodeString(5338, 20990));
      // Mode 1 puts the shortcut sections first, with a separating fragment before the course
      // list. Any other value, for example 0 or 2, lists courses first and the shortcuts after
      // them, with no separator.
      switch (getDisplayMode(context)) {
        case 1:
          // appendHomeSections reads the display mode again itself, so in mode 1 it also renders
          // the skills link rather than the plain spacing.
          appendHomeSections(context);
          buffer.append(decodeString(5323, -28286));
          appendCourseList(buffer, context.getUserSession(), context.getConnection(),
            context.getBundle(), context, contextManager.getSettings());
          break;
        default:
          // The settings object passed here supplies the item limit and the completed-course flag
          // used while filtering the list.
          appendCourseList(buffer, context.getUserSession(), context.getConnection(),
            context.getBundle(), context, contextManager.getSettings());
          appendHomeSections(context);
      }
      buffer.append(decodeString(5304, -11257));
    }

    buffer.append(decodeString(5263, -25345));
    buffer.append(decodeString(5307, 27135));

    // The alert is shown at most once per pending flag, because the flag is cleared before the
    // script is written.
    if (context.getUserSession().hasPendingAlert()) {
      // Clearing before rendering means that if this page fails later, the alert does not come
      // back on the next request.
      context.getUserSession().setPendingAlert(false);
      HtmlWriter.beginScript(buffer);
      // The bundle text is escaped for a JavaScript string literal, so quotes or line breaks in a
      // translation cannot end the script early.
      buffer.append(decodeString(5350, 1725)).append(
        StringEscapeUtils.escapeEcmaScript(context.getBundle()
          .getString(decodeString(5275, -28241)))).append(decodeString(5328, -27117));
      HtmlWriter.endScript(buffer);
    }

    buffer.append(decodeString(5330, 5215));

  }

  /**
   * Title shown in the page heading.
   *
   * @param context the transaction context
   * @return the title text with localization support
   */
  protected abstract Settings getTitle(TransactionContext context);

  /**
   * Create the not-found message. When the setting allows it, the details of the current
   * assignment are included; otherwise a generic message is used.
   *
   * @param context the transaction context
   * @return not-found message
   */
  public static final Settings createError(TransactionContext context) {
    // Picks the message form from the detailedNotFound setting. When it is enabled, the message
    // takes the current assignment's name and code as arguments, and assignmentOrNull is called
    // twice for them. Otherwise a message without arguments is used.
    return (context.getContextManager().getSettings().detailedNotFound.isEnabled())?
      new ErrorMessage(decodeString(5251, -19945), context.assignmentOrNull().getName(),
        context.assignmentOrNull().getCode())
      : new ErrorMessage(decodeString(5279, 4534));
  }

  /**
   * Render the implementation-specific part of the page.
   *
   * @param context the transaction context
   */
  abstract void renderBody(TransactionContext context);

  /** Home page layout mode from the settings. */
  protected static final int getDisplayMode(TransactionContext context) {
    // Reads the homeLayout setting on every call. execute and appendHomeSections each call it, so
    // both see the same value within one request unless the setting changes in between.
    return context.getContextManager().getSettings().homeLayout.intValue();
  }

  /**
   * Add the mail, forum and message board links that the user has access to.
   *
   * @param buffer the string builder
   * @param bundle resource bundle for locale-dependent messages
   * @param rights user access rights
   * @param session the user session
   * @param context the transaction context
   */
  protected static final void appendNavigationLinks(final StringBuilder buffer,
    final ResourceBundle bundle, final AccessRights rights,
    final UserSession session, final TransactionContext context) {

    // The links are collected separately so the surrounding heading and table are written only
    // when at least one link exists; see the length check below.
    StringBuilder navLinks = new StringBuilder();

    // Access levels are compared with the ordinal of NO_ACCESS, so any level ranked above it shows
    // the mail link, whatever its exact value.
    if (rights.getAccessLevel(Permission.MAIL.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {

      navLinks.append(decodeString(5256, -5549)).append(
        context.getContextManager().buildUrl(decodeString(5360, -28817)))
        .append(decodeString(5285, -5437));
      navLinks.append(StringEscapeUtils.escapeEcmaScript(
        bundle.getString(decodeString(5331, -28652))));
      navLinks.append(decodeString(5262, -10423));
      navLinks.append(bundle.getString(decodeString(5363, -24462)));
      navLinks.append(decodeString(5351, -29141));

      // unread messages
      if (session.getUnreadMessageCount() > 0) {
        // The unread count is shown only when it is positive; zero or a negative count adds
        // nothing after the mail label.
        navLinks.append(decodeString(5299, -10119))
          .append(session.getUnreadMessageCount()).append(" ")
          .append(bundle.getString(decodeString(5373, -13026))).append("");
      }

      navLinks.append(decodeString(5306, -679));
    }

    // The forum entry uses a status script with an empty argument, so hovering over it clears the
    // browser status text rather than setting it.
    if (rights.getAccessLevel(Permission.FORUM.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {

      // forum link and icon
      navLinks.append(decodeString(5326, 28509)).append(decodeString(5272, -17905) +
        createStatusScript("") + "");
      navLinks.append(decodeString(5285, -5437));
      navLinks.append(StringEscapeUtils.escapeEcmaScript(
        bundle.getString(decodeString(5303, -30971))));
      navLinks.append(decodeString(5258, 10953));
      navLinks.append(decodeString(5337, 22908));
      navLinks.append(context.getContextManager().buildUrl(decodeString(5266, -17115)));
      navLinks.append(decodeString(5361, -23337));
      navLinks.append(decodeString(5298, -26716)).append(bundle.getString(decodeString(5282, -24344)))
        .append(decodeString(5254, -24329));
    }

    // For the message board the same bundle key supplies both the escaped status text and the
    // visible label.
    if (rights.getAccessLevel(Permission.MESSAGE_BOARD.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {

      navLinks.append(decodeString(5256, -5549)).append(
        context.getContextManager().buildUrl(decodeString(5370, -349)))
        .append(decodeString(5285, -5437));
      navLinks.append(StringEscapeUtils.escapeEcmaScript(
        bundle.getString(decodeString(5300, -15363))));
      navLinks.append(decodeString(5262, -10423));
      navLinks.append(bundle.getString(decodeString(5300, -15363)));
      navLinks.append(decodeString(5259, -24950));
    }

    // only lay out the block when there is at least one link
    if (navLinks.length() > 0) {

      // Reached only when navLinks is not empty, for example when only the forum permission is
      // granted. With none of the three permissions the method appends nothing.
      buffer.append(decodeString(5271, -11310));
      buffer.append(decodeString(5374, -21756));

      buffer.append(decodeString(5280, -11733)).append(bundle.getString(
        decodeString(5349, -5078))).append(decodeString(5345, 31068));

      buffer.append(decodeString(5324, -23553));
      buffer.append(decodeString(5248, 8733));
      // The collected links are inserted between the block's opening and closing fragments, in the
      // order mail, forum, message board.
      buffer.append(navLinks.toString());
      buffer.append(decodeString(5304, -11257));
      buffer.append(decodeString(5339, -20774));
    }

  }

  /**
   * Append the user's current courses, up to the configured number of items. Courses
   * without a name are skipped, as are courses that are neither in process nor not
   * started, unless completed courses are to be shown.
   *
   * @param buffer buffer that the result will be appended to
   * @param session user-specific session state
   * @param connection the database connection
   * @param bundle resource bundle for the language
   * @param context the transaction context
   * @param settings current account settings
   */
  protected static final void appendCourseList(final StringBuilder buffer,
    final UserSession session, final Connection connection, final ResourceBundle bundle,
    final TransactionContext context, final ContextSettings settings) {

    // Walks the user's course tree and writes one row per qualifying course. count tracks rows
    // that passed the name and status filters, and it drives both the item limit and the empty
    // message at the end.
    final ContextManager contextManager = context.getContextManager();

    StringBuilder nameParms = new StringBuilder(100);

    int count = 0;
    // When showCompleted is off, completed courses are filtered out by the status check in the
    // loop.
    boolean showReview = settings.showCompleted.isEnabled();

    AccessRights rights = session.getAccessRights();

    // reload the user's assignments on request
    User user = (User) context.assignment().get();
    // A yes/no request parameter triggers the reload. The user record is reloaded first and the
    // course service's assignments are refreshed second, so the course tree read below reflects
    // both.
    boolean reloadUser = context.getYnParameter(decodeString(5332, 3733));
    if (reloadUser) {
      user.reload(contextManager, connection);
      contextManager.getCourseService().refreshAssignments(connection, user.getId());

    }

    // The tree is read for the context's catalog scope and then narrowed to the courses matching
    // the request's resource bundle.
    CourseItemTree items = user.getCourseTree(contextManager,
      contextManager.getCatalogScope());
    List<Course> list = items.getItemsForBundle(
      context.getConnection(), bundle);
    // The tree's load time is appended to every knowledge-center URL built for this list, so those
    // URLs change whenever the tree is reloaded.
    String loadTime = decodeString(5371, 11479) + items.getLoadedAt();

    buffer.append(decodeString(5260, -23613));

    // A null list writes nothing inside the table, and count stays 0, so the empty message is
    // added at the end.
    if (list != null) {
      // The limit is checked at the top of each pass. With maxHomeItems 3 and five courses where
      // the second has no name, courses 1, 3 and 4 are shown and the loop breaks on the fifth. A
      // limit of 0 shows nothing and leads to the empty message.
      for (Course item : list) {

        // limit number of items to specified size
        if (count >= settings.maxHomeItems.intValue()) {
          break;
        }

        // These are the defaults for a catalog link; the knowledge-center branch replaces both.
        String target = decodeString(5281, 30721);
        boolean isCatalogButton = true;

        // Unnamed courses are skipped before counting, so they neither use up the limit nor
        // trigger the heading.
        if (item.getName() == null) {
          continue;
        }

        // In-process and not-started courses are always kept. A completed course is kept only if
        // showReview is true. Any other status is dropped.
        if (item.getStatus() != CourseStatus.IN_PROCESS
          && item.getStatus() != CourseStatus.NOT_STARTED
          && !(CourseStatus.isCompleted(item.getStatus()) && showReview)) {
          continue;
        }

        // count is incremented here, before the course details are loaded, so a course that later
        // fails with AccessException still counts against the limit and still suppresses the empty
        // message.
        if (++count == 1) {
          buffer.append(bundle.getString(decodeString(5317, -18680)))
            .append(decodeString(5313, -9264));
        }

        // nameParms is reused for every course and later for the extra link, so it must be emptied
        // before each URL is built.
        nameParms.setLength(0);

        // An AccessException from loading details or building the row is caught per course, so one
        // inaccessible course does not stop the rest of the list.
        try {

          CourseDetails details = contextManager.getCourseService()
            .getCourseCache()
            .getCourse(connection, item.courseId);

          // These three info entries record the license/setting result, the course's own
          // knowledge-center flag and the user's knowledge-center permission, which are the inputs
          // to the branch below.
          LogManager.getLogger().info(new StringBuilder().append(decodeString(5311, -31074))
            .append((isKnowledgeCenterEnabled(context) ? decodeString(5310, 31918)
              : decodeString(5362, -31562))).toString());
          LogManager.getLogger().info(new StringBuilder()
            .append(decodeString(5344, 11719))
            .append(((details.getOptions().getDisplay()
              .isKnowledgeCenterItem()) ? decodeString(5310, 31918) : decodeString(5362, -31562)))
            .toString());
          LogManager.getLogger().info(new StringBuilder()
            .append(decodeString(5321, 3109))
            .append(((rights.canUse(
              Permission.KNOWLEDGE_CENTER)) ? decodeString(5310, 31918) : decodeString(5362, -31562)))
            .toString());

          // set course-specific display parameters
          if (isKnowledgeCenterEnabled(context)
            || (details.getOptions().getDisplay().isKnowledgeCenterItem()
            && rights.canUse(Permission.KNOWLEDGE_CENTER)
            && context.getContextManager().getSettings().knowledgeCenterLinks.isEnabled()
            && details.getOptions().getDisplay().hasKnowledgeCenterLink())) {
            // Taken when knowledge center is enabled globally. It is also taken when the course is
            // a knowledge-center item, the user may use knowledge center, the link setting is on
            // and the course has such a link. The URL carries the module id and load time, and the
            // row is no longer treated as a catalog button.
            nameParms.append(contextManager.buildUrl(decodeString(5316, -13201)))
              .append(decodeString(5325, -4140)).append(item.moduleId)
              .append(loadTime);

            target = decodeString(5353, -18717);
            isCatalogButton = false;
          } else {
            // Catalog link: the module id, module type, course id, catalog id and name are
            // appended as parameters in that order.
            nameParms.append(contextManager.buildUrl(decodeString(5359, -22277)))
              .append(decodeString(5333, -13564)).append(item.moduleId);
            nameParms.append(decodeString(5366, 8490)).append(item.getModuleType());
            nameParms.append(decodeString(5355, -2860)).append(item.courseId);
            nameParms.append(decodeString(5283, 28023)).append(item.catalogId);
            // The name is form-escaped, so spaces and ampersands in a course title cannot break
            // the query string.
            nameParms.append(decodeString(5312, -29539))
              .append(UrlEscapers.urlFormParameterEscaper()
                .escape(Strings.nullToEmpty(item.getName())));
          }

          // The image path is resolved against the theme's image folder, and all rows share one
          // localized alternative text.
          String imagePath = item.image.getPath(
            contextManager.getTheme().getImageFolder());
          String imageAlt = bundle.getString(decodeString(5314, 26603));

          {
            buffer.append(decodeString(5356, -18865));
            buffer.append(new ContentTag(imagePath, 0, imageAlt));
            buffer.append(decodeString(5347, 15961));

            // FormFields renders the course entry from the link target, the URL built above, the
            // title, the description, the details, the image and the linker-built link.
            FormFields.appendCourse(buffer, target,
              nameParms.toString(), item.title, item.description,
              details, item.image,
              new CourseLinker(contextManager, session).createLink(details),
              settings);

            buffer.append(decodeString(5343, -9252));

            // extra knowledge center link for catalog buttons
            if (contextManager.getSettings().knowledgeCenterLinks.isEnabled() && isCatalogButton) {
              // A second book-icon link is added only to catalog-button rows, and only when the
              // link setting is on and the user may use knowledge center. Rows that already link
              // to knowledge center do not get a duplicate.
              if (rights.canUse(Permission.KNOWLEDGE_CENTER)) {
                // The catalog URL in nameParms has already been written to the buffer, so reusing
                // the builder here does not change the row above.
                nameParms.setLength(0);
                nameParms.append(contextManager.buildUrl(decodeString(5316, -13201)))
                  .append(decodeString(5325, -4140)).append(item.moduleId)
                  .append(loadTime);
                buffer.append(decodeString(5319, 1600));
                buffer.append(decodeString(5285, -5437));
                buffer.append(StringEscapeUtils.escapeEcmaScript(bundle
                  .getString(decodeString(5309, -354))))
                  .append(decodeString(5258, 10953));
                buffer.append(decodeString(5315, 2865));
                buffer.append(decodeString(5348, 4013)).append(nameParms.toString())
                  .append(decodeString(5346, -4554)).append(decodeString(5353, -18717))
                  .append(decodeString(5253, -1002));
                buffer.append(IconType.BOOK.createIcon().setTitle(
                  bundle.getString(decodeString(5309, -354))));
                buffer.append(decodeString(5264, -26150));
              }
            }
          }

          // Ends the row for this course; it is written only when nothing in the try block threw.
          buffer.append(decodeString(5367, -18319));

        } catch (AccessException ex) {
          // The failure is logged at INFO with the course id and the exception. Whatever was
          // already appended for this course stays in the buffer.
          LogManager.getLogger().log(LogLevel.INFO,
            decodeString(5252, -31401) + item.courseId + decodeString(5249, 18207), ex);
        }
      }
    }

    buffer.append(decodeString(5274, 12005));
    // Shown when no course passed the filters, including when the list was null.
    if (count <= 0) {
      buffer.append(decodeString(5306, -679)).append(
        bundle.getString(decodeString(5278, -18333))).append(decodeString(5306, -679));
    }
  }

  /**
   * True only when the knowledgeCenter setting is enabled and the license includes the
   * knowledge-center permission; the double negation leaves the setting's value unchanged.
   */
  private static final boolean isKnowledgeCenterEnabled(TransactionContext context) {
    return !(!context.getContextManager().getSettings().knowledgeCenter.isEnabled()) &&
      context.getContextManager().getLicense()
        .includes(Permission.KNOWLEDGE_CENTER);
  }

  /**
   * Render the home page shortcut sections the user has access to.
   *
   * @param context the transaction context
   */
  protected static final void appendHomeSections(final TransactionContext context) {

    // Appends to the page buffer directly rather than returning markup, so its position on the
    // page depends only on where execute calls it.
    final StringBuilder buffer = context.getPageBuffer();

    final UserSession session = context.getUserSession();
    final ResourceBundle bundle = context.getBundle();
    final ContextManager contextManager = context.getContextManager();

    AccessRights rights = session.getAccessRights();

    // In mode 1 the skills shortcut comes first, followed by two line breaks. In other modes only
    // the two line breaks are written, so the sections below start at the same spacing in both
    // modes.
    if (getDisplayMode(context) == 1) {

      if (rights.hasAccess(Permission.SKILLS)) {

        buffer.append(bundle.getString(decodeString(5265, 24562)));
        buffer.append(decodeString(5296, -27430)).append(contextManager.buildUrl(decodeString(5320, -13207)));
        buffer.append(decodeString(5285, -5437)).append(decodeString(5258, 10953));
        buffer.append(decodeString(5272, -17905) +
          createStatusScript("") + "")
          .append(decodeString(5369, 4329));
        buffer.append(bundle.getString(decodeString(5335, 18076)))
          .append(decodeString(5351, -29141));
        buffer.append(new BR());
        buffer.append(new BR());
      }

    } else {

      buffer.append(new BR());
      buffer.append(new BR());
    }

    // catalog search
    if (rights.hasAccess(Permission.CATALOG_SEARCH)) {

      // Catalog search is gated by AccessRights.hasAccess. Its hover text is escaped for
      // JavaScript, while the mouse-out script clears the status with an empty string.
      buffer.append(
        bundle.getString(decodeString(5364, -32613)));
      buffer.append(decodeString(5277, -27660))
        .append(StringEscapeUtils.escapeEcmaScript(bundle
          .getString(decodeString(5327, -31704))))
        .append(decodeString(5258, 10953)).append(
        decodeString(5272, -17905) + createStatusScript("") + "");
      buffer.append(decodeString(5348, 4013))
        .append(contextManager.buildUrl(decodeString(5365, 7838)))
        .append(decodeString(5270, -15405));
      buffer.append(bundle.getString(decodeString(5329, -16622))).append(
        decodeString(5351, -29141));
      buffer.append(new BR());
      buffer.append(new BR());
    }

    // current learning modules
    if (context.getAccessControl().hasAccess(Permission.CURRENT_LEARNING_MODULES)) {
      // This section is checked through the context's access control rather than the session's
      // rights object used by the other sections.
      buffer.append(createLinkItem(context, contextManager.buildUrl(decodeString(5352, -5140)),
        bundle.getString(decodeString(5250, 29686)), bundle.getString(decodeString(5273, 14117)), null));
    }

    // The activity shortcut depends only on the system configuration and is not checked against
    // any user permission.
    if (contextManager.getSystemConfig().getActivitySettings().isEnabled()) {
      buffer.append(createLinkItem(context, contextManager.buildUrl(decodeString(5268, 14848)),
        bundle.getString(decodeString(5261, 12493)), bundle.getString(decodeString(5276, -13497)), null));
    }

    // Personal calendar
    if (rights.hasAccess(Permission.PERSONAL_CALENDAR)) {
      // The calendar link uses the same bundle key for its label and its status text.
      buffer.append(createLinkItem(context, contextManager.buildUrl(decodeString(5308, -1692)),
        bundle.getString(decodeString(5255, 29494)), bundle.getString(decodeString(5255, 29494)), null));
    }

    // tasks, shown when the external service is configured
    ExternalConfig config = contextManager.getSystemConfig().getExternalConfig();
    // Tasks need both a configured external service with a non-null endpoint and the MY_TASKS
    // permission; a missing configuration hides the entry without error.
    if (config != null && config.endpoint != null) {
      if (rights.hasAccess(Permission.MY_TASKS)) {
        buffer.append(createWelcomeItem(context));
      }
    }

    // configured extra content
    final String genericProps = contextManager.getSettings().properties.getProperty(
      contextManager.getSettings().homeFooter.getKey());
    // The footer is rendered only if its property value has some non-whitespace text; a missing or
    // blank value writes nothing.
    if (!isBlankString(genericProps)) {
      // The cast requires the transaction context to also be a ViewContext, otherwise a
      // ClassCastException stops the page here.
      buffer.append(contextManager.getSettings().homeFooter.render((ViewContext) context));

    }
  }

  /**
   * Report whether the string is blank, handling null values properly.
   *
   * @param s the string to inspect
   * @return <code>true</code> if it is blank or null
   */
  private static final boolean isBlankString(final String s) {
    // trim removes all leading and trailing characters up to the space character, so a value such
    // as a tab and a newline alone also counts as blank.
    return (s == null || s.trim().equals(""));
  }

  /**
   * Create a link item that shows on the home page as a clickable entry with
   * description, formatted with a resource bundle message.
   *
   * @param context Transaction Context
   * @param href link destination
   * @param labelKey key for the label display name
   * @param descrKey key for the longer descriptive text shown in the status bar
   * @param target target window or null for default
   * @return element with the decorated link
   */
  protected static final ElementContainer createLinkItem(final TransactionContext context,
    final String href, final String labelKey, final String descrKey, final String target) {
    // Returns a container instead of appending, so the caller decides where it goes. Each item
    // ends with two line breaks, matching the spacing of the other shortcut sections.
    ElementContainer item = new ElementContainer();
    // The anchor is passed as MessageFormat argument 0, so the bundle pattern decides where the
    // link appears around its text. Under MessageFormat rules, a single quote in that pattern must
    // be doubled.
    item.addElement(MessageFormat.format(
      context.getBundle().getString(decodeString(5301, -28418)),
      createAnchor(context, href, labelKey, descrKey, target)));
    item.addElement(new BR());
    item.addElement(new BR());
    return item;
  }

  /**
   * Create an anchor element with script to show the description in the browser status.
   *
   * @param context Transaction Context
   * @param href link destination
   * @param labelKey key for the label display name
   * @param descrKey key for the longer descriptive text shown in the status bar
   * @param target target window or null for default
   */
  private static final A createAnchor(final TransactionContext context, final String href,
    final String labelKey, final String descrKey, final String target) {

    // labelKey and descrKey are looked up in the context's bundle here, and a missing key makes
    // ResourceBundle throw MissingResourceException.
    ResourceBundle bundle = context.getBundle();
    A anchor = new A(href, bundle.getString(labelKey));
    // Hovering shows the escaped description in the status bar, and leaving the link clears it
    // with an empty status script.
    anchor.setOnMouseOver(createStatusScript(bundle.getString(descrKey)));
    anchor.setOnMouseOut(createStatusScript(""));
    // With a null target no target attribute is set, so the browser's default window handling
    // applies.
    if (target != null) {
      anchor.setTarget(target);
    }

    return anchor;
  }

  /** Script that shows the given text in the browser status. */
  static final String createStatusScript(String s) {
    // The text is escaped for a JavaScript string literal between a fixed prefix and suffix. An
    // empty argument gives a script that clears the status, which is how the mouse-out handlers
    // use it.
    return decodeString(5354, -8537) + StringEscapeUtils.escapeEcmaScript(s) + decodeString(5297, 14231);
  }

  /**
   * Create a welcome item that shows on the home page as a clickable entry with
   * description.
   *
   * @param context Transaction Context
   * @return element with the decorated link
   */
  private static final Element createWelcomeItem(final TransactionContext context) {
    // Same layout as createLinkItem, the formatted message plus two line breaks, but built from
    // LocaleMessages and the external tasks URL rather than the transaction bundle.
    ElementContainer item = new ElementContainer();
    item.addElement(formatWelcomeMessage(context));
    item.addElement(new BR());
    item.addElement(new BR());
    return item;
  }

  /**
   * Formats the localized welcome message with the home link.
   *
   * @param context current page context
   * @return formatted message
   */
  private static final String formatWelcomeMessage(final TransactionContext context) {
    // The home link is MessageFormat argument 0 of a pattern looked up by key for the request
    // locale.
    return MessageFormat.format(LocaleMessages.getString(
      decodeString(5372, 11478), context.getLocale()), createHomeLink(context));
  }

  /**
   * Create the link for the welcome page text.
   */
  private static final Element createHomeLink(final TransactionContext context) {
    // The URL comes from ExternalUrls for this context, and the label is looked up in
    // LocaleMessages for the request locale.
    A link = new A(ExternalUrls.getTasksUrl(context), LocaleMessages
      .getString(decodeString(5341, -19767), context.getLocale()));
    // The configured link target is applied only when it is non-null; otherwise the link opens
    // with default handling.
    if (context.getContextManager().getSystemConfig().getLinkTarget() != null) {
      link.setTarget(context.getContextManager().getSystemConfig().getLinkTarget());
    }
    return link;
  }

  /**
   * Filled once by the static initializer with 117 packed entries; decodeString reads them by
   * slot.
   */
  private static final String[] encodedStrings;
  /**
   * Same length as encodedStrings. Each slot stays null until decodeString first fills it, then it
   * holds the finished string.
   */
  private static final String[] decodedStrings;

  static {
    // Fills the text table in order from two packed blocks. The first block uses its own initial
    // segment length and key, and after it ends the second block starts with different ones.
    String[] text = new String[117];
    int nextOffset = 0;
    String packed = "";
    int packedLength = packed.length();
    // Length of the first segment. Each later segment's length is read from the character just
    // before that segment.
    char segmentLength = '\r';
    int xorKey = 25;
    boolean lastBlock = false;
    int position = -1;
    // Each pass moves position past the length character, cuts one segment, unmasks it and stores
    // it in the next free slot.
    while (true) {
      ++position;
      // The segment starts at position and runs for segmentLength characters, so the packed text
      // must hold at least that many characters from there.
      char[] data = packed.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask repeats every 7 characters by index within the segment: character 0 and
        // character 7 use the same mask.
        switch (index % 7) {
          case 0:
            mask = 175;
            break;
          case 1:
            mask = 150;
            break;
          case 2:
            mask = 152;
            break;
          case 3:
            mask = 33;
            break;
          case 4:
            mask = 184;
            break;
          case 5:
            mask = 101;
            break;
          default:
            mask = 67;
        }
        // Each character is XORed with the block key combined with the cyclic mask; XOR with the
        // same value twice gives the character back.
        data[index] = (char) (data[index] ^ (xorKey ^ mask));
        index++;
      } while (index < data.length);
      // Strings are interned, so equal entries share one instance.
      text[nextOffset++] = new String(data).intern();
      // After segment 1 of length 13, position becomes 13, the character there gives the next
      // length, and the next segment starts at 14.
      if ((position += segmentLength) < packedLength) {
        segmentLength = packed.charAt(position);
        continue;
      }
      // When the second block is exhausted the loop ends; the first block's end instead switches
      // to the second block below.
      if (lastBlock) {
        break;
      }
      // second block uses a different key
      packed = "";
      packedLength = packed.length();
      // The second block restarts at position -1, so its first segment also begins at offset 0
      // with the new length and key.
      segmentLength = '\u0015';
      xorKey = 211;
      position = -1;
      lastBlock = true;
    }
    // Only the packed, still-encoded entries are kept; decoding happens later, per slot, in
    // decodeString.
    encodedStrings = text;
    decodedStrings = new String[117];
  }

  /**
   * Maps key to a table slot and, on first use, decodes that slot with a seed-derived pair of keys
   * and caches the result. Each slot is decoded from the first seed used for it, so later calls
   * with the same key get the cached string whatever seed they pass.
   */
  private static String decodeString( int key, int seed ) {
    {
      // XOR with 0x14D1 and a 16-bit mask turns key into the slot index; for example 5334 becomes
      // 7.
      key = (key ^ 0x14D1) & 0xffff ;
      // A null slot means it has not been decoded yet; after the first call the cached string is
      // returned directly.
      if (decodedStrings[key] == null) {
        char[] data = encodedStrings[key].toCharArray();
        // The low byte of the entry's first character selects a value from the table below. That
        // character is itself transformed in the loop along with the rest.
        int deltaKey = ((int) data[0]) & 0xff ;
        int xorKey1 = 0 ;
        {
          // Every byte value from 0 to 254 has its own case, and byte 255 falls to the default.
          switch(deltaKey) {
            case 0: xorKey1 = 150; break;
            case 1: xorKey1 = 208; break;
            case 2: xorKey1 = 71; break;
            case 3: xorKey1 = 104; break;
            case 4: xorKey1 = 222; break;
            case 5: xorKey1 = 73; break;
            case 6: xorKey1 = 19; break;
            case 7: xorKey1 = 132; break;
            case 8: xorKey1 = 177; break;
            case 9: xorKey1 = 93; break;
            case 10: xorKey1 = 166; break;
            case 11: xorKey1 = 237; break;
            case 12: xorKey1 = 22; break;
            case 13: xorKey1 = 25; break;
            case 14: xorKey1 = 59; break;
            case 15: xorKey1 = 144; break;
            case 16: xorKey1 = 92; break;
            case 17: xorKey1 = 148; break;
            case 18: xorKey1 = 134; break;
            case 19: xorKey1 = 254; break;
            case 20: xorKey1 = 198; break;
            case 21: xorKey1 = 219; break;
            case 22: xorKey1 = 55; break;
            case 23: xorKey1 = 36; break;
            case 24: xorKey1 = 152; break;
            case 25: xorKey1 = 140; break;
            case 26: xorKey1 = 175; break;
            case 27: xorKey1 = 100; break;
            case 28: xorKey1 = 162; break;
            case 29: xorKey1 = 103; break;
            case 30: xorKey1 = 159; break;
            case 31: xorKey1 = 241; break;
            case 32: xorKey1 = 180; break;
            case 33: xorKey1 = 202; break;
            case 34: xorKey1 = 207; break;
            case 35: xorKey1 = 123; break;
            case 36: xorKey1 = 154; break;
            case 37: xorKey1 = 145; break;
            case 38: xorKey1 = 49; break;
            case 39: xorKey1 = 201; break;
            case 40: xorKey1 = 236; break;
            case 41: xorKey1 = 117; break;
            case 42: xorKey1 = 211; break;
            case 43: xorKey1 = 28; break;
            case 44: xorKey1 = 231; break;
            case 45: xorKey1 = 189; break;
            case 46: xorKey1 = 57; break;
            case 47: xorKey1 = 107; break;
            case 48: xorKey1 = 52; break;
            case 49: xorKey1 = 50; break;
            case 50: xorKey1 = 20; break;
            case 51: xorKey1 = 64; break;
            case 52: xorKey1 = 113; break;
            case 53: xorKey1 = 32; break;
            case 54: xorKey1 = 85; break;
            case 55: xorKey1 = 205; break;
            case 56: xorKey1 = 178; break;
            case 57: xorKey1 = 213; break;
            case 58: xorKey1 = 149; break;
            case 59: xorKey1 = 248; break;
            case 60: xorKey1 = 153; break;
            case 61: xorKey1 = 238; break;
            case 62: xorKey1 = 18; break;
            case 63: xorKey1 = 91; break;
            case 64: xorKey1 = 151; break;
            case 65: xorKey1 = 195; break;
            case 66: xorKey1 = 228; break;
            case 67: xorKey1 = 127; break;
            case 68: xorKey1 = 115; break;
            case 69: xorKey1 = 245; break;
            case 70: xorKey1 = 114; break;
            case 71: xorKey1 = 232; break;
            case 72: xorKey1 = 190; break;
            case 73: xorKey1 = 186; break;
            case 74: xorKey1 = 212; break;
            case 75: xorKey1 = 53; break;
            case 76: xorKey1 = 30; break;
            case 77: xorKey1 = 164; break;
            case 78: xorKey1 = 40; break;
            case 79: xorKey1 = 182; break;
            case 80: xorKey1 = 129; break;
            case 81: xorKey1 = 46; break;
            case 82: xorKey1 = 218; break;
            case 83: xorKey1 = 188; break;
            case 84: xorKey1 = 101; break;
            case 85: xorKey1 = 158; break;
            case 86: xorKey1 = 137; break;
            case 87: xorKey1 = 242; break;
            case 88: xorKey1 = 179; break;
            case 89: xorKey1 = 72; break;
            case 90: xorKey1 = 51; break;
            case 91: xorKey1 = 224; break;
            case 92: xorKey1 = 43; break;
            case 93: xorKey1 = 65; break;
            case 94: xorKey1 = 187; break;
            case 95: xorKey1 = 119; break;
            case 96: xorKey1 = 142; break;
            case 97: xorKey1 = 181; break;
            case 98: xorKey1 = 147; break;
            case 99: xorKey1 = 246; break;
            case 100: xorKey1 = 90; break;
            case 101: xorKey1 = 196; break;
            case 102: xorKey1 = 249; break;
            case 103: xorKey1 = 98; break;
            case 104: xorKey1 = 136; break;
            case 105: xorKey1 = 161; break;
            case 106: xorKey1 = 0; break;
            case 107: xorKey1 = 167; break;
            case 108: xorKey1 = 9; break;
            case 109: xorKey1 = 124; break;
            case 110: xorKey1 = 253; break;
            case 111: xorKey1 = 56; break;
            case 112: xorKey1 = 206; break;
            case 113: xorKey1 = 252; break;
            case 114: xorKey1 = 225; break;
            case 115: xorKey1 = 191; break;
            case 116: xorKey1 = 183; break;
            case 117: xorKey1 = 68; break;
            case 118: xorKey1 = 108; break;
            case 119: xorKey1 = 157; break;
            case 120: xorKey1 = 214; break;
            case 121: xorKey1 = 62; break;
            case 122: xorKey1 = 109; break;
            case 123: xorKey1 = 255; break;
            case 124: xorKey1 = 31; break;
            case 125: xorKey1 = 215; break;
            case 126: xorKey1 = 45; break;
            case 127: xorKey1 = 41; break;
            case 128: xorKey1 = 220; break;
            case 129: xorKey1 = 21; break;
            case 130: xorKey1 = 130; break;
            case 131: xorKey1 = 146; break;
            case 132: xorKey1 = 199; break;
            case 133: xorKey1 = 229; break;
            case 134: xorKey1 = 74; break;
            case 135: xorKey1 = 247; break;
            case 136: xorKey1 = 37; break;
            case 137: xorKey1 = 203; break;
            case 138: xorKey1 = 38; break;
            case 139: xorKey1 = 66; break;
            case 140: xorKey1 = 24; break;
            case 141: xorKey1 = 78; break;
            case 142: xorKey1 = 15; break;
            case 143: xorKey1 = 12; break;
            case 144: xorKey1 = 155; break;
            case 145: xorKey1 = 10; break;
            case 146: xorKey1 = 60; break;
            case 147: xorKey1 = 80; break;
            case 148: xorKey1 = 171; break;
            case 149: xorKey1 = 239; break;
            case 150: xorKey1 = 240; break;
            case 151: xorKey1 = 88; break;
            case 152: xorKey1 = 44; break;
            case 153: xorKey1 = 1; break;
            case 154: xorKey1 = 27; break;
            case 155: xorKey1 = 111; break;
            case 156: xorKey1 = 86; break;
            case 157: xorKey1 = 233; break;
            case 158: xorKey1 = 160; break;
            case 159: xorKey1 = 17; break;
            case 160: xorKey1 = 77; break;
            case 161: xorKey1 = 26; break;
            case 162: xorKey1 = 221; break;
            case 163: xorKey1 = 69; break;
            case 164: xorKey1 = 135; break;
            case 165: xorKey1 = 54; break;
            case 166: xorKey1 = 170; break;
            case 167: xorKey1 = 11; break;
            case 168: xorKey1 = 82; break;
            case 169: xorKey1 = 42; break;
            case 170: xorKey1 = 235; break;
            case 171: xorKey1 = 34; break;
            case 172: xorKey1 = 89; break;
            case 173: xorKey1 = 105; break;
            case 174: xorKey1 = 7; break;
            case 175: xorKey1 = 223; break;
            case 176: xorKey1 = 16; break;
            case 177: xorKey1 = 131; break;
            case 178: xorKey1 = 58; break;
            case 179: xorKey1 = 48; break;
            case 180: xorKey1 = 139; break;
            case 181: xorKey1 = 192; break;
            case 182: xorKey1 = 217; break;
            case 183: xorKey1 = 4; break;
            case 184: xorKey1 = 133; break;
            case 185: xorKey1 = 116; break;
            case 186: xorKey1 = 121; break;
            case 187: xorKey1 = 234; break;
            case 188: xorKey1 = 226; break;
            case 189: xorKey1 = 172; break;
            case 190: xorKey1 = 204; break;
            case 191: xorKey1 = 120; break;
            case 192: xorKey1 = 197; break;
            case 193: xorKey1 = 2; break;
            case 194: xorKey1 = 94; break;
            case 195: xorKey1 = 99; break;
            case 196: xorKey1 = 118; break;
            case 197: xorKey1 = 200; break;
            case 198: xorKey1 = 165; break;
            case 199: xorKey1 = 125; break;
            case 200: xorKey1 = 194; break;
            case 201: xorKey1 = 250; break;
            case 202: xorKey1 = 39; break;
            case 203: xorKey1 = 23; break;
            case 204: xorKey1 = 174; break;
            case 205: xorKey1 = 143; break;
            case 206: xorKey1 = 106; break;
            case 207: xorKey1 = 29; break;
            case 208: xorKey1 = 84; break;
            case 209: xorKey1 = 230; break;
            case 210: xorKey1 = 216; break;
            case 211: xorKey1 = 8; break;
            case 212: xorKey1 = 67; break;
            case 213: xorKey1 = 193; break;
            case 214: xorKey1 = 176; break;
            case 215: xorKey1 = 47; break;
            case 216: xorKey1 = 79; break;
            case 217: xorKey1 = 138; break;
            case 218: xorKey1 = 168; break;
            case 219: xorKey1 = 209; break;
            case 220: xorKey1 = 163; break;
            case 221: xorKey1 = 61; break;
            case 222: xorKey1 = 97; break;
            case 223: xorKey1 = 251; break;
            case 224: xorKey1 = 102; break;
            case 225: xorKey1 = 13; break;
            case 226: xorKey1 = 227; break;
            case 227: xorKey1 = 185; break;
            case 228: xorKey1 = 83; break;
            case 229: xorKey1 = 141; break;
            case 230: xorKey1 = 184; break;
            case 231: xorKey1 = 35; break;
            case 232: xorKey1 = 3; break;
            case 233: xorKey1 = 5; break;
            case 234: xorKey1 = 96; break;
            case 235: xorKey1 = 110; break;
            case 236: xorKey1 = 95; break;
            case 237: xorKey1 = 122; break;
            case 238: xorKey1 = 33; break;
            case 239: xorKey1 = 210; break;
            case 240: xorKey1 = 63; break;
            case 241: xorKey1 = 128; break;
            case 242: xorKey1 = 244; break;
            case 243: xorKey1 = 173; break;
            case 244: xorKey1 = 87; break;
            case 245: xorKey1 = 14; break;
            case 246: xorKey1 = 81; break;
            case 247: xorKey1 = 243; break;
            case 248: xorKey1 = 76; break;
            case 249: xorKey1 = 70; break;
            case 250: xorKey1 = 169; break;
            case 251: xorKey1 = 112; break;
            case 252: xorKey1 = 6; break;
            case 253: xorKey1 = 156; break;
            case 254: xorKey1 = 75; break;
            default: xorKey1 = 126;
          }
        }
        int xorKey = xorKey1;
        // The low byte of seed minus the table value, wrapped into 0..255. For seed -19569, seed &
        // 0xFFFF is 45967, so the low byte is 143 and the next byte is 179.
        int firstKey = ((seed & 0xFF)- xorKey);
        if(firstKey < 0) firstKey += 256;
        // The second byte of seed is treated the same way and is used for the odd positions.
        int secondKey = (((seed & 0xFFFF)>>> 8) - xorKey);
        if(secondKey < 0) secondKey += 256;
        // Even positions use firstKey and odd positions use secondKey, so the two keys form two
        // separate chains through the string.
        for(int i= 0;i < data.length;i++){
          if (i % 2 == 0){
            data[i]= (char) (data[i] ^ firstKey);
            // Rotates the 8-bit key right by 3; for example 1 becomes 32, because 1 >>> 3 is 0 and
            // 1 << 5 is 32.
            firstKey = (firstKey >>> 3 | firstKey << 5) & 0xff;
            // The just-decoded character's low byte is mixed into the key. Each character
            // therefore depends on every earlier one of the same parity, and the string must be
            // decoded from the start.
            firstKey = firstKey ^ ((int) data[i] & 0xff);
          } else {
            data[i]= (char) (data[i] ^ secondKey);
            secondKey = (secondKey >>> 3 | secondKey << 5) & 0xff;
            secondKey = secondKey ^ ((int) data[i] & 0xff);
          }
        }
        // The decoded string is interned and stored, so later calls return this same instance.
        decodedStrings[key]= new String(data).intern();
      }
    }
    // Returns the cached string for the slot computed above.
    return decodedStrings[key];
  }

}
