/*
 * Builds a user report that pairs each user with their group memberships and sends it to an
 * OutputFormatter. generate reads the filter options from the request into instance fields, then
 * runs three prepared queries in turn. The first loads user records into a list, the second loads
 * membership records into a map keyed by user key plus group key, and the third yields one row per
 * output section. The query builders read those same fields, so the fields must be set before any
 * query text is built. SQL fragments, column names and resource keys are all fetched through
 * decodeString from a static string table.
 */
package com.lorlator.custom.ccs.newreports.userattrreport;

import com.lorlator.db.ResultSetReader;
import com.lorlator.appl.permission.constants.PermissionConstants;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.report.wizard.criteria.UserAttr;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;
import com.lorlator.util.ParamParser;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds its filter options in mutable fields that each generate call overwrites, so two concurrent
 * generate calls on one instance would mix their filters.
 */
public class UserReportGenerator implements ReportGenerator {

	/**
	 * Receives every header, subtitle and row, and is closed in generate's final finally block
	 * once writing ends or fails.
	 */
	private final OutputFormatter formatter;
	/**
	 * The eight attribute slots line up with usrRec indexes 10 to 17 in fillRowCells, slot N
	 * reading index 9 + N.
	 */
	private final UserAttr userAttr1 = new UserAttr(1, PermissionConstants.USER_ATTRIBUTE_1);
	private final UserAttr userAttr2 = new UserAttr(2, PermissionConstants.USER_ATTRIBUTE_2);
	private final UserAttr userAttr3 = new UserAttr(3, PermissionConstants.USER_ATTRIBUTE_3);
	private final UserAttr userAttr4 = new UserAttr(4, PermissionConstants.USER_ATTRIBUTE_4);
	private final UserAttr userAttr5 = new UserAttr(5, PermissionConstants.USER_ATTRIBUTE_5);
	private final UserAttr userAttr6 = new UserAttr(6, PermissionConstants.USER_ATTRIBUTE_6);
	private final UserAttr userAttr7 = new UserAttr(7, PermissionConstants.USER_ATTRIBUTE_7);
	private final UserAttr userAttr8 = new UserAttr(8, PermissionConstants.USER_ATTRIBUTE_8);
	/**
	 * Optional start-date filter; when null, no date condition is appended to the filter or group
	 * query and no timestamp is bound.
	 */
	private Timestamp istart = null;
	/**
	 * Bound as the first parameter of all three queries, so every query text must place its name
	 * placeholder first.
	 */
	private String nameFilter = "";
	/**
	 * Built from the split groups request value; the set drops duplicate group entries, and it
	 * feeds the IN clause of both the group query and the select query.
	 */
	private Set<String> setSelectGroups = null;
	/**
	 * When null or empty, buildFilterQuery adds neither the status fragment nor its IN clause, and
	 * generate binds no status values.
	 */
	private Set<String> setSelectStatus = null;

	public UserReportGenerator(final OutputFormatter formatter) {
		this.formatter = formatter;
	}

	/**
	 * Runs three queries in a fixed order, users then memberships then sections, because
	 * writeReport needs the finished user list and membership map before it writes any section.
	 */
	@Override
	public void generate(final ReportContext context) throws SQLException, ReportWizardException {
		final ResourceBundle res = context.getResourceBundle();
		final Connection con = context.getConnection();
		final HttpServletRequest request = context.getRequest();
		// Holds the 17 base column labels, one per cell that fillRowCells fills, so adding or
		// reordering a label here requires the same change there.
		final List<String> headerlist = new ArrayList<String>();
		ViewContext[] _pc = UserAttrReport.getGuard();
		headerlist.add(res.getString(decodeString(25284, 1548)));
		headerlist.add(res.getString(decodeString(25243, -24647)));
		headerlist.add(res.getString(decodeString(25279, 14834)));
		headerlist.add(res.getString(decodeString(25329, 13584)));
		headerlist.add(res.getString(decodeString(25265, 31671)));
		headerlist.add(res.getString(decodeString(25268, 31538)));
		headerlist.add(res.getString(decodeString(25343, 30075)));
		headerlist.add(res.getString(decodeString(25293, 608)));
		headerlist.add(res.getString(decodeString(25326, -29442)));
		headerlist.add(res.getString(decodeString(25266, -6240)));
		headerlist.add(res.getString(decodeString(25285, 18024)));
		headerlist.add(res.getString(decodeString(25283, 15080)));
		headerlist.add(res.getString(decodeString(25219, -5088)));
		headerlist.add(res.getString(decodeString(25245, 844)));
		headerlist.add(res.getString(decodeString(25230, -19065)));
		headerlist.add(res.getString(decodeString(25338, -11505)));
		headerlist.add(res.getString(decodeString(25315, 8299)));
		// Filter fields are assigned before any build*Query call, since those builders decide
		// which fragments to append from these values.
		nameFilter = Utility.getRequestValue(ReportOptionsKey.NAME_FILTER.toString(), request);
		setSelectGroups = new HashSet<String>(
				ParamParser.split(Utility.getRequestValue(ReportOptionsKey.GROUPS.toString(), request), ""));
		setSelectStatus = ReportOptionsKey.STATUS.getValues(context);
		// Parsed with the context calendar, so the bound timestamp follows the user's calendar
		// settings rather than the server default.
		istart = EKPDate.getTimestamp(ReportOptionsKey.START_DATE.toString(), request, context.getCalendar());
		// Each attribute is prepared for display only when its setting is enabled, yet
		// fillRowCells still converts all eight slots for every row.
		if (context.getContextManager().getSettings().getUserAttribute1Setting().isEnabled()) {
			userAttr1.setupDisplayValue(context.getContextManager(), con);
		}
		if (context.getContextManager().getSettings().getUserAttribute2Setting().isEnabled()) {
			userAttr2.setupDisplayValue(context.getContextManager(), con);
		}
		if (context.getContextManager().getSettings().getUserAttribute3Setting().isEnabled()) {
			userAttr3.setupDisplayValue(context.getContextManager(), con);
		}
		if (context.getContextManager().getSettings().getUserAttribute4Setting().isEnabled()) {
			userAttr4.setupDisplayValue(context.getContextManager(), con);
		}
		if (context.getContextManager().getSettings().getUserAttribute5Setting().isEnabled()) {
			userAttr5.setupDisplayValue(context.getContextManager(), con);
		}
		if (context.getContextManager().getSettings().getUserAttribute6Setting().isEnabled()) {
			userAttr6.setupDisplayValue(context.getContextManager(), con);
		}
		if (context.getContextManager().getSettings().getUserAttribute7Setting().isEnabled()) {
			userAttr7.setupDisplayValue(context.getContextManager(), con);
		}
		if (context.getContextManager().getSettings().getUserAttribute8Setting().isEnabled()) {
			userAttr8.setupDisplayValue(context.getContextManager(), con);
		}

		final String qryUser = this.buildFilterQuery();

		List<String[]> lstUser = new ArrayList<String[]>();
		PreparedStatement ps = con.prepareStatement(qryUser);
		try {
			// Placeholders are bound in the order the filter query appends them: name, then each
			// status, then the start date. With two statuses that gives name at 1, statuses at 2
			// and 3, and timestamp at 4.
			int i = 1;
			try {
				ps.setString(i++, nameFilter);
				// This condition must match the one in buildFilterQuery, or the bound values and
				// the placeholders would fall out of step.
				if ((this.setSelectStatus != null) && (!this.setSelectStatus.isEmpty()))
					i = Utility.bindValues(i, ps, this.setSelectStatus);
				if (this.istart != null) {
					ps.setTimestamp(i++, this.istart);
				}
			} catch (SQLException e) {
				// unwrapSqlException returns its argument unchanged, so the original SQLException
				// and its stack trace propagate.
				throw unwrapSqlException(e);
			}

			readUsers(ps, context, lstUser);
		} finally {
			ps.close();
		}
		// Each key is a user key concatenated with a group key, in the same order writeReport uses
		// when it looks a membership up.
		final Map<String, ArrayList<String[]>> mapGroups = new HashMap<String, ArrayList<String[]>>();
		final String qryGroup = this.buildGroupQuery();
		ps = con.prepareStatement(qryGroup);
		try {
			int i = 1;
			// Groups are bound without an emptiness check, matching buildGroupQuery, which always
			// appends the group IN clause.
			ps.setString(i++, nameFilter);
			i = Utility.bindValues(i, ps, setSelectGroups, true);

			try {
				if (this.istart != null) {
					ps.setTimestamp(i++, this.istart);
				}
			} catch (SQLException e) {
				throw unwrapSqlException(e);
			}

			readGroups(ps, mapGroups);
		} finally {
			ps.close();
		}

		// The select query takes only the name and group placeholders, with no status or date
		// condition.
		final String qrySelect = this.buildSelectQuery();
		ps = con.prepareStatement(qrySelect);
		try {
			int i = 1;
			ps.setString(i++, nameFilter);
			// The returned index is ignored because nothing more is bound after the groups.
			Utility.bindValues(i, ps, setSelectGroups, true);

			writeReport(ps, context, res, headerlist, lstUser, mapGroups);
		} finally {
			ps.close();
			// Closing the formatter here runs even when writeReport throws, after the statement is
			// closed.
			this.formatter.close();
		}
		if (_pc != null)
			ViewContext.register(decodeString(25239, -12229));
	}

	/**
	 * Writes one section per row of the select query, with a row per user and
	 * group membership.
	 */
	private final void writeReport(final PreparedStatement ps, final ReportContext context, final ResourceBundle res,
			final List<String> colHeaders, final List<String[]> lstUser,
			final Map<String, ArrayList<String[]>> mapGroups) throws SQLException {
		ViewContext[] _pc = UserAttrReport.getGuard();
		// Stays true until the first section row arrives; if it is still true after the loop, the
		// query returned nothing and an empty report is written instead.
		boolean isFirst = true;
		// Start index passed to fillRowCells, reset to 0 after each row, so user cells always
		// begin at column 0.
		int totalHeaders = 0;
		final ResultSet results = ps.executeQuery();
		try {
			while (results.next()) {
				// Joined with the user key to find this section's memberships in mapGroups.
				final String groupKey = ResultSetReader.getString(results, decodeString(25320, 25986));
				// An empty flag value means the matching optional column is shown; any other value
				// hides both its header and its cells.
				final String column3Flag = ResultSetReader.getString(results, decodeString(25256, -24243));
				final String column4Flag = ResultSetReader.getString(results, decodeString(25234, 15529));
				final String dateFlag = ResultSetReader.getString(results, decodeString(25261, 9176));

				try {
					// Section-specific labels are appended to the shared base list and removed
					// again after writeHeaders, so the next section starts from the 17 base
					// labels.
					colHeaders.add(res.getString(ResultSetReader.getString(results, decodeString(25313, 1631))));
					if (dateFlag.equalsIgnoreCase(""))
						colHeaders.add(res.getString(ResultSetReader.getString(results, decodeString(25290, 1397))));
				} catch (SQLException _ex) {
					throw unwrapSqlException(_ex);
				}
				try {
					if (column3Flag.equalsIgnoreCase(""))
						colHeaders.add(res.getString(ResultSetReader.getString(results, decodeString(25236, 6486))));
				} catch (SQLException _ex) {
					throw unwrapSqlException(_ex);
				}
				try {
					if (column4Flag.equalsIgnoreCase(""))
						colHeaders.add(res.getString(ResultSetReader.getString(results, decodeString(25250, -20065))));
				} catch (SQLException _ex) {
					throw unwrapSqlException(_ex);
				}

				// The snapshot length fixes the row width, for example 17 base columns plus group,
				// date, column 3 and column 4 gives 21.
				final String[] headersArr = colHeaders.toArray(new String[colHeaders.size()]);
				// The first section opens the report itself; each later section first closes the
				// previous section's table and section.
				if (isFirst) {
					this.formatter.startReport(res.getString(decodeString(25229, -23663)),
							res.getString(decodeString(25318, -32091)), new String[0]);
					if (context.getUser() != null) {
						this.formatter.writeSubtitle(context.getMessage(decodeString(25274, -26276)));
						if (_pc != null) {
							this.formatter.endTable();
							this.formatter.endSection();
						}
					}
				} else {
					this.formatter.endTable();
					this.formatter.endSection();
				}
				this.formatter.writeSubtitle(ResultSetReader.getString(results, decodeString(25273, -21401))
						+ decodeString(25231, 19078) + ResultSetReader.getString(results, decodeString(25257, 19973)));
				this.formatter.writeHeaders(headersArr);
				// Removal is by value, so each call drops the first matching label and is a no-op
				// for a label that was never added.
				colHeaders.remove(res.getString(ResultSetReader.getString(results, decodeString(25313, 1631))));
				colHeaders.remove(res.getString(ResultSetReader.getString(results, decodeString(25236, 6486))));
				colHeaders.remove(res.getString(ResultSetReader.getString(results, decodeString(25250, -20065))));
				colHeaders.remove(res.getString(ResultSetReader.getString(results, decodeString(25290, 1397))));
				isFirst = false;
				// Every row array for this section gets this length, so the cells written below
				// must total exactly rcount.
				final int rcount = headersArr.length;
				final Iterator<String[]> itr = lstUser.iterator();
				while (itr.hasNext()) {
					final String[] usrRec = itr.next();
					// Users with no membership under this section's group key still get one row,
					// with blank group columns.
					List<String[]> resList = mapGroups.get(usrRec[0] + groupKey);
					if (resList == null) {
						final CellValue _row[] = new CellValue[rcount];
						// fillRowCells returns the next free index, 17 when it starts at 0, where
						// the group cells begin.
						int cell = fillRowCells(context, res, totalHeaders, usrRec, _row);
						// Blank cells are added under the same flag checks as the headers, so the
						// row width matches rcount.
						_row[cell++] = CellFactory.text("");
						if (dateFlag.equalsIgnoreCase(""))
							_row[cell++] = CellFactory.text("");
						if (column3Flag.equalsIgnoreCase(""))
							_row[cell++] = CellFactory.text("");
						if (column4Flag.equalsIgnoreCase(""))
							_row[cell++] = CellFactory.text("");
						this.formatter.writeRow(_row);
						totalHeaders = 0;
						if (_pc == null)
							continue;
					}
					// Writes one row per membership record, repeating the user's base cells on
					// each row.
					final Iterator<String[]> itr1 = resList.iterator();
					while (itr1.hasNext()) {
						final String[] groupRec = itr1.next();
						final CellValue _row[] = new CellValue[rcount];
						int cell = fillRowCells(context, res, totalHeaders, usrRec, _row);
						_row[cell++] = CellFactory.text(groupRec[0]);
						// groupRec[1] holds epoch milliseconds as text, or an empty string when
						// the timestamp was null, so empty input yields a blank cell rather than a
						// parse.
						if (dateFlag.equalsIgnoreCase(""))
							if (groupRec[1].equals(""))
								_row[cell++] = CellFactory.text("");
							else
								_row[cell++] = CellFactory.date(new Date(Long.valueOf(groupRec[1])));
						if (column3Flag.equalsIgnoreCase(""))
							_row[cell++] = CellFactory.text(groupRec[2]);
						if (column4Flag.equalsIgnoreCase(""))
							_row[cell++] = CellFactory.text(groupRec[3]);
						this.formatter.writeRow(_row);
						totalHeaders = 0;
						if (_pc != null)
							break;
					}
					if (_pc != null)
						break;
				}
				if (_pc != null)
					break;
			}

			// No section rows means startReport was never called, so the report is opened here
			// with only the base headers and then marked empty.
			if (isFirst) {
				final String headers[] = colHeaders.toArray(new String[colHeaders.size()]);
				this.formatter.startReport(res.getString(decodeString(25229, -23663)),
						res.getString(decodeString(25318, -32091)), headers);
				if (context.getUser() != null) {
					this.formatter.writeSubtitle(context.getMessage(decodeString(25274, -26276)));
				}
				this.formatter.writeEmpty();
				if (_pc == null)
					return;
			}
			// Closes the table and section left open by the last section written in the loop.
			this.formatter.endTable();
			this.formatter.endSection();
		} finally {
			results.close();
		}
	}

	/**
	 * Copies usrRec[1] to usrRec[17] into consecutive cells from totalHeaders and returns the
	 * index after the last cell written, e.g. 0 in gives 17 out. usrRec[0] is the join key and is
	 * not displayed. The first nine values become text cells, and the eight attribute values are
	 * converted by their UserAttr using the bundle locale and the context time zone.
	 */
	private int fillRowCells(ReportContext context, ResourceBundle res, int totalHeaders, final String[] usrRec,
			final CellValue[] _row) {
		_row[totalHeaders++] = CellFactory.text(usrRec[1]);
		_row[totalHeaders++] = CellFactory.text(usrRec[2]);
		_row[totalHeaders++] = CellFactory.text(usrRec[3]);
		_row[totalHeaders++] = CellFactory.text(usrRec[4]);
		_row[totalHeaders++] = CellFactory.text(usrRec[5]);
		_row[totalHeaders++] = CellFactory.text(usrRec[6]);
		_row[totalHeaders++] = CellFactory.text(usrRec[7]);
		_row[totalHeaders++] = CellFactory.text(usrRec[8]);
		_row[totalHeaders++] = CellFactory.text(usrRec[9]);
		_row[totalHeaders++] = userAttr1.db2CellValue(usrRec[10], res.getLocale(), context.getTimeZone());
		_row[totalHeaders++] = userAttr2.db2CellValue(usrRec[11], res.getLocale(), context.getTimeZone());
		_row[totalHeaders++] = userAttr3.db2CellValue(usrRec[12], res.getLocale(), context.getTimeZone());
		_row[totalHeaders++] = userAttr4.db2CellValue(usrRec[13], res.getLocale(), context.getTimeZone());
		_row[totalHeaders++] = userAttr5.db2CellValue(usrRec[14], res.getLocale(), context.getTimeZone());
		_row[totalHeaders++] = userAttr6.db2CellValue(usrRec[15], res.getLocale(), context.getTimeZone());
		_row[totalHeaders++] = userAttr7.db2CellValue(usrRec[16], res.getLocale(), context.getTimeZone());
		_row[totalHeaders++] = userAttr8.db2CellValue(usrRec[17], res.getLocale(), context.getTimeZone());
		return totalHeaders;
	}

	private final void readUsers(final PreparedStatement ps, final ReportContext context, final List<String[]> lstUser)
			throws SQLException {
		// Supplies the formatting applied to the two name columns that make up data[4].
		final NameFormat nameFormat = context.getNameFormat();
		ViewContext[] _pc = UserAttrReport.getGuard();
		ResultSet r = ps.executeQuery();
		try {
			while (r.next()) {
				// The layout has 18 slots: index 0 is the join key, 1 to 9 are display fields, and
				// 10 to 17 are raw values for attributes 1 to 8, the indexes fillRowCells reads.
				final String[] data = new String[18];
				data[0] = ResultSetReader.getString(r, decodeString(25248, -14725));
				data[1] = ResultSetReader.getString(r, decodeString(25295, 15959));
				data[2] = ResultSetReader.getString(r, decodeString(25269, 29450));
				data[3] = ResultSetReader.getString(r, decodeString(25334, -24926));
				// Two columns are merged into a single display name with the context's NameFormat.
				data[4] = nameFormat.formatName(ResultSetReader.getString(r, decodeString(25217, 29318)),
						ResultSetReader.getString(r, decodeString(25267, 2539)));
				data[5] = ResultSetReader.getString(r, decodeString(25242, 25625));
				data[6] = ResultSetReader.getString(r, decodeString(25339, -2728));
				data[7] = ResultSetReader.getString(r, decodeString(25260, -23390));
				data[8] = ResultSetReader.getString(r, decodeString(25233, -7495));
				data[9] = ResultSetReader.getString(r, decodeString(25316, -8008));
				data[10] = ResultSetReader.getString(r, decodeString(25319, 22121));
				data[11] = ResultSetReader.getString(r, decodeString(25327, 23728));
				data[12] = ResultSetReader.getString(r, decodeString(25264, 12969));
				data[13] = ResultSetReader.getString(r, decodeString(25331, -999));
				data[14] = ResultSetReader.getString(r, decodeString(25244, -1479));
				data[15] = ResultSetReader.getString(r, decodeString(25333, -25219));
				data[16] = ResultSetReader.getString(r, decodeString(25323, 3323));
				data[17] = ResultSetReader.getString(r, decodeString(25251, 20940));
				// Users keep the order in which the query returns them, and writeReport prints
				// them in that order within each section.
				lstUser.add(data);
				if (_pc != null)
					break;
			}
		} finally {
			r.close();
		}
	}

	private final void readGroups(final PreparedStatement ps, final Map<String, ArrayList<String[]>> mapGroups)
			throws SQLException {
		ViewContext[] _pc = UserAttrReport.getGuard();
		ResultSet r = ps.executeQuery();
		try {
			while (r.next()) {
				// The key concatenates a user key with a group key, matching usrRec[0] + groupKey
				// in writeReport.
				final String key = ResultSetReader.getString(r, decodeString(25335, 5973))
						+ ResultSetReader.getString(r, decodeString(25320, 25986));
				final String[] data = new String[4];
				try {
					data[0] = ResultSetReader.getString(r, decodeString(25291, -1211));
					// Column 3 is read by position, not by name. A null value becomes an empty
					// string; otherwise its milliseconds are stored as text, e.g. 1000 ms becomes
					// "1000".
					if (ResultSetReader.getTimestamp(r, 3) == null)
						data[1] = ""; //$NON-NLS-1$
					else
						data[1] = ResultSetReader.getTimestamp(r, 3).getTime() + ""; //$NON-NLS-1$
				} catch (SQLException _ex) {
					throw unwrapSqlException(_ex);
				}

				data[2] = ResultSetReader.getString(r, decodeString(25246, -24183));
				data[3] = ResultSetReader.getString(r, decodeString(25216, 16753));

				// The first record for a key creates its list; later records with the same key are
				// appended to that list.
				if (mapGroups.get(key) == null) {
					final ArrayList<String[]> lstGroups = new ArrayList<String[]>();
					lstGroups.add(data);
					mapGroups.put(key, lstGroups);
					if (_pc == null)
						continue;
				}
				mapGroups.get(key).add(data);
				if (_pc != null)
					break;
			}
		} finally {
			r.close();
		}
	}

	/**
	 * Appends fixed fragments and then an IN clause over setSelectGroups, so the placeholders run
	 * name first and then one per group, matching the binding order in generate.
	 */
	private final String buildSelectQuery() {

		final StringBuilder sb = new StringBuilder();
		sb.append(decodeString(25286, 8177));
		sb.append(decodeString(25340, 9515));
		sb.append(decodeString(25278, 10440));
		sb.append(decodeString(25328, 32755));
		sb.append(decodeString(25221, 10950));
		sb.append(decodeString(25262, -11889));
		sb.append(decodeString(25240, -25931));
		sb.append(decodeString(25292, 4376));
		sb.append(decodeString(25259, -30795));
		sb.append(decodeString(25247, 23213));
		sb.append(decodeString(25325, -30607));
		sb.append(decodeString(25322, -17480));
		sb.append(decodeString(25222, 12918));
		sb.append(decodeString(25258, 30726));
		sb.append(decodeString(25224, -26430));
		sb.append(decodeString(25280, -24894));
		// Shares its column fragment with buildGroupQuery, so both queries filter on the same
		// group set.
		Utility.appendInClause(sb, decodeString(25294, 1141), setSelectGroups);
		sb.append(decodeString(25337, 26048));
		return sb.toString();
	}

	/**
	 * Appends the status condition and its IN clause only for a non-empty status set, and the date
	 * condition only when istart is set. The resulting placeholder order of name, statuses, then
	 * timestamp is the order generate binds them in.
	 */
	private final String buildFilterQuery() {
		final StringBuilder sb = new StringBuilder();
		sb.append(decodeString(25336, -26355));
		sb.append(decodeString(25317, -2737));
		sb.append(decodeString(25342, 10265));
		sb.append(decodeString(25235, -28812));
		sb.append(decodeString(25253, -5613));
		sb.append(decodeString(25249, 7503));
		sb.append(decodeString(25226, -20692));
		sb.append(decodeString(25232, 28170));
		sb.append(decodeString(25321, -16490));
		sb.append(decodeString(25312, -7138));
		sb.append(decodeString(25277, 9509));
		sb.append(decodeString(25272, -4784));
		sb.append(decodeString(25275, -10606));
		sb.append(decodeString(25276, 13596));
		sb.append(decodeString(25288, -16736));
		sb.append(decodeString(25228, -32560));
		sb.append(decodeString(25254, -915));
		sb.append(decodeString(25281, 20248));
		sb.append(decodeString(25241, -15866));
		sb.append(decodeString(25218, -26485));
		sb.append(decodeString(25341, 30647));
		sb.append(decodeString(25225, -10220));
		sb.append(decodeString(25252, 31538));
		// This check and the one before the IN clause must stay identical, or the status fragment
		// and its values would not line up.
		if (this.setSelectStatus != null && !this.setSelectStatus.isEmpty()) {
			sb.append(decodeString(25263, 31785));
		}
		sb.append(decodeString(25271, 31374));
		if (this.setSelectStatus != null && !this.setSelectStatus.isEmpty())
			Utility.appendInClause(sb, decodeString(25332, 31457), this.setSelectStatus);
		if (this.istart != null) {
			// Also used by buildGroupQuery, so both queries apply the same start-date condition.
			sb.append(decodeString(25223, 7830));
		}
		sb.append(decodeString(25287, 1412));
		return sb.toString();
	}
	
    /**
     * The group IN clause is appended unconditionally and the date condition only when istart is
     * set, giving name, groups, then timestamp as the binding order generate follows.
     */
    private final String buildGroupQuery() {
	final StringBuilder sb = new StringBuilder();
	sb.append(decodeString(25220, -19035));
	sb.append(decodeString(25227, -22819));
	sb.append(decodeString(25324, -5112));
	sb.append(decodeString(25330, 19565));
	sb.append(decodeString(25255, -20317));
	sb.append(decodeString(25314, 5045));
	sb.append(decodeString(25238, -20836));
	sb.append(decodeString(25270, 10453));
	sb.append(decodeString(25282, -3584));
	// Also appended in buildFilterQuery before its optional IN clause.
	sb.append(decodeString(25271, 31374));
    Utility.appendInClause(sb, decodeString(25294, 1141), setSelectGroups);
    if (this.istart != null) {
	sb.append(decodeString(25223, 7830));
    }
    sb.append(decodeString(25237, 21567));
    return sb.toString();
    }

    /**
     * Returns the exception unchanged, so each catch-and-rethrow site passes the original
     * SQLException upward.
     */
    private static SQLException unwrapSqlException(final SQLException _ex) {
	return _ex;
    }

	private static final String EMPTY = ""; //$NON-NLS-1$

	/**
	 * Filled once by the static block with 111 entries indexed the same way decodeString indexes
	 * them.
	 */
	private static final String[] encodedStrings;

	/**
	 * Lazily filled cache of decoded results, the same length as encodedStrings, so each index is
	 * decoded at most once per cache miss.
	 */
	private static final String[] decodedStrings;

	// Unpacks the encoded string table used by decodeString.
	static {
		// Each chunk is read from its start position with the current part length, XORed character
		// by character, interned and stored, and the next chunk's length comes from the character
		// that follows it.
		final String[] strings = new String[111];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// The character constant supplies the first chunk's length, 13; later lengths come from
		// the data itself.
		int partLength = '\r';
		int position = -1;
		int key = 83;
		boolean lastBlock = false;
		while (true) {
			position++;
			final char[] chars = data.substring(position, position + partLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				// The mask cycles with period 7 over the character index, and each character is
				// XORed with key ^ mask, so position 7 reuses position 0's mask.
				switch (charIndex % 7) {
				case 0:
					mask = 221;
					break;
				case 1:
					mask = 187;
					break;
				case 2:
					mask = 86;
					break;
				case 3:
					mask = 83;
					break;
				case 4:
					mask = 216;
					break;
				case 5:
					mask = 215;
					break;
				default:
					mask = 222;
					break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			strings[count++] = new String(chars).intern();
			position += partLength;
			// A further chunk is read only while the position is still inside the current data
			// string.
			if (position < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			// After the first block ends, the loop switches once to a second block with its own
			// data, first length and key, then stops when that block ends too.
			lastBlock = true;
			data = "";
			dataLength = "".length();
			partLength = '\t';
			position = -1;
			key = 186;
		}
		encodedStrings = strings;
		// Sized to match the table so that decodeString can use the same index into both arrays.
		decodedStrings = new String[111];
	}

	// Decodes the string at the given index with the given seed and caches it.
	private static String decodeString(int index, int seed) {
		// The index is XORed with 25254 and masked to 16 bits to give the table slot, e.g. 25254
		// maps to slot 0.
		index = (index ^ (short) 25254) & 0xffff;
		if (decodedStrings[index] == null) {
			final char[] chars = encodedStrings[index].toCharArray();
			int tableValue;
			// The low byte of the first character selects a table value; 255 is the only byte with
			// no case, so it falls to the default of 195.
			switch (chars[0] & 0xff) {
			default:
				tableValue = 195;
				break;
			case 0:
				tableValue = 149;
				break;
			case 1:
				tableValue = 150;
				break;
			case 2:
				tableValue = 242;
				break;
			case 3:
				tableValue = 250;
				break;
			case 4:
				tableValue = 204;
				break;
			case 5:
				tableValue = 216;
				break;
			case 6:
				tableValue = 61;
				break;
			case 7:
				tableValue = 21;
				break;
			case 8:
				tableValue = 71;
				break;
			case 9:
				tableValue = 147;
				break;
			case 10:
				tableValue = 207;
				break;
			case 11:
				tableValue = 72;
				break;
			case 12:
				tableValue = 168;
				break;
			case 13:
				tableValue = 114;
				break;
			case 14:
				tableValue = 91;
				break;
			case 15:
				tableValue = 162;
				break;
			case 16:
				tableValue = 15;
				break;
			case 17:
				tableValue = 221;
				break;
			case 18:
				tableValue = 215;
				break;
			case 19:
				tableValue = 20;
				break;
			case 20:
				tableValue = 69;
				break;
			case 21:
				tableValue = 13;
				break;
			case 22:
				tableValue = 38;
				break;
			case 23:
				tableValue = 246;
				break;
			case 24:
				tableValue = 32;
				break;
			case 25:
				tableValue = 233;
				break;
			case 26:
				tableValue = 8;
				break;
			case 27:
				tableValue = 154;
				break;
			case 28:
				tableValue = 171;
				break;
			case 29:
				tableValue = 108;
				break;
			case 30:
				tableValue = 230;
				break;
			case 31:
				tableValue = 102;
				break;
			case 32:
				tableValue = 117;
				break;
			case 33:
				tableValue = 89;
				break;
			case 34:
				tableValue = 90;
				break;
			case 35:
				tableValue = 17;
				break;
			case 36:
				tableValue = 252;
				break;
			case 37:
				tableValue = 57;
				break;
			case 38:
				tableValue = 198;
				break;
			case 39:
				tableValue = 25;
				break;
			case 40:
				tableValue = 83;
				break;
			case 41:
				tableValue = 55;
				break;
			case 42:
				tableValue = 23;
				break;
			case 43:
				tableValue = 67;
				break;
			case 44:
				tableValue = 97;
				break;
			case 45:
				tableValue = 82;
				break;
			case 46:
				tableValue = 40;
				break;
			case 47:
				tableValue = 56;
				break;
			case 48:
				tableValue = 255;
				break;
			case 49:
				tableValue = 225;
				break;
			case 50:
				tableValue = 47;
				break;
			case 51:
				tableValue = 161;
				break;
			case 52:
				tableValue = 16;
				break;
			case 53:
				tableValue = 77;
				break;
			case 54:
				tableValue = 148;
				break;
			case 55:
				tableValue = 247;
				break;
			case 56:
				tableValue = 86;
				break;
			case 57:
				tableValue = 3;
				break;
			case 58:
				tableValue = 158;
				break;
			case 59:
				tableValue = 235;
				break;
			case 60:
				tableValue = 182;
				break;
			case 61:
				tableValue = 81;
				break;
			case 62:
				tableValue = 24;
				break;
			case 63:
				tableValue = 201;
				break;
			case 64:
				tableValue = 144;
				break;
			case 65:
				tableValue = 39;
				break;
			case 66:
				tableValue = 50;
				break;
			case 67:
				tableValue = 167;
				break;
			case 68:
				tableValue = 42;
				break;
			case 69:
				tableValue = 124;
				break;
			case 70:
				tableValue = 203;
				break;
			case 71:
				tableValue = 190;
				break;
			case 72:
				tableValue = 130;
				break;
			case 73:
				tableValue = 92;
				break;
			case 74:
				tableValue = 68;
				break;
			case 75:
				tableValue = 141;
				break;
			case 76:
				tableValue = 66;
				break;
			case 77:
				tableValue = 210;
				break;
			case 78:
				tableValue = 125;
				break;
			case 79:
				tableValue = 211;
				break;
			case 80:
				tableValue = 128;
				break;
			case 81:
				tableValue = 244;
				break;
			case 82:
				tableValue = 6;
				break;
			case 83:
				tableValue = 143;
				break;
			case 84:
				tableValue = 229;
				break;
			case 85:
				tableValue = 62;
				break;
			case 86:
				tableValue = 80;
				break;
			case 87:
				tableValue = 231;
				break;
			case 88:
				tableValue = 241;
				break;
			case 89:
				tableValue = 240;
				break;
			case 90:
				tableValue = 58;
				break;
			case 91:
				tableValue = 64;
				break;
			case 92:
				tableValue = 37;
				break;
			case 93:
				tableValue = 45;
				break;
			case 94:
				tableValue = 119;
				break;
			case 95:
				tableValue = 9;
				break;
			case 96:
				tableValue = 181;
				break;
			case 97:
				tableValue = 160;
				break;
			case 98:
				tableValue = 5;
				break;
			case 99:
				tableValue = 0;
				break;
			case 100:
				tableValue = 189;
				break;
			case 101:
				tableValue = 253;
				break;
			case 102:
				tableValue = 43;
				break;
			case 103:
				tableValue = 217;
				break;
			case 104:
				tableValue = 65;
				break;
			case 105:
				tableValue = 118;
				break;
			case 106:
				tableValue = 220;
				break;
			case 107:
				tableValue = 191;
				break;
			case 108:
				tableValue = 104;
				break;
			case 109:
				tableValue = 243;
				break;
			case 110:
				tableValue = 14;
				break;
			case 111:
				tableValue = 153;
				break;
			case 112:
				tableValue = 145;
				break;
			case 113:
				tableValue = 85;
				break;
			case 114:
				tableValue = 175;
				break;
			case 115:
				tableValue = 178;
				break;
			case 116:
				tableValue = 139;
				break;
			case 117:
				tableValue = 54;
				break;
			case 118:
				tableValue = 19;
				break;
			case 119:
				tableValue = 73;
				break;
			case 120:
				tableValue = 228;
				break;
			case 121:
				tableValue = 120;
				break;
			case 122:
				tableValue = 157;
				break;
			case 123:
				tableValue = 172;
				break;
			case 124:
				tableValue = 169;
				break;
			case 125:
				tableValue = 212;
				break;
			case 126:
				tableValue = 98;
				break;
			case 127:
				tableValue = 227;
				break;
			case 128:
				tableValue = 174;
				break;
			case 129:
				tableValue = 156;
				break;
			case 130:
				tableValue = 142;
				break;
			case 131:
				tableValue = 93;
				break;
			case 132:
				tableValue = 137;
				break;
			case 133:
				tableValue = 12;
				break;
			case 134:
				tableValue = 107;
				break;
			case 135:
				tableValue = 206;
				break;
			case 136:
				tableValue = 52;
				break;
			case 137:
				tableValue = 200;
				break;
			case 138:
				tableValue = 194;
				break;
			case 139:
				tableValue = 155;
				break;
			case 140:
				tableValue = 146;
				break;
			case 141:
				tableValue = 115;
				break;
			case 142:
				tableValue = 18;
				break;
			case 143:
				tableValue = 132;
				break;
			case 144:
				tableValue = 96;
				break;
			case 145:
				tableValue = 209;
				break;
			case 146:
				tableValue = 70;
				break;
			case 147:
				tableValue = 44;
				break;
			case 148:
				tableValue = 129;
				break;
			case 149:
				tableValue = 164;
				break;
			case 150:
				tableValue = 213;
				break;
			case 151:
				tableValue = 234;
				break;
			case 152:
				tableValue = 223;
				break;
			case 153:
				tableValue = 232;
				break;
			case 154:
				tableValue = 202;
				break;
			case 155:
				tableValue = 134;
				break;
			case 156:
				tableValue = 237;
				break;
			case 157:
				tableValue = 193;
				break;
			case 158:
				tableValue = 196;
				break;
			case 159:
				tableValue = 46;
				break;
			case 160:
				tableValue = 186;
				break;
			case 161:
				tableValue = 238;
				break;
			case 162:
				tableValue = 11;
				break;
			case 163:
				tableValue = 35;
				break;
			case 164:
				tableValue = 41;
				break;
			case 165:
				tableValue = 177;
				break;
			case 166:
				tableValue = 239;
				break;
			case 167:
				tableValue = 76;
				break;
			case 168:
				tableValue = 170;
				break;
			case 169:
				tableValue = 109;
				break;
			case 170:
				tableValue = 29;
				break;
			case 171:
				tableValue = 111;
				break;
			case 172:
				tableValue = 138;
				break;
			case 173:
				tableValue = 224;
				break;
			case 174:
				tableValue = 245;
				break;
			case 175:
				tableValue = 179;
				break;
			case 176:
				tableValue = 79;
				break;
			case 177:
				tableValue = 48;
				break;
			case 178:
				tableValue = 166;
				break;
			case 179:
				tableValue = 1;
				break;
			case 180:
				tableValue = 183;
				break;
			case 181:
				tableValue = 59;
				break;
			case 182:
				tableValue = 214;
				break;
			case 183:
				tableValue = 94;
				break;
			case 184:
				tableValue = 126;
				break;
			case 185:
				tableValue = 219;
				break;
			case 186:
				tableValue = 122;
				break;
			case 187:
				tableValue = 163;
				break;
			case 188:
				tableValue = 10;
				break;
			case 189:
				tableValue = 180;
				break;
			case 190:
				tableValue = 113;
				break;
			case 191:
				tableValue = 127;
				break;
			case 192:
				tableValue = 222;
				break;
			case 193:
				tableValue = 95;
				break;
			case 194:
				tableValue = 106;
				break;
			case 195:
				tableValue = 165;
				break;
			case 196:
				tableValue = 248;
				break;
			case 197:
				tableValue = 249;
				break;
			case 198:
				tableValue = 133;
				break;
			case 199:
				tableValue = 103;
				break;
			case 200:
				tableValue = 22;
				break;
			case 201:
				tableValue = 173;
				break;
			case 202:
				tableValue = 110;
				break;
			case 203:
				tableValue = 131;
				break;
			case 204:
				tableValue = 101;
				break;
			case 205:
				tableValue = 197;
				break;
			case 206:
				tableValue = 199;
				break;
			case 207:
				tableValue = 151;
				break;
			case 208:
				tableValue = 63;
				break;
			case 209:
				tableValue = 28;
				break;
			case 210:
				tableValue = 100;
				break;
			case 211:
				tableValue = 218;
				break;
			case 212:
				tableValue = 78;
				break;
			case 213:
				tableValue = 192;
				break;
			case 214:
				tableValue = 99;
				break;
			case 215:
				tableValue = 236;
				break;
			case 216:
				tableValue = 226;
				break;
			case 217:
				tableValue = 75;
				break;
			case 218:
				tableValue = 187;
				break;
			case 219:
				tableValue = 205;
				break;
			case 220:
				tableValue = 188;
				break;
			case 221:
				tableValue = 84;
				break;
			case 222:
				tableValue = 159;
				break;
			case 223:
				tableValue = 30;
				break;
			case 224:
				tableValue = 254;
				break;
			case 225:
				tableValue = 121;
				break;
			case 226:
				tableValue = 53;
				break;
			case 227:
				tableValue = 112;
				break;
			case 228:
				tableValue = 135;
				break;
			case 229:
				tableValue = 49;
				break;
			case 230:
				tableValue = 87;
				break;
			case 231:
				tableValue = 140;
				break;
			case 232:
				tableValue = 51;
				break;
			case 233:
				tableValue = 31;
				break;
			case 234:
				tableValue = 251;
				break;
			case 235:
				tableValue = 2;
				break;
			case 236:
				tableValue = 33;
				break;
			case 237:
				tableValue = 105;
				break;
			case 238:
				tableValue = 36;
				break;
			case 239:
				tableValue = 34;
				break;
			case 240:
				tableValue = 27;
				break;
			case 241:
				tableValue = 184;
				break;
			case 242:
				tableValue = 74;
				break;
			case 243:
				tableValue = 4;
				break;
			case 244:
				tableValue = 208;
				break;
			case 245:
				tableValue = 7;
				break;
			case 246:
				tableValue = 123;
				break;
			case 247:
				tableValue = 26;
				break;
			case 248:
				tableValue = 60;
				break;
			case 249:
				tableValue = 152;
				break;
			case 250:
				tableValue = 176;
				break;
			case 251:
				tableValue = 136;
				break;
			case 252:
				tableValue = 88;
				break;
			case 253:
				tableValue = 185;
				break;
			case 254:
				tableValue = 116;
				break;
			}
			// Two running keys come from the seed's low and high bytes minus the table value,
			// wrapped into 0 to 255. For seed 1548 (0x060C) and table value 195, the even key is
			// 12 - 195 + 256 = 73 and the odd key is 6 - 195 + 256 = 67.
			int evenKey = (seed & 0xff) - tableValue;
			if (evenKey < 0)
				evenKey += 256;
			// Masking the seed to 16 bits first makes negative seeds such as -24647 yield a high
			// byte in 0 to 255.
			int oddKey = ((seed & 0xffff) >>> 8) - tableValue;
			if (oddKey < 0)
				oddKey += 256;
			// Even and odd positions use separate keys. After each XOR, the key is rotated right
			// by 3 bits within 8 bits and XORed with the character just produced, so every output
			// character depends on those before it. For example, key 73 rotates to 41 before that
			// XOR.
			for (int pos = 0; pos < chars.length; pos++) {
				switch (pos % 2) {
				case 0:
					chars[pos] ^= evenKey;
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
					break;
				case 1:
					chars[pos] ^= oddKey;
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
					break;
				}
			}
			// Stores the interned result so that later calls with the same index return the cached
			// string without decoding it again.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

}
