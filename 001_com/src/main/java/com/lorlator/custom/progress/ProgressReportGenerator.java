/*
 * Builds a per-person progress report. generate writes a header and an optional criteria block,
 * then one row per result of a filtered SQL query, each with person details and a completion
 * percentage worked out from that person's job-profile competencies. Every SQL text, fragment and
 * resource-bundle key comes from decode, which turns entries of a table filled by the static
 * initializer into strings and caches them. generate stores the filter sets in fields that
 * buildQuery and the parameter binding both read, so both must walk the filters in the same order.
 * fillRows loads two lookup maps once, then runs further queries for every result row.
 */
package com.lorlator.custom.progress;

import com.lorlator.jdbc.StringParam;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.db.RowMapper;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.CompetencyDao2;
import com.lorlator.dao.competency.JobProfileDao;
import com.lorlator.dao.competency.JobProfileCompetencyRow;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.model.profile.JobProfile;
import com.lorlator.model.profile.ModuleRecord;
import com.lorlator.util.ResourceUtil;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public final class ProgressReportGenerator implements ReportGenerator {
	
	/**
	 * Width of both the header array in buildHeaders and the cell array in fillRows; each fills
	 * exactly this many slots in the same column order, so adding a column means changing all
	 * three together.
	 */
	private static final int COLUMN_COUNT = 24;
	
	// A filter containing this value is not applied to the query.
	public static final String NO_FILTER_VALUE;
	
	/**
	 * Receives calls in a fixed order during generate: writeHeader, optionally writeCriteria,
	 * startRows, any number of writeRow calls, then finish, which the finally block in generate
	 * reaches even when the query fails.
	 */
	private final OutputFormatter formatter;
	
	/**
	 * Filter sets hold per-run state. generate assigns all three before buildQuery and the binding
	 * loops read them, so each generate call overwrites the previous call's values on this
	 * instance.
	 */
	private Set<String> firstFilter;
	private Set<String> secondFilter;
	private Set<String> thirdFilter;
	
	// Shared array slot, set during class initialization and after each report run.
	private static String[] marker;
	
	/**
	 * Packed entries built once by the static initializer and read only through decode, which
	 * picks an entry by slot.
	 */
	private static final String[] STRING_TABLE;
	/**
	 * Holds the decoded form of each table entry, filled on first use. Its length matches the
	 * table, so every id passed to decode must map to a slot from 0 to 58.
	 */
	private static final String[] STRING_CACHE;
	
	// Unpacks the encoded string table; entries are decoded lazily by decode(int, int).
	static {
		// Fifty-nine slots, the same count as the cache created below.
		final String[] strings = new String[59];
		int count = 0;
		// Gives the shared marker a fresh four-element array before any instance exists.
		setMarker(new String[4]);
		String encoded = "";
		int length = encoded.length();
		// The first chunk's length is fixed here. Each later chunk's length is read from the
		// single character that follows the previous chunk.
		int chunkLength = 21;
		int position = -1;
		int key = 103;
		boolean lastPart = false;
		
		// Runs over two packed parts in turn. After the first part is used up, the variables are
		// reset with a new starting chunk length and key, and the loop ends once the second part
		// is exhausted.
		while(true) {
			position++;
			// position was just advanced past the length character, so the chunk starts on the
			// character after it.
			final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			
			do {
				final int mask;
				
				// The mask cycles through seven values by character index within a chunk, so index
				// 7 reuses the index-0 mask.
				switch(index % 7) {
					case 0:
						mask = 22;
						break;
					case 1:
						mask = 227;
						break;
					case 2:
						mask = 99;
						break;
					case 3:
						mask = 174;
						break;
					case 4:
						mask = 83;
						break;
					case 5:
						mask = 116;
						break;
					default:
						mask = 3;
						break;
				}
				
				// Each character is XORed with the part key combined with the cycling mask. With
				// key 103 and index 0 the combined value is 103 ^ 22.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while(index < chars.length);
			
			strings[count++] = new String(chars).intern();
			// Moves position onto the length character of the next chunk. The increment at the top
			// of the loop then steps past it.
			position += chunkLength;
			
			if(position < length) {
				// The character value itself is the next chunk length. A char of value 12 means
				// the next chunk is 12 characters long.
				chunkLength = encoded.charAt(position);
				continue;
			}
			
			if(lastPart) {
				break;
			}
			
			// Marks the second part as current, so the next time the data runs out the loop stops
			// instead of resetting again.
			lastPart = true;
			encoded = "";
			length = encoded.length();
			chunkLength = 50;
			position = -1;
			key = 240;
		}
		
		STRING_TABLE = strings;
		STRING_CACHE = new String[59];
		// Has to run after STRING_TABLE and STRING_CACHE are assigned, because decode reads both
		// arrays.
		NO_FILTER_VALUE = decode(11867, 16932);
	}
	
	/**
	 * The formatter is kept for the instance's lifetime and receives every header, criteria block
	 * and row this generator writes.
	 */
	public ProgressReportGenerator(final OutputFormatter formatter) {
		this.formatter = formatter;
	}
	
	@Override
	public final void generate(final ReportContext context)
			throws SQLException, ReportWizardException {
		final Connection connection = context.getConnection();
		final HttpServletRequest request = context.getRequest();
		
		final ContextManager manager = context.getContextManager();
		final ResourceBundle bundle = context.getResourceBundle();
		
		{
			// The first two filters come from report options and the third straight from the
			// request. Any of them may be null, which sizeOf treats the same as empty.
			firstFilter = ReportOptionsKey.FIRST_FILTER.getValues(context);
			secondFilter = ReportOptionsKey.SECOND_FILTER.getValues(context);
			thirdFilter = Utility.getRequestValues(ReportOptionsKey.THIRD_FILTER.toString(), request);
			
			// The header is written before any query runs, so a failure while preparing the
			// statement still leaves header output in the formatter.
			formatter.writeHeader(bundle.getString(decode(11883, -32270)),
					bundle.getString(decode(11895, 20661)),
					bundle.getString(decode(11878, -23184)),
					buildHeaders(connection, bundle));
			
			// The criteria summary is written only when the context supplies a manager.
			if(manager != null) {
				formatter.writeCriteria(context.getParameterSummary(decode(11868, -16084)));
			}
		}
		
		formatter.startRows();
		// buildQuery reads the filter fields assigned just above, so this call has to stay after
		// them.
		final PreparedStatement statement = connection.prepareStatement(buildQuery(Utility.buildExtendedParams(context)));
		
		try {
			// index counts how many placeholders the first filter used. It is 0 when that filter
			// holds NO_FILTER_VALUE, because buildQuery then adds no clause for it.
			int index = firstFilter.contains(NO_FILTER_VALUE) ? 0 : sizeOf(firstFilter);
			
			// The first filter's values are bound at positions 1 through n, in the set's iteration
			// order. This has to be the same order buildQuery used when it passed that set to
			// appendInClause.
			if((index > 0) && !firstFilter.contains(NO_FILTER_VALUE)) {
				final Iterator<String> iterator = firstFilter.iterator();
				
				for(int i = 1; (i <= firstFilter.size()) && iterator.hasNext(); i++) {
					statement.setString(i, iterator.next());
				}
			}
			
			// The second filter's values are bound right after the first. With two first-filter
			// values and three second-filter values, the second set goes to positions 3, 4 and 5.
			final int size2 = sizeOf(secondFilter);
			
			if(size2 > 0) {
				final int count = index + 1;
				final Iterator<String> iterator = secondFilter.iterator();
				
				for(int i = count; (i < count + size2) && iterator.hasNext(); i++) {
					statement.setString(i, iterator.next());
				}
			}
			
			final int size3 = sizeOf(thirdFilter);
			
			if(size3 > 0) {
				// Continues the same example with one third-filter value: index becomes 2 + 3 + 1
				// = 6. If the first filter held NO_FILTER_VALUE, the second set would take
				// positions 1 to 3 and the third would start at 4.
				index = index + size2 + 1;
				final Iterator<String> iterator = thirdFilter.iterator();
				
				for(int i = index; (i < index + size3) && iterator.hasNext(); i++) {
					statement.setString(i, iterator.next());
				}
			}
			
			// Runs the query and writes every row. The statement has to be fully bound by this
			// point.
			fillRows(connection, statement, context.getResourceBundle());
		} finally {
			// Closing the statement and finishing the formatter happen on both the normal and the
			// exception path.
			ResourceUtil.closeQuietly(statement);
			formatter.finish();
		}
		
		// Reached only when generate completes without throwing. It then replaces the shared
		// marker with a fresh four-element array.
		if(ViewContext.getCurrent() != null) {
			setMarker(new String[4]);
		}
	}
	
	/**
	 * Returns 0 for both null and empty sets, so callers can test a filter with a single
	 * comparison.
	 */
	private final <T> int sizeOf(final Set<T> set) {
		return (set == null) || set.isEmpty() ? 0 : set.size();
	}
	
	/**
	 * Each header label is looked up in the bundle under a decoded key. Position i here names
	 * column i of every row that fillRows builds.
	 */
	private final String[] buildHeaders(final Connection connection, final ResourceBundle bundle) {
		final String[] headers = new String[COLUMN_COUNT];
		int index = -1;
		
		headers[++index] = bundle.getString(decode(11857, -21061));
		headers[++index] = bundle.getString(decode(11889, -2425));
		headers[++index] = bundle.getString(decode(11880, -27016));
		headers[++index] = bundle.getString(decode(11860, 7775));
		headers[++index] = bundle.getString(decode(11852, 19793));
		headers[++index] = bundle.getString(decode(11881, -27901));
		headers[++index] = bundle.getString(decode(11843, -25770));
		headers[++index] = bundle.getString(decode(11856, 21866));
		headers[++index] = bundle.getString(decode(11882, 13829));
		headers[++index] = bundle.getString(decode(11851, 4366));
		headers[++index] = bundle.getString(decode(11885, -25815));
		headers[++index] = bundle.getString(decode(11903, -2802));
		headers[++index] = bundle.getString(decode(11861, -19755));
		headers[++index] = bundle.getString(decode(11873, -1621));
		headers[++index] = bundle.getString(decode(11897, 13822));
		headers[++index] = bundle.getString(decode(11853, -24920));
		headers[++index] = bundle.getString(decode(11865, -31006));
		headers[++index] = bundle.getString(decode(11886, 12549));
		headers[++index] = bundle.getString(decode(11875, -15330));
		headers[++index] = bundle.getString(decode(11864, 11909));
		headers[++index] = bundle.getString(decode(11876, 4239));
		headers[++index] = bundle.getString(decode(11871, 4842));
		headers[++index] = bundle.getString(decode(11850, 2472));
		headers[++index] = bundle.getString(decode(11896, 5987));
		
		return headers;
	}
	
	/**
	 * Puts together a fixed query prefix, then clauses for the non-empty filters, then the
	 * extended parameters, then a fixed suffix. The clause order here is the placeholder order
	 * that generate binds against.
	 */
	private final String buildQuery(final Utility.ExtendedParams params) {
		final StringBuilder builder = new StringBuilder();
		
		builder.append(decode(11884, 28744));
		builder.append(decode(11840, 23889));
		builder.append(decode(11892, 30152));
		builder.append(decode(11841, 22761));
		builder.append(decode(11899, -3327));
		builder.append(decode(11849, 15962));
		builder.append(decode(11866, 13133));
		builder.append(decode(11879, 15313));
		builder.append(decode(11894, -18141));
		builder.append(decode(11890, 7098));
		builder.append(decode(11854, -16345));
		
		final int length = sizeOf(firstFilter);
		
		// Skipped entirely when the first filter holds NO_FILTER_VALUE, matching the zero offset
		// generate uses in that case.
		if((length > 0) && !firstFilter.contains(NO_FILTER_VALUE)) {
			Utility.appendInClause(builder, decode(11863, -10305), firstFilter);
			builder.append(decode(11887, -25871));
		}
		
		final int length2 = sizeOf(secondFilter);
		
		// Appends one fragment per value, a different one for the first value, so the number of
		// fragments equals the number of values generate binds for this filter.
		if(length2 > 0) {
			builder.append(decode(11870, 27578));
			
			for(int i = 0; i < length2; i++) {
				builder.append(i == 0 ? decode(11858, -23500) : decode(11888, -21171));
			}
			
			builder.append(decode(11887, -25871));
		}
		
		final int length3 = sizeOf(thirdFilter);
		
		// Uses the same pattern as the second filter but with its own fragments. Its values are
		// bound after the first and second filters' values.
		if(length3 > 0) {
			builder.append(decode(11870, 27578));
			
			for(int i = 0; i < length3; i++) {
				builder.append(i == 0 ? decode(11855, 28942) : decode(11900, -26889));
			}
			
			builder.append(decode(11887, -25871));
		}
		
		// The extended parameters come after all filter clauses. generate binds values only for
		// the three filters.
		Utility.appendExtendedParams(builder, decode(11862, 3329), params);
		builder.append(decode(11891, 28381));
		
		return builder.toString();
	}
	
	/**
	 * Fetches one timestamp using two string parameters. fillRows passes the row's user id as the
	 * first argument, not the login id.
	 */
	private final Timestamp lookupTimestamp(final Connection connection, final String employeeId, final String courseId) {
		final String sql = decode(11874, -25460);
		
		return QueryExecutor.queryTimestamp(decode(11872, 14843), connection,
				sql, LookupMode.DEFAULT, new StringParam(employeeId), new StringParam(courseId));
	}
	
	/**
	 * Keys the map by code with its label as the value. When codes repeat, the last row read wins,
	 * because put replaces the earlier entry.
	 */
	public static final Map<String, String> loadCodeMap(final Connection connection) {
		final Map<String, String> map = new HashMap<String, String>();
		
		// The row mapper turns each result row into a CodeEntry, and the loop keeps only its code
		// and label.
		for (final CodeEntry entry : QueryExecutor.<CodeEntry>queryList(decode(11901, -30480), connection,
				decode(11877, -13292), codeRowMapper()))
		{
			map.put(entry.code, entry.label);
		}
		
		return map;
	}
	
	private static final RowMapper<CodeEntry> codeRowMapper() {
		return new CodeRowMapper();
	}
	
	/**
	 * Keys each entity by its id, again keeping the last entry when ids repeat. fillRows looks
	 * entities up by the sixth result column.
	 */
	public static final Map<String, EntityEntry> loadEntityMap(final Connection connection) {
		final Map<String, EntityEntry> map = new HashMap<String, EntityEntry>();
		
		for (final EntityEntry entry : QueryExecutor.<EntityEntry>queryList(decode(11869, 13441), connection, decode(11902, -22224), entityRowMapper()))
		{
			map.put(entry.id, entry);
		}
		
		return map;
	}
	
	private static final RowMapper<EntityEntry> entityRowMapper() {
		return new EntityRowMapper();
	}
	
	/**
	 * Loads both lookup maps once before reading any rows. For each row it then queries the
	 * completion timestamp, the job profile and its competencies, plus records and counts for
	 * every competency. The number of queries therefore grows with rows times competencies.
	 */
	private final void fillRows(final Connection connection,
			final PreparedStatement statement, final ResourceBundle bundle) throws SQLException {
		final Map<String, String> codeMap = loadCodeMap(connection);
		final Map<String, EntityEntry> entityMap = loadEntityMap(connection);
		final Locale locale = bundle.getLocale();
		// The two status labels are read once here and reused for every row.
		final String success = bundle.getString(decode(11893, 19820));
		final String inProgress = bundle.getString(decode(11859, -21763));
		final ResultSet results = statement.executeQuery();
		
		try {
			while(results.next()) {
				final String firstName = results.getString(1);
				final String middleName = results.getString(2);
				final String lastName = results.getString(3);
				final String title = results.getString(4);
				final String loginId = results.getString(5);
				// Null when the entity id is missing from the map. The three entity cells are then
				// left empty.
				final EntityEntry entity = entityMap.get(results.getString(6));
				final String position = results.getString(7);
				final String positionCode = results.getString(8);
				final String room = results.getString(9);
				final String city = results.getString(10);
				final String division = results.getString(11);
				final String erpCode = results.getString(12);
				final String nodeCode = results.getString(13);
				final String employeeType = results.getString(14);
				final String courseId = results.getString(15);
				final String userId = results.getString(16);
				final Timestamp completedDate = lookupTimestamp(connection, userId, courseId);
				final JobProfile jobProfile = JobProfileDao.getProfile(connection, JobProfileDao.findProfileId(connection, nodeCode));
				final List<JobProfileCompetencyRow> rows = JobProfileDao.getCompetencies(connection, jobProfile.getId());
				// The competency count is held as a float so the percentage division below is done
				// in floating point.
				final float rowCount = rows.size();
				final int totalExpected = jobProfile.requiredCount;
				
				boolean mandatoryIncomplete = false;
				int mandatoryCount = 0;
				float totalMandatory = 0.0f;
				float totalOptional = 0.0f;
				float totalPercent = 0.0f;
				
				// A profile with no competencies skips the whole calculation and reports 0%.
				if(rowCount != 0.0f) {
					for(final JobProfileCompetencyRow row : rows) {
						if(row.mandatory) {
							mandatoryCount++;
						}
						
						float rating = 0.0f;
						int denominator = 0;
						final String competencyId = row.competencyId;
						final ModuleRecord competency = CompetencyDao2.getRecord(connection, competencyId);
						
						// A completed competency counts as 1. Otherwise the rating is the
						// completed count over the expected count. If the expected count is 0 the
						// rating stays 0, and values above 1 are capped at 1.
						if(CompetencyDao2.isCompleted(connection, userId, competencyId)) {
							rating = 1.0f;
						} else {
							// The expected count comes either from the number of modules or from
							// the record's target count, whichever the record says to use.
							if(competency.usesModuleCount()) {
								denominator += CompetencyDao2.countModules(connection, competencyId);
							} else {
								denominator += competency.getTargetCount();
							}
							
							if(denominator > 0) {
								rating = (float)CompetencyDao2.countCompleted(connection, userId, competencyId) / denominator;
								rating = Math.min(rating, 1.0f);
							}
						}
						
						// One unfinished mandatory competency is enough to flag the row, whatever
						// the total percentage comes out to.
						if(row.mandatory && (rating != 1.0f)) {
							mandatoryIncomplete = true;
						}
						
						// Unless every competency is required, only fully completed ones count.
						if(!jobProfile.allRequired && (rating != 1.0f)) {
							continue;
						}
						
						if(row.mandatory) {
							totalMandatory += rating;
						} else {
							totalOptional += rating;
						}
					}
					
					// Optional credit is capped at the required count minus the mandatory count.
					// With a required count of 3 and two mandatory rows, at most 1 optional
					// competency counts.
					if(!jobProfile.allRequired) {
						totalOptional = Math.min(totalOptional, totalExpected - mandatoryCount);
					}
					
					// When every competency is required, partial ratings count and the sum is
					// divided by the number of competencies: ratings 1, 0.5, 1, 1, 1 give 4.5 / 5
					// = 90%. Otherwise only full ratings count against the required count. With
					// required count 3, mandatory ratings 1 and 0.5, and three full optional
					// ratings, that is (1 + min(3, 1)) / 3, about 67%. The result is capped at
					// 100%.
					totalPercent = Math.min(1.0f, (totalMandatory + totalOptional) / ((jobProfile.allRequired ? rowCount : totalExpected)));
				}
				
				int index = -1;
				final CellValue[] cells = new CellValue[COLUMN_COUNT];
				
				// Cells go in the same column order as buildHeaders. Each raw code is followed by
				// its label from the code map.
				cells[++index] = CellFactory.text(firstName);
				cells[++index] = CellFactory.text(middleName);
				cells[++index] = CellFactory.text(lastName);
				cells[++index] = CellFactory.text(title);
				cells[++index] = CellFactory.text(loginId);
				cells[++index] = (entity != null) ? CellFactory.text(entity.name) : CellFactory.EMPTY;
				cells[++index] = (entity != null) ? CellFactory.text(entity.code) : CellFactory.EMPTY;
				cells[++index] = (entity != null) ? CellFactory.text(entity.description) : CellFactory.EMPTY;
				cells[++index] = CellFactory.text(position);
				cells[++index] = CellFactory.text(codeMap.get(position));
				cells[++index] = CellFactory.text(positionCode);
				cells[++index] = CellFactory.text(codeMap.get(positionCode));
				cells[++index] = CellFactory.text(room);
				cells[++index] = CellFactory.text(codeMap.get(room));
				cells[++index] = CellFactory.text(city);
				cells[++index] = CellFactory.text(codeMap.get(city));
				cells[++index] = CellFactory.text(division);
				cells[++index] = CellFactory.text(codeMap.get(division));
				cells[++index] = CellFactory.text(erpCode);
				cells[++index] = CellFactory.text(nodeCode);
				
				StringBuilder percentBuilder = new StringBuilder();
				// The percentage is formatted for the bundle's locale.
				percentBuilder.append(NumberFormat.getPercentInstance(locale).format(totalPercent));
				if(mandatoryIncomplete) {
					// A marker is appended only when a mandatory competency is unfinished and the
					// profile does not require every competency.
					if(!jobProfile.allRequired) percentBuilder.append(decode(11848, 30354));
				}
				cells[++index] = CellFactory.text(percentBuilder.toString());
				// Only an exact 1.0 counts as success. The cap with Math.min above produces
				// exactly 1.0 whenever the ratio reaches or passes 1.
				cells[++index] = CellFactory.text(totalPercent == 1.0f ? success : inProgress);
				cells[++index] = CellFactory.text(employeeType);
				// The completion date is shown only for a finished row that has a timestamp. It is
				// converted to a java.util.Date for the date cell.
				cells[++index] = totalPercent == 1.0f ? ((completedDate != null) ? CellFactory.date(new java.util.Date(completedDate.getTime())) : CellFactory.EMPTY) : CellFactory.EMPTY;
				formatter.writeRow(cells);
			}
		} finally {
			// The result set is closed even when building or writing a row throws.
			if(results != null) {
				results.close();
			}
		}
	}
	
	/**
	 * Static, so every instance shares the one array. It is replaced during class initialization
	 * and after each generate call that runs with a current view context.
	 */
	public static void setMarker(final String[] value) {
		marker = value;
	}
	
	public static String[] getMarker() {
		return marker;
	}
	
	// Decodes and caches an entry of the string table.
	private static String decode(final int id, final int seed) {
		// XORing with 0x2e79 turns an id into a slot, and the mask keeps the low 16 bits. For
		// example, id 0x2e79 maps to slot 0 and id 0x2e78 maps to slot 1.
		final int slot = (id ^ 0x2e79) & 0xffff;
		
		// Each slot is decoded only on its first request. Later calls return the cached, interned
		// string.
		if(STRING_CACHE[slot] == null) {
			final char[] chars = STRING_TABLE[slot].toCharArray();
			final int mask;
			
			// The mask is picked from the low byte of the stored entry's first character, before
			// any decoding happens.
			switch(chars[0] & 0xff) {
				case 0: mask = 139; break;
				case 1: mask = 100; break;
				case 2: mask = 56; break;
				case 3: mask = 95; break;
				case 4: mask = 204; break;
				case 5: mask = 135; break;
				case 6: mask = 32; break;
				case 7: mask = 186; break;
				case 8: mask = 196; break;
				case 9: mask = 34; break;
				case 10: mask = 163; break;
				case 11: mask = 146; break;
				case 12: mask = 45; break;
				case 13: mask = 159; break;
				case 14: mask = 140; break;
				case 15: mask = 30; break;
				case 16: mask = 10; break;
				case 17: mask = 143; break;
				case 18: mask = 17; break;
				case 19: mask = 179; break;
				case 20: mask = 149; break;
				case 21: mask = 47; break;
				case 22: mask = 54; break;
				case 23: mask = 243; break;
				case 24: mask = 112; break;
				case 25: mask = 111; break;
				case 26: mask = 172; break;
				case 27: mask = 103; break;
				case 28: mask = 14; break;
				case 29: mask = 125; break;
				case 30: mask = 106; break;
				case 31: mask = 171; break;
				case 32: mask = 198; break;
				case 33: mask = 162; break;
				case 34: mask = 21; break;
				case 35: mask = 82; break;
				case 36: mask = 128; break;
				case 37: mask = 160; break;
				case 38: mask = 70; break;
				case 39: mask = 61; break;
				case 40: mask = 210; break;
				case 41: mask = 217; break;
				case 42: mask = 150; break;
				case 43: mask = 105; break;
				case 44: mask = 216; break;
				case 45: mask = 60; break;
				case 46: mask = 241; break;
				case 47: mask = 169; break;
				case 48: mask = 250; break;
				case 49: mask = 249; break;
				case 50: mask = 18; break;
				case 51: mask = 41; break;
				case 52: mask = 69; break;
				case 53: mask = 221; break;
				case 54: mask = 166; break;
				case 55: mask = 155; break;
				case 56: mask = 117; break;
				case 57: mask = 23; break;
				case 58: mask = 115; break;
				case 59: mask = 231; break;
				case 60: mask = 133; break;
				case 61: mask = 122; break;
				case 62: mask = 71; break;
				case 63: mask = 99; break;
				case 64: mask = 182; break;
				case 65: mask = 129; break;
				case 66: mask = 48; break;
				case 67: mask = 174; break;
				case 68: mask = 164; break;
				case 69: mask = 78; break;
				case 70: mask = 92; break;
				case 71: mask = 130; break;
				case 72: mask = 247; break;
				case 73: mask = 225; break;
				case 74: mask = 63; break;
				case 75: mask = 214; break;
				case 76: mask = 119; break;
				case 77: mask = 6; break;
				case 78: mask = 178; break;
				case 79: mask = 181; break;
				case 80: mask = 90; break;
				case 81: mask = 42; break;
				case 82: mask = 193; break;
				case 83: mask = 108; break;
				case 84: mask = 77; break;
				case 85: mask = 184; break;
				case 86: mask = 234; break;
				case 87: mask = 110; break;
				case 88: mask = 5; break;
				case 89: mask = 79; break;
				case 90: mask = 175; break;
				case 91: mask = 26; break;
				case 92: mask = 57; break;
				case 93: mask = 240; break;
				case 94: mask = 83; break;
				case 95: mask = 208; break;
				case 96: mask = 7; break;
				case 97: mask = 121; break;
				case 98: mask = 98; break;
				case 99: mask = 248; break;
				case 100: mask = 64; break;
				case 101: mask = 170; break;
				case 102: mask = 180; break;
				case 103: mask = 97; break;
				case 104: mask = 138; break;
				case 105: mask = 177; break;
				case 106: mask = 173; break;
				case 107: mask = 141; break;
				case 108: mask = 101; break;
				case 109: mask = 254; break;
				case 110: mask = 52; break;
				case 111: mask = 223; break;
				case 112: mask = 13; break;
				case 113: mask = 218; break;
				case 114: mask = 245; break;
				case 115: mask = 230; break;
				case 116: mask = 152; break;
				case 117: mask = 189; break;
				case 118: mask = 195; break;
				case 119: mask = 207; break;
				case 120: mask = 86; break;
				case 121: mask = 67; break;
				case 122: mask = 8; break;
				case 123: mask = 75; break;
				case 124: mask = 36; break;
				case 125: mask = 85; break;
				case 126: mask = 22; break;
				case 127: mask = 233; break;
				case 128: mask = 144; break;
				case 129: mask = 176; break;
				case 130: mask = 116; break;
				case 131: mask = 94; break;
				case 132: mask = 185; break;
				case 133: mask = 219; break;
				case 134: mask = 220; break;
				case 135: mask = 43; break;
				case 136: mask = 127; break;
				case 137: mask = 93; break;
				case 138: mask = 46; break;
				case 139: mask = 120; break;
				case 140: mask = 19; break;
				case 141: mask = 4; break;
				case 142: mask = 58; break;
				case 143: mask = 158; break;
				case 144: mask = 226; break;
				case 145: mask = 134; break;
				case 146: mask = 66; break;
				case 147: mask = 153; break;
				case 148: mask = 202; break;
				case 149: mask = 124; break;
				case 150: mask = 49; break;
				case 151: mask = 39; break;
				case 152: mask = 229; break;
				case 153: mask = 161; break;
				case 154: mask = 191; break;
				case 155: mask = 62; break;
				case 156: mask = 91; break;
				case 157: mask = 27; break;
				case 158: mask = 206; break;
				case 159: mask = 242; break;
				case 160: mask = 199; break;
				case 161: mask = 104; break;
				case 162: mask = 168; break;
				case 163: mask = 148; break;
				case 164: mask = 59; break;
				case 165: mask = 215; break;
				case 166: mask = 107; break;
				case 167: mask = 1; break;
				case 168: mask = 118; break;
				case 169: mask = 154; break;
				case 170: mask = 88; break;
				case 171: mask = 40; break;
				case 172: mask = 31; break;
				case 173: mask = 102; break;
				case 174: mask = 80; break;
				case 175: mask = 238; break;
				case 176: mask = 72; break;
				case 177: mask = 74; break;
				case 178: mask = 167; break;
				case 179: mask = 200; break;
				case 180: mask = 227; break;
				case 181: mask = 183; break;
				case 182: mask = 50; break;
				case 183: mask = 84; break;
				case 184: mask = 25; break;
				case 185: mask = 114; break;
				case 186: mask = 187; break;
				case 187: mask = 137; break;
				case 188: mask = 239; break;
				case 189: mask = 211; break;
				case 190: mask = 55; break;
				case 191: mask = 44; break;
				case 192: mask = 0; break;
				case 193: mask = 29; break;
				case 194: mask = 12; break;
				case 195: mask = 2; break;
				case 196: mask = 194; break;
				case 197: mask = 255; break;
				case 198: mask = 145; break;
				case 199: mask = 236; break;
				case 200: mask = 203; break;
				case 201: mask = 81; break;
				case 202: mask = 132; break;
				case 203: mask = 38; break;
				case 204: mask = 190; break;
				case 205: mask = 228; break;
				case 206: mask = 156; break;
				case 207: mask = 51; break;
				case 208: mask = 212; break;
				case 209: mask = 151; break;
				case 210: mask = 24; break;
				case 211: mask = 131; break;
				case 212: mask = 165; break;
				case 213: mask = 33; break;
				case 214: mask = 205; break;
				case 215: mask = 192; break;
				case 216: mask = 68; break;
				case 217: mask = 3; break;
				case 218: mask = 253; break;
				case 219: mask = 222; break;
				case 220: mask = 232; break;
				case 221: mask = 37; break;
				case 222: mask = 213; break;
				case 223: mask = 89; break;
				case 224: mask = 53; break;
				case 225: mask = 123; break;
				case 226: mask = 252; break;
				case 227: mask = 188; break;
				case 228: mask = 235; break;
				case 229: mask = 209; break;
				case 230: mask = 246; break;
				case 231: mask = 142; break;
				case 232: mask = 201; break;
				case 233: mask = 237; break;
				case 234: mask = 35; break;
				case 235: mask = 15; break;
				case 236: mask = 126; break;
				case 237: mask = 197; break;
				case 238: mask = 96; break;
				case 239: mask = 113; break;
				case 240: mask = 109; break;
				case 241: mask = 16; break;
				case 242: mask = 11; break;
				case 243: mask = 157; break;
				case 244: mask = 28; break;
				case 245: mask = 251; break;
				case 246: mask = 136; break;
				case 247: mask = 244; break;
				case 248: mask = 76; break;
				case 249: mask = 65; break;
				case 250: mask = 20; break;
				case 251: mask = 87; break;
				case 252: mask = 9; break;
				case 253: mask = 224; break;
				case 254: mask = 73; break;
				default: mask = 147; break;
			}
			
			// The starting key for even positions is the seed's low byte minus the mask, wrapped
			// into 0 to 255. A seed of 0x0105 with mask 10 gives 5 − 10 + 256 = 251.
			int evenKey = (seed & 0xff) - mask;
			
			if(evenKey < 0) {
				evenKey += 256;
			}
			
			// The starting key for odd positions comes from the seed's second byte. Masking with
			// 0xffff first makes negative seeds work too, so the same example gives 1 − 10 + 256 =
			// 247.
			int oddKey = ((seed & 0xffff) >>> 8) - mask;
			
			if(oddKey < 0) {
				oddKey += 256;
			}
			
			// Even and odd positions each keep their own running key. After each character, that
			// key is rotated right by 3 within 8 bits and XORed with the decoded character, so
			// every output character depends on all earlier ones at the same parity.
			for(int i = 0; i < chars.length; i++) {
				if(i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			
			STRING_CACHE[slot] = new String(chars).intern();
		}
		
		return STRING_CACHE[slot];
	}
}
