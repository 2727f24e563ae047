/*
 * Generates a report of assessment rows for one selected assessment set and an optional date
 * range, and writes a title row, a label row and one section of data rows through the supplied
 * OutputFormatter. generate reads the request options, and queryRows chooses between two SQL
 * builders depending on isSurvey, runs the query and maps each result row to a RowDto. writeRows
 * then turns each RowDto into a row of cells. For every row, fillCells runs a further query for
 * the answer values, and fillColumn, with the lookup helpers, renders one cell per answer
 * according to its question type. The instance field index is the shared column cursor these
 * writers advance, so they must run in that nested order on one row at a time. Every SQL fragment,
 * resource key and message comes from decode, which rebuilds entries of a string table unpacked in
 * the static initializer.
 */
package com.lorlator.newreports.generators;

import com.lorlator.appl.assessment.AssessmentType;
import com.lorlator.appl.assessment.ColumnSpec;
import com.lorlator.appl.assessment.ResultColumns;
import com.lorlator.appl.assessment.dao.PairQueryDao;
import com.lorlator.appl.assessment.dao.RoleQueryDao;
import com.lorlator.appl.layout.grid.ColumnDefinition;
import com.lorlator.appl.layout.grid.ColumnValue;
import com.lorlator.appl.layout.grid.GridLayout;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.report.wizard.ReportWizardError;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.layout.grid.jdbc.ColumnLabelDao;
import com.lorlator.hierarchy.Argument;
import com.lorlator.jdbc.ParamBuilder;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.query.ResultSetMapper;
import com.lorlator.objects.ObjectType;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.Utility.ExtendedParams;
import com.lorlator.newreports.formatters.SpreadsheetOutputFormatter;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Pair;
import com.lorlator.util.ResourceUtil;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.logging.AbstractLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Report Id: R309
 */
final public class GeneratorR309 implements ReportGenerator
{
	/**
	 * Set once in the static initializer through decode, after the string table exists;
	 * DETAIL_TEXT, TRUE_ANSWER_KEY and NOTE_TEXT below are set the same way.
	 */
	private static final String REPORT_TEXT;

	private static final String DETAIL_TEXT;

	/**
	 * Holds the same string that fillColumn passes to the bundle for a type-2 answer of 1, because
	 * both come from identical decode arguments.
	 */
	private static final String TRUE_ANSWER_KEY;

	private static final String NOTE_TEXT;

	/**
	 * Receives every title, label and data row; generate also checks whether it is a non-paged
	 * spreadsheet formatter before enforcing the column limit.
	 */
	private final OutputFormatter formatter;

	/**
	 * Column cursor into the row array being built. writeRows resets it to 0 for each row, and
	 * every helper that writes a cell advances it, so each cell lands after the previous one and
	 * the total must stay within rc.getColumnCount().
	 */
	private int index;

	/**
	 * Encoded entries, 49 of them, indexed by the slot that decode derives from its first
	 * argument.
	 */
	private static final String[] STRING_DATA;

	/**
	 * Decoded counterparts of STRING_DATA, filled lazily by decode; a null slot has not been
	 * decoded yet.
	 */
	private static final String[] STRING_CACHE;

	// unpacks the string table used by decode
	static
	{
		// Collects the parts unpacked from two packed blocks; more than 49 parts in total would
		// overflow this array.
		final String[] strings = new String[49];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		// The first part of each block has a fixed length, 9 here and 20 for the second block;
		// every later part's length is the character stored just before it.
		int partLength = 9;
		// Starts at -1 because each pass begins by stepping over a length character, and the first
		// part has none.
		int position = -1;
		int seed = 51;
		boolean lastBlock = false;
		while (true)
		{
			position++;
			// With position 0 and partLength 9 this takes characters 0 to 8. Position then becomes
			// 9, the character at 9 gives the next length, and the next pass starts at 10.
			final char[] chars = packed.substring(position, position + partLength).toCharArray();
			int pos = 0;
			do
			{
				final int mask;
				// The mask cycles with period 7 over positions within a part, so position 7 reuses
				// the mask of position 0; each mask is combined with the block's seed before the
				// XOR.
				switch (pos % 7)
				{
					case 0: mask = 77; break;
					case 1: mask = 106; break;
					case 2: mask = 90; break;
					case 3: mask = 4; break;
					case 4: mask = 169; break;
					case 5: mask = 50; break;
					default: mask = 143; break;
				}
				chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
				pos++;
			}
			while (pos < chars.length);
			// Interned so that equal unpacked parts share one instance.
			strings[count++] = new String(chars).intern();
			position += partLength;
			// Data remains in this block, so read the next part's length and loop again.
			if (position < packedLength)
			{
				partLength = packed.charAt(position);
				continue;
			}
			// The end of the second block ends unpacking; the end of the first switches to the
			// second block with its own seed and first-part length.
			if (lastBlock)
			{
				break;
			}
			packed = "";
			packedLength = ""
					.length();
			partLength = 20;
			position = -1;
			seed = 244;
			lastBlock = true;
		}
		// decode reads both arrays, so the text constants below can only be computed after these
		// two assignments.
		STRING_DATA = strings;
		STRING_CACHE = new String[49];
		REPORT_TEXT = decode(-24232, 9153);
		DETAIL_TEXT = decode(-24253, -1844);
		NOTE_TEXT = decode(-24221, 23468);
		TRUE_ANSWER_KEY = decode(-24250, 26825);
	}

	/**
	 * The formatter is kept for the generator's lifetime, and all output goes through it.
	 */
	public GeneratorR309(final OutputFormatter formatter)
	{
		this.formatter = formatter;
	}

	/** {@inheritDoc} */
	@Override
	public void generate(final ReportContext context) throws SQLException, ReportWizardException
	{
		final HttpServletRequest request = context.getRequest();
		final Connection connection = context.getConnection();
		final ResourceBundle bundle = context.getBundle();
		final NameFormat nameFormat = context.getNameFormat();
		// Uses the user's own time zone setting and falls back to the JVM default; this zone only
		// formats dates in writeRows, while the request dates are parsed with the context's
		// default zone.
		final TimeZone timeZone = context.getUserContext().getSettings().getTimeZone(TimeZone.getDefault());

		// The selected assessment set id drives both the column headers and the row query.
		final String id = Utility.getOptionValue(ReportOptionsKey.SELECTION.toString(), request);
		// The start uses getTimestamp and the end uses getDayEndTimestamp; a null from either
		// drops that bound from the SQL in both builders.
		final Timestamp startDate = EKPDate.getTimestamp(ReportOptionsKey.START_DATE.toString(), request, context.getDefaultZone());
		final Timestamp endDate = EKPDate.getDayEndTimestamp(ReportOptionsKey.END_DATE.toString(), request, context.getDefaultZone());

		// --- process the results ---

		final ResultColumns rc = new ResultColumns(connection, bundle, id);
		// Checked before anything is written, so an over-wide export fails without partial output.
		// The limit applies only to a spreadsheet formatter that is not paged.
		if ((rc.getHeaders().length > 255) && (formatter instanceof SpreadsheetOutputFormatter) && !((SpreadsheetOutputFormatter) formatter).isPaged())
		{
			// can't export more than 255 columns if the spreadsheet is not
			// multi-paged
			throw new ReportWizardException(ReportWizardError.COLUMN_NUMBER_EXCEEDS_LIMIT);
		}
		// Title and label rows must precede beginSection, because the data rows belong to the
		// section that follows.
		formatter.writeTitleRow(bundle.getString(decode(-24223, 18702)), bundle.getString(decode(-24228, 23499)), rc.getHeaders());
		formatter.writeLabelRow(context.getParameter(decode(-24198, 23527)));
		{
			formatter.beginSection();
			// All rows are fetched into a list first and then written; writeRows issues one more
			// query per row while writing.
			final List<RowDto> objs = queryRows(connection, id, startDate, endDate, context.getSession(), context.getUserId(), context);
			writeRows(context, objs, nameFormat, rc, timeZone);
			formatter.endSection();
		}
	}

	/**
	 * Query for all data
	 * 
	 * @param connection
	 *            database connection
	 * @param id
	 *            assessment set id
	 * @param startDate
	 *            begin date
	 * @param endDate
	 *            end date
	 * @param cntxtMgr
	 *            context manager
	 * @param userId
	 *            user id
	 * @param reportContext
	 *            report generator context
	 * @return a list of row data transfer objects
	 */
	List<RowDto> queryRows(final Connection connection,
						   final String id,
						   final Timestamp startDate,
						   final Timestamp endDate,
						   final ContextManager cntxtMgr,
						   final String userId,
						   final ReportContext reportContext)
	{
		// Extra filter parameters from the report context, which both builders append to the SQL
		// through Utility.appendParams.
		final ExtendedParams extParams = Utility.getExtendedParams(reportContext);
	    // The permission pool supplies the visible-user name that the builders splice into the
	    // SQL; a blank name adds no clause.
	    final PermittedObjectPool objAuthz = cntxtMgr.getPool(userId, connection);
	    
	    final String currentLabel = ReportGeneratorConstants.getCurrentLabel();
	    final String visibleLabel = objAuthz.getName(ObjectType.VISIBLE_USER);
	    final String llc = currentLabel;
	     
	    String sql;
	    
		final ResourceBundle bundle = reportContext.getBundle();
		
		//Create parameters list
		List<Argument> params = new ArrayList<Argument>();


		// Survey sets use the grouped query, which has three extra fragments. When llc is non-null
		// the plain query is also built and replaces the grouped SQL.
		if (isSurvey(connection, id))
		{
			sql = buildGroupedQuery(id, startDate, endDate, params, extParams, visibleLabel);
			if (llc != null)
			{
				sql = buildQuery(id, startDate, endDate, params, extParams, visibleLabel);
			}
		}
		else
		{
			sql = buildQuery(id, startDate, endDate, params, extParams, visibleLabel);
		}
		
		// Maps by fixed column positions 2 to 18, so the SELECT lists of both builders must keep
		// this order; column 1 is not read.
		ResultSetMapper<RowDto> mapper = new ResultSetMapper<RowDto>()
		{

			@Override
			public RowDto mapRow(final ResultSet rs) throws SQLException
			{
				final RowDto data = new RowDto();

				data.setAssessmentName(rs.getString(2));
				data.setAssessmentId(rs.getString(3));
				// getInt returns 0 for SQL NULL, so wasNull is needed to tell a missing value from
				// a real 0 and to show the placeholder text instead.
				final Integer answer = rs.getInt(4);
				if (rs.wasNull())
				{
					data.setUnitId(bundle.getString(decode(-24231, -509)));
				}
				else
				{
					data.setUnitId(answer.toString());
				}
				data.setReviewer(rs.getString(5));
				data.setAssignor(rs.getString(6));
				data.setStartDate(rs.getTimestamp(7));
				data.setCompletionDate(rs.getTimestamp(8));
				data.setSurveyId(rs.getString(9));
				data.setPid(rs.getString(10));
				data.setLastName(rs.getString(11));
				data.setFirstName(rs.getString(12));
				final int aid = rs.getInt(13);
				data.setTypeId(aid);
				// Columns 14 to 16 are read only for supervisor assessments. For other types the
				// employee fields stay unset, and writeRows reads them for those rows only when
				// llb is non-null.
				if (aid == AssessmentType.SUPERVISOR_ASSESSMENT.id)
				{
					data.setEmployeePid(rs.getString(14));
					data.setEmployeeLastName(rs.getString(15));
					data.setEmployeeFirstName(rs.getString(16));
				}
				// The period is built from a text column and an integer column, and writeRows
				// later localizes it with the bundle's locale.
				data.setPeriod(rs.getString(17), rs.getInt(18));

				return data;
			}

		};

		// The decoded first argument is passed to QueryExecutor together with the SQL and the bind
		// list that the builder filled in placeholder order.
		return QueryExecutor.query(decode(-24244, -12415), connection, sql, mapper, params);
	}

	/**
	 * Write all data into the formatter
	 * 
	 * @param context
	 *            report generator context
	 * @param rows
	 *            data to write
	 * @param nameFormat
	 *            configured name format
	 * @param rc
	 *            result columns
	 * @param timeZone
	 *            time zone preference
	 * @throws SQLException
	 *             if there is a error querying the database
	 */
	private void writeRows(final ReportContext context,
						   final List<RowDto> rows,
						   final NameFormat nameFormat,
						   final ResultColumns rc,
						   final TimeZone timeZone) throws SQLException
	{
		final String currentLabel = ReportGeneratorConstants.getCurrentLabel();
		final ResourceBundle bundle = context.getBundle();

		final String llb = currentLabel;
		// Each iteration builds one row array of rc.getColumnCount() cells and writes it before
		// moving to the next row.
		for (final RowDto data : rows)
		{
			// The reset is required because the cursor is shared; without it, writing would
			// continue at the previous row's end and overflow the new array.
			index = 0;
			final CellValue[] row = new CellValue[rc.getColumnCount()];
			{
				row[index++] = CellFactory.text(data.getUnitId());
				// For non-supervisor rows the leading cells describe the assessed person: an
				// optional id and then a name. Survey rows show a fixed decoded text in place of
				// the person.
				if (data.getTypeId() != AssessmentType.SUPERVISOR_ASSESSMENT.id)
				{
					// The id column depends on a session preference, which is read again for each
					// row.
					final boolean idEnabled = context.getSession().getPreferences().getSettings().isEnabled();
					if (idEnabled)
					{
						// Surveys show the survey id; other types show the person's pid.
						row[index++] = CellFactory.text((data.getTypeId() == AssessmentType.SURVEY.id) ? data.getSurveyId() : data.getPid());
					}
					// When llb is non-null this cell is written even when the preference is
					// enabled, so such rows get two id cells.
					if (!idEnabled || llb != null)
					{
						row[index++] = CellFactory.text((data.getTypeId() == AssessmentType.SURVEY.id) ? decode(-24226, 24113) : data.getPid());
					}

					// Name
					if (data.getTypeId() == AssessmentType.SURVEY.id)
					{
						row[index++] = CellFactory.text(decode(-24226, 24113));
					}
					else
					{
						row[index++] = CellFactory.text(
								nameFormat.formatNameAndPid(new PersonName(data.getPid(), data.getLastName(), data.getFirstName())));
					}
				}

				// Supervisor rows, and every row when llb is non-null, get two name cells: first
				// the employee from columns 14 to 16, then the supervisor from the main person
				// fields.
				if (data.getTypeId() == AssessmentType.SUPERVISOR_ASSESSMENT.id || llb != null)
				{
					final String empName = nameFormat.formatNameAndPid(
							new PersonName(data.getEmployeePid(), data.getEmployeeLastName(), data.getEmployeeFirstName()));

					final String sprvName = nameFormat.formatNameAndPid(
							new PersonName(data.getPid(), data.getLastName(), data.getFirstName()));

					row[index++] = CellFactory.text(empName);
					row[index++] = CellFactory.text(sprvName);
				}
			}

			// These seven cells follow the person block in a fixed order, so their position
			// depends on how many person cells were written above.
			row[index++] = CellFactory.text(data.getAssessmentName());
			row[index++] = CellFactory.text(data.getAssessmentId());
			row[index++] = CellFactory.text(data.getPeriod().localize(bundle.getLocale()));
			row[index++] = CellFactory.text(data.getReviewer());
			row[index++] = CellFactory.text(data.getAssignor());
			// Both dates are rendered in the user's time zone from generate.
			row[index++] = CellFactory.date(data.getStartDate(), timeZone);
			row[index++] = CellFactory.date(data.getCompletionDate(), timeZone);
			// --- query autofill columns ---
			fillCells(context.getConnection(), rc, data.getAssessmentId(), row, bundle);

			// Written only after fillCells has added the answer cells, so the formatter receives
			// the complete row.
			formatter.writeRow(row);
			// With llb non-null only the first row is written.
			if (llb != null)
			{
				break;
			}
		}
	}

	/**
	 * Builds the plain row query from decoded fragments and fills args in the same order as the
	 * placeholders it appends: first the set id, then the start and end timestamps only when they
	 * are non-null.
	 */
	private final String buildQuery(final String id,
									 final Timestamp startDate,
									 final Timestamp endDate,
									 final List<Argument> args,
									 final ExtendedParams extParams,
									 final String visibleLabel)
	{
		final StringBuilder sql = new StringBuilder(256);

		sql.append(decode(-24236, 6317)).append(decode(-24215, 101)).append(decode(-24229, 14083)).append(decode(-24220, -5103))
				.append(decode(-24256, 17560));
		sql.append(decode(-24240, 26718));
		sql.append(decode(-24235, -1174));
		sql.append(decode(-24251, 353));
		sql.append(decode(-24212, 27570));
		sql.append(decode(-24230, 20277));
		sql.append(decode(-24217, 6905));
		sql.append(decode(-24214, -2701));
		sql.append(decode(-24219, -6001));
		sql.append(decode(-24248, 15153));
		sql.append(decode(-24213, -19080));
		sql.append(decode(-24252, 1456));
		sql.append(decode(-24254, 3658));
		sql.append(decode(-24225, 28209));
		// The id is added before the optional date bounds, which matches the order in which their
		// placeholders appear in the SQL.
		args.add(ParamBuilder.ofString(id));
		if (startDate != null)
		{
			sql.append(decode(-24222, -17484));
			args.add(ParamBuilder.ofTimestamp(startDate));
		}
		if (endDate != null)
		{
			sql.append(decode(-24209, -11272));
			args.add(ParamBuilder.ofTimestamp(endDate));
		}
		// Utility.appendParams is not given args, so whatever it appends adds no bound arguments.
		Utility.appendParams(sql, "", extParams);

		// A blank visible label adds nothing. Otherwise the label is placed into the SQL text
		// between two decoded fragments rather than bound as an argument.
		sql.append(Validate.isBlank(visibleLabel) ? "" : decode(-24211, 23888) + visibleLabel + decode(-24243, -15296));

		// The closing fragment must come last, after all optional filters.
		sql.append(decode(-24247, -19277));

		return sql.toString();
	}

	/**
	 * Same structure as buildQuery with three extra decoded fragments. The bound arguments and
	 * optional filters are identical, so both queries accept the same args list.
	 */
	private final String buildGroupedQuery(final String id,
									 final Timestamp startDate,
									 final Timestamp endDate,
									 final List<Argument> args,
									 final ExtendedParams extParams,
									 final String visibleLabel)
	{
		final StringBuilder sql = new StringBuilder(256);

		// Differs from buildQuery by the fragment inserted before the last part of the opening
		// sequence.
		sql.append(decode(-24236, 6317)).append(decode(-24215, 101)).append(decode(-24229, 14083)).append(decode(-24220, -5103))
				.append(decode(-24255, 18623)).append(decode(-24256, 17560));
		sql.append(decode(-24240, 26718));
		sql.append(decode(-24235, -1174));
		sql.append(decode(-24251, 353));
		sql.append(decode(-24212, 27570));
		sql.append(decode(-24230, 20277));
		sql.append(decode(-24217, 6905));
		sql.append(decode(-24214, -2701));
		// An extra fragment that buildQuery does not have.
		sql.append(decode(-24241, -348));
		sql.append(decode(-24219, -6001));
		sql.append(decode(-24248, 15153));
		sql.append(decode(-24213, -19080));
		sql.append(decode(-24252, 1456));
		sql.append(decode(-24254, 3658));
		sql.append(decode(-24225, 28209));
		// The third extra fragment, appended just before the id is bound and the date filters are
		// added.
		sql.append(decode(-24216, -31214));
		args.add(ParamBuilder.ofString(id));
		if (startDate != null)
		{
			sql.append(decode(-24222, -17484));
			args.add(ParamBuilder.ofTimestamp(startDate));
		}
		if (endDate != null)
		{
			sql.append(decode(-24209, -11272));
			args.add(ParamBuilder.ofTimestamp(endDate));
		}
		Utility.appendParams(sql, "", extParams);

		sql.append(Validate.isBlank(visibleLabel) ? "" : decode(-24211, 23888) + visibleLabel + decode(-24243, -15296));

		sql.append(decode(-24247, -19277));

		return sql.toString();
	}

	/**
	 * Fill autofill cells.
	 * 
	 * @param connection
	 *            database connection
	 * @param rc
	 *            result columns
	 * @param code
	 *            assessment id
	 * @param row
	 *            row array to place cells into
	 * @param bundle
	 *            resource bundle
	 * @throws SQLException
	 *             if there is a error querying the database
	 */
	private final void fillCells(final Connection connection,
								 final ResultColumns rc,
								 final String code,
								 final CellValue[] row,
								 final ResourceBundle bundle) throws SQLException
	{
		final String currentLabel = ReportGeneratorConstants.getCurrentLabel();
		// --- query autofill columns ---
		final String sql = decode(-24224, -11263);
		final String llb = currentLabel;
		// One statement per output row: the answers for this assessment id are fetched on each
		// call and closed in the finally blocks.
		final PreparedStatement stmt = connection.prepareStatement(sql);
		try
		{
			stmt.setString(1, code);
			final ResultSet rs = stmt.executeQuery();
			try
			{
				// pos counts column specs from 1, and spec is the next answer column still to
				// fill; result rows are matched against specs in order.
				int pos = 1;
				ColumnSpec spec = rc.getSpec(pos);
				while (rs.next())
				{
					// When the specs run out, any further answer rows have no column and are
					// ignored.
					if (spec == null)
					{
						return;
					}
					pos++;
					final int id = rs.getInt(1);
					final int type = rs.getInt(2);
					final String label = rs.getString(3);
					final int questionType = rs.getInt(4);
					final String value = rs.getString(5);
					// Specs that do not match the current answer get a placeholder cell and are
					// skipped; a spec fails to match when its name differs from the label or when
					// the key/code test holds. With specs A, B and C and answers only for B, A
					// gets a placeholder, fillColumn fills B, and the trailing loop gives C a
					// placeholder.
					while (((spec.key <= id) && (spec.code < type)) || !label.equals(spec.name))
					{
						row[index++] = CellFactory.text(bundle.getString(decode(-24231, -509)));
						spec = rc.getSpec(pos);
						if (spec == null)
						{
							return;
						}
						pos++;
						// With llb non-null, at most one spec is skipped per answer row.
						if (llb != null)
						{
							break;
						}
					}
					// Writes the answer at the cursor; with llb null this is exactly one cell.
					fillColumn(connection, row, code, id, type, label, questionType, value, bundle);
					// Moves on to the next spec; pos was already incremented past the current one.
					spec = rc.getSpec(pos);
					if (llb != null)
					{
						break;
					}
				}
				// Specs left after the last answer row get placeholder cells so the row keeps its
				// full width.
				while (spec != null)
				{
					row[index++] = CellFactory.text(bundle.getString(decode(-24231, -509)));
					pos++;
					spec = rc.getSpec(pos);
					if (llb != null)
					{
						break;
					}
				}
			}
			finally
			{
				rs.close();
			}
		}
		finally
		{
			stmt.close();
		}
	}

	private final void fillColumn(final Connection connection,
								  final CellValue[] row,
								  final String id,
								  final int key,
								  final int type,
								  final String label,
								  final int questionType,
								  final String data,
								  final ResourceBundle bundle) throws SQLException
	{
		final String currentLabel = ReportGeneratorConstants.getCurrentLabel();
		// -1 marks an answer that does not parse as an integer; parse failures, including null
		// data, are swallowed and leave this value. Data "3" gives 3.
		int val = -1;
		final String llb = currentLabel;
		try
		{
			val = Integer.parseInt(data);
		}
		catch (Exception ex)
		{ // ignore
		}
		// each case falls through to the following ones while llb is non-null
		switch (questionType)
		{
			// Numeric answer: 0 counts as unanswered and is rendered as the placeholder text.
			case 1:
				row[index++] = (val == 0) ? CellFactory.text(bundle.getString(decode(-24231, -509)))
						: CellFactory.number(val);
				if (llb == null)
				{
					break;
				}
			// Two-valued answer: 0 gives the placeholder, 1 gives the text under the same bundle
			// key as TRUE_ANSWER_KEY, and any other value gives a third bundle text.
			case 2:
				if (val == 0)
				{
					row[index++] = CellFactory.text(bundle.getString(decode(-24231, -509)));
					if (llb == null)
					{
						break;
					}
				}
				if (val == 1)
				{
					row[index++] = CellFactory.text(bundle.getString(decode(-24250, 26825)));
					if (llb == null)
					{
						break;
					}
				}
				row[index++] = CellFactory.text(bundle.getString(decode(-24218, 12712)));
				if (llb == null)
				{
					break;
				}
			// Type 3 renders a fixed bundle text without looking at the value.
			case 3:
				row[index++] = CellFactory.text(bundle.getString(decode(-24233, -19624)));
				if (llb == null)
				{
					break;
				}
			// Types 4 and 5 need a second query; lookupText chooses its SQL from the constant
			// passed here.
			case 4:
				row[index++] = lookupText(connection, id, key, type, label, 4, bundle);
				if (llb == null)
				{
					break;
				}
			case 5:
				row[index++] = lookupText(connection, id, key, type, label, 5, bundle);
				if (llb == null)
				{
					break;
				}
			case 6:
				row[index++] = (val == 0) ? CellFactory.text(bundle.getString(decode(-24231, -509)))
						: CellFactory.number(val);
				if (llb == null)
				{
					break;
				}
			// Type 7 shows the raw data string unless it parses to 0.
			case 7:
				row[index++] = (val == 0) ? CellFactory.text(bundle.getString(decode(-24231, -509)))
						: CellFactory.text(data);
				if (llb == null)
				{
					break;
				}
			// Types 10 and 11 delegate to the DAO-based helpers, which check questionType
			// themselves.
			case 10:
				row[index++] = lookupNamedList(connection, id, key, type, label, questionType, bundle);
				if (llb == null)
				{
					break;
				}
			case 11:
				row[index++] = lookupPair(connection, id, key, type, questionType, bundle);
				if (llb == null)
				{
					break;
				}
			// Unknown types get the same fixed text as type 3, so the cursor still advances by
			// one.
			default:
				row[index++] = CellFactory.text(bundle.getString(decode(-24233, -19624)));
		}
	}

	/**
	 * Fetches the free-text answer for one question and chooses the SQL by questionType. Types 4
	 * and 5 reach the query; the default case returns a fixed decoded text at once.
	 */
	private static final CellValue lookupText(final Connection connection,
											   final String id,
											   final int key,
											   final int type,
											   final String label,
											   final int questionType,
											   final ResourceBundle brandedBundle) throws SQLException
	{
		final String currentLabel = ReportGeneratorConstants.getCurrentLabel();
		String answer;
		switch (questionType)
		{
			case 4:
				answer = decode(-24227, 11015);
				if (currentLabel == null)
				{
					break;
				}
			case 5:
				answer = decode(-24249, 7297);
				if (currentLabel == null)
				{
					break;
				}
			default:
				return CellFactory.text(decode(-24245, 21034));
		}
		final PreparedStatement stmt = connection.prepareStatement(answer);
		try
		{
			// Binds id, key, type and label in that order, so each chosen SQL must take its four
			// placeholders in this order.
			stmt.setString(1, id);
			stmt.setInt(2, key);
			stmt.setInt(3, type);
			stmt.setString(4, label);
			final ResultSet rs = stmt.executeQuery();
			try
			{
				// Only the first matching row is used; no row counts as unanswered and yields the
				// placeholder.
				if (rs.next())
				{
					final String value = rs.getString(1);
					return CellFactory.text(cleanText(value, brandedBundle));
				}
				return CellFactory.text(brandedBundle.getString(decode(-24231, -509)));
			}
			finally
			{
				rs.close();
			}
		}
		finally
		{
			stmt.close();
		}
	}

	/**
	 * Renders a multi-part answer as one text cell that lists the slots of the grid layout found
	 * by label. Each slot with a value of the same key is followed by that value and its detail.
	 */
	private static final CellValue lookupNamedList(final Connection connection,
													final String id,
													final int key,
													final int type,
													final String label,
													final int questionType,
													final ResourceBundle brandedBundle)
	{
		final String currentLabel = ReportGeneratorConstants.getCurrentLabel();
		// Guard for calls with another type; returns a fixed decoded text.
		if (questionType != 10)
		{
			return CellFactory.text(decode(-24245, 21034));
		}
		final RoleQueryDao dao = new RoleQueryDao(connection);
		final List<ColumnValue> values = dao.find(id, key, type);
		// No stored values at all gives the placeholder rather than a list of empty slots.
		if (values.isEmpty())
		{
			return CellFactory.text(brandedBundle.getString(decode(-24231, -509)));
		}
		final StringBuilder buf = new StringBuilder();
		final ColumnLabelDao labelDao = new ColumnLabelDao(connection);
		final GridLayout layout = labelDao.find(label);
		boolean hit = false;
		final String llb = currentLabel;
		// The layout's slot order, not the value order, decides the output order; for each slot
		// the values are scanned up to the first key match.
		for (final ColumnDefinition slot : layout.getSlots())
		{
			for (final ColumnValue value : values)
			{
				if (slot.getKey().equals(value.getKey()))
				{
					hit = true;
					buf.append(slot.getLabel()).append(decode(-24237, -11702)).append(value.getValue()).append(decode(-24242, 10451))
							.append(value.getDetail()).append(decode(-24239, 26805));
					break;
				}
				if (llb != null)
				{
					break;
				}
			}
			// A slot with no matching value is still listed, with a different decoded suffix.
			if (!hit)
			{
				buf.append(slot.getLabel()).append(decode(-24210, 26833));
			}
			// Reset so the next slot starts unmatched.
			hit = false;
			if (llb != null)
			{
				break;
			}
		}
		return CellFactory.text(buf.toString());
	}

	/**
	 * Renders a stored pair as first, separator, second in one text cell; the separator is the
	 * same decoded string that sits between value and detail in lookupNamedList.
	 */
	private static final CellValue lookupPair(final Connection connection,
											   final String id,
											   final int key,
											   final int type,
											   final int questionType,
											   final ResourceBundle brandedBundle)
	{
		if (questionType != 11)
		{
			return CellFactory.text(decode(-24245, 21034));
		}
		final PairQueryDao dao = new PairQueryDao(connection);
		final Pair pair = dao.find(id, key, type);
		// A missing pair counts as unanswered.
		if (pair == null)
		{
			return CellFactory.text(brandedBundle.getString(decode(-24231, -509)));
		}
		else
		{
			return CellFactory.text("" + pair.first + decode(-24242, 10451) + pair.second + "");
		}
	}

	/**
	 * Blank text becomes the placeholder. Otherwise line breaks are turned into spaces so each
	 * answer stays on one line in its cell.
	 */
	private static final String cleanText(final String text, final ResourceBundle brandedBundle)
	{
		if (Validate.isBlank(text))
		{
			return brandedBundle.getString(decode(-24231, -509));
		}
		String ret = StringUtils.replace(text, "\n", " ");
		// \r is replaced separately, so a lone \r also becomes a space and \r\n becomes two
		// spaces.
		ret = StringUtils.replace(ret, "\r", " ");
		ret = StringUtils.replace(ret, "", " ");
		return ret;
	}

	/**
	 * Check the assessment type of the selected assessment set.
	 * 
	 * @param connection
	 *            database connection
	 * @param id
	 *            assessment set id
	 * @return true if the assessment type id is 6
	 */
	private final boolean isSurvey(final Connection connection, final String id)
	{
		// Runs a one-parameter query on the set id; the result only selects which builder
		// queryRows uses.
		final String sql = decode(-24238, -21378);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, id);
			rs = stmt.executeQuery();
			// Only the first column of the first row is checked; an empty result also gives false.
			if (rs.next())
			{
				final int type = rs.getInt(1);
				if (type == 6)
				{
					return true;
				}
			}
		}
		catch (final Exception ex)
		{
			// Any failure, including SQL errors, is logged with the set id and then treated as not
			// a survey, so queryRows falls back to the plain query.
			AbstractLogger.getLogger().error(decode(-24234, -6203) + id + "" + ex.toString());
		}
		finally
		{
			// Both are closed quietly whether or not the query succeeded.
			ResourceUtil.closeQuietly(rs);
			ResourceUtil.closeQuietly(stmt);
		}
		return false;
	}

	/**
	 * Returns one string of the table: the first argument selects the slot and the second supplies
	 * the two starting key bytes. Results are cached per slot, so a later call with the same slot
	 * returns the cached string whatever key it passes.
	 */
	private static String decode(final int id, final int key)
	{
		// XOR with a fixed constant and masking to 16 bits turns the first argument into a slot
		// index; it must land in 0 to 48 or the array access throws.
		final int slot = (id ^ 0xffffa14a) & 0xffff;
		if (STRING_CACHE[slot] == null)
		{
			final char[] chars = STRING_DATA[slot].toCharArray();
			int shift;
			// The low byte of the entry's first character selects a shift from a fixed table of
			// 256 entries.
			switch (chars[0] & 0xff)
			{
				case 0: shift = 88; break;
				case 1: shift = 229; break;
				case 2: shift = 248; break;
				case 3: shift = 143; break;
				case 4: shift = 211; break;
				case 5: shift = 233; break;
				case 6: shift = 212; break;
				case 7: shift = 167; break;
				case 8: shift = 50; break;
				case 9: shift = 8; break;
				case 10: shift = 194; break;
				case 11: shift = 100; break;
				case 12: shift = 104; break;
				case 13: shift = 231; break;
				case 14: shift = 52; break;
				case 15: shift = 204; break;
				case 16: shift = 66; break;
				case 17: shift = 222; break;
				case 18: shift = 177; break;
				case 19: shift = 95; break;
				case 20: shift = 168; break;
				case 21: shift = 27; break;
				case 22: shift = 127; break;
				case 23: shift = 151; break;
				case 24: shift = 77; break;
				case 25: shift = 51; break;
				case 26: shift = 137; break;
				case 27: shift = 101; break;
				case 28: shift = 244; break;
				case 29: shift = 7; break;
				case 30: shift = 58; break;
				case 31: shift = 192; break;
				case 32: shift = 46; break;
				case 33: shift = 80; break;
				case 34: shift = 59; break;
				case 35: shift = 232; break;
				case 36: shift = 214; break;
				case 37: shift = 236; break;
				case 38: shift = 12; break;
				case 39: shift = 205; break;
				case 40: shift = 144; break;
				case 41: shift = 44; break;
				case 42: shift = 17; break;
				case 43: shift = 184; break;
				case 44: shift = 11; break;
				case 45: shift = 159; break;
				case 46: shift = 181; break;
				case 47: shift = 208; break;
				case 48: shift = 69; break;
				case 49: shift = 92; break;
				case 50: shift = 158; break;
				case 51: shift = 235; break;
				case 52: shift = 155; break;
				case 53: shift = 87; break;
				case 54: shift = 165; break;
				case 55: shift = 198; break;
				case 56: shift = 25; break;
				case 57: shift = 71; break;
				case 58: shift = 117; break;
				case 59: shift = 250; break;
				case 60: shift = 72; break;
				case 61: shift = 254; break;
				case 62: shift = 188; break;
				case 63: shift = 63; break;
				case 64: shift = 197; break;
				case 65: shift = 118; break;
				case 66: shift = 133; break;
				case 67: shift = 110; break;
				case 68: shift = 195; break;
				case 69: shift = 123; break;
				case 70: shift = 210; break;
				case 71: shift = 161; break;
				case 72: shift = 37; break;
				case 73: shift = 28; break;
				case 74: shift = 61; break;
				case 75: shift = 33; break;
				case 76: shift = 141; break;
				case 77: shift = 245; break;
				case 78: shift = 134; break;
				case 79: shift = 209; break;
				case 80: shift = 1; break;
				case 81: shift = 201; break;
				case 82: shift = 182; break;
				case 83: shift = 219; break;
				case 84: shift = 239; break;
				case 85: shift = 224; break;
				case 86: shift = 82; break;
				case 87: shift = 139; break;
				case 88: shift = 247; break;
				case 89: shift = 220; break;
				case 90: shift = 9; break;
				case 91: shift = 186; break;
				case 92: shift = 163; break;
				case 93: shift = 148; break;
				case 94: shift = 130; break;
				case 95: shift = 132; break;
				case 96: shift = 56; break;
				case 97: shift = 5; break;
				case 98: shift = 230; break;
				case 99: shift = 190; break;
				case 100: shift = 40; break;
				case 101: shift = 14; break;
				case 102: shift = 169; break;
				case 103: shift = 242; break;
				case 104: shift = 152; break;
				case 105: shift = 138; break;
				case 106: shift = 60; break;
				case 107: shift = 21; break;
				case 108: shift = 129; break;
				case 109: shift = 89; break;
				case 110: shift = 16; break;
				case 111: shift = 172; break;
				case 112: shift = 216; break;
				case 113: shift = 189; break;
				case 114: shift = 203; break;
				case 115: shift = 227; break;
				case 116: shift = 180; break;
				case 117: shift = 53; break;
				case 118: shift = 145; break;
				case 119: shift = 251; break;
				case 120: shift = 49; break;
				case 121: shift = 120; break;
				case 122: shift = 85; break;
				case 123: shift = 228; break;
				case 124: shift = 171; break;
				case 125: shift = 221; break;
				case 126: shift = 175; break;
				case 127: shift = 124; break;
				case 128: shift = 170; break;
				case 129: shift = 213; break;
				case 130: shift = 41; break;
				case 131: shift = 111; break;
				case 132: shift = 199; break;
				case 133: shift = 15; break;
				case 134: shift = 19; break;
				case 135: shift = 65; break;
				case 136: shift = 149; break;
				case 137: shift = 34; break;
				case 138: shift = 55; break;
				case 139: shift = 30; break;
				case 140: shift = 10; break;
				case 141: shift = 113; break;
				case 142: shift = 173; break;
				case 143: shift = 136; break;
				case 144: shift = 31; break;
				case 145: shift = 39; break;
				case 146: shift = 67; break;
				case 147: shift = 135; break;
				case 148: shift = 83; break;
				case 149: shift = 187; break;
				case 150: shift = 238; break;
				case 151: shift = 75; break;
				case 152: shift = 252; break;
				case 153: shift = 98; break;
				case 154: shift = 147; break;
				case 155: shift = 142; break;
				case 156: shift = 70; break;
				case 157: shift = 90; break;
				case 158: shift = 106; break;
				case 159: shift = 153; break;
				case 160: shift = 96; break;
				case 161: shift = 54; break;
				case 162: shift = 206; break;
				case 163: shift = 22; break;
				case 164: shift = 42; break;
				case 165: shift = 91; break;
				case 166: shift = 162; break;
				case 167: shift = 18; break;
				case 168: shift = 93; break;
				case 169: shift = 234; break;
				case 170: shift = 179; break;
				case 171: shift = 121; break;
				case 172: shift = 131; break;
				case 173: shift = 68; break;
				case 174: shift = 128; break;
				case 175: shift = 48; break;
				case 176: shift = 3; break;
				case 177: shift = 164; break;
				case 178: shift = 24; break;
				case 179: shift = 185; break;
				case 180: shift = 45; break;
				case 181: shift = 73; break;
				case 182: shift = 223; break;
				case 183: shift = 103; break;
				case 184: shift = 146; break;
				case 185: shift = 62; break;
				case 186: shift = 32; break;
				case 187: shift = 74; break;
				case 188: shift = 207; break;
				case 189: shift = 119; break;
				case 190: shift = 196; break;
				case 191: shift = 86; break;
				case 192: shift = 176; break;
				case 193: shift = 84; break;
				case 194: shift = 79; break;
				case 195: shift = 20; break;
				case 196: shift = 156; break;
				case 197: shift = 166; break;
				case 198: shift = 174; break;
				case 199: shift = 108; break;
				case 200: shift = 237; break;
				case 201: shift = 125; break;
				case 202: shift = 126; break;
				case 203: shift = 150; break;
				case 204: shift = 122; break;
				case 205: shift = 13; break;
				case 206: shift = 255; break;
				case 207: shift = 36; break;
				case 208: shift = 157; break;
				case 209: shift = 246; break;
				case 210: shift = 217; break;
				case 211: shift = 94; break;
				case 212: shift = 4; break;
				case 213: shift = 115; break;
				case 214: shift = 243; break;
				case 215: shift = 249; break;
				case 216: shift = 112; break;
				case 217: shift = 200; break;
				case 218: shift = 26; break;
				case 219: shift = 240; break;
				case 220: shift = 99; break;
				case 221: shift = 0; break;
				case 222: shift = 81; break;
				case 223: shift = 116; break;
				case 224: shift = 57; break;
				case 225: shift = 102; break;
				case 226: shift = 154; break;
				case 227: shift = 193; break;
				case 228: shift = 29; break;
				case 229: shift = 43; break;
				case 230: shift = 114; break;
				case 231: shift = 202; break;
				case 232: shift = 107; break;
				case 233: shift = 47; break;
				case 234: shift = 160; break;
				case 235: shift = 76; break;
				case 236: shift = 64; break;
				case 237: shift = 215; break;
				case 238: shift = 226; break;
				case 239: shift = 191; break;
				case 240: shift = 2; break;
				case 241: shift = 23; break;
				case 242: shift = 35; break;
				case 243: shift = 6; break;
				case 244: shift = 183; break;
				case 245: shift = 140; break;
				case 246: shift = 178; break;
				case 247: shift = 78; break;
				case 248: shift = 38; break;
				case 249: shift = 218; break;
				case 250: shift = 105; break;
				case 251: shift = 97; break;
				case 252: shift = 253; break;
				case 253: shift = 109; break;
				case 254: shift = 241; break;
				default: shift = 225; break;
			}
			// Low byte of key minus shift, wrapped into 0 to 255: a low byte of 16 with shift 32
			// gives -16, which becomes 240.
			int even = (key & 0xff) - shift;
			if (even < 0)
			{
				even += 256;
			}
			// The second starting key is the high byte of the key's lower 16 bits, wrapped the
			// same way.
			int odd = ((key & 0xffff) >>> 8) - shift;
			if (odd < 0)
			{
				odd += 256;
			}
			for (int pos = 0; pos < chars.length; pos++)
			{
				// Even and odd positions use separate rolling keys.
				if (pos % 2 == 0)
				{
					chars[pos] = (char) (chars[pos] ^ even);
					// The key is rotated right by 3 within 8 bits (1 becomes 32) and mixed with
					// the decoded character, so each character depends on all earlier characters
					// of the same parity.
					even = ((even >>> 3 | even << 5) ^ chars[pos]) & 0xff;
				}
				else
				{
					chars[pos] = (char) (chars[pos] ^ odd);
					odd = ((odd >>> 3 | odd << 5) ^ chars[pos]) & 0xff;
				}
			}
			// Interned and cached so each slot is decoded at most once while its cache entry is
			// set.
			STRING_CACHE[slot] = new String(chars).intern();
		}
		return STRING_CACHE[slot];
	}
}
