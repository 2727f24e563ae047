/*
 * Renders two HTML pages over the roster of one offering, one for reviewing exam attempts and one
 * for grading them, and writes them straight into the context's page buffer. Both render methods
 * read the title, offering id and source transaction from request parameters and load the
 * enrollment. They stop with a message view unless the session may use or manage test reviews,
 * then write a header, one table row per listed roster entry, and a set of action forms. Each
 * row's cells come from a completion map loaded through the entry's session id, which the private
 * helpers turn into score summaries, entry rows and item titles. Most markup, parameter names and
 * bundle keys are fetched through decodeString, which reads the table built in the static
 * initializer and caches each decoded entry, so the table must exist before any lookup.
 */
package com.lorlator.tx.exam.review;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.assessment.AttemptStatus;
import com.lorlator.appl.quiz.Exam;
import com.lorlator.appl.quiz.RosterEntry;
import com.lorlator.appl.transcript.TranscriptItem;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.appl.roster.RosterDao;
import com.lorlator.dao.appl.rows.AccessDao;
import com.lorlator.dao.appl.rows.UserInfoDao;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.exception.ApiException2;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.training.transcript.Query2;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.FormFields;
import com.lorlator.util.ParamParser;
import com.lorlator.util.PageWriter;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.view.MessageView;
import com.lorlator.view.widget.HeaderCell;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.ecs.html.BR;
import org.apache.ecs.html.Input;

/**
 * execute only installs a view; the page content is written by the public static render methods,
 * which take all their inputs from the context passed in.
 */
public final class ExamSummary implements Transaction {
	/**
	 * These names are assigned at the end of the static initializer, after both tables exist,
	 * because decodeString reads them. The render methods look up the offering id, source
	 * transaction and checkbox name with the same table indexes used for these constants, so they
	 * resolve to the same strings.
	 */
	static final String ENTRY_ID_PARAM;
	static final String SUMMARY_KEY;
	static final String SOURCE_TRANSACTION_PARAM;
	public static final String CHECKBOX_PARAM;
	public static final String EMPTY = "";
	/**
	 * Name of the hidden field in which renderReviewPage submits the whole accumulated entry-id
	 * buffer.
	 */
	static String RESULTS_PARAM;

	/**
	 * Encoded entries, indexed by the value decodeString derives from its first argument;
	 * STRING_CACHE holds the decoded form at the same index and has the same 126 slots.
	 */
	private static final String[] STRING_TABLE;
	private static final String[] STRING_CACHE;

	// builds the encoded string table from two length-prefixed blobs
	static {
		// Each pass takes chunkSize characters after position i and XORs each one with key ^ k,
		// where k is picked by the character's position modulo 7; the interned result goes into
		// the next slot. For example, position 8 gives 8 % 7 = 1, so k = 173, and with key 237 the
		// mask is 237 ^ 173 = 64.
		String[] strings = new String[126];
		int count = 0;
		String s = "";
		int length = "".length();
		int chunkSize = 17;
		int i = -1;
		int key = 237;
		boolean secondBlob = false;
		while(true) {
			i++;
			final char[] chars = s.substring(i, i + chunkSize).toCharArray();
			int charPos = 0;
			do {
				int k;
				int ms = charPos % 7;
				if(ms == 0) {
					k = 178;
				} else if(ms == 1) {
					k = 173;
				} else if(ms == 2) {
					k = 207;
				} else if(ms == 3) {
					k = 33;
				} else if(ms == 4) {
					k = 39;
				} else if(ms == 5) {
					k = 197;
				} else {
					k = 123;
				}
				chars[charPos] = (char)(chars[charPos] ^ (key ^ k));
				charPos++;
			} while(charPos < chars.length);
			strings[count++] = new String(chars).intern();
			// The character just after a chunk gives the next chunk's length, and i skips to it.
			// When i passes the blob's end, the loop switches once to the second blob with its own
			// key and first length, and stops after that blob is used up.
			if((i += chunkSize) < length) {
				chunkSize = s.charAt(i);
				continue;
			}
			if(secondBlob) {
				break;
			}
			s = "";
			length = "".length();
			chunkSize = '\u0098';
			i = -1;
			key = 171;
			secondBlob = true;
		}
		// The constants below are assigned only after STRING_TABLE and STRING_CACHE are set. For
		// example, -21693 maps through decodeString to index 72.
		STRING_TABLE = strings;
		STRING_CACHE = new String[126];
		SUMMARY_KEY = decodeString(-21693, 19895);
		SOURCE_TRANSACTION_PARAM = decodeString(-21675, 27539);
		ENTRY_ID_PARAM = decodeString(-21635, 31994);
		CHECKBOX_PARAM = decodeString(-21669, -8739);
		RESULTS_PARAM = decodeString(-21714, -9211);
	}

	/**
	 * Only installs the view, passing this transaction, a true flag and the context; nothing is
	 * written to the page buffer here.
	 */
	@Override
	public final void execute(TransactionContext cntxt) {
		cntxt.setView(new ExamSummaryView(this, true, cntxt));
	}

	/**
	 * Writes the review page. It consists of a form with hidden totals and identifiers, one row
	 * per listed roster entry with a selection checkbox where grading is possible, and then the
	 * action forms. When the access check fails it returns early with a message view, before
	 * anything is appended to the page buffer.
	 */
	public static final void renderReviewPage(TransactionContext cntxt) throws ApiException2 {
		AccessRights rights = cntxt.getAccessControl();
		// rows are filtered and the loop ends depending on this flag
		int bRggr = RegradeFlags.continueFlag();
		UserSession sess = cntxt.getUserSession();
		ResourceBundle bundle = cntxt.getBundle();
		StringBuilder pageBfr = cntxt.getPageBuffer();
		// hodr starts as one of two table values and flips after every row, so neighbouring rows
		// carry different values.
		String hodr = decodeString(-21640, -25613);
		// y collects the encrypted entry ids of rows whose status is neither pending approval nor
		// waitlisted. It later feeds both the hidden-input list and the results field.
		StringBuilder y = new StringBuilder(500);
		boolean hasGradableRow = false;
		String title = cntxt.getStringParameter(decodeString(-21664, -23581), "");
		String pid = cntxt.getStringParameter(decodeString(-21635, 31994), "");
		String sourceTransaction = cntxt.getStringParameter(decodeString(-21675, 27539), "");
		ContextManager ctx = cntxt.getContextManager();
		Connection conn = cntxt.getConnection();
		// The offering id from the request selects the enrollment; its course id drives the access
		// check and the exam lookup.
		Enrollment ce = Enrollment.load(conn, pid);
		String id = ce.getCourseId();

		// Either right is enough; the method stops only when both checks fail, and the header has
		// not been written yet at that point.
		if(!sess.getAccessChecker().canUse(conn, id, ObjectType.TEST_REVIEW) && !sess.getAccessChecker().canManage(conn, id, ObjectType.TEST_REVIEW)) {
			cntxt.setView(MessageView.create(decodeString(-21758, -17869), false).toView());
			return;
		}
		Module version = ce.getModule();
		TitleAndId item = new TitleAndId(ce.getTitle(), pid);
		String courseName = cntxt.getTitleAndIdFormat().format(item);
		// The date pattern comes from the table and is applied with the context's locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat(decodeString(-21719, 4007), cntxt.getLocale());
		String startDate;
		String endDate;
		Exam exam = Exam.load(conn, id);
		// A missing start or end date becomes an empty string rather than null, so the heading's
		// date part is written with an empty value.
		if(exam.getStartDate() != null) {
			startDate = dateFormat.format(exam.getStartDate());
		} else {
			startDate = "";
		}
		if(exam.getEndDate() != null) {
			endDate = dateFormat.format(exam.getEndDate());
		} else {
			endDate = "";
		}
		// The enrollment count goes into a hidden number field, so the submitted form carries the
		// total alongside the offering id, title and module label.
		int nTotal = countEntries(conn, pid);
		PageWriter.writeHeader(pageBfr, ctx, cntxt);
		pageBfr.append(decodeString(-21699, -10175));
		pageBfr.append(decodeString(-21676, 27783)).append(cntxt.getBaseUrl()).append("");
		pageBfr.append(FormFields.hiddenField(decodeString(-21736, -18810), decodeString(-21702, -28569)));
		pageBfr.append(FormFields.hiddenNumber(decodeString(-21726, 9170), nTotal));
		pageBfr.append(FormFields.hiddenField(decodeString(-21675, 27539), sourceTransaction));
		pageBfr.append(FormFields.hiddenField(decodeString(-21670, -20927), version.getLabel(cntxt.getLocale())));
		pageBfr.append(FormFields.hiddenField(decodeString(-21694, 15211), ""));
		pageBfr.append(FormFields.hiddenField(decodeString(-21738, 22907), pid));
		pageBfr.append(FormFields.hiddenField(decodeString(-21656, -7324), title));
		int bTitleShwn = 0;

		AccessDao accessDao = new AccessDao(conn);
		// Rows come from RosterDao, filtered by offering, title and the review setting value.
		// While the flag is nonzero, a row is skipped if its status is excluded, if it has a note,
		// or if AccessDao matches its user to the session user. When the flag is zero nothing is
		// skipped and the loop stops after the first row.
		for(RosterEntry row : RosterDao.findEntries(conn, pid, title, ctx.getSettings().getReviewSettings().getValue())) {
			if(isExcludedStatus(row) && bRggr != 0) {
				continue;
			}
			if(!Validate.isBlank(row.getNote()) && !"".equals(row.getNote()) && bRggr != 0) {
				continue;
			}
			if(accessDao.matches(row.getUserId(), sess.getUserId()) && bRggr != 0) {
				continue;
			}
			boolean iS = false;

			// bTitleShwn counts listed rows. The heading, course title, dates and column headers
			// are written only before the first listed row, so a roster with no listed rows writes
			// none of them.
			bTitleShwn++;
			if((row.getStatus() != CourseStatus.PENDING_APPROVAL) && (row.getStatus() != CourseStatus.WAITLISTED)) {
				iS = true;
			}
			if(bTitleShwn == 1) {
				pageBfr.append(decodeString(-21696, 8486));
				pageBfr.append(MessageFormat.format(bundle.getString(decodeString(-21751, 13850)), courseName));
				// Only the root module adds a line with the title label followed by the
				// HTML-escaped title.
				if(version == Module.ROOT) {
					pageBfr.append(decodeString(-21666, -18580)).append(bundle.getString(decodeString(-21729, 12927)) + decodeString(-21681, -7102)).append(escapeHtml(title));
				}
				pageBfr.append(decodeString(-21744, 8668));
				if(startDate != null) {
					pageBfr.append(decodeString(-21662, 15947));
					pageBfr.append(bundle.getString(decodeString(-21652, -13344))).append(" ");
					pageBfr.append(startDate);
					if(endDate != null) {
						pageBfr.append(" ").append(bundle.getString(decodeString(-21711, -7620))).append(" ");
						pageBfr.append(endDate);
					}
					pageBfr.append(decodeString(-21705, 16119));
				}
				pageBfr.append(decodeString(-21704, 2004));
				pageBfr.append(decodeString(-21667, 22766));
				pageBfr.append(createLink(bundle, decodeString(-21674, -19867)));
				pageBfr.append(createLink(bundle, decodeString(-21730, -5098)));
				pageBfr.append(createLink(bundle, decodeString(-21637, 5251)));
				pageBfr.append(createLink(bundle, decodeString(-21756, 1825)));
				pageBfr.append(createLink(bundle, decodeString(-21703, -1815)));
				pageBfr.append(createLink(bundle, decodeString(-21717, 3469)));
				pageBfr.append(createLink(bundle, decodeString(-21741, 25270)));
				pageBfr.append(decodeString(-21682, 975));
			}
			pageBfr.append(decodeString(-21633, -32753)).append(hodr).append("");
			pageBfr.append(decodeString(-21742, -22840));
			// The checkbox value joins the user id and entry id. Any gradable row sets
			// hasGradableRow, which later decides whether the grade button is enabled.
			if(UserInfoDao.isGradable(conn, row.getEntryId(), pid)) {
				pageBfr.append(FormFields.checkbox(decodeString(-21669, -8739), row.getUserId() + "" + row.getEntryId(), false, "").render());
				hasGradableRow = true;
			}
			pageBfr.append(decodeString(-21672, 9097));
			pageBfr.append(decodeString(-21678, 23019));
			UserName name = new UserName(row.getPid(), row.getFirstName(), row.getLastName());
			// The formatted name and pid are escaped because they are placed into markup.
			pageBfr.append(escapeHtml(ctx.getNameFormatter().formatNameAndPid(name)));
			if(iS) {
				y.append(cntxt.encryptStringParameter(row.getEntryId())).append("");
			}
			// One hidden field per row, named from a fixed prefix plus the entry id.
			pageBfr.append(FormFields.hiddenField(decodeString(-21648, 1469) + row.getEntryId(), ""));
			pageBfr.append(decodeString(-21671, 111)).append(row.getDetail() != null ? escapeHtml(row.getDetail()) : "").append(decodeString(-21672, 9097));
			appendStatus(pageBfr, row.getStatus(), cntxt.getLocale());
			// Each row runs its own queries, one for the entry's session id and one for its
			// completion map; the map's keys drive the score summaries, entry rows and item titles
			// written next.
			Map<String, String> cmplMap = loadCompletionMap(conn, Query2.findSessionId(conn, row.getEntryId()));
			pageBfr.append(decodeString(-21737, 12295));
			appendKeys(pageBfr, conn, cmplMap, bundle);
			pageBfr.append(decodeString(-21672, 9097));
			appendSection(cntxt.getBaseUrl(), bundle, pageBfr, conn, cmplMap);
			pageBfr.append(decodeString(-21682, 975));
			// Flips hodr between its two values so the next row gets the other one.
			if(hodr.equals(decodeString(-21640, -25613))) {
				hodr = decodeString(-21727, -5333);
			} else {
				hodr = decodeString(-21640, -25613);
			}
			if(bRggr == 0) {
				break;
			}
		}
		// With no listed row, a message box and a separate form with a single button stand in for
		// the table.
		if(bTitleShwn == 0) {
			pageBfr.append(decodeString(-21679, -27300));
			pageBfr.append(FormFields.messageBox(bundle.getString(decodeString(-21657, 28901)), false, sess));
			pageBfr.append(decodeString(-21642, 10595));
			pageBfr.append(decodeString(-21687, -8205)).append(cntxt.getBaseUrl()).append(decodeString(-21716, 24408));
			pageBfr.append(decodeString(-21686, 19304));
			pageBfr.append(decodeString(-21649, -13234));
			pageBfr.append(decodeString(-21701, -4786)).append(decodeString(-21658, 20904)).append(decodeString(-21752, -16979))
					.append(cntxt.getResourceString(decodeString(-21638, 32606))).append(decodeString(-21716, 24408));
			pageBfr.append(decodeString(-21679, -27300));
		}
		// the action forms are left out only when no row was listed and the flag is set
		if(bTitleShwn != 0 || bRggr == 0) {
			// The id buffer is emitted between the HtmlBuffer begin and end markers as one input
			// per id, and is also submitted whole in the results field further down.
			HtmlBuffer.begin(pageBfr);
			appendNonBlankLines(pageBfr, y);
			HtmlBuffer.end(pageBfr);
			pageBfr.append(decodeString(-21712, -26881)).append(decodeString(-21708, -31217));
			pageBfr.append(decodeString(-21735, 4435));
			pageBfr.append(decodeString(-21742, -22840));
			Input oBtn = FormFields.button(decodeString(-21650, -30107), cntxt.getBundle().getString(decodeString(-21755, 585)));
			oBtn.setOnClick(decodeString(-21651, 25045));
			pageBfr.append(oBtn);
			pageBfr.append(decodeString(-21672, 9097));
			pageBfr.append(decodeString(-21742, -22840));
			pageBfr.append(FormFields.hiddenField(RESULTS_PARAM, y.toString()));
			Input gBtn = FormFields.submitButton(decodeString(-21725, -10766), bundle.getString(decodeString(-21639, -2915)));
			// The grade button is rendered disabled unless at least one row received a checkbox.
			pageBfr.append(gBtn.setDisabled(!hasGradableRow));
			pageBfr.append(decodeString(-21672, 9097));
			pageBfr.append(decodeString(-21679, -27300));
			// The grading form is added only for holders of RO_ALLOW_EXAM_GRADING; it posts the
			// offering id and title with a fixed action value.
			if(rights.hasPermission(Permission.RO_ALLOW_EXAM_GRADING)) {
				pageBfr.append(decodeString(-21691, 22639)).append(cntxt.getBaseUrl()).append(decodeString(-21716, 24408));
				pageBfr.append(FormFields.hiddenField(decodeString(-21738, 22907), pid));
				pageBfr.append(FormFields.hiddenField(decodeString(-21656, -7324), title));
				pageBfr.append(FormFields.hiddenField(decodeString(-21736, -18810), decodeString(-21680, 17967)));
				pageBfr.append(FormFields.submitButton(decodeString(-21659, -13970), bundle.getString(decodeString(-21685, -6162))));
				pageBfr.append(decodeString(-21723, 4901));
			}
			// This form posts the offering id and the source transaction taken from the request.
			pageBfr.append(decodeString(-21692, -19069)).append(cntxt.getBaseUrl()).append(decodeString(-21716, 24408));
			pageBfr.append(FormFields.hiddenField(decodeString(-21736, -18810), decodeString(-21655, -6915)));
			pageBfr.append(FormFields.hiddenField(decodeString(-21754, -27617), pid));
			pageBfr.append(FormFields.hiddenField(decodeString(-21675, 27539), sourceTransaction));
			pageBfr.append(FormFields.submitButton(decodeString(-21659, -13970), bundle.getString(decodeString(-21728, -1358))));
			pageBfr.append(decodeString(-21723, 4901));
			// The print button's onclick handler is built from the base URL and the offering id
			// between fixed fragments.
			Input btnPrint = FormFields.button(decodeString(-21698, 5017), bundle.getString(decodeString(-21748, 15788)));
			btnPrint.setOnClick(decodeString(-21697, 772) + cntxt.getBaseUrl() + decodeString(-21746, -5451) + pid
					+ decodeString(-21647, 28680));
			pageBfr.append(decodeString(-21742, -22840));
			pageBfr.append(btnPrint);
			pageBfr.append(decodeString(-21672, 9097));
			pageBfr.append(decodeString(-21692, -19069)).append(cntxt.getBaseUrl()).append(decodeString(-21716, 24408));
			pageBfr.append(FormFields.hiddenField(decodeString(-21736, -18810), decodeString(-21710, 5570)));
			pageBfr.append(FormFields.submitButton(decodeString(-21659, -13970), bundle.getString(decodeString(-21638, 32606))));
			pageBfr.append(decodeString(-21723, 4901));
			pageBfr.append(decodeString(-21760, -8015));
		}
		// The closing fragment is appended on every path that passes the access check, whether or
		// not the action forms were written.
		pageBfr.append(decodeString(-21743, -14102));
	}

	/**
	 * Writes the grading page in the same shape as the review page, with three differences. Each
	 * row has a score cell with a link holding the encrypted entry id, the user id and a per-user
	 * number from the session instead of a checkbox. y collects plain entry ids. The flag works
	 * the other way round: rows are filtered while it is zero, and the loop stops after the first
	 * row when it is nonzero.
	 */
	public static final void renderGradingPage(TransactionContext cntxt) {
		AccessRights rights = cntxt.getAccessControl();
		UserSession sess = cntxt.getUserSession();
		ResourceBundle bundle = cntxt.getBundle();
		// rows are filtered and the loop ends depending on this flag
		int bRggr = RegradeFlags.stopFlag();
		StringBuilder pageBfr = cntxt.getPageBuffer();
		String hodr = decodeString(-21640, -25613);
		StringBuilder y = new StringBuilder(500);
		String title = cntxt.getStringParameter(decodeString(-21664, -23581), "");
		String pid = cntxt.getStringParameter(decodeString(-21635, 31994), "");
		String sourceTransaction = cntxt.getStringParameter(decodeString(-21675, 27539), "");
		ContextManager ctx = cntxt.getContextManager();
		Connection conn = cntxt.getConnection();
		Enrollment offering = Enrollment.load(conn, pid);
		String id = offering.getCourseId();

		if(!sess.getAccessChecker().canUse(conn, id, ObjectType.TEST_REVIEW) && !sess.getAccessChecker().canManage(conn, id, ObjectType.TEST_REVIEW)) {
			cntxt.setView(MessageView.create(decodeString(-21758, -17869), false).toView());
			return;
		}
		Module version = offering.getModule();
		TitleAndId item = new TitleAndId(offering.getTitle(), pid);
		String courseTitle = cntxt.getTitleAndIdFormat().format(item);
		PageWriter.writeHeader(pageBfr, ctx, cntxt);
		pageBfr.append(decodeString(-21699, -10175));
		pageBfr.append(decodeString(-21749, 7396));
		int bTitleShwn = 0;

		// Rows use the grading setting value. Here the session user's own row is found by plain
		// equality of user ids, not through AccessDao.
		for(RosterEntry row : RosterDao.findEntries(conn, pid, title, ctx.getSettings().gradingSettings.getValue())) {
			if(isExcludedStatus(row) && bRggr == 0) {
				continue;
			}
			if(!Validate.isBlank(row.getNote()) && !"".equals(row.getNote()) && bRggr == 0) {
				continue;
			}
			boolean iS = false;
			if(row.getUserId().equals(sess.getUserId()) && bRggr == 0) {
				continue;
			}
			bTitleShwn++;
			if((row.getStatus() != CourseStatus.PENDING_APPROVAL) && (row.getStatus() != CourseStatus.WAITLISTED)) {
				iS = true;
			}
			// The session number is fetched for every listed row and written into that row's score
			// markup.
			int baseScore = sess.getUserNumber(row.getUserId());
			if(bTitleShwn == 1) {
				pageBfr.append(decodeString(-21696, 8486));
				pageBfr.append(MessageFormat.format(bundle.getString(decodeString(-21751, 13850)), courseTitle));
				if(version == Module.ROOT) {
					pageBfr.append(decodeString(-21666, -18580)).append(bundle.getString(decodeString(-21729, 12927)) + decodeString(-21681, -7102)).append(escapeHtml(title));
				}
				pageBfr.append(decodeString(-21744, 8668));
				pageBfr.append(decodeString(-21704, 2004));
				pageBfr.append(decodeString(-21667, 22766));
				// The header list drops the first column of the review page and ends with a
				// different label.
				pageBfr.append(createLink(bundle, decodeString(-21730, -5098)));
				pageBfr.append(createLink(bundle, decodeString(-21637, 5251)));
				pageBfr.append(createLink(bundle, decodeString(-21756, 1825)));
				pageBfr.append(createLink(bundle, decodeString(-21703, -1815)));
				pageBfr.append(createLink(bundle, decodeString(-21717, 3469)));
				pageBfr.append(createLink(bundle, decodeString(-21661, 19838)));
				pageBfr.append(decodeString(-21682, 975));
			}
			pageBfr.append(decodeString(-21633, -32753)).append(hodr).append("");
			pageBfr.append(decodeString(-21678, 23019));
			UserName un = new UserName(row.getPid(), row.getFirstName(), row.getLastName());
			pageBfr.append(escapeHtml(ctx.getNameFormatter().formatNameAndPid(un)));
			if(iS) {
				// Unlike the review page, the entry id is stored as is, not encrypted.
				y.append(row.getEntryId()).append("");
			}
			pageBfr.append(FormFields.hiddenField(decodeString(-21648, 1469) + row.getEntryId(), ""));
			pageBfr.append(decodeString(-21671, 111)).append(row.getDetail() != null ? escapeHtml(row.getDetail()) : "").append(decodeString(-21672, 9097));
			appendStatus(pageBfr, row.getStatus(), cntxt.getLocale());
			Map<String, String> cmplMap = loadCompletionMap(conn, Query2.findSessionId(conn, row.getEntryId()));
			pageBfr.append(decodeString(-21737, 12295));
			appendKeys(pageBfr, conn, cmplMap, cntxt.getBundle());
			pageBfr.append(decodeString(-21672, 9097));
			pageBfr.append(decodeString(-21678, 23019));
			pageBfr.append(decodeString(-21645, 21597));
			pageBfr.append(decodeString(-21706, 27706));
			pageBfr.append(cntxt.getResourceString(decodeString(-21665, -18019)));
			// The link carries the entry id encrypted through the context, while y keeps the plain
			// id.
			pageBfr.append(decodeString(-21707, 32597)).append(cntxt.encryptStringParameter(row.getEntryId()));
			pageBfr.append(decodeString(-21695, -28859));
			pageBfr.append(decodeString(-21718, 27440));
			pageBfr.append(decodeString(-21759, 9169));
			pageBfr.append(decodeString(-21654, -21863)).append(row.getUserId());
			pageBfr.append(decodeString(-21668, 10730)).append(baseScore);
			pageBfr.append(decodeString(-21722, -1734));
			pageBfr.append(decodeString(-21683, 1663));
			pageBfr.append("");
			pageBfr.append(bundle.getString(decodeString(-21740, 18537)));
			pageBfr.append(decodeString(-21690, -22));
			pageBfr.append(decodeString(-21672, 9097));
			pageBfr.append(decodeString(-21678, 23019));
			pageBfr.append(buildTitleList(conn, cmplMap.keySet()));
			pageBfr.append(decodeString(-21672, 9097));
			// A hidden field per row puts the entry id in its name and the user id in its value.
			pageBfr.append(FormFields.hiddenField(decodeString(-21646, 15710) + row.getEntryId(), row.getUserId()));
			pageBfr.append(decodeString(-21682, 975));
			if(hodr.equals(decodeString(-21640, -25613))) {
				hodr = decodeString(-21727, -5333);
			} else {
				hodr = decodeString(-21640, -25613);
			}
			if(bRggr != 0) {
				break;
			}
		}
		// With no listed row, only a message box and a single button are written; the action forms
		// follow only if the flag is nonzero.
		if(bTitleShwn == 0) {
			pageBfr.append(FormFields.messageBox(bundle.getString(decodeString(-21657, 28901)), false, sess));
			pageBfr.append(decodeString(-21642, 10595));
			FormFields.appendButton(pageBfr, bundle.getString(decodeString(-21638, 32606)));
		}
		// the action forms are left out only when no row was listed and the flag is clear
		if(bTitleShwn != 0 || bRggr != 0) {
			// This page writes no results field, so the ids in y appear only as the inputs emitted
			// here.
			HtmlBuffer.begin(pageBfr);
			appendNonBlankLines(pageBfr, y);
			HtmlBuffer.end(pageBfr);
			pageBfr.append(decodeString(-21712, -26881)).append(decodeString(-21708, -31217));
			pageBfr.append(decodeString(-21666, -18580));
			pageBfr.append(decodeString(-21679, -27300));
			pageBfr.append(decodeString(-21653, 16914));
			pageBfr.append(decodeString(-21742, -22840));
			Input oBtn = FormFields.button(decodeString(-21650, -30107), cntxt.getBundle().getString(decodeString(-21755, 585)));
			oBtn.setOnClick(decodeString(-21651, 25045));
			pageBfr.append(oBtn);
			pageBfr.append(decodeString(-21672, 9097));
			if(rights.hasPermission(Permission.RO_ALLOW_EXAM_GRADING)) {
				pageBfr.append(decodeString(-21691, 22639)).append(cntxt.getBaseUrl()).append(decodeString(-21716, 24408));
				pageBfr.append(FormFields.hiddenField(decodeString(-21736, -18810), decodeString(-21680, 17967)));
				pageBfr.append(FormFields.hiddenField(decodeString(-21656, -7324), title));
				pageBfr.append(FormFields.hiddenField(decodeString(-21738, 22907), pid));
				pageBfr.append(FormFields.submitButton(decodeString(-21659, -13970), bundle.getString(decodeString(-21685, -6162))));
				pageBfr.append(decodeString(-21723, 4901));
			}
			pageBfr.append(decodeString(-21692, -19069)).append(cntxt.getBaseUrl()).append(decodeString(-21716, 24408));
			pageBfr.append(FormFields.hiddenField(decodeString(-21736, -18810), decodeString(-21655, -6915)));
			pageBfr.append(FormFields.hiddenField(decodeString(-21754, -27617), pid));
			pageBfr.append(FormFields.hiddenField(decodeString(-21675, 27539), sourceTransaction));
			pageBfr.append(FormFields.submitButton(decodeString(-21659, -13970), bundle.getString(decodeString(-21728, -1358))));
			pageBfr.append(decodeString(-21723, 4901));
			Input pintBtn = FormFields.button(decodeString(-21698, 5017), bundle.getString(decodeString(-21748, 15788)));
			pintBtn.setOnClick(decodeString(-21697, 772) + cntxt.getBaseUrl() + decodeString(-21746, -5451) + pid
					+ decodeString(-21647, 28680));
			pageBfr.append(decodeString(-21742, -22840));
			pageBfr.append(pintBtn);
			pageBfr.append(decodeString(-21672, 9097));
			pageBfr.append(decodeString(-21692, -19069)).append(cntxt.getBaseUrl()).append(decodeString(-21716, 24408));
			pageBfr.append(FormFields.hiddenField(decodeString(-21736, -18810), decodeString(-21710, 5570)));
			pageBfr.append(FormFields.submitButton(decodeString(-21659, -13970), bundle.getString(decodeString(-21638, 32606))));
			pageBfr.append(decodeString(-21723, 4901));
			pageBfr.append(decodeString(-21760, -8015));
		}
		pageBfr.append(decodeString(-21743, -14102));
	}

	/**
	 * True for administrative entries, denied approvals, shared and resource statuses; callers
	 * skip such rows only under their flag condition.
	 */
	private static final boolean isExcludedStatus(RosterEntry row) {
		boolean result;
		if((row.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY) || (row.getStatus() == CourseStatus.APPROVAL_DENIED) || (row.getStatus() == CourseStatus.SHARED) || (row.getStatus() == CourseStatus.RESOURCE)) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Writes one score summary per completion-map key, separated by line breaks. The order follows
	 * the key order of the HashMap built in loadCompletionMap, which is unspecified. A nonzero
	 * stopFlag ends the loop after the first key.
	 */
	private static final void appendKeys(StringBuilder bfr, Connection conn, Map<String, ?> map, ResourceBundle bundle) {
		int i = 0;
		int bLoop = RegradeFlags.stopFlag();

		for(String k : map.keySet()) {
			if(i > 0) {
				bfr.append(new BR());
			}
			bfr.append(buildScoreSummary(conn, bundle, k));
			i++;
			if(bLoop != 0) {
				break;
			}
		}
	}

	/**
	 * Looks up score totals for one key list id through a single-row query mapped by
	 * ScoreTotalsMapper and turns them into a percentage. When no row comes back the totals stay
	 * zero. A zero maximum leaves the percentage at zero instead of letting float division yield
	 * NaN or infinity. Example: a user score of 7 and a maximum of 8 give 100 * 7 / 8 = 87.5
	 * before formatting.
	 */
	private static final String buildScoreSummary(Connection conn, ResourceBundle bundle, String keylistId) {
		String sbQ = decodeString(-21641, -22793);
		StringBuilder sb = new StringBuilder();
		List<QueryParam> params = new ArrayList<QueryParam>();
		params.add(new StringParam(keylistId));
		float nUserR = 0;
		float nMaxR = 0;
		String completed = "";

		ScoreTotals score = QueryRunner.queryForObject(decodeString(-21688, 746), conn, sbQ, new ScoreTotalsMapper(), params.toArray(new QueryParam[params.size()]));
		if(score != null) {
			nUserR = score.userScore;
			nMaxR = score.maxScore;
			completed = score.completed;
		}
		float dPercent = 0;
		if(nMaxR != 0) {
			dPercent = ((100 * nUserR) / nMaxR);
		}
		sb.append(formatPercent(dPercent));
		if("".equals(completed)) {
			sb.append("").append(bundle.getString(decodeString(-21709, -21739))).append("");
		}
		if("".equals(completed)) {
			sb.append(decodeString(-21673, 32153)).append(bundle.getString(decodeString(-21724, -29604))).append(decodeString(-21715, -14216));
		}

		return sb.toString();
	}

	/**
	 * The pattern comes from the table. If building the DecimalFormat or formatting throws, an
	 * empty string is returned so the page still renders.
	 */
	private static final String formatPercent(float score) {
		try {
			return new DecimalFormat(decodeString(-21634, -27308)).format(score) + "";
		} catch(Exception e) {
			return "";
		}
	}

	/**
	 * The first argument receives the base URL from renderReviewPage and is passed on into the
	 * entry-row markup. Two cells are written in order: the entry rows, then the item titles for
	 * the same keys.
	 */
	private static final void appendSection(String hodr, ResourceBundle bundle, StringBuilder bfr, Connection conn, Map<String, String> keyMap) {
		bfr.append(decodeString(-21678, 23019));
		bfr.append(buildEntryRows(hodr, bundle, keyMap));
		bfr.append(decodeString(-21672, 9097));
		bfr.append(decodeString(-21678, 23019));
		bfr.append(buildTitleList(conn, keyMap.keySet()));
		bfr.append(decodeString(-21672, 9097));
	}

	/**
	 * Delegates to CourseDao for the offering's enrollment count, which is used only for the
	 * hidden total.
	 */
	private static final int countEntries(Connection conn, String pid) {
		return CourseDao.countEnrollments(conn, pid);
	}

	/**
	 * Builds the query text by joining table fragments with the ids of the two completed attempt
	 * statuses, logs it at debug level, and binds the session id as the only parameter. Each call
	 * returns a fresh HashMap filled by MapRowHandler. With no matching rows the map is empty, so
	 * the row shows no summaries, entry rows or titles.
	 */
	private static final Map<String, String> loadCompletionMap(Connection conn, String seshid) {
		String SELECT_COMPLETION_MAP = decodeString(-21677, 14090) + AttemptStatus.COMPLETED_BUT_NOT_GRADED.id + decodeString(-21753, 10439)
				+ AttemptStatus.COMPLETED_AND_GRADED.id + decodeString(-21663, -26130);
		BaseLogger.getDefaultLogger().debug(decodeString(-21721, 8956) + SELECT_COMPLETION_MAP);

		Map<String, String> results = new HashMap<String, String>();
		QueryParam[] params = {new StringParam(seshid)};

		QueryRunner.query(decodeString(-21660, -16081), conn, SELECT_COMPLETION_MAP, new MapRowHandler(results), params);
		return results;
	}

	/**
	 * For each completion-map entry, the key becomes the code and the value the title in the
	 * generated markup, with the base URL before a fixed fragment. Entries after the first are
	 * preceded by a separator, and a nonzero stopFlag stops after the first entry. Each code is
	 * also written to the debug log.
	 */
	private static final String buildEntryRows(String hodr, ResourceBundle bundle, Map<String, String> keyMap) {
		int bLoop = RegradeFlags.stopFlag();
		StringBuilder buffer = new StringBuilder(100);
		int bAppended = 0;

		for(Iterator<Map.Entry<String, String>> iter = keyMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, String> entry = iter.next();
			String code = entry.getKey();
			String title = entry.getValue();
			if(bAppended > 0) {
				buffer.append(decodeString(-21666, -18580));
			}
			BaseLogger.getDefaultLogger().debug(decodeString(-21745, -4676) + code);
			buffer.append(decodeString(-21750, 18801));
			buffer.append(decodeString(-21706, 27706));
			buffer.append(hodr + decodeString(-21636, 12189));
			buffer.append(decodeString(-21731, -32296)).append(code);
			buffer.append(decodeString(-21654, -21863)).append(title);
			buffer.append(decodeString(-21718, 27440));
			buffer.append(decodeString(-21734, 30381));
			buffer.append(decodeString(-21683, 1663));
			buffer.append("");
			buffer.append(bundle.getString(decodeString(-21740, 18537)));
			buffer.append(decodeString(-21690, -22));
			bAppended++;
			if(bLoop != 0) {
				break;
			}
		}
		return buffer.toString();
	}

	/**
	 * Loads each key's transcript item and appends its name, separated by line breaks. bAppended
	 * still advances when a load fails, so a failed key adds no text but the next name is still
	 * preceded by a break. For keys a, b and c where b fails, the output is name(a), BR, BR,
	 * name(c).
	 */
	private static final String buildTitleList(Connection conn, Set<String> keys) {
		int bLoop = RegradeFlags.stopFlag();
		StringBuilder sb = new StringBuilder(100);
		int bAppended = 0;
		for(Iterator<String> iter = keys.iterator(); iter.hasNext();) {
			String key = iter.next();
			if(bAppended > 0) {
				sb.append(new BR());
			}
			try {
				sb.append(TranscriptItem.load(conn, key).name);
			} catch(ApiException2 ex) {
				// entries that cannot be loaded are left out
			}
			bAppended++;
			if(bLoop != 0) {
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Splits the id buffer with ParamParser and writes each piece as an input in fixed markup,
	 * between an opening and a closing fragment. A blank piece is dropped only while continueFlag
	 * is nonzero. When the flag is zero, only the first piece is written, blank or not.
	 */
	private static final void appendNonBlankLines(StringBuilder bfr, StringBuilder y) {
		Collection<?> oTK = ParamParser.split(y.toString(), "");
		int bSkipBlank = RegradeFlags.continueFlag();
		String[] lines = oTK.toArray(new String[oTK.size()]);
		bfr.append(decodeString(-21733, -16695));
		for(String key : lines) {
			if(!(Validate.isBlank(key) && bSkipBlank != 0)) {
				bfr.append(decodeString(-21700, 25200)).append(decodeString(-21720, -16495) + key).append(decodeString(-21713, -3913));
			}
			if(bSkipBlank == 0) {
				break;
			}
		}
		bfr.append(decodeString(-21732, 5920));
		bfr.append(decodeString(-21689, 22744));
	}

	/**
	 * Builds a header cell with text from the bundle key and a fixed class from the table.
	 */
	private static final HeaderCell createLink(ResourceBundle bundle, String key) {
		HeaderCell h = new HeaderCell(bundle.getString(key));
		h.setClass(decodeString(-21684, 2230));
		return h;
	}

	/**
	 * Wraps the status label, localized to the given locale, in a cell. toUpperCase without an
	 * argument uses the JVM default locale, not the one passed in.
	 */
	private static final void appendStatus(StringBuilder bfr, CourseStatus oCS, Locale locale) {
		bfr.append(decodeString(-21678, 23019));
		bfr.append(oCS.getLabel().localize(locale).toUpperCase());
		bfr.append(decodeString(-21672, 9097));
	}

	/**
	 * Escapes the five characters that matter in HTML text and attribute values; null gives an
	 * empty string. Example: Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;.
	 */
	private static String escapeHtml(String text) {
		if(text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch(c) {
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '&':
					sb.append("&amp;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&#39;");
					break;
				default:
					sb.append(c);
					break;
			}
		}
		return sb.toString();
	}

	// decodes a string table entry once and caches it
	private static String decodeString(int firstDecodeKey, int secondDecodeKey) {
		// The first argument is XORed with 0xffffab0b and cut to 16 bits to give the table index.
		// For example, -21693 is 0xffffab43 as an int, and 0xab43 ^ 0xab0b is 0x48, which selects
		// index 72. Once an index is decoded, later calls return the cached string without
		// decoding again.
		int normalizedKey = (firstDecodeKey ^ 0xffffab0b) & 0xffff;
		if(STRING_CACHE[normalizedKey] == null) {
			final char[] chars = STRING_TABLE[normalizedKey].toCharArray();
			int offsetA;
			int decodeKeyA;
			int keyA;
			int decodeKeyB;
			int keyB;
			// The first encoded character, masked to a byte, selects offsetA from the fixed
			// mapping below; the default branch covers 255, the only value left after masking.
			int firstKey = 0xFF & chars[0];
			switch(firstKey) {
				case 0:
					offsetA = 91;
					break;
				case 1:
					offsetA = 92;
					break;
				case 2:
					offsetA = 21;
					break;
				case 3:
					offsetA = 192;
					break;
				case 4:
					offsetA = 253;
					break;
				case 5:
					offsetA = 224;
					break;
				case 6:
					offsetA = 189;
					break;
				case 7:
					offsetA = 219;
					break;
				case 8:
					offsetA = 58;
					break;
				case 9:
					offsetA = 172;
					break;
				case 10:
					offsetA = 166;
					break;
				case 11:
					offsetA = 2;
					break;
				case 12:
					offsetA = 221;
					break;
				case 13:
					offsetA = 49;
					break;
				case 14:
					offsetA = 104;
					break;
				case 15:
					offsetA = 145;
					break;
				case 16:
					offsetA = 187;
					break;
				case 17:
					offsetA = 4;
					break;
				case 18:
					offsetA = 151;
					break;
				case 19:
					offsetA = 105;
					break;
				case 20:
					offsetA = 122;
					break;
				case 21:
					offsetA = 97;
					break;
				case 22:
					offsetA = 95;
					break;
				case 23:
					offsetA = 214;
					break;
				case 24:
					offsetA = 169;
					break;
				case 25:
					offsetA = 124;
					break;
				case 26:
					offsetA = 110;
					break;
				case 27:
					offsetA = 132;
					break;
				case 28:
					offsetA = 171;
					break;
				case 29:
					offsetA = 50;
					break;
				case 30:
					offsetA = 66;
					break;
				case 31:
					offsetA = 90;
					break;
				case 32:
					offsetA = 246;
					break;
				case 33:
					offsetA = 161;
					break;
				case 34:
					offsetA = 67;
					break;
				case 35:
					offsetA = 201;
					break;
				case 36:
					offsetA = 56;
					break;
				case 37:
					offsetA = 213;
					break;
				case 38:
					offsetA = 223;
					break;
				case 39:
					offsetA = 150;
					break;
				case 40:
					offsetA = 87;
					break;
				case 41:
					offsetA = 8;
					break;
				case 42:
					offsetA = 53;
					break;
				case 43:
					offsetA = 106;
					break;
				case 44:
					offsetA = 59;
					break;
				case 45:
					offsetA = 194;
					break;
				case 46:
					offsetA = 188;
					break;
				case 47:
					offsetA = 196;
					break;
				case 48:
					offsetA = 137;
					break;
				case 49:
					offsetA = 25;
					break;
				case 50:
					offsetA = 55;
					break;
				case 51:
					offsetA = 5;
					break;
				case 52:
					offsetA = 241;
					break;
				case 53:
					offsetA = 6;
					break;
				case 54:
					offsetA = 245;
					break;
				case 55:
					offsetA = 120;
					break;
				case 56:
					offsetA = 17;
					break;
				case 57:
					offsetA = 18;
					break;
				case 58:
					offsetA = 220;
					break;
				case 59:
					offsetA = 109;
					break;
				case 60:
					offsetA = 243;
					break;
				case 61:
					offsetA = 13;
					break;
				case 62:
					offsetA = 113;
					break;
				case 63:
					offsetA = 207;
					break;
				case 64:
					offsetA = 165;
					break;
				case 65:
					offsetA = 134;
					break;
				case 66:
					offsetA = 179;
					break;
				case 67:
					offsetA = 72;
					break;
				case 68:
					offsetA = 77;
					break;
				case 69:
					offsetA = 167;
					break;
				case 70:
					offsetA = 208;
					break;
				case 71:
					offsetA = 156;
					break;
				case 72:
					offsetA = 238;
					break;
				case 73:
					offsetA = 118;
					break;
				case 74:
					offsetA = 33;
					break;
				case 75:
					offsetA = 254;
					break;
				case 76:
					offsetA = 174;
					break;
				case 77:
					offsetA = 131;
					break;
				case 78:
					offsetA = 99;
					break;
				case 79:
					offsetA = 42;
					break;
				case 80:
					offsetA = 226;
					break;
				case 81:
					offsetA = 119;
					break;
				case 82:
					offsetA = 227;
					break;
				case 83:
					offsetA = 76;
					break;
				case 84:
					offsetA = 178;
					break;
				case 85:
					offsetA = 16;
					break;
				case 86:
					offsetA = 103;
					break;
				case 87:
					offsetA = 80;
					break;
				case 88:
					offsetA = 212;
					break;
				case 89:
					offsetA = 57;
					break;
				case 90:
					offsetA = 78;
					break;
				case 91:
					offsetA = 45;
					break;
				case 92:
					offsetA = 130;
					break;
				case 93:
					offsetA = 232;
					break;
				case 94:
					offsetA = 205;
					break;
				case 95:
					offsetA = 157;
					break;
				case 96:
					offsetA = 65;
					break;
				case 97:
					offsetA = 117;
					break;
				case 98:
					offsetA = 193;
					break;
				case 99:
					offsetA = 28;
					break;
				case 100:
					offsetA = 15;
					break;
				case 101:
					offsetA = 146;
					break;
				case 102:
					offsetA = 98;
					break;
				case 103:
					offsetA = 144;
					break;
				case 104:
					offsetA = 32;
					break;
				case 105:
					offsetA = 7;
					break;
				case 106:
					offsetA = 250;
					break;
				case 107:
					offsetA = 170;
					break;
				case 108:
					offsetA = 183;
					break;
				case 109:
					offsetA = 197;
					break;
				case 110:
					offsetA = 61;
					break;
				case 111:
					offsetA = 236;
					break;
				case 112:
					offsetA = 96;
					break;
				case 113:
					offsetA = 249;
					break;
				case 114:
					offsetA = 107;
					break;
				case 115:
					offsetA = 29;
					break;
				case 116:
					offsetA = 162;
					break;
				case 117:
					offsetA = 62;
					break;
				case 118:
					offsetA = 154;
					break;
				case 119:
					offsetA = 74;
					break;
				case 120:
					offsetA = 84;
					break;
				case 121:
					offsetA = 102;
					break;
				case 122:
					offsetA = 38;
					break;
				case 123:
					offsetA = 147;
					break;
				case 124:
					offsetA = 121;
					break;
				case 125:
					offsetA = 140;
					break;
				case 126:
					offsetA = 100;
					break;
				case 127:
					offsetA = 71;
					break;
				case 128:
					offsetA = 133;
					break;
				case 129:
					offsetA = 114;
					break;
				case 130:
					offsetA = 116;
					break;
				case 131:
					offsetA = 200;
					break;
				case 132:
					offsetA = 185;
					break;
				case 133:
					offsetA = 149;
					break;
				case 134:
					offsetA = 138;
					break;
				case 135:
					offsetA = 206;
					break;
				case 136:
					offsetA = 173;
					break;
				case 137:
					offsetA = 111;
					break;
				case 138:
					offsetA = 155;
					break;
				case 139:
					offsetA = 22;
					break;
				case 140:
					offsetA = 69;
					break;
				case 141:
					offsetA = 123;
					break;
				case 142:
					offsetA = 190;
					break;
				case 143:
					offsetA = 199;
					break;
				case 144:
					offsetA = 191;
					break;
				case 145:
					offsetA = 126;
					break;
				case 146:
					offsetA = 251;
					break;
				case 147:
					offsetA = 23;
					break;
				case 148:
					offsetA = 14;
					break;
				case 149:
					offsetA = 68;
					break;
				case 150:
					offsetA = 255;
					break;
				case 151:
					offsetA = 88;
					break;
				case 152:
					offsetA = 82;
					break;
				case 153:
					offsetA = 159;
					break;
				case 154:
					offsetA = 225;
					break;
				case 155:
					offsetA = 164;
					break;
				case 156:
					offsetA = 83;
					break;
				case 157:
					offsetA = 203;
					break;
				case 158:
					offsetA = 244;
					break;
				case 159:
					offsetA = 125;
					break;
				case 160:
					offsetA = 43;
					break;
				case 161:
					offsetA = 237;
					break;
				case 162:
					offsetA = 40;
					break;
				case 163:
					offsetA = 31;
					break;
				case 164:
					offsetA = 184;
					break;
				case 165:
					offsetA = 228;
					break;
				case 166:
					offsetA = 46;
					break;
				case 167:
					offsetA = 234;
					break;
				case 168:
					offsetA = 36;
					break;
				case 169:
					offsetA = 160;
					break;
				case 170:
					offsetA = 247;
					break;
				case 171:
					offsetA = 182;
					break;
				case 172:
					offsetA = 148;
					break;
				case 173:
					offsetA = 242;
					break;
				case 174:
					offsetA = 136;
					break;
				case 175:
					offsetA = 64;
					break;
				case 176:
					offsetA = 230;
					break;
				case 177:
					offsetA = 35;
					break;
				case 178:
					offsetA = 37;
					break;
				case 179:
					offsetA = 73;
					break;
				case 180:
					offsetA = 176;
					break;
				case 181:
					offsetA = 39;
					break;
				case 182:
					offsetA = 222;
					break;
				case 183:
					offsetA = 181;
					break;
				case 184:
					offsetA = 20;
					break;
				case 185:
					offsetA = 215;
					break;
				case 186:
					offsetA = 1;
					break;
				case 187:
					offsetA = 229;
					break;
				case 188:
					offsetA = 85;
					break;
				case 189:
					offsetA = 231;
					break;
				case 190:
					offsetA = 79;
					break;
				case 191:
					offsetA = 47;
					break;
				case 192:
					offsetA = 127;
					break;
				case 193:
					offsetA = 94;
					break;
				case 194:
					offsetA = 115;
					break;
				case 195:
					offsetA = 112;
					break;
				case 196:
					offsetA = 101;
					break;
				case 197:
					offsetA = 175;
					break;
				case 198:
					offsetA = 252;
					break;
				case 199:
					offsetA = 141;
					break;
				case 200:
					offsetA = 51;
					break;
				case 201:
					offsetA = 168;
					break;
				case 202:
					offsetA = 195;
					break;
				case 203:
					offsetA = 108;
					break;
				case 204:
					offsetA = 60;
					break;
				case 205:
					offsetA = 52;
					break;
				case 206:
					offsetA = 177;
					break;
				case 207:
					offsetA = 0;
					break;
				case 208:
					offsetA = 11;
					break;
				case 209:
					offsetA = 34;
					break;
				case 210:
					offsetA = 139;
					break;
				case 211:
					offsetA = 70;
					break;
				case 212:
					offsetA = 186;
					break;
				case 213:
					offsetA = 27;
					break;
				case 214:
					offsetA = 75;
					break;
				case 215:
					offsetA = 233;
					break;
				case 216:
					offsetA = 239;
					break;
				case 217:
					offsetA = 19;
					break;
				case 218:
					offsetA = 202;
					break;
				case 219:
					offsetA = 218;
					break;
				case 220:
					offsetA = 54;
					break;
				case 221:
					offsetA = 63;
					break;
				case 222:
					offsetA = 93;
					break;
				case 223:
					offsetA = 44;
					break;
				case 224:
					offsetA = 86;
					break;
				case 225:
					offsetA = 128;
					break;
				case 226:
					offsetA = 163;
					break;
				case 227:
					offsetA = 240;
					break;
				case 228:
					offsetA = 153;
					break;
				case 229:
					offsetA = 152;
					break;
				case 230:
					offsetA = 210;
					break;
				case 231:
					offsetA = 209;
					break;
				case 232:
					offsetA = 81;
					break;
				case 233:
					offsetA = 30;
					break;
				case 234:
					offsetA = 41;
					break;
				case 235:
					offsetA = 89;
					break;
				case 236:
					offsetA = 9;
					break;
				case 237:
					offsetA = 12;
					break;
				case 238:
					offsetA = 204;
					break;
				case 239:
					offsetA = 24;
					break;
				case 240:
					offsetA = 216;
					break;
				case 241:
					offsetA = 217;
					break;
				case 242:
					offsetA = 143;
					break;
				case 243:
					offsetA = 211;
					break;
				case 244:
					offsetA = 48;
					break;
				case 245:
					offsetA = 235;
					break;
				case 246:
					offsetA = 180;
					break;
				case 247:
					offsetA = 248;
					break;
				case 248:
					offsetA = 158;
					break;
				case 249:
					offsetA = 3;
					break;
				case 250:
					offsetA = 198;
					break;
				case 251:
					offsetA = 135;
					break;
				case 252:
					offsetA = 10;
					break;
				case 253:
					offsetA = 142;
					break;
				case 254:
					offsetA = 26;
					break;
				default:
					offsetA = 129;
					break;
			}
			// Both low bytes of the second argument are reduced by offsetA modulo 256 to give the
			// starting keys for even and odd positions. For 19895 (0x4db7) the bytes are 183 and
			// 77. With offsetA 200 they become 183 - 200 + 256 = 239 and 77 - 200 + 256 = 133.
			decodeKeyA = 0xFF & secondDecodeKey;
			keyA = (decodeKeyA - offsetA);
			if(keyA < 0) {
				keyA += 256;
			}
			decodeKeyB = 0xFF & (secondDecodeKey >>> 8);
			keyB = (decodeKeyB - offsetA);
			if(keyB < 0) {
				keyB += 256;
			}
			// Even positions use keyA and odd positions use keyB. After each character is XORed,
			// its key becomes the low byte of the decoded character XOR the old key rotated right
			// by three bits. Each key therefore depends on all earlier decoded characters of the
			// same parity. The first character is decoded too, even though it also chose offsetA.
			for(int i = 0; i < chars.length; ++i) {
				if((i % 2) == 0) {
					chars[i] ^= keyA;
					keyA = (0xFF & (chars[i] ^ (keyA >>> 3 | keyA << 5)));
				} else {
					chars[i] ^= keyB;
					keyB = (0xFF & (chars[i] ^ (keyB >>> 3 | keyB << 5)));
				}
			}
			// The decoded string is interned and cached at the same index as its encoded source.
			STRING_CACHE[normalizedKey] = new String(chars).intern();
		}
		return STRING_CACHE[normalizedKey];
	}

}
