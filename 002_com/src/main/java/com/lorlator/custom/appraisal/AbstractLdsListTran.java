/*
 * Renders an HTML page that lists learning records for one user into the transaction's page
 * buffer. execute picks whose records to show: the session user, or the target user when the flag
 * parameter is set. It writes the header and turns the optional year parameter into a one-year
 * timestamp range. It then calls renderLdsList, which hands off to renderLdsRows to run a query
 * and write the rows; when system options are not editable, countLdsRecords adds a second table.
 * The buttons and start panel that follow depend on the returned count and on
 * LdsSearchResult.getMode(). Every literal comes through decode, which lazily decodes and caches
 * entries of a table that the static initializer fills once.
 */
package com.lorlator.custom.appraisal;

import com.google.common.base.Strings;
import com.google.common.html.HtmlEscapers;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.hierarchy.Clock;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transcript.DateFormatter;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.LayoutUtil;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.TitleAndId;
import com.lorlator.view.widget.ColoredLink;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.form.SelectField;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.P;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.THead;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

abstract class AbstractLdsListTran implements Transaction {
	
    /**
     * Shared empty marker, used as the empty option value, as the starting title hint and as the
     * initial group keys in renderLdsRows.
     */
    protected static final String EMPTY = "";

    /**
     * Holds the 110 still-encoded entries filled by the static initializer; decode maps each id it
     * is given to an index into this array.
     */
    private static final String[] encodedStrings;
    /**
     * Parallel to encodedStrings; an entry stays null until decode is first asked for it, and
     * afterwards holds the interned decoded text.
     */
    private static final String[] decodeCache;

    // Builds the encoded string table from two packed blocks of length-prefixed chunks.
    static {
        // One slot per entry; count advances once per chunk, so the number of chunks across both
        // blocks decides how many slots get filled.
        String[] strings = new String[110];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Only the first chunk length is fixed here; each later length is read from the character
        // that follows the previous chunk.
        int chunkLength = 43;
        int keyBase = 160;
        boolean lastBlock = false;
        // Starting at -1 lets the pos++ at the top of the loop land on 0 for the first chunk;
        // after later chunks, pos points at the length character and the increment steps past it.
        int pos = -1;
        while (true) {
            pos++;
            char[] chunk = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the chunk, and each
                // character is XORed with keyBase ^ mask, so the same character decodes
                // differently at different positions.
                switch (index % 7) {
                    case 0: mask = 166; break;
                    case 1: mask = 243; break;
                    case 2: mask = 200; break;
                    case 3: mask = 147; break;
                    case 4: mask = 95; break;
                    case 5: mask = 191; break;
                    default: mask = 199; break;
                }
                chunk[index] = (char) (chunk[index] ^ (keyBase ^ mask));
                index++;
            } while (index < chunk.length);
            // Interning lets equal entries share one String instance.
            strings[count++] = new String(chunk).intern();
            pos += chunkLength;
            // While data remains, the character at pos is read as a number, the length of the next
            // chunk.
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
            } else if (!lastBlock) {
                data = "";
                dataLength = data.length();
                chunkLength = 24;
                keyBase = 165;
                lastBlock = true;
                pos = -1;
            } else {
                // The loop only ends after the second block is used up.
                break;
            }
        }
        encodedStrings = strings;
        decodeCache = new String[110];
    }

    /**
     * Only subclasses create instances; apart from execute, every member here is static.
     */
    protected AbstractLdsListTran() {}
	
    /**
     * Builds a fresh array of 16 decoded entries on each call; buildLdsSelect uses each entry as
     * both the value and the visible text of an option.
     */
    private static final String[] getYearOptions() {
    	return new String[]{
    			decode(-9517, -29486),
    			decode(-9522, -7961),
    			decode(-9505, 31497),
    			decode(-9504, -26970),
    			decode(-9585, -30381),
    			decode(-9532, -14187),
    			decode(-9577, -28408),
    			decode(-9474, -26233),
    			decode(-9495, -20215),
    			decode(-9540, 12239),
    			decode(-9597, -175),
    			decode(-9528, 4921),
    			decode(-9514, 19442),
    			decode(-9531, 20124),
    			decode(-9508, -6157),
    			decode(-9511, -5305)
    	};
    }
    
    /**
     * Returns the decoded query that renderLdsRows prepares; that method binds both of its two
     * parameters to the same user id.
     */
    protected static final String getRecordQuery() {
        return decode(-9593, 4862);
    }

    @Override
    public void execute(TransactionContext context) throws SQLException {
        UserSession userSession = context.getUserSession();
        ResourceBundle rb = context.getBundle();
        StringBuilder pageBuffer = context.getPageBuffer();
		String userId;
        int count = 0;
		// The mode is read once; mode 0 changes which records are filtered and when the start
		// panel appears.
		final int mode = LdsSearchResult.getMode();

        LayoutUtil.addHeader(pageBuffer, context.getContextManager(), context);

        // With the flag set, the page lists the target user's records; orNull yields null when no
        // target is present. Without it, the session's own user is used.
        if (isLdsFlagSet(context)) {
            userId = userSession.getTargetUserId().orNull();
		} else {
            userId = userSession.getUserId();
        }

		pageBuffer.append(new BR());
        pageBuffer.append(decode(-9494, -22387));
        pageBuffer.append(new H2(getHeaderText(context)));

        // This extra block is written only when users view their own records.
        if (!isLdsFlagSet(context)) {
            pageBuffer.append(decode(-9490, -19143));
        }

        pageBuffer.append(new BR());
        pageBuffer.append(new BR());

        // Looked up once, because the footer button and the start panel both use the same label.
        final String ADD_LEARNING_ACTIVITY_LABEL =
        		rb.getString(decode(-9595, -25710));

        // The add button links back through the transaction chosen by getReturnTransaction.
        final String transaction = context.getTransactionUrl(getReturnTransaction(context));
		// With no year parameter both bounds stay null and renderLdsRows skips date filtering.
		// With year "2020", rangeStart is 1 January 2020 00:00:00 and rangeEnd is 1 January 2021
		// 00:00:00, in the default time zone.
		final String year = context.getStringParameter(decode(-9491, 20393), "");
		Timestamp rangeStart = null;
		Timestamp rangeEnd = null;
		if (!year.equals("")) {
			rangeStart = toYearStart(year, 0);
			rangeEnd = toYearStart(year, 1);
		} 

		pageBuffer.append(decode(-9518, 14983));
        // The returned count includes every record that passed the status checks, even those later
        // dropped by the date filter or mode, so it can be positive while no row is shown.
        count =
            renderLdsList(
                context,
                userId,
                isLdsFlagSet(context),
				year,
				rangeStart, rangeEnd);
		// When options are not editable, a second table comes from countLdsRecords; if that finds
		// no rows at all, a labelled message and a second bundle text are written instead.
		if (isReadOnly(context)) {
			int recordCount = countLdsRecords(context, userId,
				isLdsFlagSet(context), rangeStart, rangeEnd);
			if (recordCount == 0) {
				pageBuffer.append(decode(-9569, 32718)).append(decode(-9512, -26064))
				.append(rb.getString(decode(-9551, 25417)))
				.append(decode(-9599, -4868));
				pageBuffer.append(decode(-9580, 14038))
				.append(rb.getString(decode(-9487, 1032)))
				.append(decode(-9596, -6428));
			}
		}
        // Footer buttons appear only when at least one record was counted: the add button, then a
        // read-only-only button, then a button that is written in both cases.
        if (count > 0) {
			pageBuffer.append(decode(-9583, 20848));
        	HtmlUtil.appendButton(pageBuffer,
        		ADD_LEARNING_ACTIVITY_LABEL,
        		decode(-9535, -21602) + transaction + "");

            pageBuffer.append(decode(-9515, 16572));

	        if (isReadOnly(context)) {
				 // The target URL carries the user id twice, raw and in the session's encoded
				 // form, plus the flag as Y/N, so the next transaction keeps the same viewing
				 // mode.
				 HtmlUtil.appendButton(pageBuffer,
	                 rb.getString(decode(-9546, -25762)),
	                 decode(-9535, -21602) + context.getContextManager().encodeUrl(decode(-9497, -17118)
	                     + userId + decode(-9483, -26536)
	                     + context.getUserSession().encodeUserId(userId)
	                     + decode(-9587, -22017) + BooleanStrings.toYn(
	                         isLdsFlagSet(context)))
	                     + "");
	             pageBuffer.append(decode(-9515, 16572));
			}

			HtmlUtil.appendButton(pageBuffer,
	             rb.getString(decode(-9525, 9805)),
	             decode(-9535, -21602) + context.getContextManager().encodeUrl(decode(-9598, 23526)
	                 + userId + decode(-9483, -26536)
	                 + context.getUserSession().encodeUserId(userId)
	                 + decode(-9587, -22017) + BooleanStrings.toYn(isLdsFlagSet(context)))
	                 + "");
			pageBuffer.append(decode(-9492, -18168));
		}

		// The start panel is shown when nothing was listed, or in mode 0 as well
		if (count <= 0 || mode == 0) {
			pageBuffer.append(decode(-9584, 7687));
			HtmlUtil.appendButton(pageBuffer,
				ADD_LEARNING_ACTIVITY_LABEL,
				decode(-9535, -21602) + transaction + "");
			pageBuffer.append(decode(-9515, 16572));
			if (isReadOnly(context)) {
				HtmlUtil.appendButton(pageBuffer,
					rb.getString(decode(-9546, -25762)),
					decode(-9535, -21602) + context.getContextManager().encodeUrl(decode(-9497, -17118)
						+ userId + decode(-9483, -26536)
						+ context.getUserSession().encodeUserId(userId)
						+ decode(-9587, -22017) + BooleanStrings.toYn(isLdsFlagSet(context)))
						+ "");
			}
			pageBuffer.append(decode(-9537, 31268));
		}

        // These closing fragments are appended on every path through the method.
        pageBuffer.append(decode(-9492, -18168));
        pageBuffer.append(decode(-9503, -22092));
    }

    /**
     * Chooses the transaction the page returns to. With the flag set, managers get one fixed
     * transaction and other users another; without the flag, users holding LEARN_MENU get a fixed
     * transaction and everyone else gets the home transaction from their profile.
     */
    protected static final String getReturnTransaction(
        TransactionContext context)
    {
        String homeTx;

        if (isLdsFlagSet(context)) {
			if (context.getUserSession().isManager()) {
				homeTx = decode(-9526, 2418);
			} else {
				homeTx = decode(-9529, -142);
			}
        } else {
            if (context.getAccessControl().hasPermission(
                    Permission.LEARN_MENU))
            {
                homeTx = decode(-9590, 14109);
            } else {
                homeTx =
                    context.getUserSession().getProfile().
                        getHomeTx();
            }
        }

        return homeTx;
    }

    /**
     * With the flag set, the header is a bundle pattern filled with the target user's formatted
     * name and pid, loaded through the context's connection. Otherwise it is a fixed bundle text.
     */
    protected static final String getHeaderText(
        TransactionContext context)
    {
        ResourceBundle rb = context.getBundle();
        String headerText;

        if (isLdsFlagSet(context)) {
            headerText = MessageFormat.format(
                rb.getString(decode(-9571, -30504)),
                new Object[] {
                    context.getContextManager().getNameFormatter()
                        .formatNameAndPid(
                            UserName.load(
                                context.getConnection(),
                                context.getUserSession().getTargetUserId().orNull()))
                });
        } else {
            headerText = rb.getString(decode(-9594, 21416));
        }

        return headerText;
    }

    /**
     * Reads the Y/N request parameter again on each call; execute calls this several times, and
     * every call reads the same request.
     */
    protected static final boolean isLdsFlagSet(
        TransactionContext context)
    {
        return context.getYnParameter(decode(-9484, -12384));
    }

    /**
     * True when the system options report that editing is not allowed; this turns on the extra
     * table and buttons in execute.
     */
    protected static final boolean isReadOnly(
        TransactionContext context)
    {
        return !context.getContextManager().getSystem().getOptions()
            .isEditable();
    }

    /**
     * Thin wrapper that writes into the context's own page buffer and returns the count from
     * renderLdsRows.
     */
    protected static final int renderLdsList(
        TransactionContext context, String userId,
        boolean isLdsFlagSet,
		String selected, Timestamp rangeStart, Timestamp rangeEnd)
		throws SQLException
    {
        StringBuilder pageBuffer =
            context.getPageBuffer();

        return renderLdsRows(pageBuffer, context, userId,
            isLdsFlagSet,
			selected, rangeStart, rangeEnd);
    }

    /**
     * Runs the record query for userId and writes the list. The first kept row triggers the
     * optional note, the year filter form and the table header. Each later row may open a group
     * header and then adds a detail row with title, dates, status and a last value. Returns how
     * many rows passed the status checks.
     */
    protected static final int renderLdsRows(
        StringBuilder pageBuffer,
        TransactionContext context,
        String userId,
        boolean isLdsFlagSet,
		String selected, Timestamp rangeStart, Timestamp rangeEnd)
		throws SQLException
    {
        ResourceBundle rb = context.getBundle();
        ContextManager contextManager = context.getContextManager();
		final int mode = LdsSearchResult.getMode();
		// Date filtering needs both bounds; execute sets both or neither, so checking rangeStart
		// alone is enough.
		final boolean FILTER_BY_DATE = rangeStart != null;
		// Holds the start date of the latest ROOT row; rows that carry an event name use it as
		// their effective date during filtering.
		Timestamp latestStartDate = null;
        int recordCount = 0;
		// rowClass alternates between two decoded values to stripe the table.
		String rowClass = decode(-9600, 21784).toLowerCase();
		boolean isAnyActivity = false;

        Connection conn = context.getConnection();
		String titleHint = EMPTY;

        // The statement and result set are closed in finally blocks, so they are released even
        // when writing a row throws.
        PreparedStatement statement = conn.prepareStatement(getRecordQuery());
        try {
        	statement.setString(1, userId);
        	statement.setString(2, userId);
        	ResultSet result = statement.executeQuery();
	        try {
	            String lastOidA = EMPTY;
	            String lastUserA = EMPTY;
	            while (result.next()) {
	                // Column 8 holds a status ordinal. Values at or beyond the number of
	                // CourseStatus constants map to UNKNOWN; with N constants, code N shows as
	                // UNKNOWN.
	                int statusCode = result.getInt(8);
	                if (statusCode
	                    >= CourseStatus.values().length)
	                {
	                    statusCode =
	                        CourseStatus.UNKNOWN.ordinal();
	                }

	                CourseStatus courseStatus =
	                    CourseStatus.values()[statusCode];

					// ADMINISTRATIVE_ENTRY rows are dropped completely: they are neither counted
					// nor shown.
					if (courseStatus != CourseStatus.ADMINISTRATIVE_ENTRY) {
						// Denied approvals are hidden unless mode is 0.
						if ((courseStatus == CourseStatus.APPROVAL_DENIED) && mode != 0) {
							continue; 
						}
	                    // The counter increments before the date filter, so the form and header
	                    // are written exactly once, on the first row past the status checks, even
	                    // if that row is later filtered out.
	                    if (++recordCount == 1) {
	                        // The aligned note paragraph is written only when the columnNote
	                        // setting is enabled.
	                        if (context.getContextManager().getSettings().columnNote.isEnabled()) {
	                            pageBuffer.append(new P().setAlign(
	                                decode(-9549, -30316)).addElement(
	                                    rb.getString(
	                                        decode(-9539, 7119))));
	                        }
	                        pageBuffer.append(new BR());
							// The select is pre-set to the requested year, so the filter form
							// shows the current choice; buildLdsLink wraps it in a form.
							SelectField sf = buildLdsSelect(
								context,
								selected, rb.getString(decode(-9573, -18493)));
	                        pageBuffer.append(new Table().addElement(
							    new TR().addElement(new TD().addElement(sf.getLabel())
								.setVAlign(decode(-9506, -23147)))
							.addElement(new TD().addElement(
								buildLdsLink(context, sf, isLdsFlagSet))
								.setVAlign(decode(-9506, -23147)))).toString());
							pageBuffer.append(decode(-9544, 3790));
							// Five column labels are prepared; in mode 0 the loop stops after the
							// first, so the header has one cell.
							String[] headerLabels = {
								rb.getString(decode(-9570, -6650)),
								rb.getString(decode(-9499, -9597)),
								rb.getString(decode(-9536, 3657)),
								rb.getString(decode(-9496, 22711)),
								rb.getString(decode(-9578, -5052))};
							TR tr = new TR();
							for (String s : headerLabels) {
								tr.addElement(new HeaderCell(
									s).setAlign(decode(-9549, -30316)).setClass(decode(-9582, -2939)));
								if (mode == 0) break;
							}
							tr.setClass(decode(-9582, -2939));
							pageBuffer.append(new THead().addElement
								(tr).toString());
							// Fetched once and then embedded into every link that follows.
							titleHint = rb.getString(decode(-9480, -6499));
							pageBuffer.append(decode(-9530, 31115));
            			}

		            	// Column 2 falls back to a decoded placeholder when null; the owner link
		            	// below is skipped when the value equals that placeholder.
		            	String nodalUserId = result.getString(
							1).trim();
		            	String developerUserId = StringUtils.defaultString(
		    		                result.getString(2), decode(-9543, -7058)).trim();
		                // A null event name marks a row outside any group: the row uses its own
		                // start date for filtering and never opens a group header.
		                String eventName =
							result.getString(3);
		                boolean noEventName =
		                   eventName == null;
		                String devCode =
		                    result.getString(4).trim();
		                String extId =
		                    result.getString(5);
		                Timestamp courseStartDate =
		                    result.getTimestamp(6);
		                Timestamp courseEndDate =
		                    result.getTimestamp(7);
		                Module projectCode =
		                    Module.fromLabel(
		                        result.getString(9));
		                // regId1 becomes the link id for SHARED rows.
		                String regId1 = 
		                    StringUtils.defaultString(result.getString(11)).trim();
		                boolean onlineResource =
		                    (courseStatus
		                        == CourseStatus.RESOURCE);
		                String regId2 =
		                    StringUtils.defaultString(
		                        result.getString(13),
		                        "");
		                // activityId falls back to column 12 when column 14 is null, and regId3
		                // below falls back to column 16 when column 17 is null; both end up as
		                // empty strings rather than null.
		                String activityId =
		                    result.getString(14);
		                if (activityId
		                    == null)
		                {
		                    activityId =
		                        StringUtils.defaultString(
		                            result.getString(12),
		                            "");
		                }
						String activityId2 = result.getString(15);
						String regId3 = result.getString(17);
						if (regId3 == null) {
							regId3 = StringUtils.defaultString(
								result.getString(16),
								"");
						}
						String activityId3 = result.getString(18);

						// ROOT rows record their start date before filtering, so the rows that
						// follow inherit it even when the ROOT row itself is filtered out.
						if (projectCode == Module.ROOT) {
							latestStartDate =
								courseStartDate;
						}
						// The effective date is the row's own start for rows without an event
						// name, otherwise the latest ROOT start; a null or to-be-confirmed date
						// counts as now. For year 2020, an effective date of 31 Dec 2019 is
						// skipped. One of 1 Feb 2021 is skipped only when mode is not 0. A date
						// exactly equal to rangeEnd is kept.
						if (FILTER_BY_DATE) {
							Timestamp effectiveDate = noEventName ?
								courseStartDate : latestStartDate;
							if ((effectiveDate == null) ||
								(effectiveDate.equals(EKPDate.toBeConfirmed()))) {
								effectiveDate = Clock.now();
							}
							if (rangeStart.after(effectiveDate)) {
								continue;
							}
							if (rangeEnd.before(effectiveDate) && mode != 0) {
								continue;
							}
						}

						// A group row opens for a new owner, or for a course the matcher accepts
						boolean startsGroup = !lastOidA.equals(developerUserId)
							|| contextManager.getCourseMatcher().matches(lastUserA, nodalUserId);
						// Only rows with an event name write a group header. Updating lastOidA and
						// lastUserA makes the following rows with the same owner stay in that
						// group unless the course matcher accepts the pair.
						if (startsGroup && !noEventName) {
							lastOidA = developerUserId;
							lastUserA = nodalUserId;
							pageBuffer.append(decode(-9486, -22304)).append(rowClass)
								.append(decode(-9478, -30640)).append(rowClass).append("");
							// The owner id and event name are URL-escaped; activityId2 and
							// activityId3 are appended as they are.
							if (!developerUserId.equals(decode(-9543, -7058))) {
								pageBuffer.append(decode(-9542, -17948))
									.append(context.getContextManager().encodeUrl(decode(-9479, -195)))
									.append(UrlEscapers.urlFormParameterEscaper().escape(developerUserId));
								pageBuffer.append(decode(-9587, -22017)).append(BooleanStrings.toYn(isLdsFlagSet))
									.append(decode(-9523, 14287) + activityId2)
									.append(decode(-9516, 24946) + activityId3);
								pageBuffer.append(decode(-9588, -16602))
									.append(UrlEscapers.urlFormParameterEscaper()
									.escape(Strings.nullToEmpty(eventName)));
								pageBuffer.append(decode(-9533, 28390)).append(titleHint).append(decode(-9586, -25030));
								pageBuffer.append(decode(-9500, -16202));
							}
							// eventName is non-null on this path, so the HTML-escaped text is
							// never null here.
							pageBuffer.append(escapeHtml(eventName)).append(decode(-9534, 3192)).append(rowClass)
								.append("" + regId2 + decode(-9572, -7480));
							// Opening a group flips the stripe class, except in mode 0, where the
							// first class is kept.
							if (rowClass.equals(decode(-9600, 21784))) {
								rowClass = decode(-9507, 29782);
								if (mode == 0) {
									rowClass = decode(-9600, 21784);
								}
							} else {
								rowClass = decode(-9600, 21784);
							}
						}

						// Outside mode 0, a ROOT row only contributes its group header and never
						// gets a detail row.
						if (projectCode == Module.ROOT && mode != 0) {
							continue;
						}

						pageBuffer.append(decode(-9550, -7572)).append(rowClass)
							.append(decode(-9501, 17554)).append(rowClass).append("");
						// The extra fragment marks a detail row that sits under a group header.
						if (!noEventName) {
							pageBuffer.append(decode(-9552, -4766));
						}
						pageBuffer.append(decode(-9542, -17948))
							.append(context.getContextManager().encodeUrl(decode(-9493, 7645)));
						// SHARED rows link by regId1, all other rows by the column 1 id; null
						// becomes empty before escaping.
						String linkedId = courseStatus == CourseStatus.SHARED ? regId1 : nodalUserId;
						pageBuffer.append(UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(linkedId)));
						pageBuffer.append(decode(-9587, -22017)).append(BooleanStrings.toYn(isLdsFlagSet));
						pageBuffer.append(decode(-9524, -4681)).append(titleHint).append(decode(-9586, -25030));
						pageBuffer.append(decode(-9510, 16801));
						// Title and id are combined through the context's TitleAndId format.
						pageBuffer.append(context.getTitleAndIdFormat().format(new TitleAndId(extId, devCode)));
						pageBuffer.append(decode(-9541, 12971));
						pageBuffer.append(decode(-9476, -21815));
						pageBuffer.append(decode(-9581, 30479)).append(rowClass).append("");

						boolean showStartDate = true;
						// A to-be-confirmed start for a module that allows tentative dates shows
						// bundle text; the date itself is also shown only in mode 0.
						if (courseStartDate.equals(EKPDate.toBeConfirmed()) && projectCode.hasTentativeDate()) {
							pageBuffer.append(rb.getString(decode(-9589, -4180)));
							showStartDate = mode == 0;
						}
						if (showStartDate) {
							pageBuffer.append(EKPDate.showCourseDate(courseStartDate, null, projectCode,
								context.calendarFactory(), context.getLocale()));
						}

						pageBuffer.append(decode(-9476, -21815));
						pageBuffer.append(decode(-9576, 6085)).append(rowClass).append("");
						// The end date cell is left empty when the end date is null.
						if (courseEndDate != null) {
							pageBuffer.append(EKPDate.showCourseDate(courseEndDate, null, projectCode,
								context.calendarFactory(), context.getLocale()));
						}

						pageBuffer.append(decode(-9538, -8490));
						pageBuffer.append(decode(-9576, 6085)).append(rowClass).append("");
						pageBuffer.append(courseStatus.getLabel().localize(context.getLocale()).toUpperCase());
						pageBuffer.append(decode(-9538, -8490));
						pageBuffer.append(decode(-9576, 6085)).append(rowClass).append("");
						// RESOURCE rows leave the last cell empty. ITEM, LIST, TAIL and LAST use
						// regId2; other modules use activityId when primaryColumns is enabled,
						// otherwise regId3. The chosen value is then formatted by DateFormatter
						// for the locale.
						if (!onlineResource) {
							boolean usesRegId2 = projectCode == Module.ITEM
								|| projectCode == Module.LIST
								|| projectCode == Module.TAIL
								|| projectCode == Module.LAST;
							String statusValue = usesRegId2 ? regId2
								: contextManager.getSettings().primaryColumns.isEnabled() ? activityId : regId3;
							pageBuffer.append(DateFormatter.format(statusValue, context.getLocale()));
						}
						pageBuffer.append(decode(-9572, -7480));
						// Set only once a detail row has been written; the empty message below
						// depends on it, not on recordCount.
						isAnyActivity = true;
						// The case-insensitive comparison flips the stripe after each detail row.
						rowClass = rowClass.equalsIgnoreCase(decode(-9600, 21784)) ?
							decode(-9507, 29782) : decode(-9600, 21784);
						// Mode 0 stops after the first detail row.
						if (mode == 0) {
							break;
						}
					}
            	}
	        } finally {
	        	result.close();
	        }
		} finally {
			statement.close();
		}

        // The table is closed only if the first kept row opened it.
        if (recordCount > 0) {
            pageBuffer.append(decode(-9591, 16772));
        }

        // The empty message appears when no detail row was written, including when rows were
        // counted but all filtered out.
        if (!isAnyActivity) {
			pageBuffer.append(decode(-9481, 27752))
				.append(rb.getString(decode(-9477, -27463)))
				.append(decode(-9575, 21561));
			pageBuffer.append(decode(-9580, 14038))
				.append(rb.getString(decode(-9487, 1032)))
				.append(decode(-9596, -6428));
		}
		
        return recordCount;
    }


    /**
     * Writes a second, two-column table from its own query bound to userId, filtered by the same
     * year range. Its mode comes from getCountMode rather than getMode. Returns the number of rows
     * read, including rows the date filter drops.
     */
    protected static final int countLdsRecords(
        TransactionContext context, String userId,
        boolean isLdsFlagSet,
		Timestamp rangeStart, Timestamp rangeEnd) throws SQLException
    {
        MessageBundle rb =
            context.getBundle();
        final int mode = LdsSearchResult.getCountMode();
        ContextManager contextManager =
            context.getContextManager();
        // The image base is passed to Module.ITEM.getIcon for the icon shown beside each row.
        final String ldsType = contextManager.getPaths().getImageBase();
        StringBuilder pageBuffer =
            context.getPageBuffer();
        int recordCount = 0;
        String rowClass = decode(-9600, 21784);

        Connection conn = context.getConnection();
		String titleHint = EMPTY;
        final String GET_LDS_COURSE_LIST_QUERY = decode(-9520, 19464);

        PreparedStatement statement =
            conn.prepareStatement(GET_LDS_COURSE_LIST_QUERY);
        try {
        	statement.setString(1, userId);
        	ResultSet result = statement.executeQuery();
	        try {
	            while (result.next()) {
	                // As in renderLdsRows, the heading and the two header cells are written on the
	                // first row read, before any date check.
	                if (++recordCount
	                    == 1)
	                {
		                pageBuffer
	                   	    .append(decode(-9574, 7612))
                           	.append(decode(-9512, -26064))
                           	.append(rb.getString(decode(-9551, 25417)))
                           	.append(decode(-9599, -4868));
                        pageBuffer.append(decode(-9544, 3790));
                        pageBuffer.append(decode(-9579, -31257)
			                + new HeaderCell(
			                    rb.getString(
			                        decode(-9570, -6650))).setClass(
		                            decode(-9582, -2939))
		                	+ new HeaderCell(
		                    	rb.getString(
		                        decode(-9499, -9597))).setClass(decode(-9582, -2939))
                            + decode(-9527, 32671));
	                    titleHint = 
                            rb.getMessage(
                        		decode(-9480, -6499));
	                }

	        		String courseCode =
                        result.getString(1).trim();
		            String extId =
                        result.getString(2);
                    Timestamp courseStartDate = result.getTimestamp(3);
					// Here a null or to-be-confirmed start counts as the current system time. The
					// end bound drops rows only when mode is 0, the opposite of the condition in
					// renderLdsRows.
					if (rangeStart != null) {
						Timestamp effectiveDate = courseStartDate;
						if ((effectiveDate == null) ||
							 (effectiveDate.equals(EKPDate.toBeConfirmed()))) {
							effectiveDate = new Timestamp(
									System.currentTimeMillis());
                        }
						if (rangeStart.after(effectiveDate)) {
							continue;
						}
						if (rangeEnd.before(effectiveDate) && mode == 0) {
							continue;
						}
					}

		            // The separator goes before every row whose counter is not 1; the first row
		            // read never gets one, even if it was filtered out.
		            if (recordCount != 1) {
			       	    pageBuffer.append(decode(-9473, 4024));
		            }

	        		pageBuffer.append(decode(-9486, -22304)).append(rowClass)
	        			.append(decode(-9488, -13460)).append(rowClass).append("");
	        		// The link carries the course code URL-escaped, and the user id both raw and
	        		// in the session's encoded form, plus the flag as Y/N.
	        		pageBuffer
		                .append(decode(-9542, -17948))
			        	.append(context.getContextManager().encodeUrl(decode(-9513, 10049)))
				       	.append(UrlEscapers.urlFormParameterEscaper().escape(courseCode))
	        			.append(decode(-9475, 5731)).append(userId)
	        			.append(decode(-9483, -26536)).append(context.getUserSession().encodeUserId(userId))
	        			.append(decode(-9587, -22017)).append(BooleanStrings.toYn(isLdsFlagSet))
	        			.append(decode(-9533, 28390)).append(titleHint).append(decode(-9586, -25030))
	        			.append(decode(-9500, -16202));
	        		pageBuffer.append(new ColoredLink(Module.ITEM.getIcon(ldsType), 0, decode(-9509, -8649)));
	        		pageBuffer.append(escapeHtml(extId)).append(decode(-9482, -4653));

			        pageBuffer.append(decode(-9576, 6085)).append(rowClass).append("");
			        // The start date is shown as a date only, in the context's locale and
			        // calendar.
			        pageBuffer.append(EKPDate.showDate(
			            new Date(courseStartDate.getTime()),
			            false, true, context.getLocale(),
			            context.calendarFactory(),
			            false));
			        pageBuffer.append(decode(-9538, -8490));
		            pageBuffer.append(decode(-9527, 32671));

		            // Rows alternate stripes only in mode 0; in any other mode the class resets to
		            // the first value.
		            if (rowClass.equals(decode(-9600, 21784))) {
		            	rowClass = decode(-9507, 29782);
		            	if (mode != 0) {
		            		rowClass = decode(-9600, 21784);
		            	}
		            } else {
		            	rowClass = decode(-9600, 21784);
		            }
		            // Outside mode 0, only the first row that passed the filter is written.
		            if (mode != 0) {
		            	break;
		            }
                }
            } finally {
            	result.close();
            }
        } finally {
        	statement.close();
        }

        // The closing fragment is written only when at least one row was read, matching the
        // heading written on the first row.
        if (recordCount > 0) {
            pageBuffer.append(decode(-9498, -1997));
        }

        return recordCount;
    }

    /**
     * Builds the year filter form: an opening tag aimed at the context's base URL, two hidden
     * fields (the second keyed like the flag parameter that isLdsFlagSet reads), the given select
     * and a closing fragment. The result is embedded in a table cell by renderLdsRows.
     */
    protected static final String buildLdsLink(
        TransactionContext context,
        SelectField sf, boolean isLds)
    {
        StringBuilder sb =
            new StringBuilder(1000);

        sb.append(decode(-9502, -3790)).append(
            context.getBaseUrl()).append(decode(-9485, 3856));

        sb.append(HtmlUtil.formValueField(
            decode(-9592, 22180),
            decode(-9519, 31291)));
        sb.append(HtmlUtil.formValueField(
            decode(-9484, -12384),
            isLds ? "" : ""));
        sb.append(sf.getSelect());
        sb.append(decode(-9521, -324));

        return sb.toString();
    }

    private static final SelectField buildLdsSelect(
        TransactionContext context,
        String selectValue, String label)
    {
        // The field name and id use the same decoded key that execute reads as the year parameter,
        // so a submitted choice comes back as the selected year.
        ResourceBundle rb =
            context.getBundle();
		final int mode = LdsSearchResult.getMode();

        List<Option> options = new ArrayList<Option>();
        // The leading option has an empty value; it is selected when no year was requested, which
        // clears the date filter.
        options.add(
            new Option().setValue(EMPTY).setSelected(
                selectValue.equals(EMPTY)).addElement(
                    rb.getString(decode(-9545, 3087))));

        // Each year option is selected when it equals the current value; in mode 0 only the first
        // year is offered.
        for (String optValue : getYearOptions()) {
            options.add(
                new Option().setValue(optValue).setSelected(
                    selectValue.equals(optValue)).addElement(optValue));
			if (mode == 0) break;
        }

        SelectField sf =
            new SelectField(
                decode(-9491, 20393), label, decode(-9491, 20393),
                options, context.getLocale());

        // The decoded change handler is attached so that choosing an option acts at once.
        sf.getSelect().setOnChange(
            decode(-9489, 3527));
        return sf;
    }

	/**
	 * Null passes through unchanged; any other text is escaped with Guava's HTML escaper.
	 */
	private static String escapeHtml(String text) {
		return text == null ? null : HtmlEscapers.htmlEscaper().escape(text);
	}

	/**
	 * Returns local midnight on 1 January of year plus nextYear, using the default calendar;
	 * ("2020", 1) gives 1 January 2021. A non-numeric year throws NumberFormatException from
	 * parseInt.
	 */
	protected static final Timestamp toYearStart(String year, int nextYear) {
		Calendar cal = Calendar.getInstance();
		int y = Integer.parseInt(year);
		y += nextYear;
		cal.set(Calendar.YEAR, y);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		return new Timestamp(cal.getTime().getTime());
	}

    // Decodes an entry of the string table on first use and caches it.
    private static String decode(int stringId, int seed) {
    	final int UNSIGNED_SHORT = 0xffff;
    	final int UNSIGNED_BYTE = 0xff;
    	final int BITS_PER_BYTE = 8;
    	final int XOR_KEY = 0xffffdada;
    	// XORing with the constant and keeping the low 16 bits turns the negative id into a
    	// non-negative index into both tables.
    	stringId = stringId ^ XOR_KEY;
    	stringId &= UNSIGNED_SHORT;
    	// Each entry is decoded only once; later calls return the cached, interned instance.
    	if (decodeCache[stringId] == null) {
    		char[] sc = encodedStrings[stringId].toCharArray();
    		int k;
    		// The low byte of the first character picks k through a fixed 256-way substitution,
    		// with default covering 255.
    		switch (sc[0] & UNSIGNED_BYTE) {
				case 0: k = 200; break;
				case 1: k = 74; break;
				case 2: k = 50; break;
				case 3: k = 244; break;
				case 4: k = 188; break;
				case 5: k = 117; break;
				case 6: k = 191; break;
				case 7: k = 197; break;
				case 8: k = 55; break;
				case 9: k = 199; break;
				case 10: k = 61; break;
				case 11: k = 203; break;
				case 12: k = 62; break;
				case 13: k = 112; break;
				case 14: k = 89; break;
				case 15: k = 214; break;
				case 16: k = 219; break;
				case 17: k = 97; break;
				case 18: k = 238; break;
				case 19: k = 154; break;
				case 20: k = 209; break;
				case 21: k = 169; break;
				case 22: k = 206; break;
				case 23: k = 24; break;
				case 24: k = 182; break;
				case 25: k = 212; break;
				case 26: k = 158; break;
				case 27: k = 168; break;
				case 28: k = 41; break;
				case 29: k = 137; break;
				case 30: k = 162; break;
				case 31: k = 145; break;
				case 32: k = 159; break;
				case 33: k = 32; break;
				case 34: k = 35; break;
				case 35: k = 19; break;
				case 36: k = 204; break;
				case 37: k = 165; break;
				case 38: k = 249; break;
				case 39: k = 63; break;
				case 40: k = 103; break;
				case 41: k = 111; break;
				case 42: k = 202; break;
				case 43: k = 118; break;
				case 44: k = 7; break;
				case 45: k = 60; break;
				case 46: k = 58; break;
				case 47: k = 161; break;
				case 48: k = 183; break;
				case 49: k = 156; break;
				case 50: k = 174; break;
				case 51: k = 101; break;
				case 52: k = 95; break;
				case 53: k = 223; break;
				case 54: k = 72; break;
				case 55: k = 248; break;
				case 56: k = 99; break;
				case 57: k = 29; break;
				case 58: k = 9; break;
				case 59: k = 73; break;
				case 60: k = 126; break;
				case 61: k = 109; break;
				case 62: k = 0; break;
				case 63: k = 104; break;
				case 64: k = 28; break;
				case 65: k = 230; break;
				case 66: k = 21; break;
				case 67: k = 6; break;
				case 68: k = 110; break;
				case 69: k = 56; break;
				case 70: k = 213; break;
				case 71: k = 20; break;
				case 72: k = 218; break;
				case 73: k = 228; break;
				case 74: k = 76; break;
				case 75: k = 71; break;
				case 76: k = 45; break;
				case 77: k = 180; break;
				case 78: k = 34; break;
				case 79: k = 123; break;
				case 80: k = 70; break;
				case 81: k = 30; break;
				case 82: k = 64; break;
				case 83: k = 181; break;
				case 84: k = 114; break;
				case 85: k = 106; break;
				case 86: k = 252; break;
				case 87: k = 11; break;
				case 88: k = 27; break;
				case 89: k = 119; break;
				case 90: k = 250; break;
				case 91: k = 51; break;
				case 92: k = 22; break;
				case 93: k = 37; break;
				case 94: k = 184; break;
				case 95: k = 1; break;
				case 96: k = 135; break;
				case 97: k = 192; break;
				case 98: k = 23; break;
				case 99: k = 116; break;
				case 100: k = 12; break;
				case 101: k = 96; break;
				case 102: k = 59; break;
				case 103: k = 247; break;
				case 104: k = 125; break;
				case 105: k = 105; break;
				case 106: k = 18; break;
				case 107: k = 225; break;
				case 108: k = 115; break;
				case 109: k = 234; break;
				case 110: k = 88; break;
				case 111: k = 128; break;
				case 112: k = 152; break;
				case 113: k = 82; break;
				case 114: k = 84; break;
				case 115: k = 217; break;
				case 116: k = 176; break;
				case 117: k = 98; break;
				case 118: k = 42; break;
				case 119: k = 177; break;
				case 120: k = 47; break;
				case 121: k = 186; break;
				case 122: k = 79; break;
				case 123: k = 205; break;
				case 124: k = 100; break;
				case 125: k = 207; break;
				case 126: k = 67; break;
				case 127: k = 147; break;
				case 128: k = 26; break;
				case 129: k = 75; break;
				case 130: k = 10; break;
				case 131: k = 237; break;
				case 132: k = 201; break;
				case 133: k = 208; break;
				case 134: k = 185; break;
				case 135: k = 8; break;
				case 136: k = 91; break;
				case 137: k = 13; break;
				case 138: k = 134; break;
				case 139: k = 140; break;
				case 140: k = 92; break;
				case 141: k = 107; break;
				case 142: k = 146; break;
				case 143: k = 141; break;
				case 144: k = 52; break;
				case 145: k = 224; break;
				case 146: k = 14; break;
				case 147: k = 173; break;
				case 148: k = 66; break;
				case 149: k = 160; break;
				case 150: k = 36; break;
				case 151: k = 142; break;
				case 152: k = 144; break;
				case 153: k = 94; break;
				case 154: k = 167; break;
				case 155: k = 231; break;
				case 156: k = 195; break;
				case 157: k = 150; break;
				case 158: k = 236; break;
				case 159: k = 122; break;
				case 160: k = 3; break;
				case 161: k = 5; break;
				case 162: k = 198; break;
				case 163: k = 38; break;
				case 164: k = 138; break;
				case 165: k = 53; break;
				case 166: k = 179; break;
				case 167: k = 80; break;
				case 168: k = 166; break;
				case 169: k = 189; break;
				case 170: k = 215; break;
				case 171: k = 153; break;
				case 172: k = 87; break;
				case 173: k = 196; break;
				case 174: k = 43; break;
				case 175: k = 171; break;
				case 176: k = 220; break;
				case 177: k = 254; break;
				case 178: k = 81; break;
				case 179: k = 178; break;
				case 180: k = 246; break;
				case 181: k = 46; break;
				case 182: k = 211; break;
				case 183: k = 229; break;
				case 184: k = 155; break;
				case 185: k = 194; break;
				case 186: k = 190; break;
				case 187: k = 65; break;
				case 188: k = 31; break;
				case 189: k = 108; break;
				case 190: k = 193; break;
				case 191: k = 170; break;
				case 192: k = 127; break;
				case 193: k = 187; break;
				case 194: k = 4; break;
				case 195: k = 131; break;
				case 196: k = 69; break;
				case 197: k = 232; break;
				case 198: k = 163; break;
				case 199: k = 77; break;
				case 200: k = 132; break;
				case 201: k = 86; break;
				case 202: k = 149; break;
				case 203: k = 68; break;
				case 204: k = 78; break;
				case 205: k = 139; break;
				case 206: k = 151; break;
				case 207: k = 222; break;
				case 208: k = 85; break;
				case 209: k = 164; break;
				case 210: k = 15; break;
				case 211: k = 39; break;
				case 212: k = 239; break;
				case 213: k = 54; break;
				case 214: k = 130; break;
				case 215: k = 2; break;
				case 216: k = 148; break;
				case 217: k = 102; break;
				case 218: k = 226; break;
				case 219: k = 90; break;
				case 220: k = 83; break;
				case 221: k = 120; break;
				case 222: k = 16; break;
				case 223: k = 216; break;
				case 224: k = 221; break;
				case 225: k = 124; break;
				case 226: k = 133; break;
				case 227: k = 143; break;
				case 228: k = 25; break;
				case 229: k = 175; break;
				case 230: k = 172; break;
				case 231: k = 255; break;
				case 232: k = 251; break;
				case 233: k = 57; break;
				case 234: k = 44; break;
				case 235: k = 48; break;
				case 236: k = 241; break;
				case 237: k = 210; break;
				case 238: k = 17; break;
				case 239: k = 233; break;
				case 240: k = 240; break;
				case 241: k = 157; break;
				case 242: k = 136; break;
				case 243: k = 33; break;
				case 244: k = 93; break;
				case 245: k = 243; break;
				case 246: k = 253; break;
				case 247: k = 235; break;
				case 248: k = 49; break;
				case 249: k = 227; break;
				case 250: k = 113; break;
				case 251: k = 121; break;
				case 252: k = 129; break;
				case 253: k = 40; break;
				case 254: k = 242; break;
				default: k = 245; break;
    		}
    		
    		// Two running keys come from the seed's low and high bytes, each reduced by k and
    		// wrapped into 0..255. A low byte of 10 with k of 200 gives 10 − 200 + 256 = 66.
    		int _h = (seed & UNSIGNED_BYTE);
    		_h -= k;
    		if (_h < 0) {
    			_h += (UNSIGNED_BYTE + 1);
    		}
    		int _l = (seed & UNSIGNED_SHORT) >>> BITS_PER_BYTE;
    		_l -= k;
    		if (_l < 0) {
    			_l += (UNSIGNED_BYTE + 1);
    		}
    		
    		// Even positions use _h and odd positions use _l. After each character, its key is
    		// rotated right by three bits within a byte and XORed with the decoded character. Each
    		// character therefore depends on the earlier ones of the same parity, so decoding has
    		// to run left to right.
    		for (int i=0; i<sc.length; i++) {
    			if (i%2==0) {
    				sc[i] = (char) (sc[i] ^ _h);
    				_h = ((_h >>> 3 | _h << 5) ^ sc[i]) & UNSIGNED_BYTE;
    			} else {
    				sc[i] = (char) (sc[i] ^ _l);
    				_l = ((_l >>> 3 | _l << 5) ^ sc[i]) & UNSIGNED_BYTE;
    			}
    		}
    		decodeCache[stringId] = new String(sc).intern();
    	}
    	return decodeCache[stringId];
    }
	
}
