package com.lorlator.custom.enrollment;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.settings.Permission;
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
import com.lorlator.util.MessageBundle;
import com.lorlator.util.PageWriter;
import com.lorlator.util.HtmlUtil;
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

/**
 * Licensed Data Set (LDS) list Transaction.
 * <p>
 * This abstract class provides the utility methods that write the course and
 * resource listings in both student and staff mode.
 */
abstract class AbstractLdsListTran implements Transaction {

	protected static final String EMPTY        = "";

	private static final String [] strings;
	static {
		String [] buffer = new String [110];
		int index = 0;
		String s = "";
		int length = "".length();
		char partLength = '\u0012';
		int position = -1;

		// Unpack the encoded string table.
		l1: while (true) {
			int key = 46;
			position++;
			String part = s.substring(position, position + partLength);
			int mode = -1;
			while (true) {
				char[] temp = part.toCharArray();
				int i = 0;
				do {
					int mask;
					switch (i % 7) {
						case 0:
							mask = 137;
							break;
						case 1:
							mask = 126;
							break;
						case 2:
							mask = 220;
							break;
						case 3:
							mask = 147;
							break;
						case 4:
							mask = 183;
							break;
						case 5:
							mask = 182;
							break;
						default:
							mask = 198;
							break;
					}
					temp[i] = (char) (temp[i] ^ (key ^ mask));
					i++;
				} while (i < temp.length);

				// The interned String is stored in the buffer.
				String value = new String(temp).intern();

				switch (mode) {
					case 0:
						buffer[index++] = value;
						if ((position += partLength) < length) {
							partLength = s.charAt(position);
							break;
						}
						break l1;
					default:
						buffer[index++] = value;
						if ((position += partLength) < length) {
							partLength = s.charAt(position);
							continue l1;
						}
						s = "";
						length = s.length();
						partLength = '\u0005';
						position = -1;
						break;
				}
				key = 78;
				position++;
				part = s.substring(position, position + partLength);
				mode = 0;
			}
		}
		strings = buffer;
	}
	private static final String [] cache = new String [strings.length];

	// Values offered in the sort dropdown.
	private static final String [] choices() {
		String[] entries = { decode(27865, 32544), decode(27900, -10280), decode(27849, -13779), decode(27858, 17931), decode(27902, 391), decode(27893, 19408), decode(27843, -13635), decode(27845, -27057), decode(27780, 31004), decode(27896, -5356), decode(27859, -1938), decode(27846, -4419), decode(27848, 441), decode(27827, -26839), decode(27860, 12655), decode(27808, 22887) };
		return entries;
	}

	// Base SQL for the course rows.
	protected static final String query() {
		return decode(27814, 19126);
	}

	/**
	 * Writes the LDS list page.
	 *
	 * @param context
	 *            Context information for this transaction.
	 *
	 * @throws SQLException
	 *             Thrown if a database access fails.
	 */
	@Override
	public void execute(TransactionContext context) throws SQLException {
		UserSession user = context.getUserSession();
		ResourceBundle labels = context.getBundle();
		StringBuilder out = context.getPageBuffer();

		String menuAllocTable = null;
		int[] creplIndex = LdsSearchResult.getFlags();
		// Page Control
		PageWriter.writeHeader(out, context.getContextManager(), context);

		// determines user
		if (isStaffMode(context)) {
			menuAllocTable = user.getTargetUserId().orNull();
		} else {
			menuAllocTable = user.getUserId();
		}

		// Transaction heading
		out.append(new BR());
		out.append(decode(27809, 15373));
		final H2 headTag = new H2(heading(context));
		out.append(headTag);

		if (!isStaffMode(context)) {
			out.append(decode(27885, -12076));
		}

		out.append(new BR());
		out.append(new BR());

		// Student Transcript Link
		final String transcriptLink = labels.getString(decode(27898, -15074));
		final String homePage = homeTransaction(context);
		final String backString = context.getTransactionUrl(homePage);

		try {
			String title = context.getStringParameter(decode(27778, -1258), EMPTY);
			Timestamp start = null, end = null;
			if (!title.equals(EMPTY)) {
				start = yearStart(title, 0);
				end = yearStart(title, 1);
			}
			out.append(decode(27819, -16444));
			int ldsCount = writeCourseRows(context, menuAllocTable, isStaffMode(context), title, start, end);

			if (isAvailable(context)) {
				int resourceCount = writeResourceRows(context, menuAllocTable, isStaffMode(context), start, end);
				if (resourceCount == 0) {
					// No resource rows: show the empty message
					out.append(decode(27782, -1282)).append(decode(27895, 12606)).append(labels.getString(decode(27825, 10976))).append(decode(27876, -7827));
					out.append(decode(27879, -32048)).append(labels.getString(decode(27835, 2712))).append(decode(27867, 8865));
				}
			}
			// create the link to the transcript page
			if (ldsCount > 0) {
				out.append(decode(27776, 30078));
				HtmlUtil.appendButton(out, transcriptLink, decode(27871, 31078) + backString + "");
				out.append(decode(27863, -9854));
				if (isAvailable(context)) {
					HtmlUtil.appendButton(out, labels.getString(decode(27874, 8023)), decode(27871, 31078) + context.getContextManager().getUrl(decode(27840, -4181) + menuAllocTable + decode(27812, -12056) + context.getUserSession().encodeUserId(menuAllocTable) + decode(27784, -11373) + BooleanStrings.toYn(isStaffMode(context))) + "");
					out.append(decode(27863, -9854));
				}
				HtmlUtil.appendButton(out, labels.getString(decode(27864, 12809)), decode(27871, 31078) + context.getContextManager().getUrl(decode(27878, 7966) + menuAllocTable + decode(27812, -12056) + context.getUserSession().encodeUserId(menuAllocTable) + decode(27784, -11373) + BooleanStrings.toYn(isStaffMode(context))) + "");
				out.append(decode(27830, 32085));
			}
			if (ldsCount <= 0 || creplIndex == null) {
				out.append(decode(27786, 10515));
				HtmlUtil.appendButton(out, transcriptLink, decode(27871, 31078) + backString + "");
				out.append(decode(27863, -9854));
				if (isAvailable(context)) {
					HtmlUtil.appendButton(out, labels.getString(decode(27874, 8023)), decode(27871, 31078) + context.getContextManager().getUrl(decode(27840, -4181) + menuAllocTable + decode(27812, -12056) + context.getUserSession().encodeUserId(menuAllocTable) + decode(27784, -11373) + BooleanStrings.toYn(isStaffMode(context))) + "");
				}
				out.append(decode(27841, 479));
			}
			out.append(decode(27830, 32085));
			out.append(decode(27901, 20817));
		} catch (final SQLException e) {
			throw (asSql(e));
		}
	}

	// We'll return the transaction used to go home
	protected static final String homeTransaction(TransactionContext context) {
		final UserSession user = context.getUserSession();
		if (isStaffMode(context)) {
			if (user.isManager()) {
				return decode(27850, 2932);
			} else {
				return decode(27779, 32688);
			}
		}
		if (context.getAccessControl().hasPermission(Permission.LEARN_MENU)) {
			return decode(27785, -26959);
		} else {
			return user.getProfile().getHomeTx();
		}
	}

	// I18N Transaction heading
	protected static final String heading(TransactionContext context) {
		ResourceBundle labels = context.getBundle();
		String heading = null;
		if (isStaffMode(context)) {
			heading = MessageFormat.format(labels.getString(decode(27883, 1709)), context.getContextManager().getNameFormatter().formatNameAndPid(UserName.load(context.getConnection(), context.getUserSession().getTargetUserId().orNull())));
		} else {
			heading = labels.getString(decode(27788, 15686));
		}
		return heading;
	}

	// We'll figure out if the user is in Staff or Student mode
	protected final static boolean isStaffMode(TransactionContext context) {
		return context.getYnParameter(decode(27872, 14335));
	}

	// If resources are available to the list.
	protected final static boolean isAvailable(TransactionContext context) {
		return !context.getContextManager().getSystem().getFeatures().isResourcesHidden();
	}

	// Writes all course rows for both the student and staff form of the
	// report.
	protected static final int writeCourseRows(TransactionContext context,
			String menuAllocTable, boolean staff, String title, Timestamp start,
			Timestamp end) throws SQLException {
		return writeCourseRows(context.getPageBuffer(), context, menuAllocTable, staff,
				title, start, end);
	}

	// Writes all course rows for both the student and staff form of the
	// report.
	protected static final int writeCourseRows(StringBuilder out, TransactionContext context,
			String menuAllocTable, boolean staff, String title, Timestamp start,
			Timestamp end) throws SQLException {
		ResourceBundle labels = context.getBundle();
		final ContextManager cm = context.getContextManager();
		int[] pastCrepl = LdsSearchResult.getFlags();
		Timestamp beginDate = null;
		int courseCount = 0;
		int milestones = 0;
		String headerText = EMPTY;
		String background = decode(27886, 12061).toLowerCase();
		// Set up the data
		String cname = EMPTY;
		String ccode = EMPTY;
		int[] pastLoopCrepl = pastCrepl;
		final Connection con = context.getConnection();
		String query = query();
		final PreparedStatement p = con.prepareStatement(query);
		try {
			// menuAllocTable is the param
			p.setString(1, menuAllocTable);
			p.setString(2, menuAllocTable);

			final ResultSet rs = p.executeQuery();

			try {
				while (rs.next()) {
					// Unpack the data
					final int statusRaw = rs.getInt(8);
					CourseStatus status;
					if (statusRaw >= CourseStatus.values().length) {
						status = CourseStatus.UNKNOWN;
					} else {
						status = CourseStatus.values()[statusRaw];
					}

					// Skip admin entry and denied records.
					if (status == CourseStatus.ADMINISTRATIVE_ENTRY
							|| (status == CourseStatus.APPROVAL_DENIED && pastLoopCrepl != null)) {
						continue;
					}

					if (++courseCount == 1) {
						if (context.getContextManager().getSettings().showNotice.isEnabled()) {
							P paragraph = new P();
							paragraph.setAlign(decode(27866, 8626));
							paragraph.addElement(labels.getString(decode(27831, -9311)));
							out.append(paragraph);
						}
						out.append(new BR());
						final SelectField sortBox = buildSelect(context, title, labels
								.getString(decode(27869, 641)));

						final TR sortRow = new TR();
						sortRow.addElement(new TD().addElement(sortBox.getLabel()).setVAlign(decode(27844, -12358)));
						sortRow.addElement(new TD().addElement(buildLink(context, sortBox, staff)).setVAlign(decode(27844, -12358)));

						final Table temp = new Table();
						temp.addElement(sortRow);

						out.append(temp.toString());

						out.append(decode(27892, 32326));
						final TR header = new TR();

						final String[] preheader = {
								labels.getString(decode(27833, 14866)),
								labels.getString(decode(27854, -5612)),
								labels.getString(decode(27777, -30492)),
								labels.getString(decode(27810, 7941)),
								labels.getString(decode(27877, -18220)) };

						for (final String element : preheader) {
							final HeaderCell temp2 = new HeaderCell(element);
							temp2.setAlign(decode(27866, 8626));
							temp2.setClass(decode(27855, 22766));
							header.addElement(temp2);
							if (pastLoopCrepl == null) {
								break;
							}
						}
						header.setClass(decode(27855, 22766));
						final THead htag = new THead();
						htag.addElement(header);

						out.append(htag.toString());

						headerText = labels.getString(decode(27857, 17660));
						out.append(decode(27862, -937));
					}

					final String courseKey = rs.getString(1).trim();
					String courseName = StringUtils.defaultString(rs.getString(2), decode(27884, -17536)).trim();
					final String knowledgeTitle = rs.getString(3);
					final boolean toolBox = knowledgeTitle == null;
					final String offeringId = rs.getString(4).trim();
					final String offeringName = rs.getString(5);
					final Timestamp offeringStart = rs.getTimestamp(6);
					final Timestamp offeringEnd = rs.getTimestamp(7);
					final Module module = Module.fromLabel(rs.getString(9));
					String shared = rs.getString(11);
					if (shared == null) {
						shared = EMPTY;
					} else {
						shared = shared.trim();
					}

					final boolean isResource = status == CourseStatus.RESOURCE;

					final String tcText = StringUtils.defaultString(rs
							.getString(13), EMPTY);

					String priaTc = rs.getString(14);
					if (priaTc == null) {
						priaTc = StringUtils.defaultString(rs.getString(12), EMPTY);
					}
					String priaOutline = rs.getString(15);
					String scheduleTc = rs.getString(17);
					if (scheduleTc == null) {
						scheduleTc = StringUtils.defaultString(rs.getString(16), EMPTY);
					}
					String scheduleOutline = rs.getString(18);

					String date = null;

					if (module == Module.ROOT) {
						beginDate = offeringStart;
					}

					if (start != null) {
						Timestamp offeringDate = offeringStart;
						if (!toolBox) {
							offeringDate = beginDate;
						}
						if (offeringDate == null || offeringDate.equals(EKPDate.toBeConfirmed())) {
							offeringDate = Clock.now();
						}
						if (start.after(offeringDate)
								|| (end.before(offeringDate) && pastLoopCrepl != null)) {
							continue;
						}
					}

					if ((cname.equals(courseName) && cm.getCourseMatcher().matches(ccode, courseKey))
							|| toolBox) {
						// Same course as the previous row, or no course title: no course row
					} else {
						cname = courseName;
						ccode = courseKey;
						// Row Start
						out.append(decode(27828, -26639)).append(background)
								.append(decode(27821, 31983)).append(background).append(EMPTY);
						if (!cname.equals(decode(27884, -17536))) {
							out.append(decode(27818, -5768))
									.append(cm.getUrl(decode(27824, -2758))).append(cname);
							out.append(decode(27784, -11373)).append(BooleanStrings.toYn(staff)).append(decode(27815, 7321) + priaOutline).append(decode(27842, -7229) + scheduleOutline);
							out.append(decode(27817, -20853)).append(UrlEscapers
									.urlFormParameterEscaper()
									.escape(Strings.nullToEmpty(knowledgeTitle)));
							out.append(decode(27881, 5255)).append(headerText).append(decode(27838, -18238));
							out.append(decode(27851, -28802));
						}
						out.append(knowledgeTitle).append(decode(27839, -16098)).append(background).append(EMPTY + tcText + decode(27813, -2372));

						// Get a new color for the row.
						if (background.equals(decode(27886, 12061))) {
							background = decode(27868, -24329);
							if (pastLoopCrepl == null) {
								background = decode(27886, 12061);
							}
						} else {
							background = decode(27886, 12061);
						}
					}

					if (module == Module.ROOT && pastLoopCrepl != null) {
						continue;
					}

					// Row Start
					out.append(decode(27823, 6724)).append(background).append(decode(27837, -14189)).append(background).append(EMPTY);

					if (!toolBox) {
						out.append(decode(27899, 31133));
					}

					out.append(decode(27818, -5768)).append(cm.getUrl(decode(27870, 22326)));
					if (status == CourseStatus.SHARED) {
						out.append(shared);
					} else {
						out.append(courseKey);
					}
					out.append(decode(27784, -11373)).append(BooleanStrings.toYn(staff));
					out.append(decode(27861, -6174)).append(headerText).append(decode(27838, -18238));
					out.append(decode(27787, 27457));

					out.append(context.getTitleAndIdFormat().format(new TitleAndId(offeringName, offeringId)));
					out.append(decode(27897, -21071));

					// End of First Cell
					out.append(decode(27882, 15200));
					out.append(decode(27903, 9158)).append(background).append(EMPTY);
					if (offeringStart.equals(EKPDate.toBeConfirmed())) {
						if (module.hasTentativeDate()) {
							out.append(labels.getString(decode(27891, 17715)));
							if (pastLoopCrepl == null) {
								date = EKPDate.showCourseDate(offeringStart, null, module,
										context.calendarFactory(), context.getLocale());
								out.append(date);
							}
						} else {
							date = EKPDate.showCourseDate(offeringStart, null, module,
									context.calendarFactory(), context.getLocale());
							out.append(date);
						}
					} else {
						date = EKPDate.showCourseDate(offeringStart, null, module,
								context.calendarFactory(), context.getLocale());
						out.append(date);
					}
					// End of Second Cell
					out.append(decode(27882, 15200)).append(decode(27816, -24535)).append(background).append(EMPTY);
					if (offeringEnd != null) {
						date = EKPDate.showCourseDate(offeringEnd, null, module,
								context.calendarFactory(), context.getLocale());
						out.append(date);
					}
					out.append(decode(27789, -7679)).append(decode(27816, -24535)).append(background).append(EMPTY).append(status.getDisplayName().localize(context.getLocale()).toUpperCase());
					out.append(decode(27789, -7679)).append(decode(27816, -24535)).append(background).append(EMPTY);

					// Resource rows leave the last cell empty
					if (!isResource) {
						boolean createTranslationLink = true;
						if (module == Module.ITEM
								|| module == Module.LIST
								|| module == Module.TAIL
								|| module == Module.LAST) {
							createTranslationLink = false;
						}
						String translationContent = null;
						if (createTranslationLink) {
							if (cm.getSettings().preferPrimaryText.isEnabled()) {
								translationContent = priaTc;
							} else {
								translationContent = scheduleTc;
							}
						} else {
							translationContent = tcText;
						}

						out.append(DateFormatter.format(translationContent, context.getLocale()));
					}
					// End of last cell, end of row
					out.append(decode(27813, -2372));
					milestones = 1;

					if (background.equalsIgnoreCase(decode(27886, 12061))) {
						background = decode(27868, -24329);
					} else {
						background = decode(27886, 12061);
					}
					if (pastLoopCrepl == null) {
						break;
					}
				}
			} finally {
				rs.close();
			}
		} finally {
			p.close();
		}
		// End a meaningful table
		if (courseCount > 0) {
			out.append(decode(27875, 27703));
		}
		if (milestones == 0) {
			// There are no results, so finish the HTML
			out.append(decode(27847, -16616)).append(labels.getString(decode(27826, -7088))).append(decode(27889, 29810));
			out.append(decode(27879, -32048)).append(labels.getString(decode(27835, 2712))).append(decode(27867, 8865));
		}
		return courseCount;
	}

	// Writes all resource rows.
	protected static final int writeResourceRows(TransactionContext context,
			String menuAllocTable, boolean staff, Timestamp start, Timestamp end)
			throws SQLException {
		MessageBundle labels = context.getBundle();
		int[] crepl = LdsSearchResult.getFlags();
		final String moduleName = context.getContextManager().getPaths().getImageBase();
		StringBuilder out = context.getPageBuffer();
		int ldsCount = 0;

		String background = decode(27886, 12061);
		String heading = EMPTY;

		int[] pastLoopCrepl = crepl;

		final Connection con = context.getConnection();
		String query = decode(27887, -15859);
		final PreparedStatement p = con.prepareStatement(query);
		try {
			p.setString(1, menuAllocTable);

			ResultSet rs = p.executeQuery();
			try {
				while (rs.next()) {
					// Unpack the row
					if (++ldsCount == 1) {
						out.append(decode(27880, -6013)).append(decode(27895, 12606)).append(labels.getString(decode(27825, 10976))).append(decode(27876, -7827));
						out.append(decode(27892, 32326));
						out.append(decode(27873, 10394) + new HeaderCell(labels.getString(decode(27833, 14866))).setClass(decode(27855, 22766)) + new HeaderCell(labels.getString(decode(27854, -5612))).setClass(decode(27855, 22766)) + decode(27836, 21263));
						heading = labels.getText(decode(27857, 17660));
					}

					final String offeringId = rs.getString(1).trim();
					final String offeringName = rs.getString(2);
					final Timestamp offeringDate = rs.getTimestamp(3);
					if (start != null) {
						Timestamp offeringDateTest = offeringDate;
						if (offeringDateTest == null || offeringDateTest.equals(EKPDate.toBeConfirmed())) {
							offeringDateTest = new Timestamp(System.currentTimeMillis());
						}

						if (start.after(offeringDateTest)
								|| (end.before(offeringDateTest) && pastLoopCrepl != null)) {
							continue;
						}
					}
					if (ldsCount != 1) {
						out.append(decode(27829, 7933));
					}
					// Build a row
					out.append(decode(27828, -26639)).append(background).append(decode(27811, -26390)).append(background).append(EMPTY);

					out.append(decode(27818, -5768)).append(context.getContextManager().getUrl(decode(27888, 20604))).append(offeringId).append(decode(27822, -8797)).append(menuAllocTable).append(decode(27812, -12056)).append(context.getUserSession().encodeUserId(menuAllocTable)).append(decode(27784, -11373)).append(BooleanStrings.toYn(staff)).append(decode(27881, 5255)).append(heading).append(decode(27838, -18238)).append(decode(27851, -28802));
					out.append(new ColoredLink(Module.ITEM.getIcon(moduleName), 0, decode(27832, -7916)));
					out.append(offeringName).append(decode(27852, -20923));
					// End of First Cell

					out.append(decode(27816, -24535)).append(background).append(EMPTY);
					final String date = EKPDate.showDate(
							new Date(offeringDate.getTime()), false, true,
							context.getLocale(), context.calendarFactory(), false);
					out.append(date);
					// End of Second Cell, end of row
					out.append(decode(27789, -7679));

					out.append(decode(27836, 21263));

					// Get a new color for the row.
					if (background.equals(decode(27886, 12061))) {
						background = decode(27868, -24329);
						if (pastLoopCrepl == null) {
							background = decode(27886, 12061);
						}
					} else {
						background = decode(27886, 12061);
					}
					if (pastLoopCrepl == null) {
						break;
					}
				}
			} finally {
				rs.close();
			}
		} finally {
			p.close();
		}
		// If there are meaningful results, end the table
		if (ldsCount > 0) {
			out.append(decode(27853, 9434));
		}

		return ldsCount;
	}

	/**
	 * Creates the form that submits the sort selection.
	 *
	 * @param context
	 *            TransactionContext
	 * @param sort
	 *            the sort select box
	 * @param staff
	 *            whether the list is shown in staff mode
	 * @return HTML of the sort form
	 */
	protected static final String buildLink(TransactionContext context,
			SelectField sort, boolean staff) {
		StringBuilder ref = new StringBuilder(1000);
		ref.append(decode(27834, 381)).append(context.getBaseUrl()).append(decode(27820, 20351));
		ref.append(FormFields.hiddenField(decode(27781, -31237), decode(27894, -29835)));
		ref.append(FormFields.hiddenField(decode(27872, 14335), staff ? EMPTY : EMPTY));
		ref.append(sort.getSelect());
		ref.append(decode(27783, -2909));
		return ref.toString();
	}

	/**
	 * Creates the HTML select box object that is used for reordering the
	 * courses.
	 *
	 * @param context
	 *            TransactionContext
	 * @param menuAllocTable
	 *            the currently selected value
	 * @param title
	 *            label of the select box
	 * @return select box
	 */
	private static final SelectField buildSelect(TransactionContext context,
			String menuAllocTable, String title) {
		final ResourceBundle labels = context.getBundle();

		int[] crepl = LdsSearchResult.getFlags();
		final List select = new ArrayList();
		SelectField sort = null;

		final Option opnone = new Option();
		opnone.setValue(EMPTY);
		opnone.setSelected(menuAllocTable.equals(EMPTY));
		opnone.addElement(labels.getString(decode(27856, -7547)));

		select.add(opnone);
		String[] choices = choices();
		for (final String element : choices) {
			Option opchoice = new Option();
			opchoice.setValue(element);
			opchoice.setSelected(menuAllocTable.equals(element));
			opchoice.addElement(element);
			select.add(opchoice);
			if (crepl == null) {
				break;
			}
		}

		sort = new SelectField(decode(27778, -1258), title, decode(27778, -1258), select, context.getLocale());
		sort.getSelect().setOnChange(decode(27890, 15528));

		return sort;
	}

	/**
	 * Determine the date that a given year starts.
	 *
	 * @param yy
	 *            The year in which to determine the date.
	 * @param ofset
	 *            The offset from <code>yy</code> in years when determining the
	 *            date. Positive for forward in time, neutral for this date, and
	 *            negative for prior date.
	 *
	 * @return Timestamp value for the requested date.
	 */
	protected static final Timestamp yearStart(String yy, int ofset) {
		Calendar date = Calendar.getInstance();
		date.set(Calendar.YEAR, Integer.parseInt(yy) + ofset);
		date.set(Calendar.MONTH, Calendar.JANUARY);
		date.set(Calendar.DATE, 1);
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		return new Timestamp(date.getTime().getTime());
	}

	private static SQLException asSql(SQLException e) {
		return e;
	}

	// Decodes an encoded string constant and caches the result.
	private static String decode(int key, int seed) {
		int index = (key ^ 0x6ce1) & 0xffff;
		// If we haven't decoded this one yet, go do so.
		if (cache[index] == null) {
			char[] unicode = strings[index].toCharArray();
			int shift;
			switch (unicode[0] & 255) {
				case 0: {
					shift = 94;
					break;
				}
				case 1: {
					shift = 122;
					break;
				}
				case 2: {
					shift = 38;
					break;
				}
				case 3: {
					shift = 6;
					break;
				}
				case 4: {
					shift = 224;
					break;
				}
				case 5: {
					shift = 166;
					break;
				}
				case 6: {
					shift = 115;
					break;
				}
				case 7: {
					shift = 210;
					break;
				}
				case 8: {
					shift = 131;
					break;
				}
				case 9: {
					shift = 26;
					break;
				}
				case 10: {
					shift = 84;
					break;
				}
				case 11: {
					shift = 167;
					break;
				}
				case 12: {
					shift = 128;
					break;
				}
				case 13: {
					shift = 164;
					break;
				}
				case 14: {
					shift = 229;
					break;
				}
				case 15: {
					shift = 133;
					break;
				}
				case 16: {
					shift = 251;
					break;
				}
				case 17: {
					shift = 207;
					break;
				}
				case 18: {
					shift = 80;
					break;
				}
				case 19: {
					shift = 175;
					break;
				}
				case 20: {
					shift = 154;
					break;
				}
				case 21: {
					shift = 67;
					break;
				}
				case 22: {
					shift = 135;
					break;
				}
				case 23: {
					shift = 129;
					break;
				}
				case 24: {
					shift = 28;
					break;
				}
				case 25: {
					shift = 78;
					break;
				}
				case 26: {
					shift = 27;
					break;
				}
				case 27: {
					shift = 218;
					break;
				}
				case 28: {
					shift = 194;
					break;
				}
				case 29: {
					shift = 163;
					break;
				}
				case 30: {
					shift = 35;
					break;
				}
				case 31: {
					shift = 246;
					break;
				}
				case 32: {
					shift = 157;
					break;
				}
				case 33: {
					shift = 60;
					break;
				}
				case 34: {
					shift = 69;
					break;
				}
				case 35: {
					shift = 137;
					break;
				}
				case 36: {
					shift = 168;
					break;
				}
				case 37: {
					shift = 97;
					break;
				}
				case 38: {
					shift = 83;
					break;
				}
				case 39: {
					shift = 45;
					break;
				}
				case 40: {
					shift = 117;
					break;
				}
				case 41: {
					shift = 119;
					break;
				}
				case 42: {
					shift = 76;
					break;
				}
				case 43: {
					shift = 54;
					break;
				}
				case 44: {
					shift = 106;
					break;
				}
				case 45: {
					shift = 198;
					break;
				}
				case 46: {
					shift = 56;
					break;
				}
				case 47: {
					shift = 201;
					break;
				}
				case 48: {
					shift = 124;
					break;
				}
				case 49: {
					shift = 148;
					break;
				}
				case 50: {
					shift = 152;
					break;
				}
				case 51: {
					shift = 102;
					break;
				}
				case 52: {
					shift = 173;
					break;
				}
				case 53: {
					shift = 153;
					break;
				}
				case 54: {
					shift = 216;
					break;
				}
				case 55: {
					shift = 5;
					break;
				}
				case 56: {
					shift = 171;
					break;
				}
				case 57: {
					shift = 70;
					break;
				}
				case 58: {
					shift = 20;
					break;
				}
				case 59: {
					shift = 253;
					break;
				}
				case 60: {
					shift = 95;
					break;
				}
				case 61: {
					shift = 252;
					break;
				}
				case 62: {
					shift = 68;
					break;
				}
				case 63: {
					shift = 145;
					break;
				}
				case 64: {
					shift = 219;
					break;
				}
				case 65: {
					shift = 217;
					break;
				}
				case 66: {
					shift = 254;
					break;
				}
				case 67: {
					shift = 132;
					break;
				}
				case 68: {
					shift = 170;
					break;
				}
				case 69: {
					shift = 225;
					break;
				}
				case 70: {
					shift = 223;
					break;
				}
				case 71: {
					shift = 87;
					break;
				}
				case 72: {
					shift = 221;
					break;
				}
				case 73: {
					shift = 16;
					break;
				}
				case 74: {
					shift = 187;
					break;
				}
				case 75: {
					shift = 9;
					break;
				}
				case 76: {
					shift = 0;
					break;
				}
				case 77: {
					shift = 44;
					break;
				}
				case 78: {
					shift = 17;
					break;
				}
				case 79: {
					shift = 241;
					break;
				}
				case 80: {
					shift = 31;
					break;
				}
				case 81: {
					shift = 120;
					break;
				}
				case 82: {
					shift = 231;
					break;
				}
				case 83: {
					shift = 92;
					break;
				}
				case 84: {
					shift = 79;
					break;
				}
				case 85: {
					shift = 41;
					break;
				}
				case 86: {
					shift = 40;
					break;
				}
				case 87: {
					shift = 143;
					break;
				}
				case 88: {
					shift = 63;
					break;
				}
				case 89: {
					shift = 220;
					break;
				}
				case 90: {
					shift = 75;
					break;
				}
				case 91: {
					shift = 186;
					break;
				}
				case 92: {
					shift = 25;
					break;
				}
				case 93: {
					shift = 233;
					break;
				}
				case 94: {
					shift = 71;
					break;
				}
				case 95: {
					shift = 29;
					break;
				}
				case 96: {
					shift = 161;
					break;
				}
				case 97: {
					shift = 139;
					break;
				}
				case 98: {
					shift = 181;
					break;
				}
				case 99: {
					shift = 200;
					break;
				}
				case 100: {
					shift = 65;
					break;
				}
				case 101: {
					shift = 24;
					break;
				}
				case 102: {
					shift = 214;
					break;
				}
				case 103: {
					shift = 110;
					break;
				}
				case 104: {
					shift = 104;
					break;
				}
				case 105: {
					shift = 96;
					break;
				}
				case 106: {
					shift = 112;
					break;
				}
				case 107: {
					shift = 118;
					break;
				}
				case 108: {
					shift = 172;
					break;
				}
				case 109: {
					shift = 11;
					break;
				}
				case 110: {
					shift = 3;
					break;
				}
				case 111: {
					shift = 240;
					break;
				}
				case 112: {
					shift = 98;
					break;
				}
				case 113: {
					shift = 49;
					break;
				}
				case 114: {
					shift = 176;
					break;
				}
				case 115: {
					shift = 149;
					break;
				}
				case 116: {
					shift = 248;
					break;
				}
				case 117: {
					shift = 249;
					break;
				}
				case 118: {
					shift = 103;
					break;
				}
				case 119: {
					shift = 105;
					break;
				}
				case 120: {
					shift = 255;
					break;
				}
				case 121: {
					shift = 150;
					break;
				}
				case 122: {
					shift = 142;
					break;
				}
				case 123: {
					shift = 183;
					break;
				}
				case 124: {
					shift = 180;
					break;
				}
				case 125: {
					shift = 136;
					break;
				}
				case 126: {
					shift = 33;
					break;
				}
				case 127: {
					shift = 193;
					break;
				}
				case 128: {
					shift = 100;
					break;
				}
				case 129: {
					shift = 42;
					break;
				}
				case 130: {
					shift = 182;
					break;
				}
				case 131: {
					shift = 113;
					break;
				}
				case 132: {
					shift = 43;
					break;
				}
				case 133: {
					shift = 116;
					break;
				}
				case 134: {
					shift = 227;
					break;
				}
				case 135: {
					shift = 146;
					break;
				}
				case 136: {
					shift = 32;
					break;
				}
				case 137: {
					shift = 114;
					break;
				}
				case 138: {
					shift = 192;
					break;
				}
				case 139: {
					shift = 185;
					break;
				}
				case 140: {
					shift = 108;
					break;
				}
				case 141: {
					shift = 86;
					break;
				}
				case 142: {
					shift = 48;
					break;
				}
				case 143: {
					shift = 191;
					break;
				}
				case 144: {
					shift = 244;
					break;
				}
				case 145: {
					shift = 138;
					break;
				}
				case 146: {
					shift = 46;
					break;
				}
				case 147: {
					shift = 30;
					break;
				}
				case 148: {
					shift = 158;
					break;
				}
				case 149: {
					shift = 4;
					break;
				}
				case 150: {
					shift = 206;
					break;
				}
				case 151: {
					shift = 204;
					break;
				}
				case 152: {
					shift = 101;
					break;
				}
				case 153: {
					shift = 165;
					break;
				}
				case 154: {
					shift = 53;
					break;
				}
				case 155: {
					shift = 72;
					break;
				}
				case 156: {
					shift = 51;
					break;
				}
				case 157: {
					shift = 239;
					break;
				}
				case 158: {
					shift = 13;
					break;
				}
				case 159: {
					shift = 111;
					break;
				}
				case 160: {
					shift = 155;
					break;
				}
				case 161: {
					shift = 22;
					break;
				}
				case 162: {
					shift = 199;
					break;
				}
				case 163: {
					shift = 125;
					break;
				}
				case 164: {
					shift = 179;
					break;
				}
				case 165: {
					shift = 90;
					break;
				}
				case 166: {
					shift = 109;
					break;
				}
				case 167: {
					shift = 99;
					break;
				}
				case 168: {
					shift = 212;
					break;
				}
				case 169: {
					shift = 144;
					break;
				}
				case 170: {
					shift = 85;
					break;
				}
				case 171: {
					shift = 81;
					break;
				}
				case 172: {
					shift = 57;
					break;
				}
				case 173: {
					shift = 12;
					break;
				}
				case 174: {
					shift = 151;
					break;
				}
				case 175: {
					shift = 88;
					break;
				}
				case 176: {
					shift = 141;
					break;
				}
				case 177: {
					shift = 59;
					break;
				}
				case 178: {
					shift = 245;
					break;
				}
				case 179: {
					shift = 159;
					break;
				}
				case 180: {
					shift = 188;
					break;
				}
				case 181: {
					shift = 195;
					break;
				}
				case 182: {
					shift = 123;
					break;
				}
				case 183: {
					shift = 127;
					break;
				}
				case 184: {
					shift = 23;
					break;
				}
				case 185: {
					shift = 36;
					break;
				}
				case 186: {
					shift = 15;
					break;
				}
				case 187: {
					shift = 226;
					break;
				}
				case 188: {
					shift = 208;
					break;
				}
				case 189: {
					shift = 250;
					break;
				}
				case 190: {
					shift = 215;
					break;
				}
				case 191: {
					shift = 211;
					break;
				}
				case 192: {
					shift = 47;
					break;
				}
				case 193: {
					shift = 213;
					break;
				}
				case 194: {
					shift = 73;
					break;
				}
				case 195: {
					shift = 34;
					break;
				}
				case 196: {
					shift = 147;
					break;
				}
				case 197: {
					shift = 156;
					break;
				}
				case 198: {
					shift = 209;
					break;
				}
				case 199: {
					shift = 7;
					break;
				}
				case 200: {
					shift = 50;
					break;
				}
				case 201: {
					shift = 37;
					break;
				}
				case 202: {
					shift = 140;
					break;
				}
				case 203: {
					shift = 134;
					break;
				}
				case 204: {
					shift = 160;
					break;
				}
				case 205: {
					shift = 236;
					break;
				}
				case 206: {
					shift = 177;
					break;
				}
				case 207: {
					shift = 162;
					break;
				}
				case 208: {
					shift = 178;
					break;
				}
				case 209: {
					shift = 89;
					break;
				}
				case 210: {
					shift = 247;
					break;
				}
				case 211: {
					shift = 39;
					break;
				}
				case 212: {
					shift = 235;
					break;
				}
				case 213: {
					shift = 205;
					break;
				}
				case 214: {
					shift = 66;
					break;
				}
				case 215: {
					shift = 130;
					break;
				}
				case 216: {
					shift = 58;
					break;
				}
				case 217: {
					shift = 62;
					break;
				}
				case 218: {
					shift = 234;
					break;
				}
				case 219: {
					shift = 121;
					break;
				}
				case 220: {
					shift = 228;
					break;
				}
				case 221: {
					shift = 184;
					break;
				}
				case 222: {
					shift = 202;
					break;
				}
				case 223: {
					shift = 14;
					break;
				}
				case 224: {
					shift = 18;
					break;
				}
				case 225: {
					shift = 169;
					break;
				}
				case 226: {
					shift = 237;
					break;
				}
				case 227: {
					shift = 230;
					break;
				}
				case 228: {
					shift = 55;
					break;
				}
				case 229: {
					shift = 82;
					break;
				}
				case 230: {
					shift = 64;
					break;
				}
				case 231: {
					shift = 21;
					break;
				}
				case 232: {
					shift = 238;
					break;
				}
				case 233: {
					shift = 197;
					break;
				}
				case 234: {
					shift = 61;
					break;
				}
				case 235: {
					shift = 107;
					break;
				}
				case 236: {
					shift = 10;
					break;
				}
				case 237: {
					shift = 8;
					break;
				}
				case 238: {
					shift = 232;
					break;
				}
				case 239: {
					shift = 1;
					break;
				}
				case 240: {
					shift = 19;
					break;
				}
				case 241: {
					shift = 2;
					break;
				}
				case 242: {
					shift = 243;
					break;
				}
				case 243: {
					shift = 222;
					break;
				}
				case 244: {
					shift = 52;
					break;
				}
				case 245: {
					shift = 74;
					break;
				}
				case 246: {
					shift = 203;
					break;
				}
				case 247: {
					shift = 174;
					break;
				}
				case 248: {
					shift = 189;
					break;
				}
				case 249: {
					shift = 196;
					break;
				}
				case 250: {
					shift = 190;
					break;
				}
				case 251: {
					shift = 93;
					break;
				}
				case 252: {
					shift = 126;
					break;
				}
				case 253: {
					shift = 242;
					break;
				}
				case 254: {
					shift = 77;
					break;
				}
				default: {
					shift = 91;
					break;
				}
			}
			// Seeds for the even and odd characters, taken from the low and
			// high byte of the seed argument.
			int a = ((seed & 65535) & 255) - shift;
			if (a < 0) {
				a += 256;
			}
			int b = ((seed & 65535) >>> 8) - shift;
			if (b < 0) {
				b += 256;
			}
			for (int i = 0; i < unicode.length; i++) {
				if (i % 2 == 0) {
					unicode[i] = (char) (a ^ unicode[i]);
					// Rotate the seed right by three bits and mix in the decoded char.
					a = (((a >>> 3) | (a << 5)) ^ unicode[i]) & 0xff;
				} else {
					unicode[i] = (char) (b ^ unicode[i]);
					b = (((b >>> 3) | (b << 5)) ^ unicode[i]) & 0xff;
				}
			}
			cache[index] = new String(unicode).intern();
		}
		return cache[index];
	}

}
