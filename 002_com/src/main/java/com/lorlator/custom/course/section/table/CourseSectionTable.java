/*
 * Renders a user's course list as an HTML table with five columns: a linked or plain title, start
 * date, end date, bold status and action links. The constructor binds the table to the current
 * user's course item tree and the request context. loadEntries must run next; it turns each loaded
 * course into a CourseEntry through one shared AppraisalLoader. render then walks those entries in
 * a single pass, carrying a pending HOME course and the previous row's link name from row to row
 * to choose styles and highlighting. Most fixed text, such as bundle keys, URL pieces, CSS classes
 * and alignments, comes from decryptString, which decodes static string-table entries on first use
 * and caches them.
 */
package com.lorlator.custom.course.section.table;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseItemTree;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.permissions.AccessRights;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.appraisal.AppraisalLoader;
import com.lorlator.exception.AccessException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.table.HeaderCell;
import com.lorlator.view.util.CourseLinker;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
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

public final class CourseSectionTable extends CourseTableBase {

	/**
	 * Locale and calendar factory are taken from the context in the constructor; render uses them
	 * only to format start and end dates.
	 */
	private Locale locale;
	private CalendarFactory calendarFactory;
	private final ResourceBundle bundle;
	private final ContextManager session;
	  /**
	   * The current user's course item tree in the context's course scope; loadEntries pulls
	   * courses from it and the shared AppraisalLoader is built on it.
	   */
	  private final CourseItemTree courseService;
	private final AccessRights permissions;
	private final String baseUrl;
	/**
	 * A decoded prefix followed by the course item tree id; render appends it to title URLs only
	 * in the knowledge-center launch branch.
	 */
	private final String linkSuffix;
	/**
	 * A single loader reused for every course in loadEntries; it is reset before each load, and
	 * its result getters are read right after that course's load.
	 */
	private final AppraisalLoader rowRenderer;
	private final ActionLinks actionLinks;
	/**
	 * Null until loadEntries gets a non-null course list; render treats null and empty alike and
	 * shows only the message row.
	 */
	private List<CourseEntry> entries;
	 private final CourseLinker viewUtil;
	 private final TransactionContext context;

	public CourseSectionTable(TransactionContext context, ContextManager session) {
		this.bundle = context.getBundle();
		this.session = session;
		this.baseUrl = context.getBaseUrl();
		// The user comes from the context's assignment; its course tree supplies both
		// courseService and the id used in linkSuffix.
		final User user = context.assignment().get();
		try {
			// When the request's yes/no parameter is set, the user is reloaded both on the object
			// and in the user manager before its course tree is read below.
			if (context.getYnParameter(decryptString(10346, -19433))) {
				user.reload(context.getContextManager(), context.getConnection());
				context.getContextManager().getUserManager().reloadUser(context.getConnection(), user.getId());
			}

			this.courseService = user.getCourseItemTree(context.getContextManager(), context.getContextManager().getCourseScope());
			this.permissions = context.getUserSession().getAccessRights();		
			// Only the id of the returned tree is used here, appended after a decoded prefix.
			this.linkSuffix = decryptString(10338, -23651) + user.getCourseItemTree(context.getContextManager(), context.getContextManager().getCourseScope()).getId();
			this.rowRenderer = new AppraisalLoader(this.courseService);
			this.actionLinks = new ActionLinks(context.getBaseUrl(), context.getBundle());
			this.locale = context.getLocale();		
			this.calendarFactory = context.calendarFactory();		
			this.viewUtil = new CourseLinker(context);   
			this.context = context;
		}
		catch (final AccessException ae) {
			// wrapException returns the same AccessException, so it propagates unchanged; because
			// the constructor declares no throws clause, AccessException must be unchecked.
			throw wrapException(ae);
		}
	}
	
	/**
	 * Fills entries with one CourseEntry for each course whose loader reports a result; courses
	 * without a result are dropped, so entries may be shorter than the course list. Call it before
	 * render, otherwise render shows only the message row.
	 */
	public final void loadEntries(final Connection connection, final ContextManager contextManager, final ResourceBundle bundle) throws SQLException {
		final List<Course> courses = courseService.loadCourses(connection, bundle);
		// A null course list leaves entries untouched; an empty list gives an empty entries list.
		if (courses != null) {
			this.entries = new ArrayList<CourseEntry>();
			for (final Course course : courses) {
				// Reset runs before every load because the same loader instance serves all
				// courses.
				this.rowRenderer.reset();
				try {
					this.rowRenderer.load(course, connection, contextManager, bundle); // populate value
				}
				catch (final AccessException ae) {
					// An access failure while loading one course is only logged at INFO with the
					// course id; the loop goes on and still asks hasResult for this course.
					LoggerFactory.getLogger().log(LogLevel.INFO, decryptString(10364, 26601) + course.courseId + decryptString(10356, -25583),ae);
				}
				
				try {
					// Unlike the load step, an AccessException from the result getters is not
					// logged but rethrown, which ends loadEntries.
					if(this.rowRenderer.hasResult()) {
						this.entries.add(new CourseEntry(course, this.rowRenderer.getNextCourse(), this.rowRenderer.getRecord(), this.rowRenderer.getDetails()));
					}
				}
				catch (final AccessException ae) { throw wrapException(ae); }
			}

		}
	}
	
	  @Override
	  public final Element render() {
	    // Table width comes from a decoded string; the same table object is returned in both the
	    // empty case and the filled case.
	    final Table table = new Table().setWidth(decryptString(10357, -31825)); 
	    // nothing to list: show only the message row
	    try {
	      if(null == this.entries || this.entries.isEmpty()) {
	        final Element message = new Span()
	            .addElement(bundle.getString(decryptString(10336, 26710))).setID(decryptString(10366, 22317));
	        table.addElement(new TR(new TD(new P().addElement(message)
	                                          .setClass(decryptString(10342, -28347)))));
	        // The same decoded trailing element is also added after the rows in the filled case.
	        table.addElement(decryptString(10367, 28866));
	        return table;
	      }
	    }
	    catch(final AccessException ae){
        throw wrapException(ae);
	    }

	    // link name of the previous module
	    String prevLinkName = "";
	    Course highLightCourse = null;
	    // Starting row class. The toggle below flips it before the first row is built, so when the
	    // two names differ the first data row takes the other class name.
	    String cssClass = decryptString(10340, 8119).toLowerCase();

	    // The header row goes first; buildHeaderRow's five labels line up with the five cells
	    // built for each entry below.
	    table.addElement(this.buildHeaderRow());
	    for (final CourseEntry entry: this.entries) {
	      // Each entry pairs a module with its next course. The module drives grouping and
	      // link-name tracking, while nextCourse supplies everything shown in the row.
	      final Course nextCourse = entry.getNextCourse(), module = entry.getModule();
	      // html of the title cell
	      final StringBuilder callbackUrl = new StringBuilder(100);
	      final StringBuilder titleUrl = new StringBuilder(200);
	      String titleContent = "";
	      final boolean openInNewWindow;

	      // A module starts a new group when it is not HOME, its link name is not already its own
	      // item id, and either no HOME course is pending or its group id differs from that
	      // course's. The pending course is then dropped and the link name is set to the item id,
	      // which makes matchesLink below return true.
	      if (this.isNewGroup(module,highLightCourse)) {
	        highLightCourse = null;
	        module.setLinkName(module.itemId);
	      }

	      // True when the module's link name equals its own item id or differs from the previous
	      // row's name. Example: previous name L1 and module name L2 gives true; previous L1,
	      // module name L1 and an item id other than L1 gives false.
	      final boolean baseLinkChecker = this.matchesLink(module, prevLinkName);

	      // Read after matchesLink, so the comparison used the previous row's name; the value
	      // stored may be the item id just assigned in the new-group step.
	      prevLinkName = entry.getModule().getLinkName();
	      // A changed link clears the pending HOME course; otherwise that course is highlighted
	      // when this row's next course is active and its module is not completed.
	      if (baseLinkChecker) {
	        highLightCourse = null;
	      }
	      else {
	        try {
	          if (nextCourse.isActive()) {
	            if (null != highLightCourse && !module.isCompleted()) {
	              highLightCourse.setHighlighted(true);
	            }
	          }
	        }
	        catch(final AccessException ae) {
	          throw wrapException(ae);
	        }
	      }

	      // A HOME course becomes the pending candidate for later rows; it is stored after the
	      // highlight check, so a row never highlights its own next course.
	      if (nextCourse.navItem == NavItem.HOME) {
	        highLightCourse = nextCourse;
	      }

	      // alternate the row style
	      if(cssClass.equalsIgnoreCase(decryptString(10344, -6037))) {
	        cssClass = decryptString(10340, 8119).toLowerCase();
	      }
	      else {
	        cssClass = decryptString(10344, -6037).toLowerCase();
	      }

	      // All five cells share the row's class; every cell except the title cell also gets the
	      // same decoded alignment.
	      final TR tr = new TR();
	      tr.setClass(cssClass);

	      final TD starTd = new TD();     // column:1
	      starTd.setClass(cssClass);

	      final TD secstat = new TD();
	      secstat.setClass(cssClass);
	      secstat.setAlign(decryptString(10359, 16681));         // column:2

	      final TD endDateTd = new TD();   // column:3
	      endDateTd.setClass(cssClass);
	      endDateTd.setAlign(decryptString(10359, 16681));

	      final TD statusTd = new TD();
	      statusTd.setClass(cssClass);
	      statusTd.setAlign(decryptString(10359, 16681));    // column:4

	      final TD actionTd = new TD();    // column:5
	      actionTd.setClass(cssClass);
	      actionTd.setAlign(decryptString(10359, 16681));

	      // The row is added to the table before its cells receive content; the cells are filled
	      // further down through these local references.
	      table.addElement(tr.addElement(starTd)
	                         .addElement(secstat)
	                         .addElement(endDateTd)
	                         .addElement(statusTd)
                           .addElement(actionTd));

	      titleUrl.setLength(0);
	      // The knowledge-center launch URL is used only when knowledge center is on, the user
	      // holds that permission, launching there is configured, and the record's catalog item is
	      // marked as a knowledge-center item; if any of these is false, the plain course URL is
	      // used.
	      if (this.session.getSystemConfig().knowledgeCenter.isSet()
	          && this.permissions.hasPermission(Permission.KNOWLEDGE_CENTER)
	          && (this.session.getSystemConfig().launchInKnowledgeCenter.isSet()
	              && entry.getRecord().getCatalogItem().getOptions().isKnowledgeCenterItem()) ){
	        titleUrl.append(this.baseUrl + decryptString(10351, -19956))
	                   .append(decryptString(10354, -2203))
	                   .append(nextCourse.itemId)
	                   .append(this.linkSuffix);
	        // Whether this script is blank decides, further down, which of the two link builders
	        // writes the title.
	        titleContent = this.getLaunchScript(this.session.getSystemConfig());
	        openInNewWindow = false;
	      }
	      else {

	        // Plain course URL: item id, a fixed 0, course id and revision, then a form-escaped
	        // parameter; the window choice follows the course's newWindow flag.
	        titleUrl.append(this.baseUrl + decryptString(10337, -30062)).append(decryptString(10345, -3257))
	        .append(nextCourse.itemId);
	        titleUrl.append(decryptString(10350, -4747)).append(0);
	        titleUrl.append(decryptString(10365, -9149)).append(nextCourse.courseId);
	        titleUrl.append(decryptString(10358, -15143)).append(nextCourse.revision);
	        titleUrl.append(decryptString(10349, -23269)).append(UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty("")));
	        titleContent = decryptString(10348, -12072);
	        openInNewWindow = nextCourse.newWindow;
	      }
	      // A HOME course can get a link only when knowledge center is on and licensed; any
	      // non-HOME course can be linked, and the rest show the plain title.
	      if ( nextCourse.navItem != NavItem.HOME
              || (session.getSystemConfig().knowledgeCenter.isSet()
                  && session.getLicense().isLicensed(Permission.KNOWLEDGE_CENTER))) {
            // Only courses in NOT_STARTED, IN_PROCESS, COMPLETED_SELF_ASSERTED or a pending status
            // are linked; all other courses show the title without a link.
            if(this.isOpen(nextCourse)) {
              // The decoded style is applied to an open course's title cell only when matchesLink
              // returned false, meaning the link name carried over from the previous row.
              if (!baseLinkChecker) {
                starTd.setStyle(decryptString(10352, 29633));
              }
              callbackUrl.setLength(0);
              // A blank titleContent yields a plain anchor to titleUrl; otherwise appendLaunchLink
              // writes launch markup into callbackUrl from the script, URL, title, window flag,
              // record, nav item and launch URL.
              if (Validate.isBlank(titleContent)) {
                final A anchor = new A();
                anchor.setHref(titleUrl.toString());
                anchor.addElement(this.renderTitle(nextCourse));
                callbackUrl.append(anchor);
              }
              else {
                FormFields.appendLaunchLink(callbackUrl, titleContent,titleUrl.toString(),
                                     this.renderTitle(nextCourse),
                                     openInNewWindow,
                                     entry.getRecord(), nextCourse.navItem,
                                     this.viewUtil.getLaunchUrl(entry.getRecord()),
                                     this.session.getSystemConfig());
              }
              starTd.addElement(callbackUrl.toString());
            }
            else {
              // For a course that is not open, the same style is applied only when the course
              // belongs to a group, whatever the link check gave.
              if(null != nextCourse.groupId){
                starTd.setStyle(decryptString(10352, 29633));
              }
              starTd.addElement(this.renderTitle(nextCourse));
            }
          }
	      else {
	        starTd.addElement(this.renderTitle(nextCourse));
	      }

	      // Without a start date, column two stays empty. A to-be-confirmed date on a privileged
	      // nav item shows a bundle label; every other date, including a to-be-confirmed date on a
	      // non-privileged item, is formatted by showCourseDate.
	      if (null != nextCourse.startDate) {
	        if ( nextCourse.startDate.equals(EKPDate.toBeConfirmed())
	            && nextCourse.navItem.isPrivileged()) {
	          secstat.addElement(bundle.getString(decryptString(10355, 26873)));
	        }
	        else {
	          secstat.addElement(EKPDate.showCourseDate(nextCourse.startDate,null,nextCourse.navItem, calendarFactory, locale));
	        }
	      }

	      // The end date is shown only for non-privileged nav items that have a schedule end date;
	      // a to-be-confirmed end date shows a bundle label instead of a formatted date.
	      if(!nextCourse.navItem.isPrivileged() && null != nextCourse.getSchedule().endDate.orNull()){
	        if( nextCourse.getSchedule().endDate.orNull().equals(EKPDate.toBeConfirmed())){
	          endDateTd.addElement(bundle.getString(decryptString(10360, -7452)));
	        } else {
	          endDateTd.addElement(EKPDate.showCourseDate(nextCourse.getSchedule().endDate.orNull(),null,nextCourse.navItem, calendarFactory, locale));
	        }
	      }

	      // The status label is localized with the bundle's locale rather than the locale field,
	      // then upper-cased and wrapped in bold.
	      statusTd.addElement(new B(nextCourse.getStatus().getLabel().localize(bundle.getLocale()).toUpperCase()));

	      // ActionLinks builds the fifth column from the context and the whole entry.
	      actionTd.addElement(actionLinks.build(context, entry));
	    }
	    table.addElement(decryptString(10367, 28866));
	    return table;
	  }

	  /**
	   * Builds the single header row. The five labels must stay in the same order as the cells
	   * render adds for each row, and every header cell gets the same alignment and class.
	   */
	  private final Element buildHeaderRow(){
	    final String[] headers = {
	        bundle.getString(decryptString(10343, -22234)),
	        bundle.getString(decryptString(10339, -1632)),
	        bundle.getString(decryptString(10361, -13388)),
	        bundle.getString(decryptString(10347, 7161)),
	        bundle.getString(decryptString(10341, 11929))
	    };
			final TR tr = new TR();
	    for(final String label: headers) {
	      tr.addElement(new HeaderCell(label).setAlign(decryptString(10359, 16681)).setClass(decryptString(10353, 22274)));
	    }
	    return tr;
	  }

	  /**
	   * Formats the title and course id with the context's title-and-id format inside a div and
	   * returns the markup as a string, used both as anchor content and as plain cell content.
	   */
	  private final String renderTitle(final Course course) {
	    return new Div().addElement(context.getTitleAndIdFormat().format(new TitleAndId(course.title,course.courseId))).toString();
	  }

	  /**
	   * Returns true when the module opens a new group relative to the pending HOME course; a HOME
	   * module, or one whose link name already equals its item id, never does. A null next_record
	   * counts as a new group.
	   */
	  private final boolean isNewGroup(final Course module, final Course next_record) {
	    try {
	      if ( module.navItem == NavItem.HOME
	          || module.itemId.equals(module.getLinkName())) {
	        return false;
	      }
	      return (null == next_record) || !next_record.groupId.equals(module.groupId);
	    } catch(final AccessException ae) {
	      throw wrapException(ae);
	    }
	  }

	  /**
	   * Decides from the course status alone whether the title is rendered as a link; the method
	   * is static and reads no instance state.
	   */
	  private static final boolean isOpen( final Course sco ){
	      final CourseStatus courseStatus = sco.getStatus();
	      try {
	       return ( courseStatus == CourseStatus.NOT_STARTED
	                || courseStatus == CourseStatus.IN_PROCESS
	                || courseStatus == CourseStatus.COMPLETED_SELF_ASSERTED
	              || CourseStatus.isPending( courseStatus )
	              );
	      } catch (final AccessException ae) {
          throw wrapException(ae);
	      }
	  }

	  /**
	   * Returns true when the module's link name equals its own item id or does not equal
	   * common_link. It returns false only when the link name matches the previous row's name and
	   * is not the item id.
	   */
	  private final boolean matchesLink(final Course module,final String common_link)  {
	    try {
	      return ( module.itemId.equals(module.getLinkName())
	               ||
	               !common_link.equals(module.getLinkName())
	             );
	    } catch(final AccessException ae) {
	      throw wrapException(ae);
	    }
	  }
	  
	  /**
	   * Returns the given exception unchanged; each catch that writes throw wrapException(ae)
	   * rethrows the original exception as is.
	   */
	  private static AccessException wrapException(final AccessException ae) { return ae; }

// encoded string table, filled once by the static initializer
private static final String[] stringTable = new String[30];
// lazily decrypted strings, indexed like stringTable
private static final String[] decodedCache = new String[stringTable.length];

// splits the encoded buffers into length-prefixed chunks and undoes the per-chunk XOR
static {
  // index counts decoded chunks and is the stringTable slot each chunk fills, in order.
  int index = 0;
  String buffer = "";
  int bufferLen = buffer.length();
  // key holds the length of the current chunk: the first chunk's length is this initial value, and
  // each later length is read from the character just before its chunk.
  char key = 0x4;
  int pos = -1;
  // XOR base for the current buffer, combined with a seven-value cycle over character positions.
  int chunkKey = 218;
  // Stays -1 while the first buffer is decoded; it is set to 0 on the switch to the second buffer,
  // which ends the loop once that buffer is used up.
  int decodeMode = -1;
  while (true) {
    // Steps past the length character; on the first pass this moves from -1 to 0, the start of the
    // first chunk.
    pos++;

    final char[] chars = buffer.substring(pos, pos + key).toCharArray();
    int i = 0;
    do {
      int tgt;
      // The position within the chunk, modulo seven, picks the mask, and each character is XORed
      // with chunkKey ^ mask. Example: with chunkKey 218 at position 0, the mask is 218 ^ 241 =
      // 43.
      switch (i % 7) {
        case 0: tgt = 241; break;
        case 1: tgt = 62; break;
        case 2: tgt = 143; break;
        case 3: tgt = 192; break;
        case 4: tgt = 90; break;
        case 5: tgt = 197; break;
        default: tgt = 229; break;
      }
      chars[i] = (char) (chars[i] ^ (chunkKey ^ tgt));
      i++;
    } while (i < chars.length);

    // Decoded chunks are interned and stored in order; decryptString later maps ids onto these
    // slots.
    stringTable[index++] = new String(chars).intern();
    // Advances to the next length character; if it lies inside the buffer, it becomes the next
    // chunk length and the loop continues.
    if ((pos += key) < bufferLen) {
      key = buffer.charAt(pos);
      continue;
    }
    // Reaching the end of the second buffer stops decoding.
    if (decodeMode == 0) {
      break;
    }
    // switch to the second encoded buffer
    buffer = "";
    bufferLen = buffer.length();
    // The second buffer restarts at position -1 with its own first chunk length and XOR base.
    key = 0x15;
    pos = -1;
    chunkKey = 112;
    decodeMode = 0;
  }
}

  /**
   * Maps an id to a stringTable slot, decodes that entry once with a key derived from seed and the
   * entry's first character, caches the result, and returns the cached string on every later call
   * for the same id. The seed only matters on the first call for a given slot.
   */
  private static String decryptString(final int id, final int seed) {
    // The id is XORed with 0x2864 and kept to 16 bits. Example: 10346 is 0x286A, and 0x286A ^
    // 0x2864 = 14, so that call reads slot 14.
    final int index = (id ^ 0x2864) & 0xffff;

    // Decoding happens only while the cache slot is still null.
    if (decodedCache[index] == null) {
      final char[] strChars = CourseSectionTable.stringTable[index].toCharArray();

      int tableKey;
      // The low byte of the first raw character selects a table key from this switch; it is read
      // before any character is changed.
      switch (strChars[0] & 0xff) {
        case 0: tableKey = 202; break;
        case 1: tableKey = 28; break;
        case 2: tableKey = 245; break;
        case 3: tableKey = 129; break;
        case 4: tableKey = 44; break;
        case 5: tableKey = 87; break;
        case 6: tableKey = 201; break;
        case 7: tableKey = 222; break;
        case 8: tableKey = 175; break;
        case 9: tableKey = 219; break;
        case 10: tableKey = 160; break;
        case 11: tableKey = 208; break;
        case 12: tableKey = 78; break;
        case 13: tableKey = 101; break;
        case 14: tableKey = 13; break;
        case 15: tableKey = 106; break;
        case 16: tableKey = 155; break;
        case 17: tableKey = 4; break;
        case 18: tableKey = 213; break;
        case 19: tableKey = 9; break;
        case 20: tableKey = 73; break;
        case 21: tableKey = 69; break;
        case 22: tableKey = 152; break;
        case 23: tableKey = 103; break;
        case 24: tableKey = 66; break;
        case 25: tableKey = 57; break;
        case 26: tableKey = 83; break;
        case 27: tableKey = 210; break;
        case 28: tableKey = 214; break;
        case 29: tableKey = 42; break;
        case 30: tableKey = 56; break;
        case 31: tableKey = 167; break;
        case 32: tableKey = 188; break;
        case 33: tableKey = 225; break;
        case 34: tableKey = 231; break;
        case 35: tableKey = 140; break;
        case 36: tableKey = 113; break;
        case 37: tableKey = 39; break;
        case 38: tableKey = 148; break;
        case 39: tableKey = 181; break;
        case 40: tableKey = 158; break;
        case 41: tableKey = 116; break;
        case 42: tableKey = 40; break;
        case 43: tableKey = 178; break;
        case 44: tableKey = 14; break;
        case 45: tableKey = 119; break;
        case 46: tableKey = 244; break;
        case 47: tableKey = 252; break;
        case 48: tableKey = 192; break;
        case 49: tableKey = 15; break;
        case 50: tableKey = 204; break;
        case 51: tableKey = 136; break;
        case 52: tableKey = 241; break;
        case 53: tableKey = 234; break;
        case 54: tableKey = 127; break;
        case 55: tableKey = 239; break;
        case 56: tableKey = 255; break;
        case 57: tableKey = 217; break;
        case 58: tableKey = 41; break;
        case 59: tableKey = 61; break;
        case 60: tableKey = 251; break;
        case 61: tableKey = 31; break;
        case 62: tableKey = 115; break;
        case 63: tableKey = 118; break;
        case 64: tableKey = 0; break;
        case 65: tableKey = 22; break;
        case 66: tableKey = 170; break;
        case 67: tableKey = 94; break;
        case 68: tableKey = 177; break;
        case 69: tableKey = 224; break;
        case 70: tableKey = 215; break;
        case 71: tableKey = 132; break;
        case 72: tableKey = 164; break;
        case 73: tableKey = 12; break;
        case 74: tableKey = 54; break;
        case 75: tableKey = 120; break;
        case 76: tableKey = 131; break;
        case 77: tableKey = 156; break;
        case 78: tableKey = 21; break;
        case 79: tableKey = 157; break;
        case 80: tableKey = 141; break;
        case 81: tableKey = 124; break;
        case 82: tableKey = 79; break;
        case 83: tableKey = 254; break;
        case 84: tableKey = 232; break;
        case 85: tableKey = 85; break;
        case 86: tableKey = 240; break;
        case 87: tableKey = 59; break;
        case 88: tableKey = 8; break;
        case 89: tableKey = 125; break;
        case 90: tableKey = 194; break;
        case 91: tableKey = 74; break;
        case 92: tableKey = 111; break;
        case 93: tableKey = 25; break;
        case 94: tableKey = 99; break;
        case 95: tableKey = 135; break;
        case 96: tableKey = 1; break;
        case 97: tableKey = 173; break;
        case 98: tableKey = 64; break;
        case 99: tableKey = 23; break;
        case 100: tableKey = 86; break;
        case 101: tableKey = 29; break;
        case 102: tableKey = 159; break;
        case 103: tableKey = 206; break;
        case 104: tableKey = 70; break;
        case 105: tableKey = 195; break;
        case 106: tableKey = 153; break;
        case 107: tableKey = 82; break;
        case 108: tableKey = 43; break;
        case 109: tableKey = 154; break;
        case 110: tableKey = 58; break;
        case 111: tableKey = 35; break;
        case 112: tableKey = 128; break;
        case 113: tableKey = 5; break;
        case 114: tableKey = 11; break;
        case 115: tableKey = 10; break;
        case 116: tableKey = 84; break;
        case 117: tableKey = 6; break;
        case 118: tableKey = 228; break;
        case 119: tableKey = 227; break;
        case 120: tableKey = 220; break;
        case 121: tableKey = 91; break;
        case 122: tableKey = 112; break;
        case 123: tableKey = 150; break;
        case 124: tableKey = 163; break;
        case 125: tableKey = 243; break;
        case 126: tableKey = 81; break;
        case 127: tableKey = 184; break;
        case 128: tableKey = 27; break;
        case 129: tableKey = 185; break;
        case 130: tableKey = 77; break;
        case 131: tableKey = 2; break;
        case 132: tableKey = 223; break;
        case 133: tableKey = 168; break;
        case 134: tableKey = 193; break;
        case 135: tableKey = 176; break;
        case 136: tableKey = 92; break;
        case 137: tableKey = 187; break;
        case 138: tableKey = 171; break;
        case 139: tableKey = 250; break;
        case 140: tableKey = 100; break;
        case 141: tableKey = 3; break;
        case 142: tableKey = 212; break;
        case 143: tableKey = 36; break;
        case 144: tableKey = 145; break;
        case 145: tableKey = 71; break;
        case 146: tableKey = 248; break;
        case 147: tableKey = 197; break;
        case 148: tableKey = 108; break;
        case 149: tableKey = 122; break;
        case 150: tableKey = 19; break;
        case 151: tableKey = 53; break;
        case 152: tableKey = 63; break;
        case 153: tableKey = 52; break;
        case 154: tableKey = 33; break;
        case 155: tableKey = 149; break;
        case 156: tableKey = 130; break;
        case 157: tableKey = 166; break;
        case 158: tableKey = 242; break;
        case 159: tableKey = 237; break;
        case 160: tableKey = 162; break;
        case 161: tableKey = 50; break;
        case 162: tableKey = 203; break;
        case 163: tableKey = 114; break;
        case 164: tableKey = 107; break;
        case 165: tableKey = 205; break;
        case 166: tableKey = 218; break;
        case 167: tableKey = 34; break;
        case 168: tableKey = 102; break;
        case 169: tableKey = 110; break;
        case 170: tableKey = 76; break;
        case 171: tableKey = 230; break;
        case 172: tableKey = 139; break;
        case 173: tableKey = 216; break;
        case 174: tableKey = 48; break;
        case 175: tableKey = 17; break;
        case 176: tableKey = 226; break;
        case 177: tableKey = 26; break;
        case 178: tableKey = 186; break;
        case 179: tableKey = 236; break;
        case 180: tableKey = 182; break;
        case 181: tableKey = 75; break;
        case 182: tableKey = 142; break;
        case 183: tableKey = 207; break;
        case 184: tableKey = 95; break;
        case 185: tableKey = 233; break;
        case 186: tableKey = 143; break;
        case 187: tableKey = 238; break;
        case 188: tableKey = 98; break;
        case 189: tableKey = 246; break;
        case 190: tableKey = 174; break;
        case 191: tableKey = 137; break;
        case 192: tableKey = 123; break;
        case 193: tableKey = 65; break;
        case 194: tableKey = 172; break;
        case 195: tableKey = 7; break;
        case 196: tableKey = 169; break;
        case 197: tableKey = 198; break;
        case 198: tableKey = 126; break;
        case 199: tableKey = 89; break;
        case 200: tableKey = 235; break;
        case 201: tableKey = 183; break;
        case 202: tableKey = 60; break;
        case 203: tableKey = 179; break;
        case 204: tableKey = 199; break;
        case 205: tableKey = 97; break;
        case 206: tableKey = 138; break;
        case 207: tableKey = 72; break;
        case 208: tableKey = 221; break;
        case 209: tableKey = 93; break;
        case 210: tableKey = 151; break;
        case 211: tableKey = 165; break;
        case 212: tableKey = 161; break;
        case 213: tableKey = 45; break;
        case 214: tableKey = 146; break;
        case 215: tableKey = 30; break;
        case 216: tableKey = 47; break;
        case 217: tableKey = 16; break;
        case 218: tableKey = 51; break;
        case 219: tableKey = 104; break;
        case 220: tableKey = 38; break;
        case 221: tableKey = 209; break;
        case 222: tableKey = 62; break;
        case 223: tableKey = 144; break;
        case 224: tableKey = 229; break;
        case 225: tableKey = 37; break;
        case 226: tableKey = 121; break;
        case 227: tableKey = 191; break;
        case 228: tableKey = 32; break;
        case 229: tableKey = 249; break;
        case 230: tableKey = 49; break;
        case 231: tableKey = 90; break;
        case 232: tableKey = 117; break;
        case 233: tableKey = 190; break;
        case 234: tableKey = 46; break;
        case 235: tableKey = 96; break;
        case 236: tableKey = 196; break;
        case 237: tableKey = 200; break;
        case 238: tableKey = 247; break;
        case 239: tableKey = 147; break;
        case 240: tableKey = 55; break;
        case 241: tableKey = 80; break;
        case 242: tableKey = 133; break;
        case 243: tableKey = 20; break;
        case 244: tableKey = 24; break;
        case 245: tableKey = 134; break;
        case 246: tableKey = 68; break;
        case 247: tableKey = 180; break;
        case 248: tableKey = 253; break;
        case 249: tableKey = 189; break;
        case 250: tableKey = 18; break;
        case 251: tableKey = 109; break;
        case 252: tableKey = 105; break;
        case 253: tableKey = 211; break;
        case 254: tableKey = 67; break;
        default: tableKey = 88; break;
      }

      // The seed's low and high bytes each have tableKey subtracted and are wrapped into 0..255.
      // Example: seed -19433 has low byte 23 and high byte 180; with tableKey 44 these become 235
      // and 136.
      final int keyLow = ((seed & 255) - tableKey);
      final int keyHigh = (((seed & 65535) >>> 8) - tableKey);
      int keyIter = (keyLow < 0) ? (keyLow + 256) : keyLow;
      int keyIterHigh = (keyHigh < 0) ? (keyHigh + 256) : keyHigh;

      // even and odd positions use separate rolling keys
      outer:
      for (int i = 0; i < strChars.length; i++) {
        // This inner loop runs exactly once per character; in the even case, continue outer jumps
        // straight to the next character.
        for (int n = 0; n < 1; n++) {
          switch (i % 2) {
            case 0: {
              // Even positions use keyIter: XOR the character, rotate the key right by three bits
              // within eight, mix in the decoded character and mask to a byte. Each key therefore
              // depends on all earlier decoded characters of the same parity.
              strChars[i] ^= (char)keyIter;
              keyIter = (keyIter >>> 3 | keyIter << 5);
              keyIter ^= strChars[i];
              keyIter &= 255;
              continue outer;
            }
            default: {
              // Odd positions repeat the same steps with keyIterHigh, which started from the
              // seed's high byte.
              strChars[i] ^= (char)keyIterHigh;
              keyIterHigh = (keyIterHigh >>> 3 | keyIterHigh << 5);
              keyIterHigh ^= strChars[i];
              keyIterHigh &= 255;
            }
          }
        }
      }

      // The decoded string is interned and cached in the slot indexed like stringTable.
      decodedCache[index] = new String(strChars).intern();
    }

    // Returns the cached value, whether it was decoded now or on an earlier call.
    return decodedCache[index];
  }
}
