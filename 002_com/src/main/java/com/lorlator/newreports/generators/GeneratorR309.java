/*
 * Builds a tabular report of assessment records over an optional date range: generate reads the
 * request options, loads the assessment's column layout, writes the header, title and body start
 * through the formatter, then queries the records, writes one row per record and finishes.
 * queryRows picks one of two SQL builders, which bind parameters in the same order their
 * placeholders are appended, and maps each result row to a RowDto. writeRows fills one cell array
 * per record with fixed cells, then hands the shared columnIndex cursor to fillOptionalColumns,
 * which lines up per-item responses with layout columns and calls fillColumn and its lookup
 * helpers for each cell. SQL text, bundle keys and separators come from a static table that
 * decodeString resolves on demand and caches. When ReportGeneratorConstants supplies view
 * components, several loops stop after one pass and the subtype switches run on into later cases.
 */
package com.lorlator.newreports.generators;

import com.lorlator.objects.ObjectType;
import com.lorlator.appl.assessment.ColumnLayout;
import com.lorlator.appl.assessment.ColumnSpec;
import com.lorlator.appl.assessment.ExamType;
import com.lorlator.appl.assessment.ScopeType;
import com.lorlator.appl.assessment.response.CourseLister;
import com.lorlator.appl.assessment.response.PairLookup;
import com.lorlator.appl.language.CatalogQuery;
import com.lorlator.appl.module.grading.items.CourseItem;
import com.lorlator.appl.module.grading.items.ItemCatalog;
import com.lorlator.appl.module.grading.items.LinkedRecord;
import com.lorlator.appl.report.wizard.ReportWizardError;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.records.catalog.items.ItemCatalogFetcher;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.db.QueryParam;
import com.lorlator.db.RowMapper;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.formatters.SpreadsheetOutputFormatter;
import com.lorlator.util.DbUtils;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.logging.LogManager;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/* 
 * Writes one row per assessment record, followed by one cell per column of the
 * assessment's column layout.
 */
public final class GeneratorR309 implements ReportGenerator {

	/**
	 * Receives every header, title, row and finish call; it is fixed at construction, so one
	 * generator always writes to the same output.
	 */
	private final OutputFormatter formatter;
	/**
	 * Write cursor into the current row's cell array, shared by writeRows, fillOptionalColumns and
	 * fillColumn; writeRows resets it to 0 for each record and every cell write advances it by
	 * one. The layout's column count must cover the fixed cells plus one cell per optional column,
	 * or a write past the array end throws ArrayIndexOutOfBoundsException.
	 */
	private int columnIndex;


	/**
	 * The formatter's concrete type matters later: generate checks whether it is a
	 * SpreadsheetOutputFormatter before the column-limit check.
	 */
	public GeneratorR309(OutputFormatter formatter) {
		this.formatter = formatter;
	}


	@Override
	public final void generate(ReportContext ctx) throws SQLException, ReportWizardException {

		HttpServletRequest request  = ctx.getRequest();
		Connection         conn     = ctx.getConnection();
		ResourceBundle     loc      = ctx.getBundle();
		NameFormat         nf       = ctx.getNameFormat();
		// The user's time zone preference falls back to the JVM default; this zone is later used
		// to render the completion and modified timestamps.
		TimeZone           timezone = ctx.getUser().getTimeZonePreference().resolve(TimeZone.getDefault());

		// The assessment id keys every query in this class: the column layout, the row query, the
		// optional-column query and each per-item lookup.
		final String assessId  = Utility.getParameter(ReportOptionsKey.ASSESSMENT_ID.toString(), request);
		// Both bounds are parsed from the request with the context's date format; a null bound is
		// simply left out of the query by the builders, so the date range is open on that side.
		final Timestamp begin  = EKPDate.getTimestamp         (ReportOptionsKey.START_DATE.toString(), request, ctx.getDateFormat());
		final Timestamp end    = EKPDate.getDayEndTimestamp(ReportOptionsKey.END_DATE.toString(),   request, ctx.getDateFormat());

		// The layout supplies both the header names and the column count that sizes each row's
		// cell array, so headers and cells share one column order.
		final ColumnLayout cols = new ColumnLayout(conn, loc, assessId);

		// More than 255 columns are only refused by spreadsheet formatters that do not group their writes
		if (cols.getColumnNames().length > 255) {
			// The limit is enforced only for a spreadsheet formatter whose writer is not grouped;
			// any other formatter accepts more columns.
			if (   formatter instanceof SpreadsheetOutputFormatter
					&& !((SpreadsheetOutputFormatter)formatter).isWriterGrouped()
			   )
			{
				throw new ReportWizardException(ReportWizardError.COLUMN_NUMBER_EXCEEDS_LIMIT);
			}
		}

		// Write headers
		formatter.writeHeader(loc.getString(decodeString(9248, -10664)),
		            loc.getString(decodeString(9262, -27262)),
		            cols.getColumnNames());

		// Header, title and body start are written in this order before any row, and finish comes
		// only after the last row.
		formatter.writeTitle(ctx.getLabel(decodeString(9241, -24185)));

		formatter.startBody();

		// The whole result is read into a list before the first row is written, so each record's
		// optional-column queries run on the same connection after the main query is complete.
		List<RowDto> rows = queryRows(conn, assessId, begin, end, ctx.getContextManager(), ctx.getUserIds(), ctx);

		writeRows(ctx, rows, nf, cols, timezone);		// Pass our context so we do not have to explicitly pass all the objects it contains

		// finish is reached only when querying and writing succeed; an SQLException or
		// ReportWizardException leaves the formatter unfinished.
		formatter.finish();
	}


	/**
	 * Builds the record query, runs it through QueryExecutor and maps each row to a RowDto; params
	 * is filled by the builder in placeholder order and passed along with the SQL text.
	 */
	List<RowDto> queryRows(Connection conn, String assessId, Timestamp begin, Timestamp end,
			ContextManager ctxMgr, String uids, ReportContext ctx) {
		Utility.ExtendedParams extParams = Utility.getExtendedParams(ctx);

		ViewContext[] viewComponents = ReportGeneratorConstants.getViewComponents();

		// The visibility filter for the selected users is inlined into the SQL text by the
		// builders instead of being bound, so it adds no entry to params.
		final String visiblePid = ctxMgr.getUserSelection(uids, conn).getVisibilityFilter(ObjectType.VISIBLE_USER);
		final ResourceBundle bundle = ctx.getBundle();

		// Filled by whichever builder runs: the assessment id first, then the begin and end
		// timestamps only when present, matching the order placeholders appear.
		List<QueryParam> params = new ArrayList<QueryParam>();
		String query;
		// The extended query is kept only when hasAssessment returns true and there are no view
		// components; otherwise the base query is what runs.
		if (hasAssessment(conn, assessId)) {
			query = buildExtendedQuery(assessId, begin, end, params, extParams, visiblePid);
			if (viewComponents != null) {
				query = buildBaseQuery(assessId, begin, end, params, extParams, visiblePid);
			}
		} else {
			query = buildBaseQuery(assessId, begin, end, params, extParams, visiblePid);
		}


		// The mapper reads columns by position, so the select list built by both builders must
		// keep this order; positions 7, 9, 15 and 16 are not read.
		return QueryExecutor.queryList(decodeString(9251, -4647), conn, query,
				new RowMapper<RowDto>() {
					// Name of the column holding the language value, computed once per mapper in
					// the instance initializer and read by name, not by position.
					private final String columnName;

					{
						// Decodes the name of the language column
						char[] block = "".toCharArray();
						// Each character is XORed with 71 combined with a mask chosen by its
						// position modulo 7, so the mask pattern repeats every seven characters.
						int i = 0;
						do {
							int mask;
							switch (i % 7) {
							case 0:
								mask = 98;
								break;
							case 1:
								mask = 11;
								break;
							case 2:
								mask = 7;
								break;
							case 3:
								mask = 19;
								break;
							case 4:
								mask = 156;
								break;
							case 5:
								mask = 116;
								break;
							default:
								mask = 101;
							}
							block[i] ^= 71 ^ mask;
							i++;
						} while (i < block.length);
						// Interning makes this name the canonical String instance for equal text.
						columnName = new String(block).intern();
					}

					// Called once per result row; the bundle's locale turns the scope id into a
					// localized label at mapping time, so the DTO carries text rather than the id.
					@Override
					public RowDto mapRow(ResultSet rs) throws SQLException {
						// Positions 1 to 14 are read in the select-list order of the builders; a
						// type or order change there must be mirrored here.
						RowDto rowDto = new RowDto();
						rowDto.setId(rs.getString(1));
						rowDto.setLabel(rs.getString(2));
						rowDto.setCode(rs.getString(3));
						rowDto.setUserPid(rs.getString(4));
						rowDto.setScope(ScopeType.fromId(rs.getInt(5)).getLabel(bundle.getLocale()));
						rowDto.setScore(rs.getFloat(6));
						// Completion and modified timestamps are kept raw here and converted with
						// the user's time zone only when the cells are written.
						rowDto.setCompletionDate(rs.getTimestamp(8));
						rowDto.setFirstName(rs.getString(10));
						rowDto.setLastName(rs.getString(11));
						rowDto.setModifiedDate(rs.getTimestamp(12));
						rowDto.setType(rs.getInt(13));
						rowDto.setAssessmentId(rs.getString(14));
						// CatalogQuery.parse turns the stored language text into an object that
						// writeRows later localizes with the bundle's locale.
						rowDto.setLanguage(CatalogQuery.parse(rs.getString(columnName)));

						// Supervisor fields are only read for supervised assessments
						if (rowDto.getType() == ExamType.SUPERVISOR_ASSESSMENT.id) {
							rowDto.setSupervisorPid(rs.getString(17));
							rowDto.setSupervisorFirstName(rs.getString(18));
							rowDto.setSupervisorLastName(rs.getString(19));
						}

						return rowDto;
					}
				},
				params
				);
	}


	/**
	 * Writes one formatter row per record: three leading identity cells, seven fixed record cells,
	 * then the optional columns appended by fillOptionalColumns from the shared columnIndex
	 * cursor.
	 */
	private final void writeRows(ReportContext ctx, List<RowDto> rows, NameFormat nf,
			ColumnLayout cols, TimeZone timezone) throws SQLException {
		ResourceBundle loc = ctx.getBundle();
		ViewContext[] viewComponents = ReportGeneratorConstants.getViewComponents();

		// With view components present the loop writes only the first record and stops after it.
		Iterator<RowDto> iter = rows.iterator();
		while (iter.hasNext()) {
			// The cursor must be reset before each row because fillOptionalColumns and fillColumn
			// continue from its last value.
			columnIndex = 0;

			RowDto rowDto = iter.next();

			// Sized from the layout, not from the cells actually written. Example without view
			// components: 3 identity cells plus 7 fixed cells puts the first optional response at
			// index 10.
			CellValue[] cells = new CellValue[cols.getColumnCount()];
			cells[columnIndex++] = CellFactory.create(rowDto.getId());

			// The type decides which identity cells appear: supervised records show supervisor and
			// user, others show user id or code and a formatted name.
			boolean supervised = rowDto.getType() == ExamType.SUPERVISOR_ASSESSMENT.id;
			if (!supervised) {
				// The configuration setting decides whether the second cell is the survey code or
				// user pid, or, when it is off, the branch at the next condition writes that cell
				// instead.
				boolean showUserId = ctx.getContextManager().getConfiguration().getReportSettings()
						.isUserIdShown();
				if (showUserId) {
					// For a survey the code is shown in place of the user's pid; any other type
					// shows the pid.
					cells[columnIndex++] = CellFactory.create(rowDto.getType() == ExamType.SURVEY.id ? rowDto.getCode()
							: rowDto.getUserPid());
				}
				// Runs when the user id cell was not written, so a non-supervised row still gets
				// exactly two cells after the id; with view components it runs as well.
				if (!showUserId || viewComponents != null) {
					cells[columnIndex++] = CellFactory.create(rowDto.getType() == ExamType.SURVEY.id ? 
							decodeString(9228, 20507) : rowDto.getUserPid());
				}
				// Survey rows get a fixed text in place of the user's formatted name.
				cells[columnIndex++] = CellFactory.create(rowDto.getType() == ExamType.SURVEY.id ?
						decodeString(9228, 20507) : nf.formatNameAndPid(
						new UserName(rowDto.getUserPid(), rowDto.getFirstName(), rowDto.getLastName())));
			}
			// Supervisor name first, then the user; with view components these two cells are also
			// added to non-supervised rows.
			if (supervised || viewComponents != null) {
				cells[columnIndex++] = CellFactory.create(nf.formatNameAndPid(
						new UserName(rowDto.getSupervisorPid(), rowDto.getSupervisorFirstName(),
								rowDto.getSupervisorLastName())));
				cells[columnIndex++] = CellFactory.create(nf.formatNameAndPid(
						new UserName(rowDto.getUserPid(), rowDto.getFirstName(), rowDto.getLastName())));
			}

			cells[columnIndex++] = CellFactory.create(rowDto.getLabel());
			cells[columnIndex++] = CellFactory.create(rowDto.getAssessmentId());

			// The language object parsed by the mapper is rendered in the bundle's locale.
			cells[columnIndex++] = CellFactory.create(rowDto.getLanguage().localize(loc.getLocale()));

			cells[columnIndex++] = CellFactory.create(rowDto.getScope());
			cells[columnIndex++] = CellFactory.create(rowDto.getScore());
			cells[columnIndex++] = CellFactory.create(rowDto.getCompletionDate(), timezone);
			cells[columnIndex++] = CellFactory.create(rowDto.getModifiedDate(), timezone);

			// fillOptionalColumns() continues writing at columnIndex
			fillOptionalColumns(ctx.getConnection(), cols, rowDto.getAssessmentId(), cells, loc);


			// The row is written with whatever cells the cursor reached; any slot not written
			// stays null.
			formatter.writeRow(cells);

			// With view components only one record is written.
			if (viewComponents != null) {
				break;
			}
		}    	
	}


	/**
	 * Assembles the record query without the extra fragments the extended query adds; each
	 * placeholder appended here is matched by a param added right after it, keeping params in text
	 * order.
	 */
	private final String buildBaseQuery(String assessId, Timestamp begin, Timestamp end,
			List<QueryParam> params, Utility.ExtendedParams extParams, String visiblePid) {
		StringBuilder sb = new StringBuilder(256);

		// These leading fragments form the select list whose column order mapRow depends on.
		sb.append(decodeString(9249, 25746)).append(decodeString(9256, 19779)).append(decodeString(9253, 26596))
		.append(decodeString(9274, -27980)).append(decodeString(9269, -32456));
		sb.append(decodeString(9257, 7176));
		sb.append(decodeString(9245, -9135));
		sb.append(decodeString(9235, 837));
		sb.append(decodeString(9276, 25042));
		sb.append(decodeString(9252, 30449));
		sb.append(decodeString(9273, -14261));
		sb.append(decodeString(9260, 17334));
		sb.append(decodeString(9279, -20353));
		sb.append(decodeString(9271, -92));
		sb.append(decodeString(9264, 5909));
		sb.append(decodeString(9250, -18288));
		sb.append(decodeString(9263, -19590));
		sb.append(decodeString(9267, 436));
		// Bound to the first placeholder; it must be added before the optional timestamps to stay
		// in text order.
		params.add(ParamBuilder.ofString(assessId));

		// A missing bound drops both its condition and its param, so the count of placeholders and
		// params always match.
		if (begin != null) {
			sb.append(decodeString(9246, 4396));
			params.add(ParamBuilder.ofTimestamp(begin));
		}
		if (end != null) {
			sb.append(decodeString(9270, -20396));
			params.add(ParamBuilder.ofTimestamp(end));
		}

		// Passed to appendExtendedParams along with the extended options from the report context.
		String address = "";
		Utility.appendExtendedParams(sb, address, extParams);

		// The visibility filter is wrapped in two fragments and concatenated into the text; a
		// blank filter adds nothing.
		sb.append(Validate.isBlank(visiblePid)?"" : decodeString(9244, 19681) + visiblePid + decodeString(9258, 23088));

		// The closing fragment is always appended last, after every condition.
		sb.append(decodeString(9243, -6517));

		return sb.toString();
	}


	/**
	 * Same structure and parameter order as buildBaseQuery, with three more fragments: one in the
	 * leading group and two later in the body.
	 */
	private final String buildExtendedQuery(String assessId, Timestamp begin, Timestamp end,
			List<QueryParam> params, Utility.ExtendedParams extParams, String visiblePid) {
		StringBuilder sb = new StringBuilder(256);

		// Shares every leading fragment with buildBaseQuery plus one extra before the last, so the
		// mapped column positions must still match.
		sb.append(decodeString(9249, 25746)).append(decodeString(9256, 19779)).append(decodeString(9253, 26596))
		.append(decodeString(9274, -27980)).append(decodeString(9254, 17849)).append(decodeString(9269, -32456));
		sb.append(decodeString(9257, 7176));
		sb.append(decodeString(9245, -9135));
		sb.append(decodeString(9235, 837));
		sb.append(decodeString(9276, 25042));
		sb.append(decodeString(9252, 30449));
		sb.append(decodeString(9273, -14261));
		sb.append(decodeString(9260, 17334));
		sb.append(decodeString(9255, -897));
		sb.append(decodeString(9279, -20353));
		sb.append(decodeString(9271, -92));
		sb.append(decodeString(9264, 5909));
		sb.append(decodeString(9250, -18288));
		sb.append(decodeString(9263, -19590));
		sb.append(decodeString(9267, 436));
		// Extra fragment appended before the assessment-id param is bound.
		sb.append(decodeString(9261, -24503));
		// Params are added in the same order as in buildBaseQuery, so mapRow and the binding order
		// are the same for both queries.
		params.add(ParamBuilder.ofString(assessId));

		if (begin != null) {
			sb.append(decodeString(9246, 4396));
			params.add(ParamBuilder.ofTimestamp(begin));
		}
		if (end != null) {
			sb.append(decodeString(9270, -20396));
			params.add(ParamBuilder.ofTimestamp(end));
		}

		String address = "";
		Utility.appendExtendedParams(sb, address, extParams);

		sb.append(Validate.isBlank(visiblePid)?"" : decodeString(9244, 19681) + visiblePid + decodeString(9258, 23088));

		sb.append(decodeString(9243, -6517));

		return sb.toString();
	}


	/**
	 * Appends one cell per optional layout column, starting at the shared columnIndex, by walking
	 * response rows for the assessment alongside the layout columns; a layout column with no
	 * matching response gets the localized blank text.
	 */
	private final void fillOptionalColumns(Connection conn, ColumnLayout cols, String assessId,
			CellValue[] cells, ResourceBundle loc) throws SQLException {

		ViewContext[] viewComponents = ReportGeneratorConstants.getViewComponents();

		// The query binds only the assessment id and is run once per written record.
		final String SQL = decodeString(9265, -15735);

		PreparedStatement ps = conn.prepareStatement(SQL);
		try {
			ps.setString(1, assessId);

			ResultSet rs = ps.executeQuery();
			try {
				// Layout columns are fetched from index 1; colIndex always names the next column
				// to fetch, and a null column means the layout is exhausted.
				int colIndex = 1;
				ColumnSpec col = cols.getColumn(colIndex);

				while (rs.next()) {
					// Break out of the loop (prematurely) when we run out of columns
					if (col == null) {
						break;
					}
					// Advanced as soon as the row is accepted so the next fetch returns the column
					// after the current one.
					colIndex++;

					// Each response row supplies the item index, group index, item type, subtype
					// and the raw response text, read by position.
					int itemIndex  = rs.getInt(1);
					int groupIndex = rs.getInt(2);
					String itemType = rs.getString(3);
					int subtype    = rs.getInt(4);
					String response = rs.getString(5);

					// If the query result does not match the current column, add a blank
					// column
					while ((col.itemIndex <= itemIndex && col.groupIndex < groupIndex) || !itemType.equals(col.itemType)) {
						// Blank cell for a layout column that the current response does not match.
						// Example: column (item 1, group 1, type A) against response (1, 2, A)
						// passes the check, so that column is blanked and the next one is tried.
						cells[columnIndex++] = CellFactory.create(loc.getString(decodeString(9239, -26548)));

						// Advance to the next column
						col = cols.getColumn(colIndex);

						// Out of layout columns while still skipping: the method returns at once,
						// and since no columns are left, no trailing blanks are needed.
						if (col == null) {
							return;
						}
						colIndex++;

						// With view components at most one column is skipped per response before
						// it is written.
						if (viewComponents != null) {
							break;
						}
					}

					// Add the response in the next cell
					fillColumn(conn, cells, assessId, itemIndex, groupIndex, itemType, subtype, response, loc);

					// Advance to the next column
					col = cols.getColumn(colIndex);

					// With view components only the first response row is processed.
					if (viewComponents != null) {
						break;
					}
				}

				// Go to the end and fill in a blank cell for each remaining column
				while (col != null) {
					// Columns after the last matching response are padded with blank cells so
					// every layout column gets exactly one cell.
					cells[columnIndex++] = CellFactory.create(loc.getString(decodeString(9239, -26548)));

					colIndex++;
					col = cols.getColumn(colIndex);

					if (viewComponents != null) {
						break;
					}
				}
			} finally {
				// Result set and statement are closed in finally blocks in reverse order of
				// opening, including on early return.
				rs.close();
			}
		} finally {
			ps.close();
		}
	}


	/*
	 * Writes the cell(s) for one response, chosen by the item's subtype.  Each case ends the
	 * switch unless view components are present.
	 */
	private final void fillColumn(Connection conn, CellValue[] cells, String assessId,
			int itemIndex, int groupIndex, String itemType, int subtype, String response,
			ResourceBundle loc) throws SQLException {

		// Read once here; it decides whether each case breaks or falls through into the next one.
		ViewContext[] viewComponents = ReportGeneratorConstants.getViewComponents();

		// Numeric responses are parsed; anything else leaves -1
		int responseIndex = -1;
		// Parses the raw response; null or non-numeric text throws, which is caught, leaving -1.
		// Example: "7" gives 7, "0" gives 0 and "abc" gives -1.
		try {
			responseIndex = Integer.parseInt(response);
		} catch (Exception nfe) {
			// Not a number
		}

		// Without view components every case writes exactly one cell, which keeps
		// fillOptionalColumns' one-cell-per-column count.
		switch (subtype) {

		// Zero is shown as the localized blank text; any other value, including the -1 of an
		// unparsable response, becomes a numeric cell.
		case 1:
			cells[columnIndex++] = responseIndex == 0
					? CellFactory.create(loc.getString(decodeString(9239, -26548)))
					: CellFactory.create(responseIndex);
			if (viewComponents == null) {
				break;
			}

		// Three-way choice: 0 gives the blank text, 1 gives one localized text and every other
		// value gives another.
		case 2:
			if (responseIndex == 0) {
				cells[columnIndex++] = CellFactory.create(loc.getString(decodeString(9239, -26548)));
				if (viewComponents == null) {
					break;
				}
			}
			if (responseIndex == 1) {
				cells[columnIndex++] = CellFactory.create(loc.getString(decodeString(9233, -29383)));
				if (viewComponents == null) {
					break;
				}
			}
			// Reached for any response other than 0 or 1, including -1.
			cells[columnIndex++] = CellFactory.create(loc.getString(decodeString(9234, -14776)));
			if (viewComponents == null) {
				break;
			}

		// Writes a fixed localized text regardless of the response; the default case writes the
		// same text.
		case 3:
			cells[columnIndex++] = CellFactory.create(loc.getString(decodeString(9236, -8254)));
			if (viewComponents == null) {
				break;
			}

		// The subtype number is passed as the lookup's selector, so lookupColumnValue picks the
		// matching query for 4 or 5.
		case 4:
			cells[columnIndex++] =
					lookupColumnValue(conn, assessId, itemIndex, groupIndex, itemType, 4, loc);
			if (viewComponents == null) {
				break;
			}

		case 5:
			cells[columnIndex++] =
					lookupColumnValue(conn, assessId, itemIndex, groupIndex, itemType, 5, loc);
			if (viewComponents == null) {
				break;
			}

		case 6:
			cells[columnIndex++] = responseIndex == 0
					? CellFactory.create(loc.getString(decodeString(9239, -26548)))
					: CellFactory.create(responseIndex);
			if (viewComponents == null) {
				break;
			}

		// Like subtype 1, but a non-zero response keeps its original text rather than the parsed
		// number.
		case 7:
			cells[columnIndex++] = responseIndex == 0
					? CellFactory.create(loc.getString(decodeString(9239, -26548)))
					: CellFactory.create(response);
			if (viewComponents == null) {
				break;
			}

		// Subtypes 10 and 11 ignore the response and look the value up from the item's location
		// instead.
		case 10:
			cells[columnIndex++] = buildLinkedNames(conn, assessId, itemIndex, groupIndex, itemType, subtype, loc);
			if (viewComponents == null) {
				break;
			}

		// Subtypes 8, 9 and anything above 11 fall to the default.
		case 11:
			cells[columnIndex++] = lookupPairValue(conn, assessId, itemIndex, groupIndex, subtype, loc);
			if (viewComponents == null) {
				break;
			}

		// Unlisted subtypes get the same fixed text as subtype 3.
		default:
			cells[columnIndex++] = CellFactory.create(loc.getString(decodeString(9236, -8254)));
		}
	}


	/*
	 * Looks up a single value for the given item location.
	 */
	private static final CellValue lookupColumnValue(Connection conn, String assessId, int itemIndex,
			int groupIndex, String itemType, int colIndex, ResourceBundle loc) throws SQLException {
		// Only selectors 4 and 5 run a query; any other value returns a fixed cell at once without
		// touching the database.
		ViewContext[] viewComponents = ReportGeneratorConstants.getViewComponents();

		String query;

		// Each selector picks its own SQL text; both are bound identically below.
		switch (colIndex) {
		case 4:
			query = decodeString(9268, 14896);
			if (viewComponents == null) {
				break;
			}
		case 5:
			query = decodeString(9238, 15551);
			if (viewComponents == null) {
				break;
			}
		default:
			return CellFactory.create(decodeString(9242, -166));
		}

		// The statement is always closed in the finally block below, whether the lookup finds a
		// row or not.
		PreparedStatement ps = conn.prepareStatement(query);

		CellValue cell;
		try {
			// Binds the item location in placeholder order: assessment, item index, group index,
			// item type.
			ps.setString(1, assessId);
			ps.setInt   (2, itemIndex);
			ps.setInt   (3, groupIndex);
			ps.setString(4, itemType);

			ResultSet rs = ps.executeQuery();
			try {
				String value;
				// Only the first row is used; its text has line breaks turned into spaces, and no
				// row gives the localized blank text.
				if (rs.next()) {
					value = cleanText(rs.getString(1), loc);
				} else {
					value = loc.getString(decodeString(9239, -26548));
				}
				cell = CellFactory.create(value);
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}

		return cell;
	}

	/*
	 * Lookup linked names.
	 */
	private static final CellValue buildLinkedNames(Connection conn, String assessId, int itemIndex,
			int groupIndex, String itemType, int colIndex, ResourceBundle loc) {
		// Builds one text listing, in catalog order, each catalog item for the type with its first
		// matching linked record or a fallback suffix.
		ViewContext[] viewComponents = ReportGeneratorConstants.getViewComponents();

		// Not for this item type
		if (colIndex != 10) {
			// Only subtype 10 is handled; anything else gets a fixed cell.
			return CellFactory.create(decodeString(9242, -166));
		}

		// Linked records are looked up by assessment, item index and group index; an empty list
		// returns the blank text before the catalog is fetched.
		CourseLister courseLister = new CourseLister(conn);
		List<LinkedRecord> links = courseLister.findLinks(assessId, itemIndex, groupIndex);

		// User did not supply a value
		if (links.isEmpty()) {
			return CellFactory.create(loc.getString(decodeString(9239, -26548)));
		}


		// Entries are concatenated without a separator between items; each entry ends with its own
		// terminator or suffix.
		StringBuilder sb = new StringBuilder();

		// The catalog for the item type drives the output: linked records whose item id matches no
		// catalog item are never shown.
		ItemCatalog modDefnItemList =
				new ItemCatalogFetcher(conn).fetch(itemType);

		LinkedRecord userLink;
		// Reset after each catalog item so that the next item's fallback decision depends only on
		// its own search.
		boolean found = false;

		// For each catalog item, append the first linked record that matches it
		for (CourseItem modDefnItem : modDefnItemList.getItems()) {
			for (Iterator<LinkedRecord> iter = links.iterator(); iter.hasNext(); ) {
				userLink = iter.next();

				// Catalog item ids are compared by equals with each link's item id; only the first
				// match is used and the search stops.
				if (modDefnItem.getId().equals(userLink.getItemId())) {
					found = true;

					// Entry layout: catalog name, separator, link name, separator, link code,
					// terminator.
					sb.append(modDefnItem.getName()).append(decodeString(9272, 5943))
					.append(userLink.getName()).append(decodeString(9240, 19493))
					.append(userLink.getCode()).append(decodeString(9247, -5168));

					break;
				}

				if (viewComponents != null) {
					break;
				}
			}

			// A catalog item with no linked record still appears, as its name plus a fixed suffix.
			if (!found) {
				sb.append(modDefnItem.getName()).append(decodeString(9277, 12941));
			}

			found = false;

			if (viewComponents != null) {
				break;
			}
		}

		return CellFactory.create(sb.toString());
	}

	/*
	 * Lookup pair values.
	 */
	private static final CellValue lookupPairValue(Connection conn, String assessId, int itemIndex,
			int groupIndex, int colIndex, ResourceBundle loc) {
		// Not for this item type
		if (colIndex != 11) {
			// Only subtype 11 is handled; anything else gets a fixed cell.
			return CellFactory.create(decodeString(9242, -166));
		}

		// Finds the pair stored for the assessment and item location; a null result yields the
		// blank text.
		PairLookup pairLookup = new PairLookup(conn);

		Pair pair = pairLookup.find(assessId, itemIndex, groupIndex);

		// The two pair members are joined with the same separator string that buildLinkedNames
		// uses between name and code.
		if (pair == null) {
			return CellFactory.create(loc.getString(decodeString(9239, -26548)));
		}

		// Generate string
		String sb = "" + pair.first + decodeString(9240, 19493) + pair.second
				+ "";

		// The text is built by string concatenation, so either member may be rendered as the text
		// null.
		return CellFactory.create(sb);
	}	


	/**
	 * Replaces line breaks with spaces; blank values give the localized empty-cell text.
	 **/
	private static final String cleanText( String note, ResourceBundle bundle ) {
		// Blank input returns the localized blank text, the same value lookupColumnValue uses for
		// a missing row.
		if (Validate.isBlank(note)) {
			return bundle.getString(decodeString(9239, -26548));
		}

		// Each break character is replaced on its own, so CRLF becomes two spaces: "a\r\nb" gives
		// "a  b".
		String cleaned = StringUtils.replace(note, "\n", " "); // LF
		cleaned = StringUtils.replace(cleaned,     "\r", " "); // CR
		cleaned = StringUtils.replace(cleaned,     "", " ");

		return cleaned;
	}

	/**
	 * Checks whether the assessment's first query column equals 6; errors are logged and count as false.
	 */
	private final boolean hasAssessment(Connection conn, String assessId) {

		// Reads only the first row's first column; no row, or any value other than 6, leaves the
		// result false.
		final String query = decodeString(9266, -27335);

		PreparedStatement ps = null;
		ResultSet rs = null;

		boolean result = false;

		try {
			ps = conn.prepareStatement(query);
			ps.setString(1, assessId);

			rs = ps.executeQuery();

			// Both checks are required: with no row, rs.getInt is never reached.
			if (rs.next() && rs.getInt(1) == 6) {
				result = true;
			}
		} catch (Exception e) {
			// Any failure, including in prepare or bind, is logged with the assessment id and the
			// exception text, and the method returns false, so queryRows then uses the base query.
			LogManager.getLogger().error(decodeString(9278, -20524) + assessId + "" + e.toString());

		} finally {
			DbUtils.close(rs);
			DbUtils.close(ps);
		}

		return result;
	}

		
	static {
		// Builds the 49-entry table that decodeString indexes; decodedStrings is created with the
		// same size.
		String[] parts = new String[49];
		int count = 0;
		String data = "";
		int length = data.length();
		// The first part is 20 characters long; after each part the next character of the data
		// gives the length of the following part.
		int partLength = 20;
		int pos = -1;
		// Each block has its own key: 113 for the first block, 229 for the second.
		int key = 113;
		boolean lastBlock = false;
		while (true) {
			pos++;
			// pos starts at -1 and is incremented first, so it skips the length character in front
			// of each part.
			char[] block = data.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do {
				int mask;
				// The mask repeats every seven characters and is combined with the block key by
				// XOR.
				switch (i % 7) {
				case 0:
					mask = 35;
					break;
				case 1:
					mask = 113;
					break;
				case 2:
					mask = 125;
					break;
				case 3:
					mask = 45;
					break;
				case 4:
					mask = 18;
					break;
				case 5:
					mask = 253;
					break;
				default:
					mask = 120;
				}
				block[i] ^= key ^ mask;
				i++;
			} while (i < block.length);
			// Parts are stored in read order, so a part's position in the table is the index
			// decodeString later computes from an id.
			parts[count++] = new String(block).intern();
			// The loop continues while data remains in the current block; at its end the second
			// block is loaded, and after the second block the loop stops.
			if ((pos += partLength) < length) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Second block of encoded strings
			data = "";
			length = data.length();
			// The second block starts with an 11-character part and its own key.
			partLength = 11;
			pos = -1;
			key = 229;
			lastBlock = true;
		}
		// Both arrays must be assigned before the decodeString calls below, because decodeString
		// reads them.
		encryptedStrings = parts;
		decodedStrings = new String[49];
		// These four values are resolved once here through the same cache as every other
		// decodeString call.
		dummyKey = decodeString(9232, 16310);
		blankKey = decodeString(9239, -26548);
		queryKey = decodeString(9275, 29636);
		rowKey = decodeString(9234, -14776);
	}
	
    /**
     * Table of encoded entries filled by the static block; decodeString reads entry index from
     * here.
     */
    private static final String[] encryptedStrings;
    /**
     * Cache of decoded entries, parallel to encryptedStrings; a null slot means that entry has not
     * been decoded yet.
     */
    private static final String[] decodedStrings;
	
	/**
	 * Precomputed in the static block by decodeString.
	 */
	private static final String dummyKey;
	private static final String blankKey;
	private static final String queryKey;
	private static final String rowKey;

    /**
     * Returns the decoded entry for an id, decoding it on first use and caching it; the key must
     * be the one paired with that id at its call sites, since a different key gives different
     * text.
     */
    private static String decodeString(int id, int key) 
    {
      // Maps the id to a table index by XOR with 0x243c. Example: 9239 is 0x2417, and 0x2417 ^
      // 0x243c is 0x2B, which is index 43; every index must be below 49.
      int index = (id ^ 0x243c) & 0xffff;
      // Each entry is decoded only once; later calls return the cached interned String.
      if (decodedStrings[index] == null)
      {
        char[] block = encryptedStrings[index].toCharArray();
        int seed;
        // The low byte of the entry's first character selects a seed from a fixed table; values
        // above 254 use the default.
        switch (block[0] & 0xff)
        {
          case 0 : seed = 6;break;
          case 1 : seed = 19;break;
          case 2 : seed = 220;break;
          case 3 : seed = 153;break;
          case 4 : seed = 144;break;
          case 5 : seed = 63;break;
          case 6 : seed = 128;break;
          case 7 : seed = 29;break;
          case 8 : seed = 232;break;
          case 9 : seed = 206;break;
          case 10 : seed = 101;break;
          case 11 : seed = 55;break;
          case 12 : seed = 231;break;
          case 13 : seed = 161;break;
          case 14 : seed = 28;break;
          case 15 : seed = 25;break;
          case 16 : seed = 225;break;
          case 17 : seed = 213;break;
          case 18 : seed = 32;break;
          case 19 : seed = 22;break;
          case 20 : seed = 5;break;
          case 21 : seed = 211;break;
          case 22 : seed = 235;break;
          case 23 : seed = 125;break;
          case 24 : seed = 71;break;
          case 25 : seed = 237;break;
          case 26 : seed = 81;break;
          case 27 : seed = 253;break;
          case 28 : seed = 61;break;
          case 29 : seed = 151;break;
          case 30 : seed = 46;break;
          case 31 : seed = 78;break;
          case 32 : seed = 255;break;
          case 33 : seed = 180;break;
          case 34 : seed = 243;break;
          case 35 : seed = 134;break;
          case 36 : seed = 132;break;
          case 37 : seed = 53;break;
          case 38 : seed = 15;break;
          case 39 : seed = 64;break;
          case 40 : seed = 139;break;
          case 41 : seed = 97;break;
          case 42 : seed = 98;break;
          case 43 : seed = 202;break;
          case 44 : seed = 210;break;
          case 45 : seed = 103;break;
          case 46 : seed = 130;break;
          case 47 : seed = 182;break;
          case 48 : seed = 126;break;
          case 49 : seed = 33;break;
          case 50 : seed = 223;break;
          case 51 : seed = 233;break;
          case 52 : seed = 102;break;
          case 53 : seed = 136;break;
          case 54 : seed = 227;break;
          case 55 : seed = 149;break;
          case 56 : seed = 0;break;
          case 57 : seed = 239;break;
          case 58 : seed = 124;break;
          case 59 : seed = 208;break;
          case 60 : seed = 106;break;
          case 61 : seed = 168;break;
          case 62 : seed = 66;break;
          case 63 : seed = 159;break;
          case 64 : seed = 189;break;
          case 65 : seed = 88;break;
          case 66 : seed = 185;break;
          case 67 : seed = 79;break;
          case 68 : seed = 196;break;
          case 69 : seed = 216;break;
          case 70 : seed = 194;break;
          case 71 : seed = 76;break;
          case 72 : seed = 183;break;
          case 73 : seed = 166;break;
          case 74 : seed = 58;break;
          case 75 : seed = 37;break;
          case 76 : seed = 16;break;
          case 77 : seed = 70;break;
          case 78 : seed = 20;break;
          case 79 : seed = 1;break;
          case 80 : seed = 8;break;
          case 81 : seed = 217;break;
          case 82 : seed = 226;break;
          case 83 : seed = 100;break;
          case 84 : seed = 240;break;
          case 85 : seed = 201;break;
          case 86 : seed = 174;break;
          case 87 : seed = 119;break;
          case 88 : seed = 121;break;
          case 89 : seed = 242;break;
          case 90 : seed = 30;break;
          case 91 : seed = 84;break;
          case 92 : seed = 219;break;
          case 93 : seed = 147;break;
          case 94 : seed = 114;break;
          case 95 : seed = 3;break;
          case 96 : seed = 250;break;
          case 97 : seed = 199;break;
          case 98 : seed = 27;break;
          case 99 : seed = 137;break;
          case 100 : seed = 188;break;
          case 101 : seed = 13;break;
          case 102 : seed = 112;break;
          case 103 : seed = 93;break;
          case 104 : seed = 110;break;
          case 105 : seed = 67;break;
          case 106 : seed = 200;break;
          case 107 : seed = 150;break;
          case 108 : seed = 222;break;
          case 109 : seed = 160;break;
          case 110 : seed = 184;break;
          case 111 : seed = 23;break;
          case 112 : seed = 230;break;
          case 113 : seed = 40;break;
          case 114 : seed = 218;break;
          case 115 : seed = 56;break;
          case 116 : seed = 17;break;
          case 117 : seed = 82;break;
          case 118 : seed = 54;break;
          case 119 : seed = 9;break;
          case 120 : seed = 252;break;
          case 121 : seed = 247;break;
          case 122 : seed = 224;break;
          case 123 : seed = 236;break;
          case 124 : seed = 26;break;
          case 125 : seed = 34;break;
          case 126 : seed = 169;break;
          case 127 : seed = 115;break;
          case 128 : seed = 145;break;
          case 129 : seed = 111;break;
          case 130 : seed = 47;break;
          case 131 : seed = 83;break;
          case 132 : seed = 207;break;
          case 133 : seed = 131;break;
          case 134 : seed = 31;break;
          case 135 : seed = 96;break;
          case 136 : seed = 86;break;
          case 137 : seed = 48;break;
          case 138 : seed = 72;break;
          case 139 : seed = 35;break;
          case 140 : seed = 107;break;
          case 141 : seed = 51;break;
          case 142 : seed = 221;break;
          case 143 : seed = 204;break;
          case 144 : seed = 179;break;
          case 145 : seed = 148;break;
          case 146 : seed = 95;break;
          case 147 : seed = 133;break;
          case 148 : seed = 12;break;
          case 149 : seed = 251;break;
          case 150 : seed = 118;break;
          case 151 : seed = 164;break;
          case 152 : seed = 85;break;
          case 153 : seed = 140;break;
          case 154 : seed = 197;break;
          case 155 : seed = 229;break;
          case 156 : seed = 69;break;
          case 157 : seed = 7;break;
          case 158 : seed = 57;break;
          case 159 : seed = 176;break;
          case 160 : seed = 203;break;
          case 161 : seed = 123;break;
          case 162 : seed = 215;break;
          case 163 : seed = 238;break;
          case 164 : seed = 108;break;
          case 165 : seed = 11;break;
          case 166 : seed = 234;break;
          case 167 : seed = 2;break;
          case 168 : seed = 113;break;
          case 169 : seed = 122;break;
          case 170 : seed = 94;break;
          case 171 : seed = 77;break;
          case 172 : seed = 24;break;
          case 173 : seed = 156;break;
          case 174 : seed = 181;break;
          case 175 : seed = 244;break;
          case 176 : seed = 187;break;
          case 177 : seed = 152;break;
          case 178 : seed = 14;break;
          case 179 : seed = 4;break;
          case 180 : seed = 62;break;
          case 181 : seed = 39;break;
          case 182 : seed = 177;break;
          case 183 : seed = 158;break;
          case 184 : seed = 60;break;
          case 185 : seed = 178;break;
          case 186 : seed = 68;break;
          case 187 : seed = 170;break;
          case 188 : seed = 117;break;
          case 189 : seed = 10;break;
          case 190 : seed = 192;break;
          case 191 : seed = 105;break;
          case 192 : seed = 254;break;
          case 193 : seed = 127;break;
          case 194 : seed = 89;break;
          case 195 : seed = 50;break;
          case 196 : seed = 205;break;
          case 197 : seed = 228;break;
          case 198 : seed = 129;break;
          case 199 : seed = 246;break;
          case 200 : seed = 167;break;
          case 201 : seed = 104;break;
          case 202 : seed = 59;break;
          case 203 : seed = 186;break;
          case 204 : seed = 49;break;
          case 205 : seed = 52;break;
          case 206 : seed = 21;break;
          case 207 : seed = 175;break;
          case 208 : seed = 43;break;
          case 209 : seed = 155;break;
          case 210 : seed = 249;break;
          case 211 : seed = 195;break;
          case 212 : seed = 198;break;
          case 213 : seed = 65;break;
          case 214 : seed = 38;break;
          case 215 : seed = 162;break;
          case 216 : seed = 193;break;
          case 217 : seed = 120;break;
          case 218 : seed = 116;break;
          case 219 : seed = 80;break;
          case 220 : seed = 73;break;
          case 221 : seed = 248;break;
          case 222 : seed = 172;break;
          case 223 : seed = 142;break;
          case 224 : seed = 143;break;
          case 225 : seed = 109;break;
          case 226 : seed = 241;break;
          case 227 : seed = 141;break;
          case 228 : seed = 36;break;
          case 229 : seed = 138;break;
          case 230 : seed = 165;break;
          case 231 : seed = 90;break;
          case 232 : seed = 135;break;
          case 233 : seed = 154;break;
          case 234 : seed = 92;break;
          case 235 : seed = 163;break;
          case 236 : seed = 44;break;
          case 237 : seed = 75;break;
          case 238 : seed = 173;break;
          case 239 : seed = 171;break;
          case 240 : seed = 91;break;
          case 241 : seed = 214;break;
          case 242 : seed = 191;break;
          case 243 : seed = 45;break;
          case 244 : seed = 42;break;
          case 245 : seed = 157;break;
          case 246 : seed = 18;break;
          case 247 : seed = 245;break;
          case 248 : seed = 190;break;
          case 249 : seed = 99;break;
          case 250 : seed = 41;break;
          case 251 : seed = 212;break;
          case 252 : seed = 209;break;
          case 253 : seed = 146;break;
          case 254 : seed = 87;break;
          default: seed = 74;
        }
        // The key's low byte minus the seed, wrapped into 0..255, starts the key for even
        // positions. Example: key 436 is 0x1B4, giving low byte 180.
        int evenKey = (key & 0xff) - seed;
        if (evenKey < 0) {
          evenKey += 256;
        }
        // The key's second byte, taken from its low 16 bits, minus the seed gives the odd-position
        // key; for 436 that byte is 1.
        int oddKey = ((key & 0xffff) >>> 8) - seed;
        if (oddKey < 0) {
          oddKey += 256;
        }
        // Even and odd positions use separate rolling keys, so each character depends on the
        // decoded characters before it at the same parity.
        for (int i = 0; i < block.length; i++) {
          if (i % 2 == 0) {
            block[i] = (char) (block[i] ^ evenKey);
            // Rotates the 8-bit key right by 3 and mixes in the decoded character, keeping the
            // result in 0..255.
            evenKey = ((evenKey >>> 3 | evenKey << 5) ^ block[i]) & 0xff;
          } else {
            block[i] = (char) (block[i] ^ oddKey);
            oddKey = ((oddKey >>> 3 | oddKey << 5) ^ block[i]) & 0xff;
          }
        }
        // Interned and cached, so repeated calls return the same String instance.
        decodedStrings[index] = new String(block).intern();
      }
      return decodedStrings[index];
    }
}
