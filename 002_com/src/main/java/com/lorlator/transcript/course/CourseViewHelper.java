/*
 * Renders a learner's course listing as HTML strings and Apache ECS elements: launch links,
 * titles, status and date cells, toggle icons, and script-driven buttons for withdrawing,
 * substituting, selecting sessions and previewing. buildCourseHtml handles one course record. For
 * a HOME item with the learning space enabled it calls appendCourseRows, which resolves each child
 * course against the CourseItemTree and writes one table row per child. Launch URLs come from
 * chooseMode and buildLaunchUrl, which pick a LaunchMode from the read-only flag, knowledge-center
 * use and session status. Several private helpers read a static Connection that callers must first
 * install through setConnection, and every caller of the class shares it. All literal markup, keys
 * and style names come from decodeString, whose table the static initializer fills before the
 * public constants are assigned.
 */
package com.lorlator.transcript.course;

import com.google.common.collect.Lists;
import com.lorlator.aicc.model.data.items.AiccItemUpdater;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseItemTree;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.LearningSpaceEntry;
import com.lorlator.appl.eligibility.rules.EligibilityChecker;
import com.lorlator.appl.items.CellItem;
import com.lorlator.appl.allocation.ContentBuilder;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.enrollment.ItemMatcher;
import com.lorlator.appl.transcript.TranscriptPolicy;
import com.lorlator.appl.user.User;
import com.lorlator.config.ButtonLayout;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.graphics.icons.Icons;
import com.lorlator.net.UrlBuilder;
import com.lorlator.screen.Layout;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.tx.course.learningspace.SessionMatcher;
import com.lorlator.tx.manager.CourseAction;
import com.lorlator.ui.HtmlHelper;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.course.CourseRenderRequest;
import com.lorlator.view.course.LaunchMode;
import com.lorlator.view.tags.ContentTag;
import com.lorlator.view.util.ButtonState;
import com.lorlator.view.util.CourseAccessLink;
import com.lorlator.view.util.CourseLinker;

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
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;

/**
 * Helper methods for building the user display of course content.
 */
public abstract class CourseViewHelper {

  /**
   * The public and protected constants are assigned in the static initializer from decodeString,
   * after its lookup tables exist. STYLE_NAME and LABEL_PREFIX are built from the same argument
   * pair, so they hold the same string.
   */
  public static final String  STYLE_NAME;
  public static final String  ACTION_PREFIX;
  protected static final String  DEFAULT_TEXT;

  public static final String  LABEL_PREFIX;
  public static final String  PARAM_PREFIX;

  public static final String  CSS_CLASS;
  public static final String  ELEMENT_ID_PREFIX;

  /**
   * These static fields hold one value for the whole class, shared by every request and thread
   * that uses it. The connection is read by buildStatusText, formatGrade, getTypeText,
   * buildContainer and the package wrappers over them, so setConnection must run before any of
   * those; until then it is null.
   */
  @Deprecated
  private static Connection connection;
  @Deprecated
  private static CourseItemTree courseContext;
  @Deprecated
  private static boolean flagEnabled;
  @Deprecated
  private static String pendingKey;

  /**
   * Installs the Connection that the private helpers use instead of taking one as a parameter; the
   * value stays until it is replaced.
   */
  @Deprecated
  public static void setConnection(Connection c) {
    connection = c;
  }

  @Deprecated
  public static void setCourseContext(CourseItemTree tree) {
    courseContext = tree;
  }

  /**
   * Sets the value later returned by isFlagEnabled.
   */
  @Deprecated
  public static void setFlagEnabled(boolean flag) {
    flagEnabled = flag;
  }

  /**
   * Returns the key last stored through setPendingKey, or null if none has been stored.
   */
  @Deprecated
  public static String getPendingKey() {
    return pendingKey;
  }

  @Deprecated
  public static void setPendingKey(String key) {
    pendingKey = key;
  }

  /**
   * Builds a span with a fixed class around a ContentTag whose style class depends on both the
   * navigation type and the status code, so one type can show a different icon per status. The
   * localized type label is both the tag's text and its hover title.
   */
  public static Span buildLabelSpan(Locale locale, NavItem type, String statusCode) {
    String  typeLabel = type.getLabel(locale);
    Span    labelSpan = new Span();

    labelSpan.setClass(decodeString(-31381, 12533));

    ContentTag iconTag = new ContentTag(type.styleClass(statusCode), typeLabel);
    iconTag.setTitle(typeLabel);
    labelSpan.addElement(iconTag);

    return labelSpan;
  }

  /**
   * Shared by isParameterTrue and buildUrlParams, so reading a column's toggle state and flipping
   * it use the same parameter name: a fixed prefix followed by the column index.
   */
  private static final String parameterName(int index) {
    return decodeString(-31476, -9125) + index;
  }

  /**
   * True only when the parameter, looked up without regard to case, parses as "true" (also
   * case-insensitive). A missing parameter or any other value gives false, so appendCourseRows
   * renders its rows until the toggle has been set.
   */
  public static final boolean isParameterTrue(ViewContext ctx, int index) {
    return Boolean.parseBoolean(ctx.getStringParameterIgnoreCase(parameterName(index)));
  }

  /**
   * Convenience overload that supplies a ButtonState built from the same ViewContext.
   */
  public static final StringBuilder buildCourseHtml(ViewContext viewCtx, Connection conn, CourseItemTree tree,
      boolean readOnlyDate, String kind, String secondaryKind, Course rec,
      List<CellItem> cellList, int columnIndex, boolean showEligibleOnly,
      List<RowEntry> userCourses, boolean hiddenRow) {
    return buildCourseHtml(viewCtx, conn, tree, readOnlyDate, kind, secondaryKind, rec, cellList,
        columnIndex, showEligibleOnly, userCourses, new ButtonState(viewCtx), hiddenRow);
  }

  /**
   * Produces the markup for one course record. It loads the current user, asks EligibilityChecker
   * whether the course is restricted for the given kind, and works out access: with readOnlyDate
   * false, access is granted without consulting TranscriptPolicy. The TabListSessions flag shapes
   * the output. When the flag is set, the first matching link style ends the labeled block and the
   * method returns right after the link and any child rows. When it is clear, the later branches
   * and the closing markup are appended as well.
   */
  public static final StringBuilder buildCourseHtml(ViewContext ctx, Connection conn,
      CourseItemTree tree, boolean readOnlyDate, String kind, String secondaryKind,
      Course rec, List<CellItem> cellList, int columnIndex, boolean showEligibleOnly,
      List<RowEntry> userCourses, ButtonState bs, boolean hiddenRow) {
    boolean   flagged = TabListSessions.isFlagged();

    StringBuilder html = new StringBuilder();

    ContextManager  contextManager = ctx.getContextManager();
    ContextSettings ctxSettings    = contextManager.getSettings();
    UserSession     session        = ctx.getUserSession();
    AccessRights accessControl = ctx.getAccessControl();
    User userBean = User.load(contextManager, conn, session.getUserId());

    boolean guard = flagged;
    // A true result makes the renderLink block write the plain title in place of a link.
    boolean eligibleFlag = new EligibilityChecker(accessControl, userBean, conn, contextManager)
        .isRestricted(contextManager, kind, rec.courseId, rec.moduleId);
    boolean accessAllowed = !readOnlyDate
        || TranscriptPolicy.canAccess(ctxSettings, session, conn, rec.courseId);

    CatalogItem courseRec = contextManager.getCatalog().getItem(conn, rec.courseId);

    // Because && binds tighter than ||, a record in SELECT_SESSION_NEEDED status takes the link
    // path even when access is denied or its status is not okToAccess. Every other status needs
    // both access and okToAccess.
    if (accessAllowed && rec.getStatus().okToAccess || rec.getStatus() == CourseStatus.SELECT_SESSION_NEEDED) {
      // The hiddenRow argument reaches chooseMode as its delegated flag, so with readOnlyDate set
      // it picks DELEGATED_RECORD when true and RECORD when false.
      String launchUrl = buildLaunchUrl(contextManager, ctx.getUserSession(), rec, ctx.getBaseUrl(),
          makeCourseKey(tree), readOnlyDate, kind, secondaryKind, courseRec, true, hiddenRow, ctx);

      // The branches run in a fixed priority: the confirm-before-launch link, the popup anchor,
      // the plain restricted title, then the standard link from FormFields.appendLink. Each
      // earlier branch leaves the block only when guard is true.
      renderLink: {
        // The confirm variant applies only to read-only views, and only when the configuration
        // enables confirm-before-launch.
        if (readOnlyDate && isFeatureEnabled(ctx)) {
          appendLinkCell(html, ctx.getBundle(), launchUrl, formatTitle(ctx, rec), rec.navItem == NavItem.HOME);
          if (guard) {
            break renderLink;
          }
        }

        // indexOf(...) > 0 requires the fixed marker to appear in the URL after its first
        // character. A URL that starts with the marker, or lacks it, skips the popup anchor.
        if (contextManager.getConfig().getOptions().isPopupLaunchEnabled()
            && launchUrl.indexOf(decodeString(-31417, -20538)) > 0) {
          html.append(decodeString(-31470, -24473)).append(launchUrl).append(decodeString(-31364, -15168))
              .append(formatTitle(ctx, rec)).append(decodeString(-31478, -15803));
          if (guard) {
            break renderLink;
          }
        }

        if (eligibleFlag) {
          html.append(formatTitle(ctx, rec));
          if (guard) {
            break renderLink;
          }
        }

        StringBuilder titleHtml = new StringBuilder();
        titleHtml.append(formatTitle(ctx, rec));

        // A session-selection note goes under the title only when kind is non-blank and differs
        // from the session user's id, so users viewing their own record see no note.
        if (rec.getStatus() == CourseStatus.SELECT_SESSION_NEEDED && !Validate.isBlank(kind)
            && !kind.equals(ctx.getUserSession().getUserId())) {
          titleHtml.append(new BR())
              .append(new Span().addElement(ctx.getBundle().getString(decodeString(-31424, 16831)))
                  .setClass(decodeString(-31369, 31577)));
        }

        // The row class and the delegation flag both follow canUseKnowledgeCenter, and
        // CourseLinker decides whether the link targets the knowledge center for this catalog
        // item.
        FormFields.appendLink(html, getRowClass(ctx), launchUrl, titleHtml.toString(), isDelegated(ctx, rec),
            courseRec, rec.navItem, true, new CourseLinker(ctx).usesKnowledgeCenter(courseRec), ctxSettings);
      }

      // Child rows are rendered only for HOME items, and only when the learning space is enabled
      // in both the configuration options and the settings.
      if (isLearningEnabled(ctx) && rec.navItem == NavItem.HOME) {
        appendCourseRows(ctx, tree, conn, html, makeCourseKey(tree), isDelegated(ctx, rec),
            getRowClass(ctx), cellList, readOnlyDate, kind, secondaryKind, columnIndex,
            showEligibleOnly, userCourses, bs.isHiddenRow(), hiddenRow);
      }

      if (guard) {
        return html;
      }
    }

    // Reached by records that fail the access test and, when guard is false, also after the link
    // path. For HOME items the title is wrapped in a span with CSS_CLASS, matching the style
    // appendLinkCell uses.
    html.append(decodeString(-31397, -5450));
    html.append(decodeString(-31397, -5450)
        + (rec.navItem == NavItem.HOME ? new Span(formatTitle(ctx, rec)).setClass(CSS_CLASS).toString()
            : formatTitle(ctx, rec))
        + decodeString(-31375, 18539));

    // The same child-row expansion as on the link path, so HOME items list their children whether
    // or not their own title is a link.
    if (isLearningEnabled(ctx) && rec.navItem == NavItem.HOME) {
      appendCourseRows(ctx, tree, conn, html, makeCourseKey(tree), isDelegated(ctx, rec),
          getRowClass(ctx), cellList, readOnlyDate, kind, secondaryKind, columnIndex,
          showEligibleOnly, userCourses, bs.isHiddenRow(), hiddenRow);
    }

    // Closing fragment written after the child rows.
    html.append(decodeString(-31375, 18539));
    return html;
  }

  /**
   * Decides whether a course appears for a given day. A null record gives false. Hidden statuses
   * are excluded in every layout, while statuses hidden in tabs are excluded only when the layout
   * uses tabs. A null targetDate skips the date test; otherwise the course period must contain
   * that date at day granularity, using the context's calendar factory.
   */
  public static final boolean isAvailableOn(ViewContext ctx, Date targetDate, Course rec) {
    if (rec == null) {
      return false;
    }

    CourseStatus status = rec.getStatus();

    return !CourseStatus.isHidden(status)
        && (!ctx.getLayout().isUseTab() || !CourseStatus.isHiddenInTabs(status))
        && (targetDate == null || EKPDate.containsInTermOfDay(rec.getPeriod(), targetDate, ctx.calendarFactory()));
  }

  /**
   * Reads the confirm-before-launch option; appendCourseRows reads the same option directly.
   */
  private static final boolean isFeatureEnabled(ViewContext ctx) {
    ContextManager contextManager = ctx.getContextManager();
    return contextManager.getConfig().getOptions().isConfirmLaunchEnabled();
  }

  /**
   * Returns the query string for the toggle link, or "" when UrlBuilder yields null or an empty
   * string; concatenating with "" leaves a non-empty value unchanged.
   */
  private static final String buildLinkUrl(ViewContext viewCtx, int index) {
    String url = UrlBuilder.toQueryString(buildUrlParams(viewCtx, index));
    return url != null && !"".equals(url) ? "" + url : "";
  }

  /**
   * Copies every current request parameter in its original order, then overwrites the column's
   * toggle parameter with the opposite of its current value. For example, if the parameter is
   * absent or "false" the link carries "true", and if it is "true" the link carries "false", so
   * each click flips the column. The map is returned read-only.
   */
  private static final Map<String, String[]> buildUrlParams(ViewContext viewCtx, int index) {
    Map<String, String[]> params = new LinkedHashMap<String, String[]>(viewCtx.getUtf8ParameterMap());
    params.put(parameterName(index), new String[] { Boolean.toString(!isParameterTrue(viewCtx, index)) });
    return Collections.unmodifiableMap(params);
  }

  /**
   * Returns a status line for a learning-space entry and reads the static connection. The cases
   * are tested in order. An external item with no start date gets a fixed resource string. A
   * record needing session selection gets a session selector followed by a break when the key is
   * blank, belongs to the viewer, or matches the user's linked key. Anything else gets the
   * formatted period plus a fixed suffix. With marked false the first matching case returns; with
   * marked true each later case overwrites the text.
   */
  private static final String buildStatusText(ViewContext ctx, LearningSpaceEntry entry, String userKey) {
    boolean marked = TabListSessions.isMarked();

    Course courseRec   = entry.getCourse();
    Course outerRec    = entry.getParent();

    String statusText = "";
    boolean guard = marked;

    // With a null or blank userKey, as buildDateCell passes, the isBlank test below succeeds
    // first, so userRec is not consulted in that condition.
    User userRec = User.load(ctx.getContextManager(), connection, userKey);

    // An absent start becomes null before the EKPDate.isNull test.
    if (EKPDate.isNull((Date) courseRec.getPeriod().start.orNull()) && courseRec.navItem.isExternal()) {
      statusText = ctx.getResourceString(decodeString(-31384, 30797));
      if (!guard) {
        return statusText;
      }
    }

    if (courseRec.getStatus().equals(CourseStatus.SELECT_SESSION_NEEDED)
        && (Validate.isBlank(userKey)
            || userKey.equals(ctx.getUserSession().getUserId())
            || ctx.assignment().get().getKey().equals(userRec.getLinkedKey().orNull()))) {
      String catalogKey = courseRec.getCatalogKey();
      CatalogItem catalogItem = ctx.getContextManager().getCatalog().getCache().lookup(connection, catalogKey);

      // The selector is built in LEARNER mode from the catalog item that the cache returns for the
      // course's catalog key, with the entry's and its parent's record ids.
      statusText = courseRec.navItem.buildSessionSelector(ctx, connection, catalogItem, userKey, courseRec.recordId,
          null, null, outerRec.recordId, ContentBuilder.LEARNER).addElement(new BR()).toString();
      if (!guard) {
        return statusText;
      }
    }

    statusText = courseRec.formatPeriod(ctx.calendarFactory(), ctx.getLocale(), ctx.timeZone())
        + decodeString(-31387, 18924);
    return statusText;
  }

  /**
   * For a positive count, formats a localized message with the count, so 3 attempts passes 3 into
   * the message. Zero, a negative count, or any exception during formatting gives an empty string.
   */
  private static String formatAttempts(ViewContext ctx, Course rec) {
    try {
      int attempts = rec.attempts;
      if (attempts <= 0) {
        return "";
      }
      return LocaleMessages.getFormattedString(decodeString(-31418, -4588), ctx.getLocale(), attempts);
    } catch (Exception ex) {
      return "";
    }
  }

  /**
   * A null passed value yields "false", so an unknown result reads the same as a failed one.
   */
  private static String formatBoolean(Course rec) {
    return Boolean.toString(rec.passed == null ? false : rec.passed.booleanValue());
  }

  /**
   * A null score yields the fixed placeholder. Otherwise the score is formatted as a float in the
   * viewer's locale, so 87.5 renders as 87.5 in an English locale and as 87,5 in a German one.
   */
  public static String formatScore(ViewContext ctx, Course rec) {
    return rec.score == null ? decodeString(-31387, 18924)
        : NumberFormat.getNumberInstance(ctx.getLocale()).format(rec.score.floatValue());
  }

  /**
   * Records without a grade, and graded records whose score from ItemMatcher is exactly 0, both
   * show the placeholder. The lookup uses the static connection, which must be set first.
   */
  private static String formatGrade(ViewContext viewCtx, Course rec) {
    if (!rec.hasGrade()) {
      return decodeString(-31387, 18924);
    }

    float grade = ItemMatcher.getScore(connection, rec.recordId);
    return grade == 0 ? decodeString(-31387, 18924)
        : NumberFormat.getNumberInstance(viewCtx.getLocale()).format(grade);
  }

  /**
   * HOME items show their program summary. External or GUEST items show the summary of their AICC
   * item, found through the static connection. Anything else, or an item that cannot be found,
   * shows the placeholder.
   */
  public static String getTypeText(ViewContext ctx, Course rec) {
    if (NavItem.HOME == rec.navItem) {
      return rec.program.getSummary().getText().toString();
    }
    if (rec.navItem.isExternal() || rec.navItem == NavItem.GUEST) {
      AiccItemUpdater item = rec.findAiccItem(ctx.getContextManager(), connection);
      if (item != null) {
        return item.getSummary().getText().toString();
      }
    }
    return decodeString(-31387, 18924);
  }

  /**
   * Writes a link whose URL is HTML-escaped and whose confirmation text is escaped for JavaScript,
   * because that text sits inside script code. For HOME items the title goes inside a span with
   * CSS_CLASS, and when the flag is clear the plain title also follows that span.
   */
  private static final void appendLinkCell(StringBuilder html, ResourceBundle bundle, String url, String title, boolean isHome) {
    html.append(decodeString(-31470, -24473))
        .append(StringEscapeUtils.escapeHtml4(url))
        .append(decodeString(-31383, 26489))
        .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-31484, 29608))))
        .append(decodeString(-31377, -18588));

    boolean flagged = TabListSessions.isFlagged();

    if (isHome) {
      html.append(new Span(title).setClass(CSS_CLASS));
      if (!flagged) {
        html.append(title);
      }
    } else {
      html.append(title);
    }
    html.append(decodeString(-31478, -15803));
  }

  /**
   * Builds one table cell for a rule condition. For HOME entries the cell stacks an optional
   * prefix line, then highlighted text with a fixed style (returning at once when flagged), then a
   * toggle icon link, then the text in a styled span. The toggle is left out for users limited to
   * top-level objects. Other entries get a single cell holding the text, styled when highlighted.
   */
  public static final TD buildCell(ViewContext viewCtx, RuleCondition cell, int index) {
    boolean flagged = TabListSessions.isFlagged();

    if (cell.entry.getCourse().navItem == NavItem.HOME) {
      TD td = new TD();

      if (!Validate.isBlank(cell.prefix)) {
        td.addElement(cell.prefix).addElement(new BR());
      }

      if (cell.highlighted) {
        td.addElement(cell.text);
        td.setStyle(decodeString(-31380, -29871));
        if (flagged) {
          return td;
        }
      }

      Layout layout = viewCtx.getLayout();

      if (!isTopLevelOnly(viewCtx)) {
        // The icon and tooltip reflect the current state, while buildLinkUrl produces the link for
        // the opposite state, so the icon shows where the column stands now and a click flips it.
        boolean paramTrue = isParameterTrue(viewCtx, index);
        td.addElement(new org.apache.ecs.html.A(
            buildLinkUrl(viewCtx, index),
            new ContentTag(Icons.get(layout, paramTrue), 0,
                viewCtx.getResourceString(paramTrue ? decodeString(-31409, -19430) : decodeString(-31474, -19535)))));
      }

      td.addElement(new Span(cell.text).setClass(decodeString(-31388, 26866)));
      return td;
    }

    TD td = new TD(cell.text);
    if (cell.highlighted) {
      td.setStyle(decodeString(-31380, -29871));
    }

    return td;
  }

  /**
   * True when the session's rights include RO_SHOW_TOP_LEVEL_OBJECTS_ONLY. In that case
   * appendCourseRows renders no child rows and buildCell drops the toggle.
   */
  public static final boolean isTopLevelOnly(ViewContext ctx) {
    return ctx.getUserSession().getAccessRights().has(
        Permission.RO_SHOW_TOP_LEVEL_OBJECTS_ONLY);
  }

  /**
   * A record counts as delegated only when it is marked delegatable and the user cannot use the
   * knowledge center.
   */
  public static final boolean isDelegated(ViewContext ctx, Course rec) {
    return rec.delegatable && !canUseKnowledgeCenter(ctx.getContextManager(), ctx.getUserSession().getAccessRights());
  }

  /**
   * Picks one of two fixed row classes, using the same knowledge-center test as isDelegated.
   */
  public static final String getRowClass(ViewContext ctx) {
    return canUseKnowledgeCenter(ctx.getContextManager(), ctx.getUserSession().getAccessRights())
        ? decodeString(-31390, -11436) : decodeString(-31467, 21142);
  }

  /**
   * Formats the record's title arguments with the context's TitleAndIdFormat.
   */
  public static final String formatTitle(ViewContext ctx, Course rec) {
    return ctx.getTitleAndIdFormat().format(rec.getTitleArgs());
  }

  /**
   * Builds the action area for a learning-space entry using the static connection. An access link
   * for the parent record is added when CourseAccessLink allows it, the catalog item permits
   * launch, and chooseMode does not pick the knowledge center. Waitlisted or approval-pending
   * records add a script block keyed by the parent's record id, in both plain and encrypted form.
   * A fixed fragment ends the container. When guard is set, the container returns right after the
   * first part added.
   */
  private static final ElementContainer buildContainer(ViewContext ctx, boolean readOnlyDate, LearningSpaceEntry entry, boolean delegated) {
    Course courseRec = entry.getCourse();
    Course outerRec  = entry.getParent();

    boolean flagged = TabListSessions.isFlagged();

    CatalogItem courseDef = ctx.getContextManager().getCatalog().getItem(connection, courseRec.courseId);
    boolean guard = flagged;

    CourseStatus status    = courseRec.getStatus();
    CourseAccessLink accessLink = new CourseAccessLink(ctx.getContextManager(), ctx.getUserSession());

    ElementContainer container = new ElementContainer();

    if (accessLink.isAvailable(readOnlyDate, outerRec) && courseDef.getConfig().getLaunch().isEnabled()) {
      LaunchMode mode = chooseMode(ctx.getContextManager(), ctx.getUserSession(), status, readOnlyDate, courseDef, delegated);

      if (mode != LaunchMode.KNOWLEDGE_CENTER) {
        container.addElement(accessLink.build(readOnlyDate, outerRec, false));
        if (guard) {
          return container;
        }
      }
    }

    // Both waiting states share the same script, which receives the parent record id encrypted by
    // the context.
    boolean pendingStatus = status == CourseStatus.WAITLISTED || status == CourseStatus.PENDING_APPROVAL;
    if (pendingStatus) {
      StringBuilder sb = new StringBuilder();
      appendScriptBlock(ctx.getBundle(), sb, ctx.getBaseUrl(), outerRec.recordId, ctx.encryptStringParameter(outerRec.recordId));
      container.addElement(sb.toString());
      if (guard) {
        return container;
      }
    }

    container.addElement(decodeString(-31387, 18924));
    return container;
  }

  /**
   * The key is a fixed prefix plus the tree's load time, so the same tree reloaded later yields a
   * different key. buildCourseHtml passes it to both the launch URL and appendCourseRows.
   */
  public static final String makeCourseKey(CourseItemTree tree) {
    return decodeString(-31378, 17717) + tree.getLoadedAt();
  }

  /**
   * Localized label of the record's status.
   */
  private static final String getLocalizedType(ViewContext viewCtx, Course rec) {
    return rec.getStatus().getLabel().localize(viewCtx.getLocale());
  }

  /**
   * Localized label of the record's navigation type.
   */
  private static final String getTypeLabel(ViewContext ctx, Course rec) {
    return rec.navItem.getLabel(ctx.getLocale());
  }

  /**
   * A cell showing the start date and the status line. An absent start becomes null before
   * FormFields.formatDate. The status text is built with a null user key, so the blank-key case of
   * buildStatusText applies.
   */
  private static final TD buildDateCell(ViewContext viewCtx, RuleCondition cell) {
    TD td = new TD().setAlign(decodeString(-31466, 23805));
    td.addElement(FormFields.formatDate((Timestamp) cell.entry.getCourse().getPeriod().start.orNull()));
    td.addElement(buildStatusText(viewCtx, cell.entry, null));
    return td;
  }

  /**
   * All three checks must hold: the license covers the knowledge center, the knowledge-center
   * setting is enabled, and the user holds the permission with knowledge-center access enabled in
   * settings. The first failing check returns false without evaluating the rest.
   */
  public static final boolean canUseKnowledgeCenter(ContextManager ctx, AccessRights accessControl) {
    if (!ctx.getLicense().covers(Permission.KNOWLEDGE_CENTER)) {
      return false;
    }

    if (!ctx.getSettings().knowledgeCenter.isEnabled()) {
      return false;
    }
    return accessControl.has(Permission.KNOWLEDGE_CENTER)
        && ctx.getSettings().knowledgeCenterAccess.isEnabled();
  }

  /**
   * Overload that passes true for the final flag.
   */
  public static final void appendCourseRows(ViewContext ctx, CourseItemTree tree, Connection conn,
      StringBuilder html, String key, boolean delegated, String rowClass, List<CellItem> cells,
      boolean readOnlyDate, String kind, String secondaryKind, int columnIndex, boolean showEligibleOnly,
      List<RowEntry> userCourses, boolean hiddenRow, boolean selectSingleSession) {
    appendCourseRows(ctx, tree, conn, html, key, delegated, rowClass, cells, readOnlyDate, kind,
        secondaryKind, columnIndex, showEligibleOnly, userCourses, hiddenRow, selectSingleSession, true);
  }

  /**
   * Overload that fills in true for doPreload and null for asOfDate, and forwards asOfMode into
   * the skipAccessCheck position.
   */
  public static final void appendCourseRows(ViewContext ctx, CourseItemTree tree, Connection conn,
      StringBuilder html, String key, boolean delegated, String rowClass, List<CellItem> cells,
      boolean readOnlyDate, String kind, String secondaryKind, int columnIndex, boolean showEligibleOnly,
      List<RowEntry> userCourses, boolean hiddenRow, boolean selectSingleSession, boolean asOfMode) {
    appendCourseRows(ctx, tree, conn, html, key, delegated, rowClass, cells, readOnlyDate, kind,
        secondaryKind, columnIndex, showEligibleOnly, true, userCourses, hiddenRow, null,
        selectSingleSession, asOfMode);
  }

  /**
   * Appends one table row per child course, returning at once when the column's toggle parameter
   * is true or the user sees only top-level objects. Each course is resolved against the tree.
   * Unresolved courses are logged, and with showEligibleOnly set, courses not visible to the user
   * are skipped. A linked title is written when the course is not restricted, access is allowed,
   * and the status either allows access or needs a session. Otherwise the plain title is used.
   * When guard is true the loop stops after its first row.
   */
  public static final void appendCourseRows(ViewContext ctx, CourseItemTree tree, Connection conn,
      StringBuilder html, String key, boolean delegated, String rowClass, List<CellItem> cells,
      boolean readOnlyDate, String kind, String secondaryKind, int columnIndex, boolean showEligibleOnly,
      boolean doPreload, List<RowEntry> userCourses, boolean hiddenRow, String asOfDate,
      boolean selectSingleSession, boolean skipAccessCheck) {
    ContextManager contextManager = ctx.getContextManager();
    ContextSettings ctxSettings = contextManager.getSettings();
    ResourceBundle bundle = ctx.getBundle();
    TitleAndIdFormat format = ctx.getTitleAndIdFormat();
    boolean marked = TabListSessions.isMarked();

    String baseUrl = ctx.getBaseUrl();
    UserSession session = ctx.getUserSession();
    boolean showPrereqLink = contextManager.getConfig().getOptions().isConfirmLaunchEnabled();
    boolean guard = marked;
    if (isParameterTrue(ctx, columnIndex) || isTopLevelOnly(ctx)) {
      return;
    }

    // Lists.transform returns a lazy view, so CellCourseFunction runs as the loop reaches each
    // element rather than once up front.
    List<Course> sortedCourses = Lists.transform(cells, new CellCourseFunction());

    AccessRights accessControl = ctx.getAccessControl();
    User userBean = User.load(contextManager, conn, session.getUserId());
    // One checker is built before the loop and reused for every course.
    EligibilityChecker eligibilityChecker = new EligibilityChecker(accessControl, userBean, conn, contextManager);

    for (Course rec : sortedCourses) {
      // resolve may return null; with guard clear, such a course is logged and skipped.
      Course courseRec = rec.resolve(conn, tree, bundle);

      if (courseRec == null) {
        LoggerFactory.getLogger().info(decodeString(-31396, -2293) + rec.getKey());
        if (!guard) {
          continue;
        }
      }

      // The visibility test is bypassed entirely when guard is set.
      if (showEligibleOnly && !courseRec.isVisibleTo(contextManager, conn, ctx.getUserSession().getUserId())
          && !guard) {
        continue;
      }

      CourseStatus status = courseRec.getStatus();
      boolean isSelectSession = courseRec.getStatus() == CourseStatus.SELECT_SESSION_NEEDED;
      // As in buildCourseHtml, access is granted outright when readOnlyDate is false.
      boolean readAccessAllowed = !readOnlyDate
          || TranscriptPolicy.canAccess(ctxSettings, session, conn, courseRec.courseId);

      CatalogItem courseDef = contextManager.getCatalog().getCache().lookup(conn, courseRec.courseId);
      // HOME children get isLink false and all others get true, and selectSingleSession reaches
      // chooseMode as its delegated flag. A non-null asOfDate is appended after a fixed separator,
      // so the launched view keeps the same as-of date.
      String launchUrl = buildLaunchUrl(contextManager, session, courseRec, baseUrl, key, readOnlyDate,
          kind, secondaryKind, courseDef, courseRec.navItem != NavItem.HOME, selectSingleSession, ctx)
          + (asOfDate == null ? "" : decodeString(-31385, -11272) + asOfDate);

      ElementContainer innerContainer = new ElementContainer();

      // In read-only views the restriction test uses the target user's id, and otherwise the
      // session user's id, so a read-only view is checked against the user being viewed.
      boolean eligible = eligibilityChecker.isRestricted(contextManager,
          readOnlyDate ? session.getTargetUserId() : session.getUserId(),
          courseRec.courseId, courseRec.moduleId);

      cellContent: {
        // The link path is taken for non-HOME children, children needing session selection, and
        // HOME children whose knowledge center is enabled and whose catalog item allows launch.
        // The remaining HOME children get the plain title.
        if (courseRec.navItem != NavItem.HOME
            || isSelectSession
            || contextManager.getSettings().knowledgeCenter.isEnabled() && courseDef.getConfig().getLaunch().isEnabled()) {
          if (!eligible && readAccessAllowed && (status.okToAccess || isSelectSession)) {
            StringBuilder titleBuilder = new StringBuilder(format.format(new TitleAndId(courseRec.title, courseRec.courseId)));

            if (isSelectSession && !Validate.isBlank(kind) && !kind.equals(ctx.getUserSession().getUserId())) {
              titleBuilder.append(new BR())
                  .append(new Span().addElement(bundle.getString(decodeString(-31424, 16831)))
                      .setClass(decodeString(-31369, 31577)));
            }

            StringBuilder linkCell = new StringBuilder();

            linkContent: {
              if (showPrereqLink && readOnlyDate) {
                appendLinkCell(linkCell, bundle, launchUrl, titleBuilder.toString(), courseRec.navItem == NavItem.HOME);
                if (!guard) {
                  break linkContent;
                }
              }

              // Unlike the other branches, the popup anchor is written straight to html rather
              // than to linkCell, so it lands ahead of this row's markup.
              if (ctx.getContextManager().getConfig().getOptions().isPopupLaunchEnabled()
                  && launchUrl.indexOf(decodeString(-31417, -20538)) > 0) {
                html.append(decodeString(-31470, -24473)).append(launchUrl)
                    .append(decodeString(-31364, -15168))
                    .append(formatTitle(ctx, courseRec))
                    .append(decodeString(-31478, -15803));
                if (!guard) {
                  break linkContent;
                }
              }

              FormFields.appendLink(linkCell, rowClass, launchUrl, titleBuilder.toString(), delegated,
                  courseDef, courseRec.navItem, true, new CourseLinker(ctx).usesKnowledgeCenter(courseDef), ctxSettings);
            }

            // With guard clear, the link ends the cell content here; with guard set, the code
            // below also runs.
            innerContainer.addElement(linkCell.toString());
            if (!guard) {
              break cellContent;
            }
          }

          // Plain formatted title for courses that fail the link test.
          innerContainer.addElement(format.format(courseRec.getTitleArgs()));
          if (guard) {
            innerContainer.addElement(format.format(courseRec.getTitleArgs()));
          }
        } else {
          innerContainer.addElement(format.format(courseRec.getTitleArgs()));
        }
      }

      // Each child becomes its own single-cell row and is serialized into html straight away.
      ElementContainer rowContainer = new ElementContainer();
      rowContainer.addElement(new TR(new TD(innerContainer)));
      html.append(rowContainer.toString());
      if (guard) {
        break;
      }
    }
  }

  /**
   * Maps null to 0, false to 1 and true to 2.
   */
  private static final int toTriState(Boolean value) {
    return value == null ? 0 : value.booleanValue() ? 2 : 1;
  }

  /**
   * Read-only views get a record mode, delegated or not. Otherwise a course launches directly
   * unless it uses the knowledge center for this catalog item or still needs a session selection;
   * both of those cases route to KNOWLEDGE_CENTER. For example, readOnlyDate false, no knowledge
   * center and status IN_PROCESS give LAUNCH, while the same inputs with SELECT_SESSION_NEEDED
   * give KNOWLEDGE_CENTER.
   */
  private static final LaunchMode chooseMode(ContextManager ctx, UserSession userCtx, CourseStatus status,
      boolean readOnlyDate, CatalogItem catalogItem, boolean delegated) {
    if (readOnlyDate) {
      return delegated ? LaunchMode.DELEGATED_RECORD : LaunchMode.RECORD;
    }

    if (!new CourseLinker(ctx, userCtx).usesKnowledgeCenter(catalogItem)
        && status != CourseStatus.SELECT_SESSION_NEEDED) {
      return LaunchMode.LAUNCH;
    }
    return LaunchMode.KNOWLEDGE_CENTER;
  }

  /**
   * The mode from chooseMode builds the URL from a CourseRenderRequest holding the base URL,
   * record, both kinds, session, read-only flag, key, link flag and context. The isPreload
   * argument is what chooseMode receives as delegated.
   */
  private static final String buildLaunchUrl(ContextManager ctx, UserSession userCtx, Course rec,
      String baseUrl, String key, boolean readOnlyDate, String kind, String secondaryKind,
      CatalogItem catalogItem, boolean isLink, boolean isPreload, ViewContext renderCtx) {
    return chooseMode(ctx, userCtx, rec.getStatus(), readOnlyDate, catalogItem, isPreload)
        .buildUrl(new CourseRenderRequest(baseUrl, rec, secondaryKind, userCtx, kind, readOnlyDate, key, isLink, renderCtx));
  }

  /**
   * Decides whether a child row is drawn, and may modify both records. A non-HOME child whose root
   * is another record is promoted to be its own root, and parent is dropped, when there is no
   * parent or the parent belongs to another group. The child is then hidden when its root is
   * another record equal to key. In that case the parent is marked collapsed if current is
   * sequential, a parent is known, and the child is incomplete. Example: child B with root A, in
   * the parent's group, and key A gives false.
   */
  public static final boolean shouldRender(String key, Course parent, Course child, Course current) {
    if (child.navItem != NavItem.HOME
        && !child.recordId.equals(child.getRootId())
        && (parent == null || !parent.groupId.equals(child.groupId))) {
      child.setRootId(child.recordId);
      parent = null;
    }

    if (!child.recordId.equals(child.getRootId()) && key.equals(child.getRootId())) {
      if (current.isSequential() && parent != null && !child.isCompleted()) {
        parent.setCollapsed(true);
      }
      return false;
    }

    return true;
  }

  /**
   * The element id is built exactly as in buildActionPanel, from the parent record id, so the
   * click script targets that panel's div.
   */
  private static final Input buildSelectInput(ViewContext viewCtx, RuleCondition cell) {
    String courseKey = cell.entry.getParent().recordId;
    String elementId = decodeString(-31408, -8158) + courseKey;

    Input input = FormFields.button(decodeString(-31419, 27607), viewCtx.getResourceString(decodeString(-31391, 26365)));
    input.setType(decodeString(-31363, 18341));
    input.setOnClick(decodeString(-31479, 29038) + elementId + decodeString(-31457, 23998)
        + elementId + decodeString(-31488, -23543) + elementId + decodeString(-31423, -23714));

    return input;
  }

  /**
   * Builds a panel div whose id pairs it with buildSelectInput. It shows a title, a fixed message,
   * and a session description from SessionMatcher, left out when blank. It ends with two buttons:
   * withdraw, whose script carries targetKey and the WITHDRAW action name, and cancel, whose
   * script refers back to the panel id. Button names end with the parent record id so several
   * panels on one page stay distinct.
   */
  private static final Div buildActionPanel(ViewContext viewCtx, Connection conn, RuleCondition cell, String targetKey) {
    ResourceBundle bundle = viewCtx.getBundle();
    ContextManager contextManager = viewCtx.getContextManager();

    String courseKey = cell.entry.getParent().recordId;
    String elementId = decodeString(-31408, -8158) + courseKey;

    Div container = new Div();
    container.setID(elementId);
    container.setTitle(bundle.getString(decodeString(-31486, -16723)));
    container.setClass(decodeString(-31472, -26));
    container.addElement(new org.apache.ecs.html.P().addElement(bundle.getString(decodeString(-31376, 24693))));

    // The description is looked up for the parent record under the current assignment's key.
    String sessionInfo = SessionMatcher.describe(conn, contextManager, bundle, cell.entry.getParent().recordId,
        viewCtx.assignment().get().getKey());
    if (!Validate.isBlank(sessionInfo)) {
      container.addElement(new org.apache.ecs.html.P().addElement(sessionInfo));
    }

    Input withdrawInput = FormFields.createFormButton(decodeString(-31386, -7366) + courseKey,
        bundle.getString(decodeString(-31410, -17896)));
    withdrawInput.setStyle(decodeString(-31469, -15187));
    withdrawInput.setOnClick(
        decodeString(-31365, -11103) + targetKey + decodeString(-31367, 4259)
        + CourseAction.WITHDRAW.name() + decodeString(-31370, 9696) + targetKey + decodeString(-31414, -1521));

    Input cancelInput = FormFields.createFormButton(decodeString(-31398, 10822) + courseKey,
        bundle.getString(decodeString(-31372, 3806)));
    cancelInput.setOnClick(decodeString(-31479, 29038) + elementId + decodeString(-31400, 3993));

    Div actions = new Div();
    actions.setClass(decodeString(-31395, 95));
    actions.addElement(withdrawInput);
    actions.addElement(cancelInput);

    container.addElement(actions);
    return container;
  }

  /**
   * Assembles the click handler from fixed fragments, a resource message escaped for JavaScript, a
   * bundle text and the SUBSTITUTE action name, then sets the button type.
   */
  private static final Input buildSubstituteInput(ViewContext viewCtx) {
    Input input = FormFields.button(decodeString(-31371, 4158), viewCtx.getResourceString(decodeString(-31361, -17086)));

    StringBuilder js = new StringBuilder();
    js.append(decodeString(-31458, 20385));

    js.append(decodeString(-31392, -9516) + StringEscapeUtils.escapeEcmaScript(
        viewCtx.getResourceString(decodeString(-31393, 31568)) + " "
        + viewCtx.getResourceString(decodeString(-31382, 26214))) + decodeString(-31459, 25438));

    js.append(decodeString(-31401, -27096) + viewCtx.getBundle().getText(decodeString(-31411, -4440))
        + decodeString(-31422, 5684));

    js.append(decodeString(-31487, 4966) + CourseAction.SUBSTITUTE.name() + decodeString(-31477, 11241));

    js.append(decodeString(-31412, -2166));

    input.setOnClick(js.toString());
    input.setType(decodeString(-31363, 18341));

    return input;
  }

  /**
   * Registers a ButtonLayout in the user session under the parent record id. Its parameters carry
   * the target user, course, module, and the NOT_STARTED and IN_PROCESS statuses. It then returns
   * a click input that opens a URL built from the base URL, the same record id and a token from
   * BooleanStrings.nextToken, so the stored layout and the link share one key.
   */
  private static final Input buildPreviewLink(ViewContext viewCtx, RuleCondition cell) {
    Course rec = cell.entry.getParent();
    ButtonLayout layout = new ButtonLayout(rec.recordId, decodeString(-31374, -8403) + rec.recordId,
        decodeString(-31373, -10216), decodeString(-31399, -29315), null, false, true);
    layout.setParameters(decodeString(-31416, -28485) + viewCtx.getUserSession().getTargetUserId()
        + decodeString(-31379, -29051) + rec.courseId
        + decodeString(-31482, -21305) + rec.moduleId
        + decodeString(-31475, -6867)
        + CourseStatus.join(CourseStatus.NOT_STARTED, CourseStatus.IN_PROCESS) + "");
    layout.setNewWindow(false);
    viewCtx.getUserSession().addButton(layout, rec.recordId);

    String target = viewCtx.getBaseUrl() + decodeString(-31485, -8330) + rec.recordId
        + decodeString(-31460, 24842) + BooleanStrings.nextToken();
    return HtmlHelper.createClickInput(
        decodeString(-31362, -14853) + target + decodeString(-31413, -19665),
        viewCtx.getResourceString(decodeString(-31483, -29183)));
  }

  /**
   * Appends a script block to html, built from bundle texts and a URL formed from the base URL
   * plus the encoded key. sb starts with room for 200 characters and grows beyond that as needed.
   */
  private static final void appendScriptBlock(MessageBundle bundle, StringBuilder html, String baseUrl, String kind, String encodedKey) {
    StringBuilder sb = new StringBuilder(200);
    String rawKey = bundle.getText(decodeString(-31415, 30702));
    String rawKind = bundle.getText(decodeString(-31391, 26365));

    sb.append(baseUrl + decodeString(-31465, 22781));
    sb.append(decodeString(-31480, 32470)).append(encodedKey);
    html.append(decodeString(-31394, 1552));
    html.append(decodeString(-31420, 32461)).append(rawKind).append(decodeString(-31471, -14264));
    html.append(decodeString(-31368, -23810));
    html.append(decodeString(-31481, -20934)).append(rawKey).append(decodeString(-31366, 24256))
        .append(sb.toString()).append(decodeString(-31403, 5926))
        .append(bundle.getString(decodeString(-31473, -11096)))
        .append(decodeString(-31407, -30851));
  }

  /**
   * Returns true as soon as one course resolves with a status that allows access. Unresolved
   * courses are passed over, and an empty iterable gives false. With guard set, only the first
   * course is examined.
   */
  public static final boolean hasAccessibleCourse(Connection conn, CourseItemTree tree,
      Iterable<Course> courses, ResourceBundle bundle) {
    boolean marked = TabListSessions.isMarked();
    boolean guard = marked;
    for (Course rec : courses) {
      rec = rec.resolve(conn, tree, bundle);
      if (rec != null && rec.getStatus().okToAccess) {
        return true;
      }
      if (guard) {
        break;
      }
    }
    return false;
  }

  /**
   * Both the configuration option and the settings switch must be on.
   */
  public static final boolean isLearningEnabled(ViewContext ctx) {
    boolean check = ctx.getContextManager().getConfig().getOptions().isLearningSpaceEnabled();
    return check && ctx.getContextManager().getSettings().learningSpace.isEnabled();
  }

  /**
   * Package-visible wrapper returning the localized navigation-type label.
   */
  static String getLabelText(ViewContext ctx, Course rec) {
    return getTypeLabel(ctx, rec);
  }

  /**
   * Returns the attempt-count message from formatAttempts.
   */
  static String getStatusLabel(ViewContext ctx, Course rec) {
    return formatAttempts(ctx, rec);
  }

  /**
   * Wrapper over buildStatusText, which reads the static connection.
   */
  static String buildStatusText2(ViewContext ctx, LearningSpaceEntry entry, String userKey) {
    return buildStatusText(ctx, entry, userKey);
  }

  /**
   * Wrapper returning the start-date and status cell.
   */
  static TD buildDateCellPlain(ViewContext viewCtx, RuleCondition cell) {
    return buildDateCell(viewCtx, cell);
  }

  /**
   * Returns the passed flag as "true" or "false" through formatBoolean.
   */
  static String getTitleText(Course rec) {
    return formatBoolean(rec);
  }

  /**
   * Returns 0, 1 or 2 for null, false or true.
   */
  static int toTriState2(Boolean value) {
    return toTriState(value);
  }

  /**
   * Returns the formatted grade from formatGrade, which reads the static connection.
   */
  static String getTypeLabelFor(ViewContext viewCtx, Course rec) {
    return formatGrade(viewCtx, rec);
  }

  /**
   * Returns the static connection, which is null until setConnection runs.
   */
  static Connection getConnection() {
    return connection;
  }

  /**
   * Returns the localized status label.
   */
  static String getStatusTitle(ViewContext viewCtx, Course rec) {
    return getLocalizedType(viewCtx, rec);
  }

  /**
   * Returns the value set by setFlagEnabled, false until it is called.
   */
  static boolean isFlagEnabled() {
    return flagEnabled;
  }

  /**
   * Wrapper over buildContainer, which reads the static connection.
   */
  static ElementContainer buildCourseContainer(ViewContext ctx, boolean readOnlyDate,
      LearningSpaceEntry entry, boolean delegated) {
    return buildContainer(ctx, readOnlyDate, entry, delegated);
  }

  static Div buildActionPanelFor(ViewContext viewCtx, Connection conn, RuleCondition cell, String initialKey) {
    return buildActionPanel(viewCtx, conn, cell, initialKey);
  }

  static Input buildSelectInputFor(ViewContext viewCtx, RuleCondition cell) {
    return buildSelectInput(viewCtx, cell);
  }

  static Input buildSubstituteInputFor(ViewContext viewCtx) {
    return buildSubstituteInput(viewCtx);
  }

  static Input buildPreviewLinkFor(ViewContext viewCtx, RuleCondition cell) {
    return buildPreviewLink(viewCtx, cell);
  }


  /**
   * decodeTable holds the raw entries built by the static initializer, and decodeCache holds each
   * string after its first decode. Both have 92 slots, indexed by the slot that decodeString
   * derives.
   */
  private static final String[] decodeTable;
  private static final String[] decodeCache;

  // Builds the encoded string table read by decodeString, then the constants.
  static {
    // Two source strings are read in sequence, each with its own XOR key and first chunk length;
    // lastSource marks the second one.
    String source = "";
    String[] pieces = new String[92];
    int pieceIndex = 0;
    int sourceLength = "".length();
    char chunkLength = '\u001d';
    int offset = -1;
    int key = 137;
    boolean lastSource = false;

    // Each pass takes the next chunkLength characters. The character right after a chunk gives the
    // length of the following chunk, and the offset++ at the top of the next pass skips it, so
    // each source is a series of length-prefixed chunks.
    while (true) {
      offset++;
      char[] chars = source.substring(offset, offset + chunkLength).toCharArray();
      int scanIndex = 0;
      do {
        int mask;
        // The mask cycles through seven values by position within the chunk, and each character is
        // XORed with the source key combined with that mask.
        switch (scanIndex % 7) {
          case 0:
            mask = 157;
            break;
          case 1:
            mask = 98;
            break;
          case 2:
            mask = 252;
            break;
          case 3:
            mask = 138;
            break;
          case 4:
            mask = 156;
            break;
          case 5:
            mask = 209;
            break;
          default:
            mask = 128;
            break;
        }
        chars[scanIndex] = (char) (chars[scanIndex] ^ (key ^ mask));
        scanIndex++;
      } while (scanIndex < chars.length);

      // Interned so that equal entries share one instance.
      pieces[pieceIndex++] = new String(chars).intern();
      offset += chunkLength;
      if (offset < sourceLength) {
        chunkLength = source.charAt(offset);
        continue;
      }
      // When the first source runs out, the state is reset for the second source; when the second
      // runs out, the loop ends.
      if (lastSource) {
        break;
      }
      source = "";
      sourceLength = "".length();
      chunkLength = ')';
      offset = -1;
      key = 7;
      lastSource = true;
    }

    // The tables must be in place before the constants below call decodeString, which is why they
    // are assigned first.
    decodeTable = pieces;
    decodeCache = new String[92];
    STYLE_NAME = decodeString(-31468, 17483);
    ACTION_PREFIX = decodeString(-31405, -27871);
    DEFAULT_TEXT = decodeString(-31389, -32155);
    LABEL_PREFIX = decodeString(-31468, 17483);
    PARAM_PREFIX = decodeString(-31402, 7450);
    CSS_CLASS = decodeString(-31406, 13931);
    ELEMENT_ID_PREFIX = decodeString(-31421, 30794);
  }

  /**
   * Returns the string for one table slot, decoding and caching it on first use. The slot is the
   * low 16 bits of seedCode XORed with a fixed constant, and it must fall within the 92 entries.
   * The cache is keyed by slot alone, so once a slot is filled, later calls with the same seedCode
   * return it whatever scrambleCode they pass.
   */
  private static String decodeString(int seedCode, int scrambleCode) {
    int cacheSlot = (seedCode ^ 0xFFFF8544) & 0xFFFF;
    if (decodeCache[cacheSlot] == null) {
      char[] chars = decodeTable[cacheSlot].toCharArray();
      int leadingByte = 208;

      // The entry's first character, taken as a byte, selects leadingByte from a fixed table;
      // values not listed fall to the default.
      switch (chars[0] & 0xFF) {
        case 0: leadingByte = 155; break;
        case 1: leadingByte = 115; break;
        case 2: leadingByte = 176; break;
        case 3: leadingByte = 35; break;
        case 4: leadingByte = 18; break;
        case 5: leadingByte = 159; break;
        case 6: leadingByte = 48; break;
        case 7: leadingByte = 164; break;
        case 8: leadingByte = 38; break;
        case 9: leadingByte = 31; break;
        case 10: leadingByte = 121; break;
        case 11: leadingByte = 241; break;
        case 12: leadingByte = 77; break;
        case 13: leadingByte = 75; break;
        case 14: leadingByte = 15; break;
        case 15: leadingByte = 255; break;
        case 16: leadingByte = 2; break;
        case 17: leadingByte = 21; break;
        case 18: leadingByte = 16; break;
        case 19: leadingByte = 134; break;
        case 20: leadingByte = 227; break;
        case 21: leadingByte = 50; break;
        case 22: leadingByte = 188; break;
        case 23: leadingByte = 234; break;
        case 24: leadingByte = 103; break;
        case 25: leadingByte = 76; break;
        case 26: leadingByte = 131; break;
        case 27: leadingByte = 248; break;
        case 28: leadingByte = 216; break;
        case 29: leadingByte = 169; break;
        case 30: leadingByte = 24; break;
        case 31: leadingByte = 189; break;
        case 32: leadingByte = 97; break;
        case 33: leadingByte = 237; break;
        case 34: leadingByte = 89; break;
        case 35: leadingByte = 98; break;
        case 36: leadingByte = 210; break;
        case 37: leadingByte = 211; break;
        case 38: leadingByte = 145; break;
        case 39: leadingByte = 87; break;
        case 40: leadingByte = 195; break;
        case 41: leadingByte = 153; break;
        case 42: leadingByte = 6; break;
        case 43: leadingByte = 156; break;
        case 44: leadingByte = 108; break;
        case 45: leadingByte = 243; break;
        case 46: leadingByte = 144; break;
        case 47: leadingByte = 140; break;
        case 48: leadingByte = 114; break;
        case 49: leadingByte = 7; break;
        case 50: leadingByte = 34; break;
        case 51: leadingByte = 79; break;
        case 52: leadingByte = 10; break;
        case 53: leadingByte = 23; break;
        case 54: leadingByte = 198; break;
        case 55: leadingByte = 212; break;
        case 56: leadingByte = 129; break;
        case 57: leadingByte = 42; break;
        case 58: leadingByte = 168; break;
        case 59: leadingByte = 238; break;
        case 60: leadingByte = 14; break;
        case 61: leadingByte = 142; break;
        case 62: leadingByte = 62; break;
        case 63: leadingByte = 28; break;
        case 64: leadingByte = 217; break;
        case 65: leadingByte = 60; break;
        case 66: leadingByte = 219; break;
        case 67: leadingByte = 40; break;
        case 68: leadingByte = 202; break;
        case 69: leadingByte = 151; break;
        case 70: leadingByte = 110; break;
        case 71: leadingByte = 20; break;
        case 72: leadingByte = 181; break;
        case 73: leadingByte = 99; break;
        case 74: leadingByte = 41; break;
        case 75: leadingByte = 174; break;
        case 76: leadingByte = 247; break;
        case 77: leadingByte = 191; break;
        case 78: leadingByte = 11; break;
        case 79: leadingByte = 123; break;
        case 80: leadingByte = 244; break;
        case 81: leadingByte = 80; break;
        case 82: leadingByte = 53; break;
        case 83: leadingByte = 132; break;
        case 84: leadingByte = 29; break;
        case 85: leadingByte = 239; break;
        case 86: leadingByte = 215; break;
        case 87: leadingByte = 136; break;
        case 88: leadingByte = 249; break;
        case 89: leadingByte = 230; break;
        case 90: leadingByte = 228; break;
        case 91: leadingByte = 180; break;
        case 92: leadingByte = 120; break;
        case 93: leadingByte = 207; break;
        case 94: leadingByte = 137; break;
        case 95: leadingByte = 192; break;
        case 96: leadingByte = 3; break;
        case 97: leadingByte = 147; break;
        case 98: leadingByte = 133; break;
        case 99: leadingByte = 65; break;
        case 100: leadingByte = 33; break;
        case 101: leadingByte = 57; break;
        case 102: leadingByte = 43; break;
        case 103: leadingByte = 183; break;
        case 104: leadingByte = 224; break;
        case 105: leadingByte = 70; break;
        case 106: leadingByte = 154; break;
        case 107: leadingByte = 88; break;
        case 108: leadingByte = 124; break;
        case 109: leadingByte = 36; break;
        case 110: leadingByte = 22; break;
        case 111: leadingByte = 106; break;
        case 112: leadingByte = 161; break;
        case 113: leadingByte = 232; break;
        case 114: leadingByte = 61; break;
        case 115: leadingByte = 196; break;
        case 116: leadingByte = 194; break;
        case 117: leadingByte = 84; break;
        case 118: leadingByte = 150; break;
        case 119: leadingByte = 51; break;
        case 120: leadingByte = 58; break;
        case 121: leadingByte = 8; break;
        case 122: leadingByte = 30; break;
        case 123: leadingByte = 173; break;
        case 124: leadingByte = 73; break;
        case 125: leadingByte = 4; break;
        case 126: leadingByte = 252; break;
        case 127: leadingByte = 117; break;
        case 128: leadingByte = 45; break;
        case 129: leadingByte = 25; break;
        case 130: leadingByte = 12; break;
        case 131: leadingByte = 246; break;
        case 132: leadingByte = 187; break;
        case 133: leadingByte = 199; break;
        case 134: leadingByte = 113; break;
        case 135: leadingByte = 204; break;
        case 136: leadingByte = 229; break;
        case 137: leadingByte = 1; break;
        case 138: leadingByte = 143; break;
        case 139: leadingByte = 218; break;
        case 140: leadingByte = 92; break;
        case 141: leadingByte = 206; break;
        case 142: leadingByte = 185; break;
        case 143: leadingByte = 182; break;
        case 144: leadingByte = 236; break;
        case 145: leadingByte = 163; break;
        case 146: leadingByte = 122; break;
        case 147: leadingByte = 178; break;
        case 148: leadingByte = 86; break;
        case 149: leadingByte = 251; break;
        case 150: leadingByte = 9; break;
        case 151: leadingByte = 172; break;
        case 152: leadingByte = 222; break;
        case 153: leadingByte = 107; break;
        case 154: leadingByte = 109; break;
        case 155: leadingByte = 157; break;
        case 156: leadingByte = 64; break;
        case 157: leadingByte = 102; break;
        case 158: leadingByte = 221; break;
        case 159: leadingByte = 47; break;
        case 160: leadingByte = 166; break;
        case 161: leadingByte = 39; break;
        case 162: leadingByte = 223; break;
        case 163: leadingByte = 118; break;
        case 164: leadingByte = 59; break;
        case 165: leadingByte = 148; break;
        case 166: leadingByte = 19; break;
        case 167: leadingByte = 245; break;
        case 168: leadingByte = 231; break;
        case 169: leadingByte = 242; break;
        case 170: leadingByte = 233; break;
        case 171: leadingByte = 193; break;
        case 172: leadingByte = 184; break;
        case 173: leadingByte = 56; break;
        case 174: leadingByte = 152; break;
        case 175: leadingByte = 96; break;
        case 176: leadingByte = 162; break;
        case 177: leadingByte = 90; break;
        case 178: leadingByte = 49; break;
        case 179: leadingByte = 175; break;
        case 180: leadingByte = 105; break;
        case 181: leadingByte = 63; break;
        case 182: leadingByte = 83; break;
        case 183: leadingByte = 226; break;
        case 184: leadingByte = 101; break;
        case 185: leadingByte = 177; break;
        case 186: leadingByte = 32; break;
        case 187: leadingByte = 240; break;
        case 188: leadingByte = 78; break;
        case 189: leadingByte = 200; break;
        case 190: leadingByte = 170; break;
        case 191: leadingByte = 46; break;
        case 192: leadingByte = 17; break;
        case 193: leadingByte = 253; break;
        case 194: leadingByte = 74; break;
        case 195: leadingByte = 167; break;
        case 196: leadingByte = 220; break;
        case 197: leadingByte = 44; break;
        case 198: leadingByte = 55; break;
        case 199: leadingByte = 139; break;
        case 200: leadingByte = 205; break;
        case 201: leadingByte = 52; break;
        case 202: leadingByte = 112; break;
        case 203: leadingByte = 209; break;
        case 204: leadingByte = 127; break;
        case 205: leadingByte = 119; break;
        case 206: leadingByte = 165; break;
        case 207: leadingByte = 13; break;
        case 208: leadingByte = 104; break;
        case 209: leadingByte = 225; break;
        case 210: leadingByte = 71; break;
        case 211: leadingByte = 190; break;
        case 212: leadingByte = 141; break;
        case 213: leadingByte = 254; break;
        case 214: leadingByte = 95; break;
        case 215: leadingByte = 81; break;
        case 216: leadingByte = 197; break;
        case 217: leadingByte = 66; break;
        case 218: leadingByte = 27; break;
        case 219: leadingByte = 250; break;
        case 220: leadingByte = 171; break;
        case 221: leadingByte = 111; break;
        case 222: leadingByte = 0; break;
        case 223: leadingByte = 146; break;
        case 224: leadingByte = 213; break;
        case 225: leadingByte = 26; break;
        case 226: leadingByte = 158; break;
        case 227: leadingByte = 138; break;
        case 228: leadingByte = 5; break;
        case 229: leadingByte = 67; break;
        case 230: leadingByte = 85; break;
        case 231: leadingByte = 100; break;
        case 232: leadingByte = 54; break;
        case 233: leadingByte = 203; break;
        case 234: leadingByte = 160; break;
        case 235: leadingByte = 135; break;
        case 236: leadingByte = 93; break;
        case 237: leadingByte = 82; break;
        case 238: leadingByte = 130; break;
        case 239: leadingByte = 68; break;
        case 240: leadingByte = 72; break;
        case 241: leadingByte = 125; break;
        case 242: leadingByte = 37; break;
        case 243: leadingByte = 126; break;
        case 244: leadingByte = 69; break;
        case 245: leadingByte = 91; break;
        case 246: leadingByte = 179; break;
        case 247: leadingByte = 235; break;
        case 248: leadingByte = 149; break;
        case 249: leadingByte = 128; break;
        case 250: leadingByte = 214; break;
        case 251: leadingByte = 116; break;
        case 252: leadingByte = 94; break;
        case 253: leadingByte = 201; break;
        case 254: leadingByte = 186; break;
        default: leadingByte = 208;
      }

      // The two starting keys are the low and high bytes of scrambleCode minus leadingByte,
      // wrapped into 0 to 255. For instance, a low byte of 10 and a leadingByte of 208 give 10 -
      // 208 = -198, and adding 256 gives 58.
      int evenKey = (scrambleCode & 0xFF) - leadingByte;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((scrambleCode & 0xFFFF) >>> 8) - leadingByte;
      if (oddKey < 0) {
        oddKey += 256;
      }

      // Even and odd positions use separate keys. After each character is XORed, its key is
      // rotated right by three bits within a byte and mixed with the decoded character, so each
      // output depends on every earlier character of the same parity.
      for (int k = 0; k < chars.length; k++) {
        if (k % 2 == 0) {
          chars[k] = (char) (chars[k] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[k]) & 0xFF;
        } else {
          chars[k] = (char) (chars[k] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[k]) & 0xFF;
        }
      }

      // Interned and cached, so repeated lookups return the same instance without decoding again.
      decodeCache[cacheSlot] = new String(chars).intern();
    }

    return decodeCache[cacheSlot];
  }
}
