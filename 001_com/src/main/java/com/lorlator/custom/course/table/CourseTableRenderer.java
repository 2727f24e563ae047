/*
 * Builds an HTML table of a learner's course enrollments, one row per enrollment with title, start
 * date, end date, status and action cells. The constructor captures request context, access rights
 * and the learner's course cache, and may reload the assignment first. loadRows must run before
 * render: it fills the row list by passing each enrollment through one shared CourseItemRenderer.
 * render then walks those rows in order, tracking the last home-page header and the previous
 * parent id so that child rows can be grouped under it and can mark it incomplete. All literal
 * text comes from decodeString, which unpacks a static string table and caches each entry the
 * first time it is asked for.
 */
package com.lorlator.custom.course.table;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.CourseItemCache;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.modules.AppModule;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.m.d.CourseItemRenderer;
import com.lorlator.error.AppException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.component.HeaderCell;
import com.lorlator.view.util.CourseAccessLabel;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public final class CourseTableRenderer extends CourseTableBase {

  /**
   * Resource bundle from the transaction context, used for header labels, the empty-table message
   * and the date placeholder text.
   */
  private final ResourceBundle bundle;

  /**
   * Context manager passed by the caller, read in render for settings and licensing checks.
   */
  private final ContextManager session;

  /**
   * Course cache from the learner's assignment; loadRows reads every enrollment from it.
   */
  private final CourseItemCache course;

  /**
   * Access rights of the current user session; render checks them before building a direct-launch
   * link.
   */
  private final AccessRights rights;

  /**
   * Base URL prepended to every link that render builds.
   */
  private final String baseUrl;

  /**
   * Decoded prefix followed by the course cache id, appended to direct-launch links in render.
   */
  private final String idPrefix;

  /**
   * A single renderer that is reset and reloaded for each enrollment, so its summary, record and
   * details must be read before the next load.
   */
  private final CourseItemRenderer itemRenderer;

  /**
   * Renders the contents of the actions column for each row.
   */
  private final CourseLinkRenderer linkRenderer;

  /**
   * Rows built by loadRows, in enrollment order; stays null until loadRows finds a non-null
   * enrollment list, and render treats null like empty.
   */
  private List<CourseRow> rows;

  /**
   * Supplies the launch label passed to HtmlUtil.appendLaunchLink.
   */
  private final CourseAccessLabel viewHelper;

  /**
   * Calendar factory and locale used together by EKPDate.showCourseDate to format the date
   * columns.
   */
  private CalendarFactory calendarFactory;

  private Locale locale;

  /**
   * Kept for the title-and-id format and for the actions renderer.
   */
  private final TransactionContext context;

  /**
   * Masked entries filled by the static initializer; decodeString picks one by index and unmasks
   * it.
   */
  private static final String[] encryptedStrings;

  /**
   * Per-index cache of unmasked strings, so each entry is worked out once and then reused.
   */
  private static final String[] stringCache;

  // unpacks the masked string table used by decodeString
  static {
    // The table holds 30 entries. The first chunk is 5 chars long, and each later chunk length is
    // read from the char that follows the previous chunk.
    final String[] decoded = new String[30];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 5;
    int pos = -1;
    int mask = 18;
    boolean secondPart = false;

    // Each pass takes one chunk, unmasks it and stores it, then either reads the next length,
    // switches to the second data block, or stops after the second block.
    while (true) {
      pos++;
      // pos starts at -1 and is raised here, so the first chunk starts at index 0 and each later
      // one starts just past its length char.
      final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int j = 0;
      do {
        int salt;
        // The salt cycles through seven values by position in the chunk, so chars 0, 7, 14 and so
        // on share one salt.
        switch (j % 7) {
        case 0:
          salt = 183;
          break;
        case 1:
          salt = 205;
          break;
        case 2:
          salt = 2;
          break;
        case 3:
          salt = 95;
          break;
        case 4:
          salt = 47;
          break;
        case 5:
          salt = 7;
          break;
        default:
          salt = 216;
          break;
        }
        // XOR with mask ^ salt. For example, mask 18 and salt 2 give 16, so that char has bit 4
        // flipped.
        chars[j] = (char) (chars[j] ^ (mask ^ salt));
        j++;
      } while (j < chars.length);
      // Entries are interned and stored in the order their chunks occur, which fixes the index
      // that decodeString later computes.
      decoded[count++] = new String(chars).intern();

      // After the chunk, pos points at the length char for the next chunk, which the loop's pos++
      // then skips.
      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
      } else if (!secondPart) {
        data = "";
        dataLength = data.length();
        chunkLength = 4;
        pos = -1;
        mask = 162;
        secondPart = true;
      } else {
        break;
      }
    }
    // Only the masked form is kept here; decodeString still applies its own per-call unmasking
    // before anything is used.
    encryptedStrings = decoded;
    stringCache = new String[30];
  }

  /**
   * Order matters: the optional reload runs before the course cache is fetched, and rights,
   * idPrefix and the helpers are set only once the cache is known. Any AppException stops
   * construction.
   */
  public CourseTableRenderer(final TransactionContext context, final ContextManager ctxt) {
    this.bundle = context.getBundle();
    this.session = ctxt;
    this.baseUrl = context.getBaseUrl();
    final UserAssignment assignment = context.assignment().get();

    try {
      // A yes/no request parameter asks for the assignment to be reloaded and the user record
      // refreshed on the same connection.
      if (context.getYnParameter(decodeString(-17268, -27102))) {
        assignment.reload(context.getContextManager(), context.getConnection());
        context.getContextManager().getUserManager().refreshUser(context.getConnection(), assignment.getUserId());
      }
    } catch (AppException e) {
      throw rethrow(e);
    }
    try {
      this.course = assignment.getCourseCache(context.getContextManager(), context.getContextManager().getCourseContext());
    } catch (AppException e) {
      throw rethrow(e);
    }
    try {
      this.rights = context.getUserSession().getAccessRights();
    } catch (AppException e) {
      throw rethrow(e);
    }
    // Fetches the course cache again through the same calls as above, to append its id to the
    // decoded prefix.
    this.idPrefix =
        decodeString(-17277, -24322) + assignment.getCourseCache(context.getContextManager(),
            context.getContextManager().getCourseContext()).getId();
    this.itemRenderer = new CourseItemRenderer(this.course);
    this.linkRenderer = new CourseLinkRenderer(context.getBaseUrl(), context.getBundle());
    this.locale = context.getLocale();
    this.calendarFactory = context.calendarFactory();
    this.viewHelper = new CourseAccessLabel(context);
    this.context = context;
  }

  /**
   * Replaces rows on each call. If the course cache returns null, rows keeps its previous value,
   * which is null for a fresh instance.
   */
  public final void loadRows(final Connection conn, final ContextManager session, final ResourceBundle bundle)
      throws SQLException {
    final List<CourseEnrollment> enrollments = this.course.getAllItems(conn, bundle);

    if (enrollments != null) {
      this.rows = new ArrayList<CourseRow>();

      for (final CourseEnrollment enrollment : enrollments) {
        // The renderer is shared across enrollments, so it is reset to keep state from the
        // previous enrollment out of this one.
        this.itemRenderer.reset();

        try {
          itemRenderer.load(enrollment, conn, session, bundle);
        } catch (final AppException e) {
          // A load failure is logged at INFO with the enrollment code, and the loop goes on. The
          // row is still added if the renderer reports an item after the failed load.
          final String message = decodeString(-17264, -11728) + enrollment.code + decodeString(-17265, 3710);

          AbstractLogger.getLogger().log(LogLevel.INFO, message, e);
        }
        try {
          // Enrollments for which the renderer holds no item get no row, so the row list can be
          // shorter than the enrollment list.
          if (itemRenderer.hasItem()) {
            this.rows.add(new CourseRow(enrollment, this.itemRenderer.getSummary(), this.itemRenderer.getRecord(),
                this.itemRenderer.getDetails()));
          }
        } catch (AppException e) {
          throw rethrow(e);
        }
      }
    }
  }

  /**
   * Treats not-started, in-process and self-asserted-complete statuses as in progress, as well as
   * any status that CourseStatus.isActive accepts. Such rows get a clickable title in render.
   */
  private final static boolean isInProgress(final CourseEnrollment enrollment) {
    final CourseStatus status = enrollment.getStatus();
    try {
      return status == CourseStatus.NOT_STARTED || status == CourseStatus.IN_PROCESS
          || status == CourseStatus.COMPLETED_SELF_ASSERTED || CourseStatus.isActive(status);
    } catch (AppException e) {
      throw rethrow(e);
    }
  }

  @Override
  public final Element render() {
    // The width value is decoded, and the same table is returned whether or not there are rows.
    final Table table = new Table().setWidth(decodeString(-17250, 4447));

    // if no rows render message
    try {
      // Covers both loadRows never having filled the list and it being filled with no rows; either
      // way a single message row replaces the header.
      if (null == rows || rows.isEmpty()) {
        final Element noItemsFound =
            new Span().addElement(this.bundle.getString(decodeString(-17271, 10862))).setID(decodeString(-17278, -20915));

        table.addElement(new TR(new TD(new P().addElement(noItemsFound).setClass(decodeString(-17254, 785)))));
        // The same decoded trailing element is added here and after the data rows, so both paths
        // end the table the same way.
        table.addElement(decodeString(-17258, 15432));
        return table;
      }
    } catch (AppException e) {
      throw rethrow(e);
    }

    // lastHeader is the most recent home-page row a following child may mark incomplete;
    // previousTitle is the parent id of the previous row's summary.
    CourseEnrollment lastHeader = null;
    String previousTitle = "";
    // The class starts as the first of two decoded names, and the toggle below switches it before
    // the first row is written.
    String trclass = decodeString(-17261, 19522).toLowerCase();

    table.addElement(this.buildHeaderRow());

    for (final CourseRow row : this.rows) {
      final CourseEnrollment ce = row.getItem();
      final CourseEnrollment summary = row.getSummary();

      final StringBuilder title = new StringBuilder(100);
      final StringBuilder link = new StringBuilder(200);
      int position = 0;
      String targetWindow = "";

      // A child summary whose group has no current header, or whose group key differs from the
      // header's, is turned into its own top-level row by pointing its parent id at itself. This
      // also makes differsFrom below return true for it.
      if (this.isNewGroup(summary, lastHeader)) {
        lastHeader = null;
        summary.setParentId(summary.id);
      }

      // Worked through differsFrom: a header with id H sets previousTitle to H. The next child,
      // with parent H, gives differs false, so it stays in H's group.
      final boolean differs = this.differsFrom(summary, previousTitle);

      if (differs) {
        lastHeader = null;
      } else {
        // Only a mandatory child inside an unbroken group can flag the group's header as
        // incomplete, and only when its own summary is not completed.
        try {
          if (ce.isMandatory() && lastHeader != null) {
            if (!summary.isCompleted()) {
              lastHeader.setIncomplete(true);
            }
          }
        } catch (AppException e) {
          throw rethrow(e);
        }
      }

      // Must run after differsFrom and after any parent-id rewrite above, so the next row compares
      // against this row's final parent id.
      previousTitle = row.getSummary().getParentId();

      // Home-page rows become the header for the rows that follow, until a new group or a break in
      // the run clears it.
      if (ce.navPage == NavPage.homePage) {
        lastHeader = ce;
      }

      // Flips between the two decoded class names on each row, so consecutive rows alternate
      // styling; the comparison ignores case because the stored value is lowercased.
      if (trclass.equalsIgnoreCase(decodeString(-17252, -17086))) {
        trclass = decodeString(-17261, 19522).toLowerCase();
      } else {
        trclass = decodeString(-17252, -17086).toLowerCase();
      }

      final TR tRrow = new TR();
      tRrow.setClass(trclass);

      // Course or Course Section
      final TD td1 = new TD();
      td1.setClass(trclass);

      // Date(s) Column
      final TD td2 = new TD();
      td2.setClass(trclass);
      td2.setAlign(decodeString(-17276, -9771));

      final TD td3 = new TD();
      td3.setClass(trclass);
      td3.setAlign(decodeString(-17276, -9771));

      // Status Column
      final TD td4 = new TD();
      td4.setClass(trclass);
      td4.setAlign(decodeString(-17276, -9771));

      // Actions Column
      final TD td5 = new TD();
      td5.setClass(trclass);
      td5.setAlign(decodeString(-17276, -9771));

      // The row and all five cells are attached now; the cells are filled further down, which
      // works because they are added by reference.
      table.addElement(tRrow.addElement(td1)
          .addElement(td2)
          .addElement(td3)
          .addElement(td4)
          .addElement(td5));

      // The link is cleared before each row, since one of two different URL shapes is built into
      // it next.
      link.setLength(0);
      try {
        // Direct launch needs four things: the knowledge-center feature enabled, the user's access
        // to it, direct launch enabled in settings, and the record's course set to direct launch.
        // The link then uses idPrefix, and the target comes from getLaunchTarget.
        if (this.session.getSettings().knowledgeCenter.isEnabled() && this.rights.hasAccess(AppModule.KNOWLEDGE_CENTER)
            && this.session.getSettings().directLaunch.isEnabled()
            && row.getRecord().getCourse().getLaunchOptions().isDirectLaunch()) {
          link.append(this.baseUrl + decodeString(-17260, 16166))
              .append(decodeString(-17266, 31901))
              .append(ce.id)
              .append(this.idPrefix);
          targetWindow = getLaunchTarget(this.session.getSettings());
          position = 0;
        } else {
          link.append(this.baseUrl + decodeString(-17262, 32451)).append(decodeString(-17249, -7837))
              .append(ce.id);
          link.append(decodeString(-17256, 28790))
              .append(0);
          link.append(decodeString(-17259, 20003)).append(ce.code);
          link.append(decodeString(-17273, 26571))
              .append(ce.sessionId);

          link.append(decodeString(-17269, -6570))
              .append(UrlEscapers.urlFormParameterEscaper()
                  .escape(Strings.nullToEmpty("")));
          targetWindow = decodeString(-17274, -6072);
          // In the fallback link a popup enrollment sets position to 1; it is later passed to
          // appendLaunchLink as a boolean, position != 0.
          position = (ce.popup ? 1 : 0);
        }
      } catch (AppException e) {
        throw rethrow(e);
      }

      try {
        // Because && binds tighter than ||, this is true for any non-home-page row, or for a
        // home-page row when knowledge center is both enabled and licensed. Any other home-page
        // row gets a plain title.
        if (ce.navPage != NavPage.homePage || this.session.getSettings().knowledgeCenter.isEnabled()
            && this.session.getLicense().isLicensed(AppModule.KNOWLEDGE_CENTER)) {
          if (isInProgress(ce)) {
            // The extra decoded style applies only to rows that continue a group, not to rows that
            // start one.
            if (!differs) {
              td1.setStyle(decodeString(-17263, 31810));
            }
            title.setLength(0);
            // With no target window, a plain anchor is enough. Otherwise HtmlUtil writes a launch
            // link that also receives the popup flag, record, page, label and settings.
            if (Validate.isBlank(targetWindow)) {
              final A anchor = new A();

              anchor.setHref(link.toString());
              anchor.addElement(titleAndId(ce));

              title.append(anchor);
            } else {
              HtmlUtil.appendLaunchLink(title, targetWindow, link.toString(),
                  titleAndId(ce), position != 0, row.getRecord(),
                  ce.navPage, this.viewHelper.getLabel(row.getRecord()), this.session.getSettings());
            }

            td1.addElement(title.toString());
          } else if (ce.groupKey != null) {
            td1.setStyle(decodeString(-17263, 31810));

            td1.addElement(titleAndId(ce));
          } else {
            td1.addElement(titleAndId(ce));
          }
        } else {
          td1.addElement(titleAndId(ce));
        }

        // A null start date leaves the cell empty. The to-be-confirmed placeholder shows a bundle
        // message only on global pages, and every other date is formatted.
        if (ce.startDate != null) {
          if (ce.startDate.equals(EKPDate.toBeConfirmed()) && ce.navPage.isGlobal()) {
            td2.addElement(this.bundle.getString(decodeString(-17270, 11401)));
          } else {
            td2.addElement(EKPDate.showCourseDate(ce.startDate, null, ce.navPage, this.calendarFactory, this.locale));
          }
        }

        // The end date cell is filled only for non-global pages. It is cast to Timestamp for the
        // placeholder comparison and to Date for formatting.
        if (!ce.navPage.isGlobal() && ce.getSchedule().endDate.orNull() != null) {
          if (((Timestamp) ce.getSchedule().endDate.orNull()).equals(EKPDate.toBeConfirmed())) {
            td3.addElement(this.bundle.getString(decodeString(-17253, 7685)));
          } else {
            td3.addElement(EKPDate.showCourseDate((Date) ce.getSchedule().endDate.orNull(), null, ce.navPage,
                this.calendarFactory, this.locale));
          }
        }
      } catch (AppException e) {
        throw rethrow(e);
      }

      // The status label is localized with the bundle's locale, not the context locale used for
      // dates, and is then uppercased and shown in bold.
      td4.addElement(new B(ce.getStatus().getLabel().localize(this.bundle.getLocale())
          .toUpperCase()));

      // The actions cell is built from the whole row, so it can use the row's record and details
      // as well as the enrollment.
      td5.addElement(this.linkRenderer.render(this.context, row));
    }

    table.addElement(decodeString(-17258, 15432));

    return table;
  }

  /**
   * Builds five header cells, one for each of the five cells render adds to every data row, all
   * with the same decoded alignment and class.
   */
  private final Element buildHeaderRow() {
    final String[] labels = {
        this.bundle.getString(decodeString(-17275, 12446)),
        this.bundle.getString(decodeString(-17257, 27063)),
        this.bundle.getString(decodeString(-17272, 19539)),
        this.bundle.getString(decodeString(-17255, -4738)),
        this.bundle.getString(decodeString(-17251, -22159))
    };

    final TR rows = new TR();

    for (final String label : labels) {
      rows.addElement(new HeaderCell(label).setAlign(decodeString(-17276, -9771)).setClass(decodeString(-17267, 11029)));
    }

    return rows;
  }

  private final boolean differsFrom(final CourseEnrollment summary, final String previousTitle) {
    try {
      // Returns false only when the summary is a child (its id differs from its parent id) and
      // shares its parent id with the previous row. Every other case, including any row whose
      // parent is itself, counts as a break.
      return !(!summary.id.equals(summary.getParentId()) && previousTitle.equals(summary.getParentId()));
    } catch (AppException e) {
      throw rethrow(e);
    }
  }

  /**
   * Home-page rows and rows that are their own parent never start a new group. A child starts one
   * when there is no current header or when its group key differs from the header's. The header's
   * group key must be non-null for that comparison.
   */
  private final boolean isNewGroup(final CourseEnrollment ce, final CourseEnrollment lastHeader) {
    try {
      if (ce.navPage == NavPage.homePage) {
        return false;
      } else if (ce.id.equals(ce.getParentId())) {
        return false;
      } else if (lastHeader == null) {
        return true;
      } else if (!lastHeader.groupKey.equals(ce.groupKey)) {
        return true;
      }
      return false;
    } catch (AppException e) {
      throw rethrow(e);
    }
  }

  /**
   * Formats the title and code through the context's title-and-id format and wraps the result in a
   * div, returning the HTML as a string.
   */
  private final String titleAndId(final CourseEnrollment ce) {
    return new Div().addElement(context.getTitleAndIdFormat()
        .format(new TitleAndId(ce.title, ce.code)))
        .toString();
  }

  /**
   * Returns the same exception unchanged, so callers can write throw rethrow(e) and the compiler
   * treats the branch as ending.
   */
  private static AppException rethrow(final AppException e) {
    return e;
  }

  /**
   * Results are cached per index, so the unmasking below runs at most once for each index while
   * the cache holds it.
   */
  private static String decodeString(int id, int key) {
    // Only the low 16 bits of the XOR remain, so the index lies between 0 and 65535; it must be
    // below 30 to address the two arrays.
    final int index = (id ^ 0xffffbc9f) & 0xffff;
    if (stringCache[index] == null) {
      final char[] chars = encryptedStrings[index].toCharArray();
      int seed;

      // The seed comes from the low byte of the entry's first char, looked up in a 256-case table;
      // any value not listed, which can only be 255, falls to the default.
      switch (chars[0] & 0xff) {
      case 0:
        seed = 140;
        break;
      case 1:
        seed = 96;
        break;
      case 2:
        seed = 129;
        break;
      case 3:
        seed = 190;
        break;
      case 4:
        seed = 112;
        break;
      case 5:
        seed = 111;
        break;
      case 6:
        seed = 38;
        break;
      case 7:
        seed = 196;
        break;
      case 8:
        seed = 255;
        break;
      case 9:
        seed = 34;
        break;
      case 10:
        seed = 159;
        break;
      case 11:
        seed = 155;
        break;
      case 12:
        seed = 195;
        break;
      case 13:
        seed = 143;
        break;
      case 14:
        seed = 164;
        break;
      case 15:
        seed = 173;
        break;
      case 16:
        seed = 245;
        break;
      case 17:
        seed = 125;
        break;
      case 18:
        seed = 202;
        break;
      case 19:
        seed = 150;
        break;
      case 20:
        seed = 217;
        break;
      case 21:
        seed = 130;
        break;
      case 22:
        seed = 9;
        break;
      case 23:
        seed = 247;
        break;
      case 24:
        seed = 66;
        break;
      case 25:
        seed = 47;
        break;
      case 26:
        seed = 93;
        break;
      case 27:
        seed = 19;
        break;
      case 28:
        seed = 8;
        break;
      case 29:
        seed = 162;
        break;
      case 30:
        seed = 54;
        break;
      case 31:
        seed = 58;
        break;
      case 32:
        seed = 160;
        break;
      case 33:
        seed = 73;
        break;
      case 34:
        seed = 208;
        break;
      case 35:
        seed = 128;
        break;
      case 36:
        seed = 24;
        break;
      case 37:
        seed = 212;
        break;
      case 38:
        seed = 226;
        break;
      case 39:
        seed = 126;
        break;
      case 40:
        seed = 78;
        break;
      case 41:
        seed = 113;
        break;
      case 42:
        seed = 238;
        break;
      case 43:
        seed = 174;
        break;
      case 44:
        seed = 176;
        break;
      case 45:
        seed = 203;
        break;
      case 46:
        seed = 91;
        break;
      case 47:
        seed = 76;
        break;
      case 48:
        seed = 80;
        break;
      case 49:
        seed = 232;
        break;
      case 50:
        seed = 39;
        break;
      case 51:
        seed = 175;
        break;
      case 52:
        seed = 153;
        break;
      case 53:
        seed = 37;
        break;
      case 54:
        seed = 183;
        break;
      case 55:
        seed = 239;
        break;
      case 56:
        seed = 89;
        break;
      case 57:
        seed = 117;
        break;
      case 58:
        seed = 135;
        break;
      case 59:
        seed = 184;
        break;
      case 60:
        seed = 244;
        break;
      case 61:
        seed = 198;
        break;
      case 62:
        seed = 87;
        break;
      case 63:
        seed = 118;
        break;
      case 64:
        seed = 55;
        break;
      case 65:
        seed = 132;
        break;
      case 66:
        seed = 139;
        break;
      case 67:
        seed = 241;
        break;
      case 68:
        seed = 254;
        break;
      case 69:
        seed = 137;
        break;
      case 70:
        seed = 178;
        break;
      case 71:
        seed = 0;
        break;
      case 72:
        seed = 84;
        break;
      case 73:
        seed = 219;
        break;
      case 74:
        seed = 188;
        break;
      case 75:
        seed = 197;
        break;
      case 76:
        seed = 10;
        break;
      case 77:
        seed = 200;
        break;
      case 78:
        seed = 148;
        break;
      case 79:
        seed = 187;
        break;
      case 80:
        seed = 209;
        break;
      case 81:
        seed = 204;
        break;
      case 82:
        seed = 152;
        break;
      case 83:
        seed = 211;
        break;
      case 84:
        seed = 57;
        break;
      case 85:
        seed = 30;
        break;
      case 86:
        seed = 133;
        break;
      case 87:
        seed = 14;
        break;
      case 88:
        seed = 48;
        break;
      case 89:
        seed = 35;
        break;
      case 90:
        seed = 100;
        break;
      case 91:
        seed = 49;
        break;
      case 92:
        seed = 221;
        break;
      case 93:
        seed = 4;
        break;
      case 94:
        seed = 17;
        break;
      case 95:
        seed = 26;
        break;
      case 96:
        seed = 114;
        break;
      case 97:
        seed = 116;
        break;
      case 98:
        seed = 228;
        break;
      case 99:
        seed = 71;
        break;
      case 100:
        seed = 43;
        break;
      case 101:
        seed = 83;
        break;
      case 102:
        seed = 44;
        break;
      case 103:
        seed = 243;
        break;
      case 104:
        seed = 171;
        break;
      case 105:
        seed = 20;
        break;
      case 106:
        seed = 242;
        break;
      case 107:
        seed = 81;
        break;
      case 108:
        seed = 146;
        break;
      case 109:
        seed = 158;
        break;
      case 110:
        seed = 46;
        break;
      case 111:
        seed = 210;
        break;
      case 112:
        seed = 185;
        break;
      case 113:
        seed = 225;
        break;
      case 114:
        seed = 64;
        break;
      case 115:
        seed = 29;
        break;
      case 116:
        seed = 23;
        break;
      case 117:
        seed = 127;
        break;
      case 118:
        seed = 216;
        break;
      case 119:
        seed = 33;
        break;
      case 120:
        seed = 67;
        break;
      case 121:
        seed = 246;
        break;
      case 122:
        seed = 233;
        break;
      case 123:
        seed = 253;
        break;
      case 124:
        seed = 107;
        break;
      case 125:
        seed = 157;
        break;
      case 126:
        seed = 25;
        break;
      case 127:
        seed = 220;
        break;
      case 128:
        seed = 11;
        break;
      case 129:
        seed = 28;
        break;
      case 130:
        seed = 229;
        break;
      case 131:
        seed = 167;
        break;
      case 132:
        seed = 82;
        break;
      case 133:
        seed = 86;
        break;
      case 134:
        seed = 109;
        break;
      case 135:
        seed = 53;
        break;
      case 136:
        seed = 68;
        break;
      case 137:
        seed = 110;
        break;
      case 138:
        seed = 222;
        break;
      case 139:
        seed = 182;
        break;
      case 140:
        seed = 99;
        break;
      case 141:
        seed = 163;
        break;
      case 142:
        seed = 119;
        break;
      case 143:
        seed = 32;
        break;
      case 144:
        seed = 191;
        break;
      case 145:
        seed = 18;
        break;
      case 146:
        seed = 121;
        break;
      case 147:
        seed = 65;
        break;
      case 148:
        seed = 177;
        break;
      case 149:
        seed = 104;
        break;
      case 150:
        seed = 6;
        break;
      case 151:
        seed = 250;
        break;
      case 152:
        seed = 42;
        break;
      case 153:
        seed = 124;
        break;
      case 154:
        seed = 115;
        break;
      case 155:
        seed = 3;
        break;
      case 156:
        seed = 101;
        break;
      case 157:
        seed = 52;
        break;
      case 158:
        seed = 194;
        break;
      case 159:
        seed = 214;
        break;
      case 160:
        seed = 201;
        break;
      case 161:
        seed = 13;
        break;
      case 162:
        seed = 27;
        break;
      case 163:
        seed = 75;
        break;
      case 164:
        seed = 56;
        break;
      case 165:
        seed = 122;
        break;
      case 166:
        seed = 40;
        break;
      case 167:
        seed = 206;
        break;
      case 168:
        seed = 179;
        break;
      case 169:
        seed = 142;
        break;
      case 170:
        seed = 70;
        break;
      case 171:
        seed = 2;
        break;
      case 172:
        seed = 218;
        break;
      case 173:
        seed = 172;
        break;
      case 174:
        seed = 227;
        break;
      case 175:
        seed = 230;
        break;
      case 176:
        seed = 136;
        break;
      case 177:
        seed = 85;
        break;
      case 178:
        seed = 31;
        break;
      case 179:
        seed = 63;
        break;
      case 180:
        seed = 94;
        break;
      case 181:
        seed = 108;
        break;
      case 182:
        seed = 147;
        break;
      case 183:
        seed = 149;
        break;
      case 184:
        seed = 145;
        break;
      case 185:
        seed = 223;
        break;
      case 186:
        seed = 235;
        break;
      case 187:
        seed = 207;
        break;
      case 188:
        seed = 144;
        break;
      case 189:
        seed = 249;
        break;
      case 190:
        seed = 60;
        break;
      case 191:
        seed = 154;
        break;
      case 192:
        seed = 181;
        break;
      case 193:
        seed = 169;
        break;
      case 194:
        seed = 88;
        break;
      case 195:
        seed = 97;
        break;
      case 196:
        seed = 161;
        break;
      case 197:
        seed = 16;
        break;
      case 198:
        seed = 141;
        break;
      case 199:
        seed = 36;
        break;
      case 200:
        seed = 62;
        break;
      case 201:
        seed = 192;
        break;
      case 202:
        seed = 180;
        break;
      case 203:
        seed = 138;
        break;
      case 204:
        seed = 213;
        break;
      case 205:
        seed = 74;
        break;
      case 206:
        seed = 252;
        break;
      case 207:
        seed = 134;
        break;
      case 208:
        seed = 92;
        break;
      case 209:
        seed = 234;
        break;
      case 210:
        seed = 120;
        break;
      case 211:
        seed = 215;
        break;
      case 212:
        seed = 45;
        break;
      case 213:
        seed = 106;
        break;
      case 214:
        seed = 236;
        break;
      case 215:
        seed = 5;
        break;
      case 216:
        seed = 131;
        break;
      case 217:
        seed = 251;
        break;
      case 218:
        seed = 193;
        break;
      case 219:
        seed = 69;
        break;
      case 220:
        seed = 102;
        break;
      case 221:
        seed = 1;
        break;
      case 222:
        seed = 165;
        break;
      case 223:
        seed = 105;
        break;
      case 224:
        seed = 72;
        break;
      case 225:
        seed = 248;
        break;
      case 226:
        seed = 41;
        break;
      case 227:
        seed = 151;
        break;
      case 228:
        seed = 15;
        break;
      case 229:
        seed = 22;
        break;
      case 230:
        seed = 98;
        break;
      case 231:
        seed = 59;
        break;
      case 232:
        seed = 79;
        break;
      case 233:
        seed = 170;
        break;
      case 234:
        seed = 156;
        break;
      case 235:
        seed = 168;
        break;
      case 236:
        seed = 189;
        break;
      case 237:
        seed = 205;
        break;
      case 238:
        seed = 77;
        break;
      case 239:
        seed = 103;
        break;
      case 240:
        seed = 237;
        break;
      case 241:
        seed = 240;
        break;
      case 242:
        seed = 95;
        break;
      case 243:
        seed = 61;
        break;
      case 244:
        seed = 186;
        break;
      case 245:
        seed = 123;
        break;
      case 246:
        seed = 21;
        break;
      case 247:
        seed = 50;
        break;
      case 248:
        seed = 51;
        break;
      case 249:
        seed = 90;
        break;
      case 250:
        seed = 12;
        break;
      case 251:
        seed = 224;
        break;
      case 252:
        seed = 231;
        break;
      case 253:
        seed = 199;
        break;
      case 254:
        seed = 7;
        break;
      default:
        seed = 166;
        break;
      }

      // The low byte of key minus the seed, wrapped into 0..255. For example, a low byte of 10 and
      // a seed of 20 give -10, then 246.
      int evenKey = (key & 0xff) - seed;
      if (evenKey < 0) {
        evenKey += 256;
      }
      // Same as above, but for the second byte of key: bits 8 to 15, taken after masking to 16
      // bits.
      int oddKey = ((key & 0xffff) >>> 8) - seed;
      if (oddKey < 0) {
        oddKey += 256;
      }

      // Even positions use one rolling key and odd positions the other, so the two halves of the
      // string are unmasked independently.
      for (int j = 0; j < chars.length; j++) {
        if (j % 2 == 0) {
          chars[j] = (char) (chars[j] ^ evenKey);
          // Rotates the 8-bit key right by 3 and mixes in the char just unmasked. For example, 9
          // (00001001) becomes 33 (00100001) before the XOR, so each key depends on every earlier
          // char at its parity.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
        } else {
          chars[j] = (char) (chars[j] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
        }
      }
      // Interning means repeated calls for the same index give the same String instance.
      stringCache[index] = new String(chars).intern();
    }
    return stringCache[index];
  }
}
