/*
 * Builds the catalog home page as HTML into the request's page buffer. execute writes a fixed
 * frame of markup, the localized title from createHomeBody and the subclass body from renderBody.
 * It then adds optional blocks for tool links, the learning section (course list plus section
 * links, ordered by the configured view mode) and a one-time popup script. The static helpers gate
 * each link on access rights, site settings or config flags, and several of them read the mode
 * flag from AbstractHomeTx on their own. Every fixed markup fragment, resource key and URL name
 * comes from decode, which unmasks the static string table on first use and caches the result.
 */
package com.lorlator.tx.home;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.CourseRecord;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CourseItemTree;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.error.ApiException2;
import com.lorlator.config.context.ContextSettings.TaskIntegration;
import com.lorlator.external.tasks.web.TaskLinks;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.util.FormFields;
import com.lorlator.util.PageWriter;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.LabelValue;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.util.Messages;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.widget.ColumnCell;
import com.lorlator.view.util.CourseLinker;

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
 * Subclasses supply the title through createHomeBody and the body through renderBody; the
 * constructor argument decides whether the tool links block is rendered.
 */
abstract class AbstractCatalogHomeTx implements Transaction {

  /**
   * Read only in execute, where it decides whether appendToolLinks runs.
   */
  private final boolean showSections;

  AbstractCatalogHomeTx(boolean showSections) {
    this.showSections = showSections;
  }

  @Override
  public void execute(TransactionContext context) {
    final ContextManager manager = context.getContextManager();
    manager.getPageState().setSection(0x30);
    final AccessRights accessRights = context.getUserSession().getAccessRights();
    final StringBuilder out = context.getPageBuffer();
    // Read once here to drive the switch below; appendCourseList and appendHomeSections each read
    // the flag again themselves.
    final int modeFlag = AbstractHomeTx.getModeFlag();
    PageWriter.writePageStart(out, manager, context);
    out.append(decode(-19864, 15164));
    out.append(decode(-19898, -12775));
    out.append(new ColumnCell(context.getUserSession().getPreferences().getStyleFolder(decode(-19844, -31474)), 0, decode(-19843, 7873)));
    out.append(decode(-19934, -12));
    out.append(new TD().setWidth(10));
    // The title comes from the subclass as a LabelValue and is localized to the request locale
    // before it is wrapped in bold and a second-level heading inside its own cell.
    out.append(new TD(new H2().addElement(new B(this.createHomeBody(context).localize(context.getLocale())
                                                                           )
                                         )
                     )
              );
    out.append(decode(-19880, -8556));
    out.append(new BR());
    out.append(decode(-19967, -12137));
    out.append(decode(-19901, -244));
    // The subclass body is rendered at this point in the frame, between the fixed fragments
    // appended before and after the call.
    this.renderBody(context);
    out.append(decode(-19958, -615));
    out.append(decode(-19909, 16478));
    out.append(decode(-19890, -26851));
    final String pagingUrl = null;
    try {
      if (!Validate.isBlank(pagingUrl)) {
        out.append(new ColumnCell(
            pagingUrl,
            0,
            decode(-19942, 8645)
        ));
      }
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }
    try {
      out.append(decode(-19895, -23550));
      // Access rights are passed down so each tool link can be checked on its own; with
      // showSections false no tool links are written at all.
      if (this.showSections) {
        appendToolLinks(out, context.getBundle(), accessRights, context.getUserSession(), context);
      }
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }
    try {
      // The heading, course list, section links and closing fragment are all written only when the
      // learning section is enabled in config.
      if (manager.getConfig().learningSectionEnabled.isEnabled()) {
        out.append(decode(-19962, 3372));
        out.append(decode(-19944, -10113));
        out.append(decode(-19863, -24096)).append(context.getBundle().getString(decode(-19852, 22660))).append(decode(-19885, -2768));
        out.append(decode(-19956, 7093));
        out.append(decode(-19931, -14826));
        // Trace: view mode 1 with a mode flag of 0 writes sections, list, list, sections, because
        // case 1 falls through to default. View mode 1 with a nonzero flag writes sections then
        // list, and any other mode writes list then sections.
        switch (getViewMode(context)) {
          case 1:
            appendHomeSections(context);
            out.append(decode(-19886, -17362));
            appendCourseList(out, context.getUserSession(), context.getConnection(), context.getBundle(), context, manager.getConfig());
            if (modeFlag != 0) {
              break;
            }
            // With the mode flag cleared the default layout is rendered as well.
          default:
            appendCourseList(out, context.getUserSession(), context.getConnection(), context.getBundle(), context, manager.getConfig());
            appendHomeSections(context);
            break;
        }
        out.append(decode(-19888, 8012));
      }
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }
    try {
      out.append(decode(-19862, 2222));
      out.append(decode(-19873, 4141));
      // The pending flag lives on the session, so clearing it here keeps later page loads from
      // emitting the script again.
      if (context.getUserSession().isPopupPending()) {
        // Clear the flag so the popup is opened only once.
        context.getUserSession().setPopupPending(false);
        HtmlBuffer.openScript(out);
        // The bundle text is escaped for a JavaScript string literal because it is placed inside
        // the script between two fixed fragments.
        out.append(decode(-19949, -28722))
               .append(StringEscapeUtils.escapeEcmaScript(context.getBundle().getString(decode(-19945, 20525))))
               .append(decode(-19932, 23455));
        HtmlBuffer.closeScript(out);
      }
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }

    out.append(decode(-19957, -26881));
    return;
  }

  /** Creates the title of the home body. */
  protected abstract LabelValue createHomeBody(TransactionContext context);

  /** Creates the navigation label of the home page. */
  public static final LabelValue createNavigation(TransactionContext context) {
    // Uses the assigned user's first and last name as message arguments when the config flag is
    // on; otherwise it falls back to a message without arguments.
    try {
      if (context.getContextManager().getConfig().userNameInNavigation.isEnabled()) {
        return new LocalizedMessage(
            decode(-19893, -4397),
            context
                .assignmentOrNull()
                .getFirstName(),
            context
                .assignmentOrNull()
                .getLastName()
        );
      }
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }
    return new LocalizedMessage(decode(-19946, -29489));
  }

  /** Renders the special home page body. */
  abstract void renderBody(TransactionContext context);

  /**
   * Reads the configured home view mode on every call; the value 1 selects the sections-first
   * layout in execute and the skills link in appendHomeSections.
   */
  protected static final int getViewMode(TransactionContext context) {
    return context.getContextManager().getConfig().homeViewMode.getIntValue();
  }

  /**
   * Appends to the given output buffer the links to provide access to the tools.
   *
   * @param out the buffer to receive the output.
   * @param bundle the resource bundle to use for labels.
   * @param accessRights the associated user access rights.
   * @param session the transaction user session.
   * @param context the transaction context to use for link generation.
   */
  protected static final void appendToolLinks(final StringBuilder out, final ResourceBundle bundle, final AccessRights accessRights,
      final UserSession session, final TransactionContext context) {
    // Links collect in a separate buffer so that the surrounding block markup is written only when
    // at least one link qualifies.
    final StringBuilder sb = new StringBuilder();
    try {
      // Mail link.
      if (accessRights.getAccessLevel(AccessRight.MAIL.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
        // Any access level above NO_ACCESS.ordinal() qualifies; the hover text is escaped for a
        // script string, and the visible label is appended as it is.
        sb.append(decode(-19927, -8510))
           .append(context.getContextManager().getUrl(decode(-19881, -8410)))
           .append(decode(-19892, 25782))
           .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(-19925, 16863))))
           .append(decode(-19933, 7206))
           .append(bundle.getString(decode(-19939, -8776)))
           .append(decode(-19859, -4262));
        // The count suffix appears only for a positive count, for example 3 followed by a space
        // and the bundle label; 0 adds nothing.
        if (session.getCount() > 0) {
          sb.append(decode(-19961, 2165))
             .append(session.getCount()).append(" ").append(bundle.getString(decode(-19951, -6319)))
             .append("");
        }
        sb.append(decode(-19917, -17701));
      }
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }
    try {
      // Discussions.
      if (accessRights.getAccessLevel(AccessRight.FORUM.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
        // The forum entry is assembled from several fixed fragments around a hover script with
        // empty text, followed by the escaped hover label and the forum URL.
        sb.append(decode(-19853, 25703))
          .append(decode(-19921, 2709) + hoverScript("") + "")
          .append(decode(-19892, 25782))
          .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(-19900, -10300))))
          .append(decode(-19906, 32639))
          .append(decode(-19952, 267))
          .append(context.getContextManager().getUrl(decode(-19879, 7140)))
          .append(decode(-19899, 2998))
          .append(decode(-19874, -29815))
          .append(bundle.getString(decode(-19887, 26272)))
          .append(decode(-19889, -23082));
      }
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }
    try {
      // Message board.
      if (accessRights.getAccessLevel(AccessRight.MESSAGE_BOARD.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
        // The same resource key supplies both the escaped hover text and the visible label.
        sb.append(decode(-19927, -8510))
           .append(context.getContextManager().getUrl(decode(-19954, 29059)))
           .append(decode(-19892, 25782))
           .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(-19924, -9858))))
           .append(decode(-19933, 7206))
           .append(bundle.getString(decode(-19924, -9858)))
           .append(decode(-19953, -27998));
      }
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }
    try {
      // An empty sb means the user has no qualifying access, so the whole block, heading included,
      // is left out.
      if (sb.length() > 0) {
        out.append(decode(-19962, 3372));
        out.append(decode(-19883, -3841));
        out.append(decode(-19863, -24096)).append(bundle.getString(decode(-19904, -22076))).append(decode(-19885, -2768));
        out.append(decode(-19941, 18717));
        out.append(decode(-19935, 16599));
        out.append(sb.toString());
        out.append(decode(-19888, 8012));
        out.append(decode(-19842, -13521));
      }
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }
  }

  /**
   * Appends to the given output buffer the list of courses.
   *
   * @param out the buffer to receive the output.
   * @param session the transaction user session.
   * @param connection the transaction connection.
   * @param bundle the resource bundle to use for text.
   * @param context the transaction context to use for link generation.
   * @param layout the configuration to read the course list settings from.
   */
  protected static final void appendCourseList(final StringBuilder out, final UserSession session, final Connection connection,
      final ResourceBundle bundle, final TransactionContext context, final ContextSettings layout) {
    final ContextManager manager = context.getContextManager();
    final int modeFlag = AbstractHomeTx.getModeFlag();
    // A single builder is reused for every course; it is reset with setLength(0) before each
    // course and before the book link is built.
    final StringBuilder params = new StringBuilder(100); // Reuse buffer.
    final boolean showCurrentAndInactiveCourses = layout.showInactiveCourses.isEnabled();
    final AccessRights accessRights = session.getAccessRights();
    final User user = context.assignment().get();
    try {
      // The user is refreshed and the course cache cleared before getCourseTree is called, so that
      // the tree read below reflects the reload.
      if (context.getYnParameter(decode(-19902, 12946))) { // Clear transcript cache if requested.
        user.refresh(manager, connection);
        manager.getCourseManager().clearCache(connection, user.getId());
      }
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }
    final CourseItemTree transcriptCache = user.getCourseTree(manager, manager.getCatalogScope());
    final List<Course> courses = transcriptCache.getItemsForBundle(context.getConnection(), bundle);
    // The load time of the course tree is attached to every Knowledge Center link built for this
    // list.
    final String contextSuffix = decode(-19937, -1868) + transcriptCache.getLoadedAt();
    int count = 0x0;
    out.append(decode(-19915, -30928));
    // A null list skips the loop; count stays 0 and the empty-list message is written after the
    // closing fragment.
    if (courses != null) {
      final Iterator<Course> iterator = courses.iterator();
      // The loop repeats only while modeFlag is nonzero, and each continue also jumps to that
      // test.
      do {
        if (!iterator.hasNext()) {
          break;
        }
        final Course course = iterator.next();
        try {
          // The cap applies only when modeFlag is nonzero and counts listed courses only: with a
          // maximum of 5, the sixth qualifying course ends the loop before it is written.
          if (count >= layout.maxHomeCourses.getIntValue() && modeFlag != 0) {
            break;
          }
        } catch (final ApiException2 ex) {
          throw wrapException(ex);
        }
        String url = decode(-19919, -1654);
        boolean containLaunchLink = true;
        // Courses without a title are skipped and not counted.
        if (course.getTitle() == null) {
          continue;
        }
        // In-process and not started courses are listed; inactive ones only when configured.
        if (course.getStatus() != CourseStatus.IN_PROCESS && course.getStatus() != CourseStatus.NOT_STARTED
            && (!CourseStatus.isInactive(course.getStatus()) || !showCurrentAndInactiveCourses)) {
          continue;
        }
        // count rises only for courses that pass both filters, so the heading is written once,
        // just before the first listed course.
        if (++count == 1) {
          out.append(bundle.getString(decode(-19849, -26523)))
             .append(decode(-19884, 18702));
        }
        params.setLength(0);
        try {
          // The enrollment record is needed for the content type checks and the launch link; an
          // ApiException2 from here on is caught per course below.
          final CourseRecord enrollment = manager.getCourseManager().getCourseFinder().find(connection, course.courseId);
          // These three log lines report each of the Knowledge Center checks used in the condition
          // below, with one of two fixed suffixes per check.
          BaseLogger.getDefaultLogger().info(decode(-19928, -12685) + ((hasKnowledgeCenter(context)) ? decode(-19964, 25686) : decode(-19910, 999)));
          BaseLogger.getDefaultLogger()
              .info(decode(-19929, -12283) + ((enrollment.getDefinition().getContentType().isKnowledgeCenterItem()) ? decode(-19964, 25686) : decode(-19910, 999)));
          BaseLogger.getDefaultLogger()
              .info(decode(-19855, 23831) + ((accessRights.hasRoleAccess(AccessRight.KNOWLEDGE_CENTER)) ? decode(-19964, 25686) : decode(-19910, 999)));
          // Because && binds tighter than ||, hasKnowledgeCenter alone is enough; otherwise the
          // content type, the role access, the links flag and a book must all be present.
          if (hasKnowledgeCenter(context)
              || enrollment.getDefinition().getContentType().isKnowledgeCenterItem()
              && accessRights.hasRoleAccess(AccessRight.KNOWLEDGE_CENTER)
              && context.getContextManager().getConfig().knowledgeCenterLinks.isEnabled()
              && enrollment.getDefinition().getContentType().hasBook()) {
            params.append(manager.getUrl(decode(-19856, 32140))).append(decode(-19922, -20864)).append(course.courseId).append(contextSuffix);
            url = decode(-19876, 17087);
            containLaunchLink = false;
          }
          // With the mode flag cleared the launch parameters are added as well.
          if (containLaunchLink || modeFlag == 0) {
            // With modeFlag 0 on the Knowledge Center branch, these launch parameters are appended
            // after the Knowledge Center URL already in params, so both end up in one string.
            params.append(manager.getUrl(decode(-19905, -23872))).append(decode(-19851, 23921)).append(course.courseId);
            params.append(decode(-19891, -12473)).append(course.getType());
            params.append(decode(-19947, 15059)).append(course.getEnrollmentId());
            params.append(decode(-19936, 2499)).append(course.sessionId);
            // The title is escaped as a form parameter; nullToEmpty only matters for the escaper,
            // since null titles were skipped earlier.
            params.append(decode(-19854, -19117))
                  .append(UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(course.getTitle())));
          }
          final String iconSrc = course.logo
              .getUrl(manager.getPaths().getImageBase());
          final String hoverText = bundle.getString(decode(-19841, 2630));
          out.append(decode(-19846, 20944));
          out.append(new ColumnCell(
              iconSrc,
              0,
              hoverText
          ));
          out.append(decode(-19896, -23783));
          // Add the course link, description and icon.
          FormFields.appendCourseEntry(out, url, params.toString(), course.title, course.description, enrollment, course.logo, new CourseLinker(context).getLaunchLink(enrollment), layout);
          out.append(decode(-19934, -12));
          // The book icon link is added only when Knowledge Center links are enabled, the course
          // kept its launch link and the user has the Knowledge Center role.
          if (manager.getConfig().knowledgeCenterLinks.isEnabled()) {
            if (containLaunchLink && accessRights.hasRoleAccess(AccessRight.KNOWLEDGE_CENTER)) {
              // params is rebuilt here, so the Knowledge Center URL replaces the launch parameters
              // already written through appendCourseEntry.
              params.setLength(0);
              params.append(manager.getUrl(decode(-19856, 32140))).append(decode(-19922, -20864)).append(course.courseId).append(contextSuffix);
              out.append(decode(-19894, -3445));
              out.append(decode(-19892, 25782))
                     .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(-19918, 31355))))
                     .append(decode(-19906, 32639));
              out.append(decode(-19907, 12537));
              out.append(decode(-19940, -6681)).append(params.toString()).append(decode(-19930, 9581)).append(decode(-19876, 17087))
                 .append(decode(-19903, 19082));
              out.append(IconType.BOOK.createIcon().setTitle(bundle.getString(decode(-19918, 31355))));
              out.append(decode(-19847, 27119));
            }
          }
          out.append(decode(-19966, -9251));
        } catch (final ApiException2 ex) {
          // A failure for one course is logged at INFO level with its enrollment id and the loop
          // goes on; fragments already appended for that course remain in out.
          final String message = decode(-19950, -21846) + course.getEnrollmentId() + decode(-19955, 17352);
          BaseLogger.getDefaultLogger().log(LogLevel.INFO, message, ex);
        }
      } while (modeFlag != 0);
    }
    out.append(decode(-19926, -26149));
    // When no course passed the filters, the no-courses message from the bundle is written between
    // two fixed fragments.
    if (count <= 0x0) {
      out.append(decode(-19917, -17701)).append(bundle.getString(decode(-19911, 7605))).append(decode(-19917, -17701));
    }
    return;
  }

  /** Returns {@code true} if the Knowledge Center is enabled in the configuration and available. */
  private static final boolean hasKnowledgeCenter(TransactionContext context) {
    try {
      if (!context.getContextManager().getConfig().knowledgeCenterEnabled.isEnabled()) {
        return false;
      }
      if (!context.getContextManager().getFeatureAccess().hasAccess(Permission.KNOWLEDGE_CENTER)) {
        return false;
      }
    } catch (final ApiException2 e) {
      throw wrapException(e);
    }
    return true;
  }

  /**
   * Appends the home page section links.
   *
   * @param context the transaction context.
   */
  protected static final void appendHomeSections(TransactionContext context) {
    final int modeFlag = AbstractHomeTx.getModeFlag();
    final StringBuilder out = context.getPageBuffer();

    final UserSession userSession = context.getUserSession();
    final ResourceBundle bundle = context.getBundle();
    final ContextManager manager = context.getContextManager();
    final AccessRights accessRights = userSession.getAccessRights();
    try {
      // View mode 1 adds the skills link when the user has access, with two extra line breaks when
      // modeFlag is 0; any other mode writes only two breaks.
      if (getViewMode(context) == 1) {
        if (accessRights.hasAccess(AccessRight.SKILLS)) {
          out.append(bundle.getString(decode(-19848, -19471)));
          out.append(decode(-19963, -18915)).append(manager.getUrl(decode(-19959, 27123)));
          out.append(decode(-19892, 25782)).append(decode(-19906, 32639));
          out.append(decode(-19921, 2709) + AbstractCatalogHomeTx.hoverScript("") + "").append(decode(-19875, 28283));
          out.append(bundle.getString(decode(-19845, 29182))).append(decode(-19859, -4262));
          out.append(new BR());
          out.append(new BR());
          if (modeFlag == 0) {
            out.append(new BR());
            out.append(new BR());
          }
        }
      } else {
        out.append(new BR());
        out.append(new BR());
      }
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }
    try {
      // Each block below is checked on its own, so a user may see any combination of catalog
      // search, current learning, shortcut, calendar, tasks and custom content.
      if (accessRights.hasAccess(AccessRight.CATALOG_SEARCH)) {
        out.append(bundle.getString(decode(-19882, -28725)));
        out.append(decode(-19861, -709))
           .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(-19943, 18778))))
           .append(decode(-19906, 32639))
           .append(decode(-19921, 2709) + AbstractCatalogHomeTx.hoverScript("") + "");
        out.append(decode(-19940, -6681)).append(manager.getUrl(decode(-19877, -3778))).append(decode(-19850, -8444));
        out.append(bundle.getString(decode(-19923, 31051))).append(decode(-19859, -4262));
        out.append(new BR());
        out.append(new BR());
      }
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }
    try {
      // This check goes through the context's access control, unlike the neighbouring checks,
      // which use the session's access rights.
      if (context.getAccessControl().hasPermission(AccessRight.CURRENT_LEARNING_MODULES)) {
        out.append(createLinkBlock(
            context,
            manager.getUrl(decode(-19908, 28540)),
            bundle.getString(decode(-19968, -4863)),
            bundle.getString(decode(-19960, -28490)),
            null
        ));
      }
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }
    try {
      if (manager.getSiteSettings().getHomeOptions().isShortcutLinkEnabled()) {
        out.append(createLinkBlock(
            context,
            manager.getUrl(decode(-19920, -23016)),
            bundle.getString(decode(-19897, 14624)),
            bundle.getString(decode(-19913, 5966)),
            null
        ));
      }
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }
    try {
      // The calendar link uses one resource key for both the label and the hover text.
      if (accessRights.hasAccess(AccessRight.PERSONAL_CALENDAR)) {
        out.append(createLinkBlock(
            context,
            manager.getUrl(decode(-19948, 10985)),
            bundle.getString(decode(-19912, -21919)),
            bundle.getString(decode(-19912, -21919)),
            null
        ));
      }
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }
    final TaskIntegration tasksConfig = manager.getSiteSettings().getTaskIntegration();
    try {
      // The tasks block needs the integration settings, an endpoint in them and MY_TASKS access; a
      // missing setting skips it.
      if (tasksConfig != null && tasksConfig.endpoint != null) {
        if (accessRights.hasAccess(AccessRight.MY_TASKS)) {
          out.append(createTasksBlock(context));
        }
      }
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }
    try {
      // Custom content is rendered only when its property value holds text other than whitespace.
      if (!isEmpty(manager.getConfig().properties.getProperty(manager.getConfig().customHomeContent.getPropertyKey()))) {
        out.append(manager.getConfig().customHomeContent.render(context));
      }
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }
  }

  /**
   * Treats null and whitespace-only text as empty, so "  " counts as empty but " a " does not.
   */
  private static final boolean isEmpty(String text) {
    try {
      return text == null || text.trim()
                           .equals("");
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }
  }

  /**
   * Creates a link block element containing html to display a link.
   *
   * @param context the transaction context.
   * @param url the link target address.
   * @param labelKey the resource key of the link label.
   * @param hoverKey the resource key of the hover text.
   * @param target the link target window, or {@code null}.
   * @return The created link block.
   */
  protected static final ElementContainer createLinkBlock(final TransactionContext context, final String url, final String labelKey,
      final String hoverKey, final String target) {
    final ElementContainer elements = new ElementContainer();
    // The localized pattern is formatted with the anchor as its only argument, and two line breaks
    // end the block.
    elements.addElement(MessageFormat.format(
        context
            .getBundle()
            .getString(decode(-19914, -12034)),
        createLink(
            context,
            url,
            labelKey,
            hoverKey,
            target
        )
    ));
    elements.addElement(new BR());
    elements.addElement(new BR());
    return elements;
  }

  private static final A createLink(TransactionContext context, final String url, final String labelKey, final String hoverKey, final String target) {
    final ResourceBundle bundle = context.getBundle();
    final A anchor = new A(url, bundle.getString(labelKey));
    try {
      // Mouse over shows the hover text, and mouse out calls the same script with empty text; the
      // target is set only when one is given.
      anchor.setOnMouseOver(hoverScript(bundle.getString(hoverKey)));
      anchor.setOnMouseOut(hoverScript(""));
      if (target != null) {
        anchor.setTarget(target);
      }
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }
    return anchor;
  }

  /**
   * Wraps the text, escaped for a JavaScript string literal, between two fixed script fragments,
   * so quotes in labels cannot end the string.
   */
  static final String hoverScript(final String hoverText) {
    return decode(-19938, 32676) + StringEscapeUtils.escapeEcmaScript(hoverText) + decode(-19916, 22810);
  }

  /**
   * Same layout as createLinkBlock, but the text comes from Messages for the request locale
   * instead of the resource bundle.
   */
  private static final Element createTasksBlock(final TransactionContext context) {
    final ElementContainer elements = new ElementContainer();
    elements.addElement(formatTasksText(context));
    elements.addElement(new BR());
    elements.addElement(new BR());
    return elements;
  }

  private static final String formatTasksText(TransactionContext context) {
    return MessageFormat.format(
        Messages.getMessage(
            decode(-19878, -2194),
            context.getLocale()
        ),
        createTasksLink(context)
    );
  }

  /**
   * The link URL comes from TaskLinks and its label from Messages; the target window is applied
   * only when site settings define one.
   */
  private static final Element createTasksLink(final TransactionContext context) {
    final A anchor = new A(
        TaskLinks.getUrl(context),
        Messages.getMessage(decode(-19965, 4207), context.getLocale())
      );
    try {
      if (context.getContextManager().getSiteSettings().getTaskLinkTarget() != null) {
        anchor.setTarget(context.getContextManager().getSiteSettings().getTaskLinkTarget());
      }
    } catch (final ApiException2 ex) {
      throw wrapException(ex);
    }
    return anchor;
  }

  /**
   * Returns its argument unchanged, so each throw wrapException(ex) rethrows the original
   * exception.
   */
  private static ApiException2 wrapException(final ApiException2 e) {
    return e;
  }

  /**
   * Masked entries in table order, filled once by the static initializer; decode maps each call to
   * one index.
   */
  private static final String[] encodedStrings;
  /**
   * Lazily filled cache parallel to encodedStrings; a null entry means that index has not been
   * decoded yet.
   */
  private static final String[] decodedStrings;

  static {
    // Builds the masked table by splitting the data into chunks: the first chunk length is given
    // here, and after each chunk the next character gives the following chunk length.
    final String[] strings = new String[117];
    int index = 0;
    String conceptualName = "";
    int length = "".length();
    int maxIndex = 20;
    int i = -1;
    // The first block is unmasked with key 0xFD, the second with 0x4F.
    int key = 0xFD;
    boolean secondBlock = false;
    while (true) {
      i++;
      final String rawData = conceptualName.substring(i, i + maxIndex);
      final char[] bytes = rawData.toCharArray();
      int j = 0;
      do {
        final int mask;
        // The mask cycles through seven values by position in the chunk; position 9, for example,
        // uses the case 2 mask, since 9 % 7 is 2.
        switch (j % 7) {
          case 0:
            mask = 0x61;
            break;

          case 1:
            mask = 0x4D;
            break;

          case 2:
            mask = 0xB4;
            break;

          case 3:
            mask = 0x71;
            break;

          case 4:
            mask = 0x85;
            break;

          case 5:
            mask = 0xFE;
            break;

          default:
            mask = 0xDB;
            break;
        }
        // Each character is XORed with the block key combined with the position mask.
        bytes[j] = (char) (bytes[j] ^ (key ^ mask));
        j++;
      } while (j < bytes.length);
      // Entries are stored in the order the chunks appear, and that order is the index decode
      // computes.
      strings[index++] = new String(bytes).intern();
      i += maxIndex;
      // When data remains, the character just past the chunk gives the next chunk length, and i++
      // at the top of the loop steps over it.
      if (i < length) {
        maxIndex = conceptualName.charAt(i);
        continue;
      }
      // After the first block the loop restarts once with the second block's length and key; the
      // end of the second block ends the loop.
      if (secondBlock) {
        break;
      }
      conceptualName = "";
      length = "".length();
      maxIndex = 18;
      i = -1;
      key = 0x4F;
      secondBlock = true;
    }
    encodedStrings = strings;
    decodedStrings = new String[117];
  }

  private static String decode(final int encoded, final int extraSeed) {
    // The call site number is mapped to a table index: -19864 is 0xFFFFB268, XOR 0xFFFFB219 gives
    // 0x71, so the index is 113.
    final int index = (encoded ^ 0xffffb219) & 0xffff;
    // Each index is decoded at most once; later calls return the cached string.
    if (decodedStrings[index] == null) {
      final char[] buffer = encodedStrings[index].toCharArray();
      // The starting seed is looked up from the low byte of the still-masked first character.
      int seed2 = (
          switch (buffer[0x0] & 0xff) {

            case 0 -> 0x58;

            case 1 -> 0xF3;

            case 2 -> 0x1C;

            case 3 -> 0xA4;

            case 4 -> 0xC1;

            case 5 -> 0xCE;

            case 6 -> 0xEF;

            case 7 -> 0x14;

            case 8 -> 0x27;

            case 9 -> 0x63;

            case 10 -> 0xF;

            case 11 -> 0x7E;

            case 12 -> 0xE8;

            case 13 -> 0x0;

            case 14 -> 0x76;

            case 15 -> 0x18;

            case 16 -> 0xE9;

            case 17 -> 0x4C;

            case 18 -> 0x46;

            case 19 -> 0x4D;

            case 20 -> 0xF9;

            case 21 -> 0x85;

            case 22 -> 0x29;

            case 23 -> 0x16;

            case 24 -> 0x69;

            case 25 -> 0x12;

            case 26 -> 0xBB;

            case 27 -> 0x7;

            case 28 -> 0xBD;

            case 29 -> 0x62;

            case 30 -> 0x74;

            case 31 -> 0x8B;

            case 32 -> 0x20;

            case 33 -> 0xDD;

            case 34 -> 0xD7;

            case 35 -> 0xE;

            case 36 -> 0x1A;

            case 37 -> 0x43;

            case 38 -> 0x22;

            case 39 -> 0x36;

            case 40 -> 0x1F;

            case 41 -> 0x1B;

            case 42 -> 0xD9;

            case 43 -> 0x9F;

            case 44 -> 0xB7;

            case 45 -> 0xC8;

            case 46 -> 0xAE;

            case 47 -> 0x6B;

            case 48 -> 0x5A;

            case 49 -> 0x2E;

            case 50 -> 0x1E;

            case 51 -> 0x37;

            case 52 -> 0x13;

            case 53 -> 0x72;

            case 54 -> 0x87;

            case 55 -> 0x25;

            case 56 -> 0xEA;

            case 57 -> 0x6A;

            case 58 -> 0xD0;

            case 59 -> 0x79;

            case 60 -> 0xE2;

            case 61 -> 0xF0;

            case 62 -> 0x78;

            case 63 -> 0x97;

            case 64 -> 0x3B;

            case 65 -> 0xB3;

            case 66 -> 0x82;

            case 67 -> 0xA2;

            case 68 -> 0xA9;

            case 69 -> 0x3E;

            case 70 -> 0xA3;

            case 71 -> 0xF2;

            case 72 -> 0xB;

            case 73 -> 0x4E;

            case 74 -> 0xC3;

            case 75 -> 0x88;

            case 76 -> 0xEE;

            case 77 -> 0xA;

            case 78 -> 0x19;

            case 79 -> 0xAC;

            case 80 -> 0x40;

            case 81 -> 0xF7;

            case 82 -> 0xA5;

            case 83 -> 0x77;

            case 84 -> 0xFF;

            case 85 -> 0xA8;

            case 86 -> 0x71;

            case 87 -> 0x4A;

            case 88 -> 0x9B;

            case 89 -> 0x8D;

            case 90 -> 0x30;

            case 91 -> 0x92;

            case 92 -> 0xAA;

            case 93 -> 0xFD;

            case 94 -> 0x10;

            case 95 -> 0xF5;

            case 96 -> 0x5;

            case 97 -> 0xC;

            case 98 -> 0x5F;

            case 99 -> 0x31;

            case 100 -> 0x83;

            case 101 -> 0xF6;

            case 102 -> 0x65;

            case 103 -> 0x26;

            case 104 -> 0xA0;

            case 105 -> 0x5B;

            case 106 -> 0xC7;

            case 107 -> 0xDA;

            case 108 -> 0x52;

            case 109 -> 0xB1;

            case 110 -> 0xFC;

            case 111 -> 0x51;

            case 112 -> 0xD4;

            case 113 -> 0x8A;

            case 114 -> 0x84;

            case 115 -> 0x5E;

            case 116 -> 0x41;

            case 117 -> 0xAB;

            case 118 -> 0xB5;

            case 119 -> 0xC6;

            case 120 -> 0xE7;

            case 121 -> 0xBC;

            case 122 -> 0xA7;

            case 123 -> 0x28;

            case 124 -> 0x35;

            case 125 -> 0x8F;

            case 126 -> 0x60;

            case 127 -> 0xB0;

            case 128 -> 0x1D;

            case 129 -> 0x3;

            case 130 -> 0xCD;

            case 131 -> 0xB9;

            case 132 -> 0x7A;

            case 133 -> 0x17;

            case 134 -> 0xB2;

            case 135 -> 0x2F;

            case 136 -> 0x93;

            case 137 -> 0x56;

            case 138 -> 0x61;

            case 139 -> 0xE5;

            case 140 -> 0x66;

            case 141 -> 0xFA;

            case 142 -> 0x8C;

            case 143 -> 0x90;

            case 144 -> 0x45;

            case 145 -> 0x3C;

            case 146 -> 0xE0;

            case 147 -> 0x89;

            case 148 -> 0xF4;

            case 149 -> 0xCF;

            case 150 -> 0x33;

            case 151 -> 0x80;

            case 152 -> 0x11;

            case 153 -> 0x3D;

            case 154 -> 0x96;

            case 155 -> 0x94;

            case 156 -> 0x39;

            case 157 -> 0xC2;

            case 158 -> 0x15;

            case 159 -> 0xC0;

            case 160 -> 0x53;

            case 161 -> 0x32;

            case 162 -> 0x7B;

            case 163 -> 0x6D;

            case 164 -> 0xB6;

            case 165 -> 0xD2;

            case 166 -> 0xD5;

            case 167 -> 0x55;

            case 168 -> 0x91;

            case 169 -> 0xB4;

            case 170 -> 0x2A;

            case 171 -> 0x2B;

            case 172 -> 0x68;

            case 173 -> 0x6C;

            case 174 -> 0x59;

            case 175 -> 0x8;

            case 176 -> 0xBA;

            case 177 -> 0x48;

            case 178 -> 0x7C;

            case 179 -> 0x54;

            case 180 -> 0x9D;

            case 181 -> 0xDE;

            case 182 -> 0x73;

            case 183 -> 0xEC;

            case 184 -> 0xEB;

            case 185 -> 0x8E;

            case 186 -> 0x75;

            case 187 -> 0x7D;

            case 188 -> 0x23;

            case 189 -> 0x42;

            case 190 -> 0xDB;

            case 191 -> 0x2D;

            case 192 -> 0x86;

            case 193 -> 0x1;

            case 194 -> 0xE1;

            case 195 -> 0x4;

            case 196 -> 0x6E;

            case 197 -> 0x2;

            case 198 -> 0x98;

            case 199 -> 0x9C;

            case 200 -> 0xF8;

            case 201 -> 0x3A;

            case 202 -> 0x24;

            case 203 -> 0x38;

            case 204 -> 0xDC;

            case 205 -> 0x6F;

            case 206 -> 0xF1;

            case 207 -> 0xD6;

            case 208 -> 0xED;

            case 209 -> 0x9A;

            case 210 -> 0x95;

            case 211 -> 0x81;

            case 212 -> 0xAD;

            case 213 -> 0x70;

            case 214 -> 0x57;

            case 215 -> 0xB8;

            case 216 -> 0x21;

            case 217 -> 0x67;

            case 218 -> 0x47;

            case 219 -> 0x6;

            case 220 -> 0x99;

            case 221 -> 0xC9;

            case 222 -> 0xFE;

            case 223 -> 0xA6;

            case 224 -> 0x44;

            case 225 -> 0xAF;

            case 226 -> 0x4B;

            case 227 -> 0xD;

            case 228 -> 0xD3;

            case 229 -> 0xDF;

            case 230 -> 0xFB;

            case 231 -> 0xBF;

            case 232 -> 0x9;

            case 233 -> 0x34;

            case 234 -> 0xE6;

            case 235 -> 0xC4;

            case 236 -> 0xE4;

            case 237 -> 0xCA;

            case 238 -> 0x2C;

            case 239 -> 0x5D;

            case 240 -> 0x49;

            case 241 -> 0x9E;

            case 242 -> 0xCC;

            case 243 -> 0x4F;

            case 244 -> 0xD1;

            case 245 -> 0x5C;

            case 246 -> 0x64;

            case 247 -> 0xE3;

            case 248 -> 0x50;

            case 249 -> 0xC5;

            case 250 -> 0x7F;

            case 251 -> 0xCB;

            case 252 -> 0xA1;

            case 253 -> 0xD8;

            case 254 -> 0xBE;

            default -> 0x3F;
          }
      );

      // The low byte of extraSeed minus the seed, wrapped into 0..255: for 15164 (0x3B3C) and a
      // seed of 88, 60 - 88 = -28 becomes 228.
      int key2 = (extraSeed & 0xff) - (seed2);
      if (key2 < 0) {
        key2 += 0x100;
      }
      // The high byte of extraSeed minus the seed, wrapped the same way: for 15164 the byte is
      // 0x3B, that is 59; for -12775 the masked value 0xCE19 gives 0xCE.
      int key22 = ((extraSeed & 0xffff) >>> 8) - (seed2);
      if (key22 < 0) {
        key22 += 0x100;
      }

      for (int i = 0x0; i < buffer.length; i++) {

        final int idx = i;
        // Even positions use the first key stream and odd positions the second, so the two keys
        // advance independently.
        if (idx % 2 == 0) {
          buffer[idx] = (char) (buffer[idx] ^ key2);
          // The key is rotated right by 3 within 8 bits and then XORed with the character just
          // decoded, so each output character depends on all earlier ones at the same parity.
          key2 = ((key2 >>> 3 | key2 << 5) ^ buffer[i]) & 0xff;
        } else {
          buffer[idx] = (char) (buffer[idx] ^ key22);
          key22 = ((key22 >>> 3 | key22 << 5) ^ buffer[i]) & 0xff;
        }
      }

      // The decoded text is interned and cached, so repeated calls return the same String
      // instance.
      decodedStrings[index] = new String(buffer).intern();
    }
    return decodedStrings[index];
  }
}
