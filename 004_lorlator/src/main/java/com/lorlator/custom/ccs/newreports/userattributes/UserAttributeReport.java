/*
 * Builds a multi-section user report from three prepared queries and streams it through the
 * OutputFormatter given to the constructor. generate first stores the request's keyword, selected
 * ids, selected filters and start time in instance fields, which the three SQL builders then read,
 * so those fields must be set before any builder runs. The first query fills a list of 18-value
 * user arrays, and the second groups four-value arrays in a map keyed by two concatenated columns.
 * writeReport then walks the third query's rows, writing one titled table per row with a row per
 * user joined to that map. All SQL text, column names and bundle keys come from decode, which
 * unmasks entries of a table filled by the static initializer.
 */
package com.lorlator.custom.ccs.newreports.userattributes;

import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.report.wizard.criteria.UserAttr;
import com.lorlator.appl.permission.constants.PermissionConstants;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.db.ResultSetReader;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;
import com.lorlator.util.ParamParser;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellFactory;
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
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * ReportGenerator driven by a single generate call; per-run state lives in instance fields, so
 * each generate call overwrites what the previous one left there.
 */
public class UserAttributeReport
	implements ReportGenerator
{
	/**
	 * Receives every begin, title, header, row and end call of a run; generate closes it in a
	 * finally block after the last query, whether or not the run succeeds.
	 */
	private final OutputFormatter formatter;

	public UserAttributeReport(OutputFormatter formatter)
	{
		this.formatter = formatter;
	}

	/**
	 * One UserAttr per attribute slot 1 to 8, each built with its slot number and permission
	 * constant. generate calls setupDisplayValue only on those whose setting is defined, and
	 * fillRowCells uses all eight to turn userData[10] to userData[17] into cells.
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
	 * Per-run filter state set by generate and read by buildSql, buildLookupSql and
	 * buildSelectedSql; a null startTime drops the time clause from the SQL and the matching
	 * timestamp bind.
	 */
	private Timestamp startTime = null;
	private String keyword = "";
	private Set<String> selectedIds = null;
	private Set<String> selectedFilters = null;

	/**
	 * Runs the user query, the grouping query and the selected query in that order, then writes
	 * the output. Each statement is closed in its own finally block, and the formatter is closed
	 * after the third even on failure.
	 */
	@Override
	public void generate(ReportContext ctx) throws SQLException, ReportWizardException
	{
		final ResourceBundle bundle = ctx.getResourceBundle();
		final Connection conn = ctx.getConnection();
		final HttpServletRequest request = ctx.getRequest();

		// Seventeen base headers, nine here and eight below. Their count must equal the 17 cells
		// fillRowCells writes, because each row array is sized from the header count.
		final List<String> headers = new ArrayList<String>();
		headers.add(bundle.getString(decode(21894, -5064)));
		headers.add(bundle.getString(decode(21969, 8096)));
		headers.add(bundle.getString(decode(21926, 936)));
		headers.add(bundle.getString(decode(21980, -29988)));
		headers.add(bundle.getString(decode(21923, 14753)));
		headers.add(bundle.getString(decode(21901, -18562)));
		headers.add(bundle.getString(decode(21968, 29540)));
		headers.add(bundle.getString(decode(21892, -10607)));
		headers.add(bundle.getString(decode(21974, 25786)));

		// Only decides whether ViewContext.complete is called at the end of this method; each
		// helper reads the flag again for itself.
		final boolean isBatchMode = FuturePlanningReport.isBatchMode();

		headers.add(bundle.getString(decode(21896, 16005)));
		headers.add(bundle.getString(decode(21988, 26048)));
		headers.add(bundle.getString(decode(21984, -22002)));
		headers.add(bundle.getString(decode(21990, 29553)));
		headers.add(bundle.getString(decode(22010, -26292)));
		headers.add(bundle.getString(decode(21958, 32415)));
		headers.add(bundle.getString(decode(21915, 21302)));
		headers.add(bundle.getString(decode(22004, -300)));

		// The keyword is bound as parameter 1 of all three queries, so each builder must emit its
		// keyword placeholder before any other.
		this.keyword = Utility.readTrimmedParam(ReportOptionsKey.KEYWORD.toString(), request);
		// Copying the split result into a HashSet drops duplicate ids. The same set is later given
		// to appendInClause when building the lookup and selected queries, and to bindValues when
		// binding them.
		this.selectedIds = new HashSet<String>(
				ParamParser.split(
						Utility.readTrimmedParam(ReportOptionsKey.SELECTED_IDS.toString(), request),
						""
				)
		);
		this.selectedFilters = ReportOptionsKey.SELECTED_FILTERS.getValues(ctx);

		// Assigned before buildSql runs, since buildSql checks it to decide whether to append the
		// time clause.
		startTime = EKPDate.getTimestamp(ReportOptionsKey.START_DATE.toString(), request, ctx.getCalendarFactory());

		// Set up the display values of the user attributes that are enabled
		if (ctx.getContextManager().getSettings().getUserAttribute1Setting().isDefined())
			userAttr1.setupDisplayValue(ctx.getContextManager(), conn);
		// Only attributes whose setting is defined get a display value set up here; the others are
		// still passed to db2CellValue in fillRowCells.
		if( ctx.getContextManager().getSettings().getUserAttribute2Setting().isDefined())
			userAttr2.setupDisplayValue(ctx.getContextManager(), conn);
		if( ctx.getContextManager().getSettings().getUserAttribute3Setting().isDefined())
			userAttr3.setupDisplayValue(ctx.getContextManager(), conn);
		if( ctx.getContextManager().getSettings().getUserAttribute4Setting().isDefined())
			userAttr4.setupDisplayValue(ctx.getContextManager(), conn);
		if( ctx.getContextManager().getSettings().getUserAttribute5Setting().isDefined())
			userAttr5.setupDisplayValue(ctx.getContextManager(), conn);
		if( ctx.getContextManager().getSettings().getUserAttribute6Setting().isDefined())
			userAttr6.setupDisplayValue(ctx.getContextManager(), conn);
		if( ctx.getContextManager().getSettings().getUserAttribute7Setting().isDefined())
			userAttr7.setupDisplayValue(ctx.getContextManager(), conn);
		if( ctx.getContextManager().getSettings().getUserAttribute8Setting().isDefined())
			userAttr8.setupDisplayValue(ctx.getContextManager(), conn);
		// buildSql reads selectedFilters and startTime, so it must run after both are assigned
		// above.
		final String sql = buildSql();

		final List<String[]> users = new ArrayList<String[]>();
		PreparedStatement stmt = conn.prepareStatement(sql);
		try
		{
			// Parameter positions follow the placeholder order of buildSql: the keyword at 1, then
			// one position per filter value when filters are present, then the start time. For
			// example, with three filters and a start time, the timestamp lands at position 5.
			int pos = 1;
			try {
				stmt.setString(pos++, keyword);

				// This test must match the one in buildSql exactly, or the number of bound values
				// and placeholders would differ.
				if (selectedFilters != null && !selectedFilters.isEmpty()) {
					pos = Utility.bindValues(pos, stmt, selectedFilters);
				}
			} catch (SQLException e) {
				// passThrough returns its argument, so this rethrows the same SQLException
				// unchanged.
				throw passThrough(e);
			}
			try {
				if (startTime != null)
					stmt.setTimestamp(pos++, startTime);
			} catch (SQLException e) {
				throw passThrough(e);
			}
			// Executes the first query and appends one 18-value array per row to users.
			collectUserRows(stmt, ctx, users);
		}
		finally
		{
			// Closing in finally releases the statement even when binding or reading throws.
			stmt.close();
		}

		// Keyed by the same two-column concatenation that writeReport rebuilds as userData[0] +
		// userId; each value lists the four-string arrays read for that key.
		final Map<String, ArrayList<String[]> > userContactGroups = new HashMap<String, ArrayList<String[]> >();

		// Binding order here is the keyword, then the selected ids, then the start time when
		// present, matching buildLookupSql.
		PreparedStatement stmtGroup = conn.prepareStatement(buildLookupSql());
		try
		{
			int pos = 1;
			stmtGroup.setString(pos++, keyword);

			// The position returned by bindValues is kept so the optional timestamp goes right
			// after the last id.
			pos = Utility.bindValues(pos, stmtGroup, selectedIds, true);

			try {
				if (startTime != null)
					stmtGroup.setTimestamp(pos++, startTime);
			} catch (SQLException e) {
				throw passThrough(e);
			}

			collectUserGroups(stmtGroup, userContactGroups);
		}
		finally
		{
			stmtGroup.close();
		}
		// The selected query binds only the keyword and the ids, since buildSelectedSql adds no
		// time clause; the position returned by bindValues is not needed here.
		PreparedStatement stmtUser = conn.prepareStatement(buildSelectedSql());
		try
		{
			int pos = 1;
			stmtUser.setString(pos++, keyword);
			Utility.bindValues(pos, stmtUser, selectedIds, true);
			// Runs the query and drives the formatter, reusing the headers list, the collected
			// users and the grouping map.
			writeReport(stmtUser, ctx, bundle, headers, users, userContactGroups);
		}
		finally
		{
			stmtUser.close();


			// Closed in the same finally as the last statement, so the formatter is closed whether
			// writeReport finishes or throws.
			formatter.close();
		}
		if ( isBatchMode )
		{
			// Reached only after every query and the report succeeded in batch mode; an exception
			// skips this call.
			ViewContext.complete(decode(21934, 28222));
		}

	}

	/**
	 * Executes the selected query and writes one titled table per row. For each row it appends one
	 * to four extra headers to the shared list, writes them, and then removes them again, so the
	 * next row starts from the base 17 headers. Each cell row is sized to that row's header count:
	 * the 17 cells from fillRowCells plus one cell per extra header.
	 */
	@SuppressWarnings("unchecked")
	private final void writeReport(PreparedStatement stmtUser, // user resultset
			ReportContext ctx,
			ResourceBundle bundle,
			List<String> headers,
			List<String[]> users,
			Map<String, ArrayList<String[]> > userContactGroups) throws SQLException {
		String status = "";
		String lang = "";
		String role = "";
		String inactive = "";
		int count = 0;
		final boolean isBatchMode = FuturePlanningReport.isBatchMode();
		int columnCount = 0;
		List<String[]> userContactsColumns = new ArrayList<String[]>();

		ResultSet rsUser = stmtUser.executeQuery();

		try {
			while (rsUser.next()) {
				// userId is the second half of the map key; together with userData[0] it must form
				// the same string that collectUserGroups built from its two columns.
				String userId = ResultSetReader.getString(rsUser, decode(21985, -19090));
				String fromProject = ResultSetReader.getString(rsUser, decode(21953, 23598));
				String crmEnabled = ResultSetReader.getString(rsUser, decode(21963, -21402));
				String ccsEnabled = ResultSetReader.getString(rsUser, decode(21996, 1576));

				try {
					// The first extra header, a bundle string whose key is read from this row, is
					// added for every row.
					headers.add(bundle.getString(ResultSetReader.getString(rsUser, decode(21973, 9512))));
					// equalsIgnoreCase("") matches only an empty string, so an empty ccsEnabled
					// adds a second extra header. fromProject and crmEnabled below work the same
					// way, and the same three tests decide which extra cells each row gets.
					if(ccsEnabled.equalsIgnoreCase("")){
						headers.add(bundle.getString(ResultSetReader.getString(rsUser, decode(21912, -10576))));
					}
				} catch (SQLException e) {
					throw passThrough(e);
				}
				try {
					if (fromProject.equalsIgnoreCase("")) {
						headers.add(bundle.getString(ResultSetReader.getString(rsUser, decode(22008, -32113))));
					}
				} catch (SQLException e) {
					throw passThrough(e);
				}
				try {
					if (crmEnabled.equalsIgnoreCase("")) {
						headers.add(bundle.getString(ResultSetReader.getString(rsUser, decode(21991, 30212))));
					}
				} catch (SQLException e) {
					throw passThrough(e);
				}
				// Snapshot taken before the extras are removed; its length becomes columnCount for
				// every cell row in this section.
				String[] headersArray = headers.toArray(new String[headers.size()]);

				// The formatter is begun only once, on the first row, with an empty header array;
				// later rows instead close the previous section's table and block.
				if (count == 0) {
					formatter.begin(bundle.getString(decode(21889, 29929)),
							bundle.getString(decode(21962, 5014)),
							new String[0]);
					// With a context manager present the run title is written first, and outside
					// batch mode that title's table and block are closed at once, so the first
					// row's section starts fresh.
					if (ctx.getContextManager() != null) {
						formatter.writeTitle(ctx.getMessage(decode(22013, 24225)));
						if (!isBatchMode) {
							formatter.endTable();
							formatter.endBlock();
						}
					}
				} else {
					formatter.endTable();
					formatter.endBlock();
				}
				try {
					// The section title joins two columns of this row with a separator string from
					// decode.
					formatter.writeTitle(ResultSetReader.getString(rsUser, decode(21924, -19799)) + decode(21902, -12911) + ResultSetReader.getString(rsUser, decode(21906, -20607)));
					formatter.writeHeader(headersArray);
				} catch (SQLException e) {
					throw passThrough(e);
				}

				// Remove the row-specific headers added above
				headers.remove(bundle.getString(ResultSetReader.getString(rsUser, decode(21973, 9512))));
				// List.remove drops the first element equal to the string and does nothing when
				// the string is absent, so all four candidates are removed whether or not each was
				// added.
				headers.remove(bundle.getString(ResultSetReader.getString(rsUser, decode(22008, -32113))));
				headers.remove(bundle.getString(ResultSetReader.getString(rsUser, decode(21991, 30212))));
				headers.remove(bundle.getString(ResultSetReader.getString(rsUser, decode(21912, -10576))));

				// count tells the first row from later ones and, after the loop, whether any row
				// was read at all.
				count++;
				columnCount = headersArray.length;

				// Every collected user is written under each selected row; the map lookup finds
				// that user's grouped arrays for this row's userId.
				for (String[] userData : users)
				{
					// Rebuilds the map key the same way collectUserGroups does: first column, then
					// second, with nothing between them.
					String realUserId = userData[0] + userId;
					List<String[]> sameUsers = userContactGroups.get(realUserId);
					int extraColumnStartArrayIndex = 0;

					// With no grouped arrays the user gets one row whose extra cells are all empty
					// text, one per extra header.
					if (sameUsers == null) {
						CellValue[] row = new CellValue[columnCount];
						// Starting from 0, fillRowCells fills indexes 0 to 16 and returns 17, the
						// index of the first extra cell.
						extraColumnStartArrayIndex = fillRowCells(ctx, bundle, extraColumnStartArrayIndex, userData, row);
						row[extraColumnStartArrayIndex++] = CellFactory.text("");
						if (ccsEnabled.equalsIgnoreCase("")) {
							row[extraColumnStartArrayIndex++] = CellFactory.text("");
						}
						if (fromProject.equalsIgnoreCase("")) {
							row[extraColumnStartArrayIndex++] = CellFactory.text("");
						}
						if (crmEnabled.equalsIgnoreCase("")) {
							row[extraColumnStartArrayIndex++] = CellFactory.text("");
						}
						formatter.writeRow(row);
						// Resetting to zero makes the next row start at the first cell again.
						extraColumnStartArrayIndex = 0;
						// In batch mode the user is done after its empty row, and the loop moves
						// on to the next user.
						if (isBatchMode)
						{
							continue;
						}
					}

					// Each grouped array for this key becomes its own row, repeating the user's 17
					// base cells.
					for (String[] contactGroup: sameUsers)  {
						CellValue[] row = new CellValue[columnCount];

						extraColumnStartArrayIndex = fillRowCells(ctx, bundle, extraColumnStartArrayIndex, userData, row);
						// With ccsEnabled and crmEnabled empty but fromProject not, the row has 20
						// cells: index 17 holds contactGroup[0], 18 the date from contactGroup[1]
						// and 19 contactGroup[3], while contactGroup[2] is skipped.
						row[extraColumnStartArrayIndex++] = CellFactory.text(contactGroup[0]);
						if (ccsEnabled.equalsIgnoreCase("")) {
							// contactGroup[1] is either empty or milliseconds written by
							// collectUserGroups, so it becomes a blank text cell or a date cell;
							// any other text would make Long.valueOf throw NumberFormatException.
							row[extraColumnStartArrayIndex++] = contactGroup[1].equals("") ? CellFactory.text("") : CellFactory.date(new Date(Long.valueOf(contactGroup[1])));
						}
						if (fromProject.equalsIgnoreCase("")) {
							row[extraColumnStartArrayIndex++] = CellFactory.text(contactGroup[2]);
						}
						if (crmEnabled.equalsIgnoreCase("")) {
							row[extraColumnStartArrayIndex++] = CellFactory.text(contactGroup[3]);
						}
						formatter.writeRow(row);
						extraColumnStartArrayIndex = 0;
						// Outside batch mode only the first grouped array is written. This break,
						// the one after the user loop and the one after the section each stop
						// their loop after one pass.
						if (!isBatchMode)
						{
							break;
						}
					}

					if (!isBatchMode)
					{
						break;
					}
				}
				if (!isBatchMode)
				{
					break;
				}
			}  // end of while(rsUser.next())

			// With no selected rows the formatter is still begun, here with the headers list,
			// which then holds only the 17 base headers.
			if (count == 0) {
				String[] headersArray = headers.toArray(new String[headers.size()]);
				formatter.begin(bundle.getString(decode(21889, 29929)),
						bundle.getString(decode(21962, 5014)),
						headersArray);
				if (ctx.getContextManager() != null) {
					formatter.writeTitle(ctx.getMessage(decode(22013, 24225)));
				}
				// endHeader closes the header; in batch mode the method returns here, skipping the
				// endTable and endBlock below.
				formatter.endHeader();
				if (isBatchMode)
				{
					return;
				}
			}
			// Closes the last open section, or the header-only table when no row was read outside
			// batch mode.
			formatter.endTable();
			formatter.endBlock();
		}  // end of try
		finally {
			// The result set is closed in finally; the statement itself is closed by generate.
			rsUser.close();
		}  // end of finally
	}

	/**
	 * Writes the user's 17 base cells into row, starting at extraColumnStartArrayIndex, and
	 * returns the index just past them, so a call starting at 0 returns 17. userData[1] to
	 * userData[9] become plain text cells. userData[10] to userData[17] go through the matching
	 * UserAttr with the bundle's locale and the context's time zone. userData[0] gets no cell; it
	 * only forms the map key in writeReport.
	 */
	private int fillRowCells(ReportContext ctx, ResourceBundle bundle, int extraColumnStartArrayIndex, String[] userData, CellValue[] row) {
		row[extraColumnStartArrayIndex++] = CellFactory.text(userData[1]);
		row[extraColumnStartArrayIndex++] = CellFactory.text(userData[2]);
		row[extraColumnStartArrayIndex++] = CellFactory.text(userData[3]);
		row[extraColumnStartArrayIndex++] = CellFactory.text(userData[4]);
		row[extraColumnStartArrayIndex++] = CellFactory.text(userData[5]);
		row[extraColumnStartArrayIndex++] = CellFactory.text(userData[6]);
		row[extraColumnStartArrayIndex++] = CellFactory.text(userData[7]);
		row[extraColumnStartArrayIndex++] = CellFactory.text(userData[8]);

		row[extraColumnStartArrayIndex++] = CellFactory.text(userData[9]);

		row[extraColumnStartArrayIndex++] = userAttr1.db2CellValue(userData[10], bundle.getLocale(), ctx.getTimeZone());
		row[extraColumnStartArrayIndex++] = userAttr2.db2CellValue(userData[11], bundle.getLocale(), ctx.getTimeZone());
		row[extraColumnStartArrayIndex++] = userAttr3.db2CellValue(userData[12], bundle.getLocale(), ctx.getTimeZone());
		row[extraColumnStartArrayIndex++] = userAttr4.db2CellValue(userData[13], bundle.getLocale(), ctx.getTimeZone());
		row[extraColumnStartArrayIndex++] = userAttr5.db2CellValue(userData[14], bundle.getLocale(), ctx.getTimeZone());
		row[extraColumnStartArrayIndex++] = userAttr6.db2CellValue(userData[15], bundle.getLocale(), ctx.getTimeZone());
		row[extraColumnStartArrayIndex++] = userAttr7.db2CellValue(userData[16], bundle.getLocale(), ctx.getTimeZone());
		row[extraColumnStartArrayIndex++] = userAttr8.db2CellValue(userData[17], bundle.getLocale(), ctx.getTimeZone());
		return extraColumnStartArrayIndex;
	}

	/*
	 * Reads each user into an array of 18 values; indexes 10 to 17 hold
	 * the values of user attributes 1 to 8.
	 */
	private final void collectUserRows(final PreparedStatement stmt, ReportContext ctx, final List<String[]> users) throws SQLException
	{
		// In batch mode the loop stops after the first row, so users then holds at most one array.
		final boolean isBatchMode = FuturePlanningReport.isBatchMode();

		final NameFormat nameFormatter = ctx.getNameFormat();
		ResultSet rsQuery = stmt.executeQuery();
		try {
			while (rsQuery.next()) {
				String[] result = new String[18];
				// Index 0 gets no cell; writeReport prepends it to userId to form the grouping-map
				// key.
				result[0] = ResultSetReader.getString(rsQuery, decode(21987, 3518));
				result[1] = ResultSetReader.getString(rsQuery, decode(21981, -1689));
				result[2] = ResultSetReader.getString(rsQuery, decode(21994, 18313));
				result[3] = ResultSetReader.getString(rsQuery, decode(21893, 1841));
				// Index 4 is one name built from two columns by the context's NameFormat, not a
				// raw column value.
				result[4] = nameFormatter.formatName(ResultSetReader.getString(rsQuery, decode(21898, 3607)), ResultSetReader.getString(rsQuery, decode(21888, 25043)));
				result[5] = ResultSetReader.getString(rsQuery, decode(21895, -20924));
				result[6] = ResultSetReader.getString(rsQuery, decode(21925, -4411));
				result[7] = ResultSetReader.getString(rsQuery, decode(21979, 11825));

				result[8] = ResultSetReader.getString(rsQuery, decode(21957, 8104));
				result[9] = ResultSetReader.getString(rsQuery, decode(22015, 4557));
				// user attributes
				result[10] = ResultSetReader.getString(rsQuery, decode(22009, 3093));
				result[11] = ResultSetReader.getString(rsQuery, decode(21919, -27996));
				result[12] = ResultSetReader.getString(rsQuery, decode(21965, 30501));
				result[13] = ResultSetReader.getString(rsQuery, decode(21891, -3724));
				result[14] = ResultSetReader.getString(rsQuery, decode(21977, -19522));
				result[15] = ResultSetReader.getString(rsQuery, decode(22001, 27385));
				result[16] = ResultSetReader.getString(rsQuery, decode(22000, 28014));
				result[17] = ResultSetReader.getString(rsQuery, decode(21931, -3821));

				users.add(result);

				if ( isBatchMode )
				{
					break;
				}
			} // end of while(rsquery.next)
		}
		finally
		{
			rsQuery.close();
		}
	}

	/**
	 * Groups the lookup query's rows by key, each row becoming a four-string array: a text column,
	 * a timestamp as milliseconds or empty, and two more text columns, matching how writeReport
	 * reads contactGroup[0] to contactGroup[3].
	 */
	private final void collectUserGroups(final PreparedStatement stmtGroup, final Map<String, ArrayList<String[]> > userContactGroups) throws SQLException
	{
		String userId = "";
		final boolean isBatchMode = FuturePlanningReport.isBatchMode();
		ResultSet rsGroup = stmtGroup.executeQuery();
		try {
			while (rsGroup.next()) {
				// The key joins two columns with no separator, the same way writeReport joins
				// userData[0] and its userId.
				userId = ResultSetReader.getString(rsGroup, decode(21929, 31579)) +
				ResultSetReader.getString(rsGroup, decode(21985, -19090));
				final String[] result = new String[4];
				result[0] = ResultSetReader.getString(rsGroup, decode(22011, 18440));
				try {
					// Column 3 is read by position rather than by name. A null timestamp becomes
					// an empty string; otherwise Timestamp.getTime gives milliseconds since the
					// epoch, which writeReport turns back into a Date.
					result[1] = ResultSetReader.getTimestamp(rsGroup, 3) == null ? "": ResultSetReader.getTimestamp(rsGroup, 3).getTime() + "";
				} catch (SQLException e) {
					throw passThrough(e);
				}
				result[2] = ResultSetReader.getString(rsGroup, decode(21913, 9218));
				result[3] = ResultSetReader.getString(rsGroup, decode(21966, 11382));

				// A new key gets a fresh list holding this row; outside batch mode the continue
				// keeps the shared add below from adding the same row a second time.
				if ( userContactGroups.get(userId) == null )
				{
					ArrayList<String[]> groupList = new ArrayList<String[]>();
					groupList.add(result);
					userContactGroups.put(userId, groupList);
					if ( !isBatchMode )
					{
						continue;
					}
				}
				// Existing keys collect further rows in query order.
				userContactGroups.get(userId).add(result);
				// In batch mode reading stops after this first row.
				if ( isBatchMode )
				{
					break;
				}
			}
		}
		finally
		{
			rsGroup.close();
		}
	}


	/**
	 * Builds the third query from fixed fragments plus an IN clause over selectedIds. generate
	 * binds the keyword at position 1 and the ids after it, so the placeholders here must appear
	 * in that order.
	 */
	private final String buildSelectedSql() {
		StringBuilder query = new StringBuilder();
		query.append(decode(21908, 2715));
		query.append(decode(21890, -8162));
		query.append(decode(21905, -14925));
		query.append(decode(22006, 9899));
		query.append(decode(21918, -7667));
		query.append(decode(21916, -10078));
		query.append(decode(21920, -25680));
		query.append(decode(21983, 25023));
		query.append(decode(21964, -1765));
		query.append(decode(21999, -8763));
		query.append(decode(21932, -17773));
		query.append(decode(21922, -3149));
		query.append(decode(21917, 14300));
		query.append(decode(21967, 23149));
		query.append(decode(21903, -14873));
		query.append(decode(21911, 7396));
		// appendInClause adds a clause over selectedIds for the column whose name decode returns;
		// bindValues later supplies the ids at this point in the parameter list.
		Utility.appendInClause(query, decode(21933, -26419), selectedIds);
		query.append(decode(21961, 16578));
		return query.toString();
	}

	/**
	 * Builds the first query, whose optional parts depend on selectedFilters and startTime.
	 * generate must bind values in the same order: the keyword, then the filter values, then the
	 * start time.
	 */
	private final String buildSql()
	{
		StringBuilder query = new StringBuilder();
		query.append(decode(21897, -18782));
		query.append(decode(21907, -6655));
		query.append(decode(21930, -32103));
		query.append(decode(21956, -22674));
		query.append(decode(21927, -20630));
		query.append(decode(21992, -2497));
		query.append(decode(21978, 9730));
		query.append(decode(21921, -24948));
		query.append(decode(22012, -18991));
		query.append(decode(21970, -13827));
		query.append(decode(22005, 23011));
		query.append(decode(21952, -13591));
		query.append(decode(21910, -21154));
		query.append(decode(21972, 970));
		query.append(decode(21904, -26371));
		query.append(decode(21986, 1902));
		query.append(decode(21928, -24545));
		query.append(decode(22002, -12860));
		query.append(decode(21995, -20728));
		query.append(decode(22003, 13771));
		query.append(decode(21976, 20506));
		query.append(decode(21997, -24904));
		query.append(decode(21989, 27967));

		// This fragment and the IN clause below are both added only for a non-empty filter set,
		// the same test generate uses before binding the filters.
		if ( selectedFilters != null && !selectedFilters.isEmpty() )
		{
			query.append(decode(22014, -20486));
		}

		query.append(decode(21975, 6089));

		if ( selectedFilters != null && !selectedFilters.isEmpty() )
		{
			Utility.appendInClause(query, decode(21998, 5374), selectedFilters);
		}

		// The time clause is added only for a non-null startTime, matching the conditional
		// setTimestamp in generate.
		if ( startTime != null )
		{
			query.append(decode(21899, -8115));
		}
		query.append(decode(21993, 21293));
		return query.toString();
	}

	/**
	 * Builds the lookup query read by collectUserGroups: fixed fragments, an IN clause over
	 * selectedIds and an optional time clause, bound in that order after the keyword.
	 */
	private final String buildLookupSql()
	{
		StringBuilder query = new StringBuilder();
		query.append(decode(22007, 10429));
		query.append(decode(21955, -22342));
		query.append(decode(21954, 3603));
		query.append(decode(21900, 19858));
		query.append(decode(21914, -389));
		query.append(decode(21971, 3127));
		query.append(decode(21909, -901));
		query.append(decode(21982, 19209));
		query.append(decode(21959, 25741));
		query.append(decode(21975, 6089));
		// Unlike the filter clause in buildSql, this IN clause is appended whatever the size of
		// the set.
		Utility.appendInClause(query, decode(21933, -26419), selectedIds);

		if ( startTime != null )
		{
			query.append(decode(21899, -8115));
		}

		query.append(decode(21960, -13466));

		return query.toString();
	}


	private static final String EMPTY = "";

	/**
	 * encodedStrings holds the 111 masked entries from the static block; decodedStrings is a cache
	 * of the same size that decode fills one slot at a time, on first use.
	 */
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	/**
	 * Returns the exception unchanged, so each catch block that calls it rethrows the original
	 * SQLException.
	 */
	private static SQLException passThrough(SQLException sqle)
	{
		return sqle;
	}


	// Splits the embedded string data into chunks and unmasks each one
	static {
		// The 111 slots are filled in two passes over the string data, each pass with its own mask
		// and first chunk length.
		String[] strings = new String[111];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// The first chunk length comes from this constant; after that, each chunk's length is the
		// character stored right after the previous chunk.
		char chunkLength = '\u00af';
		int pos = -1;
		int mask = 181;
		boolean secondPart = false;

		// pos starts at -1 and rises by one at the top of each pass, which steps over the length
		// character before the chunk is read.
		while (true) {
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			final char[] chars = chunk.toCharArray();
			int j = 0;
			do {
				int key;
				// The key cycles through seven values by position, and each is XORed with the
				// pass's mask before use, so position 7 uses the same key as position 0.
				switch (j % 7) {
					case 0:
						key = 14;
						break;
					case 1:
						key = 199;
						break;
					case 2:
						key = 84;
						break;
					case 3:
						key = 57;
						break;
					case 4:
						key = 118;
						break;
					case 5:
						key = 213;
						break;
					default:
						key = 244;
						break;
				}
				// XOR is its own inverse, so applying mask ^ key a second time would restore the
				// stored character.
				chars[j] = (char) (chars[j] ^ (mask ^ key));
				j++;
			} while (j < chars.length);
			// count advances once per chunk; interning lets equal strings share one instance.
			strings[count++] = new String(chars).intern();

			// If data remains, the next length is read from the character at the new pos, which
			// the pos++ above then steps over.
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// The loop exits after the second pass ends; otherwise the second pass starts over its
			// own data, with a first chunk length of 25 and mask 90.
			if (secondPart) {
				break;
			}
			secondPart = true;
			data = "";
			dataLength = "".length();
			chunkLength = '\u0019';
			pos = -1;
			mask = 90;
		}
		// Publishes the filled table, while decodedStrings starts with all 111 slots null.
		encodedStrings = strings;
		decodedStrings = new String[111];
	}


	// Returns the string at the slot given by n, unmasking it with m on first use
	private static String decode(final int n, final int m)
	{
		// n is XORed with 0x55C0 and masked to 16 bits to find the slot; for example n = 21894,
		// which is 0x5586, gives 0x0046, slot 70.
		final int slot = (n ^ 0x55C0) & 0xFFFF;
		// A null slot means the entry is not yet unmasked; later calls return the cached string
		// without redoing the work.
		if (decodedStrings[slot] == null)
		{
			final char[] chars = encodedStrings[slot].toCharArray();
			int seed;
			// The seed is chosen by the low 8 bits of the stored string's first character, and the
			// switch maps each of the 256 values to a seed.
			switch (chars[0] & 0xFF)
			{
				case 0:
					seed = 23;
					break;
				case 1:
					seed = 221;
					break;
				case 2:
					seed = 3;
					break;
				case 3:
					seed = 88;
					break;
				case 4:
					seed = 64;
					break;
				case 5:
					seed = 40;
					break;
				case 6:
					seed = 59;
					break;
				case 7:
					seed = 105;
					break;
				case 8:
					seed = 15;
					break;
				case 9:
					seed = 157;
					break;
				case 10:
					seed = 80;
					break;
				case 11:
					seed = 68;
					break;
				case 12:
					seed = 198;
					break;
				case 13:
					seed = 50;
					break;
				case 14:
					seed = 54;
					break;
				case 15:
					seed = 10;
					break;
				case 16:
					seed = 92;
					break;
				case 17:
					seed = 41;
					break;
				case 18:
					seed = 215;
					break;
				case 19:
					seed = 141;
					break;
				case 20:
					seed = 201;
					break;
				case 21:
					seed = 197;
					break;
				case 22:
					seed = 106;
					break;
				case 23:
					seed = 184;
					break;
				case 24:
					seed = 16;
					break;
				case 25:
					seed = 205;
					break;
				case 26:
					seed = 229;
					break;
				case 27:
					seed = 210;
					break;
				case 28:
					seed = 25;
					break;
				case 29:
					seed = 178;
					break;
				case 30:
					seed = 179;
					break;
				case 31:
					seed = 142;
					break;
				case 32:
					seed = 252;
					break;
				case 33:
					seed = 147;
					break;
				case 34:
					seed = 217;
					break;
				case 35:
					seed = 176;
					break;
				case 36:
					seed = 246;
					break;
				case 37:
					seed = 127;
					break;
				case 38:
					seed = 196;
					break;
				case 39:
					seed = 102;
					break;
				case 40:
					seed = 101;
					break;
				case 41:
					seed = 65;
					break;
				case 42:
					seed = 218;
					break;
				case 43:
					seed = 111;
					break;
				case 44:
					seed = 86;
					break;
				case 45:
					seed = 207;
					break;
				case 46:
					seed = 27;
					break;
				case 47:
					seed = 204;
					break;
				case 48:
					seed = 51;
					break;
				case 49:
					seed = 85;
					break;
				case 50:
					seed = 231;
					break;
				case 51:
					seed = 19;
					break;
				case 52:
					seed = 213;
					break;
				case 53:
					seed = 154;
					break;
				case 54:
					seed = 13;
					break;
				case 55:
					seed = 37;
					break;
				case 56:
					seed = 236;
					break;
				case 57:
					seed = 162;
					break;
				case 58:
					seed = 74;
					break;
				case 59:
					seed = 128;
					break;
				case 60:
					seed = 117;
					break;
				case 61:
					seed = 76;
					break;
				case 62:
					seed = 164;
					break;
				case 63:
					seed = 129;
					break;
				case 64:
					seed = 220;
					break;
				case 65:
					seed = 123;
					break;
				case 66:
					seed = 172;
					break;
				case 67:
					seed = 136;
					break;
				case 68:
					seed = 140;
					break;
				case 69:
					seed = 0;
					break;
				case 70:
					seed = 81;
					break;
				case 71:
					seed = 152;
					break;
				case 72:
					seed = 145;
					break;
				case 73:
					seed = 82;
					break;
				case 74:
					seed = 114;
					break;
				case 75:
					seed = 186;
					break;
				case 76:
					seed = 156;
					break;
				case 77:
					seed = 110;
					break;
				case 78:
					seed = 18;
					break;
				case 79:
					seed = 209;
					break;
				case 80:
					seed = 212;
					break;
				case 81:
					seed = 255;
					break;
				case 82:
					seed = 121;
					break;
				case 83:
					seed = 115;
					break;
				case 84:
					seed = 248;
					break;
				case 85:
					seed = 75;
					break;
				case 86:
					seed = 183;
					break;
				case 87:
					seed = 8;
					break;
				case 88:
					seed = 223;
					break;
				case 89:
					seed = 243;
					break;
				case 90:
					seed = 235;
					break;
				case 91:
					seed = 14;
					break;
				case 92:
					seed = 245;
					break;
				case 93:
					seed = 250;
					break;
				case 94:
					seed = 216;
					break;
				case 95:
					seed = 233;
					break;
				case 96:
					seed = 249;
					break;
				case 97:
					seed = 103;
					break;
				case 98:
					seed = 120;
					break;
				case 99:
					seed = 137;
					break;
				case 100:
					seed = 70;
					break;
				case 101:
					seed = 119;
					break;
				case 102:
					seed = 28;
					break;
				case 103:
					seed = 182;
					break;
				case 104:
					seed = 91;
					break;
				case 105:
					seed = 48;
					break;
				case 106:
					seed = 193;
					break;
				case 107:
					seed = 78;
					break;
				case 108:
					seed = 72;
					break;
				case 109:
					seed = 139;
					break;
				case 110:
					seed = 146;
					break;
				case 111:
					seed = 35;
					break;
				case 112:
					seed = 135;
					break;
				case 113:
					seed = 170;
					break;
				case 114:
					seed = 1;
					break;
				case 115:
					seed = 126;
					break;
				case 116:
					seed = 26;
					break;
				case 117:
					seed = 31;
					break;
				case 118:
					seed = 17;
					break;
				case 119:
					seed = 58;
					break;
				case 120:
					seed = 225;
					break;
				case 121:
					seed = 155;
					break;
				case 122:
					seed = 187;
					break;
				case 123:
					seed = 49;
					break;
				case 124:
					seed = 33;
					break;
				case 125:
					seed = 168;
					break;
				case 126:
					seed = 143;
					break;
				case 127:
					seed = 150;
					break;
				case 128:
					seed = 175;
					break;
				case 129:
					seed = 73;
					break;
				case 130:
					seed = 66;
					break;
				case 131:
					seed = 62;
					break;
				case 132:
					seed = 222;
					break;
				case 133:
					seed = 174;
					break;
				case 134:
					seed = 227;
					break;
				case 135:
					seed = 42;
					break;
				case 136:
					seed = 189;
					break;
				case 137:
					seed = 232;
					break;
				case 138:
					seed = 95;
					break;
				case 139:
					seed = 77;
					break;
				case 140:
					seed = 122;
					break;
				case 141:
					seed = 100;
					break;
				case 142:
					seed = 160;
					break;
				case 143:
					seed = 180;
					break;
				case 144:
					seed = 90;
					break;
				case 145:
					seed = 208;
					break;
				case 146:
					seed = 226;
					break;
				case 147:
					seed = 161;
					break;
				case 148:
					seed = 32;
					break;
				case 149:
					seed = 188;
					break;
				case 150:
					seed = 206;
					break;
				case 151:
					seed = 151;
					break;
				case 152:
					seed = 38;
					break;
				case 153:
					seed = 29;
					break;
				case 154:
					seed = 96;
					break;
				case 155:
					seed = 228;
					break;
				case 156:
					seed = 133;
					break;
				case 157:
					seed = 104;
					break;
				case 158:
					seed = 190;
					break;
				case 159:
					seed = 242;
					break;
				case 160:
					seed = 247;
					break;
				case 161:
					seed = 238;
					break;
				case 162:
					seed = 192;
					break;
				case 163:
					seed = 171;
					break;
				case 164:
					seed = 93;
					break;
				case 165:
					seed = 253;
					break;
				case 166:
					seed = 158;
					break;
				case 167:
					seed = 43;
					break;
				case 168:
					seed = 118;
					break;
				case 169:
					seed = 159;
					break;
				case 170:
					seed = 149;
					break;
				case 171:
					seed = 144;
					break;
				case 172:
					seed = 203;
					break;
				case 173:
					seed = 211;
					break;
				case 174:
					seed = 191;
					break;
				case 175:
					seed = 61;
					break;
				case 176:
					seed = 39;
					break;
				case 177:
					seed = 30;
					break;
				case 178:
					seed = 132;
					break;
				case 179:
					seed = 89;
					break;
				case 180:
					seed = 234;
					break;
				case 181:
					seed = 181;
					break;
				case 182:
					seed = 97;
					break;
				case 183:
					seed = 251;
					break;
				case 184:
					seed = 83;
					break;
				case 185:
					seed = 116;
					break;
				case 186:
					seed = 148;
					break;
				case 187:
					seed = 167;
					break;
				case 188:
					seed = 46;
					break;
				case 189:
					seed = 94;
					break;
				case 190:
					seed = 163;
					break;
				case 191:
					seed = 202;
					break;
				case 192:
					seed = 195;
					break;
				case 193:
					seed = 60;
					break;
				case 194:
					seed = 22;
					break;
				case 195:
					seed = 45;
					break;
				case 196:
					seed = 109;
					break;
				case 197:
					seed = 21;
					break;
				case 198:
					seed = 11;
					break;
				case 199:
					seed = 194;
					break;
				case 200:
					seed = 34;
					break;
				case 201:
					seed = 79;
					break;
				case 202:
					seed = 199;
					break;
				case 203:
					seed = 9;
					break;
				case 204:
					seed = 56;
					break;
				case 205:
					seed = 153;
					break;
				case 206:
					seed = 173;
					break;
				case 207:
					seed = 107;
					break;
				case 208:
					seed = 125;
					break;
				case 209:
					seed = 113;
					break;
				case 210:
					seed = 87;
					break;
				case 211:
					seed = 214;
					break;
				case 212:
					seed = 69;
					break;
				case 213:
					seed = 240;
					break;
				case 214:
					seed = 165;
					break;
				case 215:
					seed = 4;
					break;
				case 216:
					seed = 177;
					break;
				case 217:
					seed = 52;
					break;
				case 218:
					seed = 7;
					break;
				case 219:
					seed = 2;
					break;
				case 220:
					seed = 166;
					break;
				case 221:
					seed = 71;
					break;
				case 222:
					seed = 6;
					break;
				case 223:
					seed = 20;
					break;
				case 224:
					seed = 12;
					break;
				case 225:
					seed = 24;
					break;
				case 226:
					seed = 224;
					break;
				case 227:
					seed = 67;
					break;
				case 228:
					seed = 130;
					break;
				case 229:
					seed = 131;
					break;
				case 230:
					seed = 239;
					break;
				case 231:
					seed = 98;
					break;
				case 232:
					seed = 124;
					break;
				case 233:
					seed = 57;
					break;
				case 234:
					seed = 36;
					break;
				case 235:
					seed = 244;
					break;
				case 236:
					seed = 185;
					break;
				case 237:
					seed = 138;
					break;
				case 238:
					seed = 5;
					break;
				case 239:
					seed = 169;
					break;
				case 240:
					seed = 200;
					break;
				case 241:
					seed = 53;
					break;
				case 242:
					seed = 237;
					break;
				case 243:
					seed = 112;
					break;
				case 244:
					seed = 134;
					break;
				case 245:
					seed = 63;
					break;
				case 246:
					seed = 241;
					break;
				case 247:
					seed = 254;
					break;
				case 248:
					seed = 55;
					break;
				case 249:
					seed = 47;
					break;
				case 250:
					seed = 99;
					break;
				case 251:
					seed = 44;
					break;
				case 252:
					seed = 230;
					break;
				case 253:
					seed = 108;
					break;
				case 254:
					seed = 84;
					break;
				default:
					seed = 219;
					break;
			}
			// Two key bytes come from m, its low byte and its second byte, each less the seed and
			// wrapped into 0 to 255. For m = -5064, m & 0xFFFF is 0xEC38, so the bytes are 56 and
			// 236; with seed 59, 56 - 59 = -3 wraps to 253.
			int keyByte1 = (m & 0xFF) - seed;
			if (keyByte1 < 0)
			{
				keyByte1 += 256;
			}
			int keyByte2 = ((m & 0xFFFF) >>> 8) - seed;
			if (keyByte2 < 0)
			{
				keyByte2 += 256;
			}
			// Even indexes use the first key byte, odd ones the second.
			for (int i = 0; i < chars.length; ++i)
			{
				if (i % 2 == 0)
				{
					chars[i] = (char) (chars[i] ^ keyByte1);
					// After each character the key byte is rotated right by 3 within 8 bits and
					// XORed with the just-unmasked character, so every output depends on all
					// earlier ones of the same parity. The & 0xFF discards the bits the left shift
					// pushes past bit 7.
					keyByte1 = ((keyByte1 >>> 3 | keyByte1 << 5) ^ chars[i]) & 0xFF;
				}
				else
				{
					chars[i] = (char) (chars[i] ^ keyByte2);
					keyByte2 = ((keyByte2 >>> 3 | keyByte2 << 5) ^ chars[i]) & 0xFF;
				}
			}
			// Interned and cached, so later calls with the same n return the same instance.
			decodedStrings[slot] = new String(chars).intern();
		}

		return decodedStrings[slot];
	}

}
