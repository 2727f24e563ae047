/*
 * Collects weekly data into staging tables through eleven query steps that run in a fixed order.
 * Both entry points end in runSteps. execute works out a four-week boundary week from the current
 * calendar, resets staging first, and continues only for weeks 4 to 52 whose stored count is zero.
 * processWeek handles a week and year the caller gives, after deleting that week's rows. runSteps
 * passes one connection and one RecordArchiver through every step, and each step records its
 * detail rows through a ResultRecorder. All SQL text and the other string arguments given to
 * QueryExecutor come from a string table that decodeString fills on demand, and the static
 * schemaName changes how many rows each step records.
 */
package com.lorlator.custom.tcc.weekly;

import com.lorlator.appl.user.UserStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.core.i.scheduling.BaseTask;
import com.lorlator.custom.tcc.staging.RecordArchiver;
import com.lorlator.custom.tcc.staging.ResultRecorder;
import com.lorlator.custom.tcc.task.FirstRangeProvider;
import com.lorlator.custom.tcc.task.SecondRangeProvider;
import com.lorlator.custom.tcc.task.ThirdRangeProvider;
import com.lorlator.custom.tcc.usage.Record;
import com.lorlator.jdbc.IntParam;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.TimestampParam;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.db.RowMapper;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskProperty;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

/**
 * Extends BaseTask so a scheduler can call execute. Instances hold no fields of their own, so the
 * only shared state is static: the schema name switch and the two string arrays.
 */
public class WeeklyDataTask extends BaseTask {

	/**
	 * The static initializer sets this to null when the class loads, so full collection runs
	 * unless a caller sets a value later. Each step copies it into a local once, before its item
	 * loop, so a change made while a step runs takes effect only from the next step.
	 */
	private static String schemaName;
	/**
	 * Holds the intermediate strings cut from the data by the static initializer, in the order
	 * they were produced. decodeString turns one slot of this array into usable text the first
	 * time that slot is requested.
	 */
	private static final String[] encodedStrings;
	/**
	 * Cache of fully decoded strings, one entry per slot and null until decodeString first fills
	 * it. Entries are interned, so every builder that appends the same fragment reuses one String
	 * instance.
	 */
	private static final String[] decodedStrings;

	static {
		// Sized to 63 entries, the same as decodedStrings. The count advances once per chunk
		// across both blocks, so the data may hold at most 63 chunks in all.
		String[] decoded = new String[63];
		// The next free index in decoded. Both blocks share it, so the second block's strings are
		// stored after the first block's.
		int count = 0;
		String data = "";
		int length = "".length();
		setSchemaName((String) null);
		// The first chunk's length comes from this constant, 39 as a char value. Each later
		// chunk's length is the char that follows the chunk before it.
		char chunkLength = '\'';
		// Starts one before the data because the loop increments position before it reads. The
		// same increment also skips each length char that sits between chunks.
		int position = -1;
		// The key for the first block. For each char it is XORed with a mask chosen by the char's
		// index, so at index 0 the effective value is 82 ^ 27 = 73.
		int key = 82;
		// Stays false while the first block is read. It is set when the loop switches to the
		// second block, and the next time a block is used up the loop ends.
		boolean lastBlock = false;
		// Each pass decodes one chunk. The loop reads the first block, then the second, and leaves
		// only through the break below.
		while (true) {
			position++;
			// Cuts out the next chunk. substring throws if a length char points past the end of
			// the data, so the embedded lengths must match the data's layout exactly.
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles with period 7 over the char's index within its chunk. Indices 5
				// and 6 share 191, so one full period is 27, 26, 231, 235, 156, 191, 191.
				switch (index % 7) {
					case 0:
						mask = 27;
						break;
					case 1:
						mask = 26;
						break;
					case 2:
						mask = 231;
						break;
					case 3:
						mask = 235;
						break;
					case 4:
						mask = 156;
						break;
					case 5:
						mask = 191;
						break;
					default:
						mask = 191;
						break;
				}
				// XOR undoes itself, and the mask depends only on the index within this chunk, so
				// every chunk starts the mask cycle again at index 0.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// The string is interned and stored at the next index. That order is the slot order
			// that decodeString later addresses.
			decoded[count++] = new String(chars).intern();
			// Moves position onto the length char that follows this chunk. The increment at the
			// top of the next pass then steps past that char to the first char of the next chunk.
			position += chunkLength;
			// While data remains, the char at position gives the next chunk's length as its
			// numeric char value.
			if (position < length) {
				chunkLength = data.charAt(position);
				continue;
			}
			// Reached when the current block is used up. The first time, control falls through to
			// the switch below; the second time, the loop ends.
			if (lastBlock) {
				break;
			}
			// Switch to the second block of encoded strings.
			data = "";
			length = "".length();
			// The second block's first chunk has a fixed length of 72, which is 'H'. This block
			// uses key 206, so the effective value at index 0 becomes 206 ^ 27 = 213.
			chunkLength = 'H';
			position = -1;
			key = 206;
			lastBlock = true;
		}
		// encodedStrings takes the whole array, including any trailing slots no chunk filled.
		// decodedStrings starts with every entry null and fills slot by slot.
		encodedStrings = decoded;
		decodedStrings = new String[63];
	}
	
	/**
	 * The scheduler's entry point. It resets staging, picks the four-week boundary week for the
	 * current date, and collects data for that week only when none is stored yet. The cleanups run
	 * even when the method returns early because the week is out of range or already present.
	 */
	@Override
	public void execute(TaskContext context, TaskProperty property) throws Exception {
		// The calendar and all three connections used on this path come from this context manager.
		ContextManager cm = context.getContextManager();
		// The calendar is changed below, so every later get and add on it sees the Monday-first,
		// four-day week settings.
		Calendar calendar = cm.getCalendarProvider().get();
		
		// Runs before any of the calendar logic and before any early return, so every scheduled
		// run resets the staging tables.
		runCleanups(context);
		
		// Weeks start on Monday and the first week of the year has at least four days.
		
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		// With a Monday start and four days minimum, week numbers follow ISO 8601. A year whose
		// first day is a Thursday starts week 1 on the Monday before it. A year that starts on a
		// Friday begins inside the last week of the previous year.
		calendar.setMinimalDaysInFirstWeek(4);
		
		// Read before the shift below. The range check and the count query both use this original
		// number, not the shifted one.
		int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
		
		// Step back to the Monday of the nearest week number divisible by four.
		
		calendar.add(Calendar.WEEK_OF_YEAR, -(currentWeek % 4));
		// After stepping back currentWeek % 4 weeks, this moves to the Monday of the resulting
		// week. Week 10 gives 10 % 4 = 2, so the calendar lands on the Monday of week 8. Week 12
		// stays in week 12.
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		// The year is read after the shift and after the move to Monday, so it is the calendar
		// year that contains that Monday.
		int currentYear = calendar.get(Calendar.YEAR);
		
		// Only weeks 4 through 52 continue. Week 3 or week 53 returns here, after the cleanups
		// have run and before anything is counted or collected.
		if (currentWeek < 4 || currentWeek > 52)
			return;
		
		// This connection is used only for the count. runSteps later takes a connection of its
		// own.
		Connection con = cm.getConnectionManager().getConnection(this);
		
		// Both the first argument and the query text come from the string table. The bound week is
		// the number read before the shift, so week 10 binds 10 rather than 8, while the bound
		// year comes from the shifted Monday.
		long weekCount = QueryExecutor.queryForLong(decodeString(21065, -10831), con, decodeString(21094, 26757),
			LookupMode.DEFAULT, new IntParam(currentWeek), new IntParam(currentYear));
		
		// The connection is released before the count is checked, so none is held through the
		// early return below. passThrough returns its argument unchanged, so an exception from the
		// release is rethrown exactly as it was.
		try { cm.getConnectionManager().releaseConnection(con);
			} catch (Exception e) { throw passThrough(e); }
		
		// Collect data only when nothing is stored yet for this week and year.
		
		if (weekCount != 0)
			return;
		
		// A Timestamp for the shifted Monday that keeps whatever time-of-day fields the calendar
		// held. Every step binds it as the first parameter of both its item and detail queries.
		Timestamp currentDateTime = new Timestamp(calendar.getTime().getTime());
		runSteps(context, currentDateTime, currentWeek, currentYear);
						
	}
	
	/**
	 * Resets four staging areas through one RecordArchiver on a connection of its own. The resets
	 * run in this fixed order, and an exception stops the remaining ones. The finally block still
	 * releases the connection.
	 */
	private void runCleanups(TaskContext context) 
		throws SQLException {
		
		ContextManager cm = context.getContextManager();
		Connection con = cm.getConnectionManager().getConnection(this);
		
		// This archiver lives only for the resets. runSteps creates a separate one on its own
		// connection to archive items.
		RecordArchiver cleanup = new RecordArchiver(con);
		try {
			cleanup.resetRecords();
			cleanup.resetResults();
			cleanup.resetMatches();
			cleanup.resetSummary();
		} finally {
			cm.getConnectionManager().releaseConnection(con);
		}
		
	}
	
	/**
	 * Runs two updates on one connection, both bound to the same week and year. They share the
	 * same first argument and differ in the statement text taken from the string table.
	 */
	private void deleteWeekRows(TaskContext context, int week, int year) 
		throws SQLException {
		ContextManager cm = context.getContextManager();
		Connection con = cm.getConnectionManager().getConnection(this);
		try {
		
			// Remove rows already stored for this week and year.
			
			QueryExecutor.executeUpdate(decodeString(21095, -17141), con, decodeString(21091, 11986), new IntParam(week), new IntParam(year));
			// Runs only if the first update succeeded. An exception from either update skips what
			// follows, and the finally block still releases the connection.
			QueryExecutor.executeUpdate(decodeString(21095, -17141), con, decodeString(21075, 11611), new IntParam(week), new IntParam(year));

		} finally {
			cm.getConnectionManager().releaseConnection(con);
		}
	}
	
	/**
	 * A public entry point that collects any given week on demand. Unlike execute, it does not run
	 * the staging cleanups, does not apply the range of weeks 4 to 52, and does not check the
	 * stored count. It always deletes the week's rows and collects again.
	 */
	public void processWeek(ContextManager contextmanager, int week, int year) 
		throws SQLException {
		
		// This context exists because deleteWeekRows and runSteps reach the connection manager
		// through a TaskContext. It gets a fresh logger from LoggerFactory and null as its third
		// argument.
		TaskContext taskcontext = 
			new TaskContext(contextmanager, LoggerFactory.getLogger(), null);
		Calendar calendar = contextmanager.getCalendarProvider().get();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setMinimalDaysInFirstWeek(4);
		// Calendar combines its fields only when getTime runs. Setting DAY_OF_WEEK before
		// WEEK_OF_YEAR and YEAR therefore still resolves to the Sunday of the requested week. With
		// Monday as the first day, that Sunday is the last day of the week.
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		calendar.set(Calendar.WEEK_OF_YEAR,week);
		// The year is set as a plain calendar year. The week number is read with the Monday-first,
		// four-day rules set just above.
		calendar.set(Calendar.YEAR,year);
		
		// Data for the given week is collected again from scratch.
		
		deleteWeekRows(taskcontext, week, year);
		
		// This timestamp is the week's Sunday, while execute passes a Monday. The same week number
		// therefore reaches the steps with a date six days later than execute would use.
		Timestamp currentDateTime = new Timestamp(calendar.getTime().getTime());
		runSteps(taskcontext, currentDateTime, week, year);
		
	}

	/**
	 * Runs the eleven steps strictly one after another, all sharing one connection and one
	 * RecordArchiver. An exception from any step skips the later steps, and the finally block
	 * still releases the connection.
	 */
	private void runSteps(TaskContext context, Timestamp currentDateTime, 
		int currentWeek, int currentYear) 
		throws SQLException {
			
			ContextManager cm = context.getContextManager();
			Connection con = cm.getConnectionManager().getConnection(this);
			try {
			
			// A single archiver serves every step. It is bound to the same connection that the
			// steps query on.
			RecordArchiver cleanup = new RecordArchiver(con);
				
			// Steps one to five build their item mappers with createWeekRangeFilter, using modes 1
			// to 5. Steps six to eight use createDayRangeFilter and nine to eleven use
			// createStatusRangeFilter, each group with modes 3, 4 and 5.
			processStepOne(currentDateTime, currentWeek, currentYear, cm, con, cleanup);
			processStepTwo(currentDateTime, currentWeek, currentYear, cm, con, cleanup);
			processStepThree(currentDateTime, currentWeek, currentYear, cm, con, cleanup);
			processStepFour(currentDateTime, currentWeek, currentYear, cm, con, cleanup);
			processStepFive(currentDateTime, currentWeek, currentYear, cm, con, cleanup);
			processStepSix(currentDateTime, currentWeek, currentYear, cm, con, cleanup);
			processStepSeven(currentDateTime, currentWeek, currentYear, cm, con, cleanup);
			processStepEight(currentDateTime, currentWeek, currentYear, cm, con, cleanup);
			processStepNine(currentDateTime, currentWeek, currentYear, cm, con, cleanup);
			processStepTen(currentDateTime, currentWeek, currentYear, cm, con, cleanup);
			processStepEleven(currentDateTime, currentWeek, currentYear, cm, con, cleanup);
			
			} finally {
				cm.getConnectionManager().releaseConnection(con);
			}
		
	}	
	
	// Each step selects items with one query and then reads the detail rows of
	// every item with a second query. When a schema name is set, only the first
	// detail row of the first item is collected.
	
	private void processStepFive(Timestamp currentDateTime, int currentWeek, 
			int currentYear, ContextManager cm, Connection con, RecordArchiver cleanup) 
			throws SQLException {
		
			// Step five uses the week range provider in mode 5. Its detail statement binds the
			// most values of any step: the timestamp plus six item fields.
			String schemaName = getSchemaName();
			// The item SQL and the mapper do not depend on each other. Only the query call below
			// needs both.
			String sql = buildStepFiveItemSql();
			
			RowMapper<Record> rowMapper = createWeekRangeFilter(currentWeek, currentYear, cm, 5);
			
			// The item query binds only the timestamp. The mapper turns each row into a Record,
			// and the list that comes back drives the loop below in order.
			List<Record> resultList = QueryExecutor.queryForList(decodeString(21074, -4232), con, sql, rowMapper, new TimestampParam(currentDateTime));
			
			// One recorder per step, bound to the shared connection. Every detail row of every
			// item in this step goes through it.
			ResultRecorder rowCollector = new ResultRecorder(con);

			for (Record item : resultList) {
			
				// Each item is archived before its detail query runs. If that query throws, this
				// item stays archived and the items after it are never archived.
				cleanup.archive(item);
			
				// The detail SQL is rebuilt and prepared again for every item, and each build
				// returns the same text.
				String sql2 = buildStepFiveDetailSql();
				// Each item gets its own statement, which the finally block below closes before
				// the next item is handled.
				PreparedStatement ps = con.prepareStatement(sql2);
				try { 
					// Placeholders are bound by position. Position 1 is the timestamp, and
					// positions 2 to 7 are url, subject, notes, location, owner and status. The
					// text from buildStepFiveDetailSql must contain exactly these seven
					// placeholders in this order.
					ps.setTimestamp(1, currentDateTime);
					ps.setString(2, item.getUrl());
					ps.setString(3, item.getSubject());
					ps.setString(4, item.getNotes());
					ps.setString(5, item.getLocation());
					ps.setString(6, item.getOwner());
					ps.setString(7, item.getStatus());
					ResultSet rs2 = ps.executeQuery();
					try { if (rs2 != null)
							while (rs2.next()) {
								// Each row is recorded with the item's title, columns 1 and 2 as
								// strings, and true when Validate.isNull reports column 3 as not
								// null. An SQLException from record is rethrown unchanged, which
								// leaves both loops; the finally blocks then close the result set
								// and the statement.
								try { rowCollector.record(item.getTitle(),
									rs2.getString(1),
									rs2.getString(2),
									!Validate.isNull(rs2.getString(3))); 
										} catch (SQLException e) { throw (SQLException) passThrough(e); }
								// This break ends the row loop after one recorded row. The
								// matching check after the statement is closed then ends the item
								// loop.
								if (schemaName != null)
									break;
							}
						} finally {
							// Closed before the statement, in a finally block, whether the row
							// loop ends normally, breaks or throws.
							rs2.close();
						}
				} finally {
					ps.close();
				}			
				// This check runs even when the first item had no detail rows. With a schema name
				// set, the step stops after archiving the first item whether or not it recorded
				// anything.
				if (schemaName != null)
					break;
			}

		}
		
		/**
		 * Every call creates a new FirstRangeProvider that carries this task, the mode, the
		 * context manager and the week and year. Steps one to five call it with modes 1 to 5.
		 */
		private RowMapper<Record> createWeekRangeFilter(final int currentWeek, final int currentYear, 
			final ContextManager cm, final int mode) {
		return new FirstRangeProvider(this, mode, cm, currentWeek, currentYear);
		}

		/**
		 * Used by steps six to eight with modes 3, 4 and 5. It builds a SecondRangeProvider from
		 * the same five arguments.
		 */
		private RowMapper<Record> createDayRangeFilter(final int currentWeek, final int currentYear, 
			final ContextManager cm, final int mode) {
		return new SecondRangeProvider(this, mode, cm, currentWeek, currentYear);
		}
		
		/**
		 * Used by steps nine to eleven with modes 3, 4 and 5. It builds a ThirdRangeProvider from
		 * the same five arguments.
		 */
		private RowMapper<Record> createStatusRangeFilter(final int currentWeek, final int currentYear, 
			final ContextManager cm, final int mode) {
		return new ThirdRangeProvider(this, mode, cm, currentWeek, currentYear);
		}
	
			
	/**
	 * Follows the same flow as step five with one bound value fewer. The detail statement takes
	 * the timestamp plus url, subject, notes, location and owner, and the item mapper is the week
	 * range provider in mode 4.
	 */
	private void processStepFour(Timestamp currentDateTime, int currentWeek, 
		int currentYear, ContextManager cm, Connection con, RecordArchiver cleanup) 
		throws SQLException {
	
		String schemaName = getSchemaName();
		String sql = buildStepFourItemSql();
		
		// Mode 4 is the only thing that sets this mapper apart from step five's. The provider
		// class and the other arguments are the same.
		RowMapper<Record> rowMapper = createWeekRangeFilter(currentWeek, currentYear, cm, 4);
		
		List<Record> resultList = QueryExecutor.queryForList(decodeString(21068, 18227), con, sql, rowMapper, new TimestampParam(currentDateTime));
		
		ResultRecorder rowCollector = new ResultRecorder(con);

		for (Record item : resultList) {
			
			cleanup.archive(item);
		
			String sql2 = buildStepFourDetailSql();
			PreparedStatement ps = con.prepareStatement(sql2);
			try { 
				// Six placeholders: the timestamp, then url, subject, notes, location and owner.
				// Unlike step five, status is not bound.
				ps.setTimestamp(1, currentDateTime);
				ps.setString(2, item.getUrl());
				ps.setString(3, item.getSubject());
				ps.setString(4, item.getNotes());
				ps.setString(5, item.getLocation());
				ps.setString(6, item.getOwner());
				ResultSet rs2 = ps.executeQuery();
				try { if (rs2 != null)
						while (rs2.next()) {
							try { rowCollector.record(item.getTitle(),
								rs2.getString(1),
								rs2.getString(2),
								!Validate.isNull(rs2.getString(3))); 
									} catch (SQLException e) { throw (SQLException) passThrough(e); }
							// With a schema name set, this stops after the first recorded row. The
							// check after the statement is closed then ends the item loop as well.
							if (schemaName != null)
								break;
						}
					} finally {
						rs2.close();
					}
			} finally {
				ps.close();
			}			
			if (schemaName != null)
				break;
		}

	}
	
	/**
	 * Uses the week range provider in mode 3. The detail statement binds five values: the
	 * timestamp, then url, subject, notes and location.
	 */
	private void processStepThree(Timestamp currentDateTime, int currentWeek, 
		int currentYear, ContextManager cm, Connection con, RecordArchiver cleanup) 
		throws SQLException {
	
		String sql = buildStepThreeItemSql();
		
		RowMapper<Record> rowMapper = createWeekRangeFilter(currentWeek, currentYear, cm, 3);
		
		// Read after the mapper is made, unlike most steps. It is still read once and before the
		// item query, so every break check in this step sees the same value.
		String schemaName = getSchemaName();
		
		List<Record> resultList = QueryExecutor.queryForList(decodeString(21064, 25479), con, sql, rowMapper, new TimestampParam(currentDateTime));
		
		ResultRecorder rowCollector = new ResultRecorder(con);

		for (Record item : resultList) {
			
			// The item is archived before any of its detail rows are recorded.
			cleanup.archive(item);
		
			String sql2 = buildStepThreeDetailSql();
			PreparedStatement ps = con.prepareStatement(sql2);
			try { 
				// Five placeholders in the order timestamp, url, subject, notes, location. The
				// text from buildStepThreeDetailSql must have the same count and order.
				ps.setTimestamp(1, currentDateTime);
				ps.setString(2, item.getUrl());
				ps.setString(3, item.getSubject());
				ps.setString(4, item.getNotes());
				ps.setString(5, item.getLocation());
				ResultSet rs2 = ps.executeQuery();
				try { if (rs2 != null)
						while (rs2.next()) {
							try { rowCollector.record(item.getTitle(),
								rs2.getString(1),
								rs2.getString(2),
								!Validate.isNull(rs2.getString(3))); 
									} catch (SQLException e) { throw (SQLException) passThrough(e); }
							if (schemaName != null)
								break;
						}
					} finally {
						rs2.close();
					}
			} finally {
				ps.close();
			}			
			if (schemaName != null)
				break;
		}

	}

	/**
	 * Uses the week range provider in mode 2. The detail statement binds four values: the
	 * timestamp, then url, subject and notes.
	 */
	private void processStepTwo(Timestamp currentDateTime, int currentWeek, 
		int currentYear, ContextManager cm, Connection con, RecordArchiver cleanup) 
		throws SQLException {
		
		String schemaName = getSchemaName();
		String sql = buildStepTwoItemSql();
		
		RowMapper<Record> rowMapper = createWeekRangeFilter(currentWeek, currentYear, cm, 2);
		
		List<Record> resultList = QueryExecutor.queryForList(decodeString(21105, 3352), con, sql, rowMapper, new TimestampParam(currentDateTime));
		
		ResultRecorder rowCollector = new ResultRecorder(con);

		for (Record item : resultList) {
			
			cleanup.archive(item);
		
			String sql2 = buildStepTwoDetailSql();
			PreparedStatement ps = con.prepareStatement(sql2);
			try { 
				// Four placeholders: timestamp, url, subject and notes. Location, owner and status
				// are not bound in this step.
				ps.setTimestamp(1, currentDateTime);
				ps.setString(2, item.getUrl());
				ps.setString(3, item.getSubject());
				ps.setString(4, item.getNotes());
				ResultSet rs2 = ps.executeQuery();
				try { if (rs2 != null)
						while (rs2.next()) {
							try { rowCollector.record(item.getTitle(),
								rs2.getString(1),
								rs2.getString(2),
								!Validate.isNull(rs2.getString(3))); 
									} catch (SQLException e) { throw (SQLException) passThrough(e); }
							if (schemaName != null)
								break;
						}
					} finally {
						rs2.close();
					}
			} finally {
				ps.close();
			} 
			if (schemaName != null)
				break;
		}

	}

	/**
	 * Runs first among the steps. It uses the week range provider in mode 1 and binds the fewest
	 * detail values of the week range steps: the timestamp, url and subject.
	 */
	private void processStepOne(Timestamp currentDateTime, int currentWeek, 
		int currentYear, ContextManager cm, Connection con, RecordArchiver cleanup) 
		throws SQLException {
	
		String schemaName = getSchemaName();
		String sql = buildStepOneItemSql();
		
		RowMapper<Record> rowMapper = createWeekRangeFilter(currentWeek, currentYear, cm, 1);
		
		// The item query's only parameter is the timestamp, wrapped in a TimestampParam. Its text
		// comes from buildStepOneItemSql.
		List<Record> resultList = QueryExecutor.queryForList(decodeString(21093, -2594), con, sql, rowMapper, 
			new TimestampParam(currentDateTime));

		ResultRecorder rowCollector = new ResultRecorder(con);
		
		for (Record item : resultList) {
			
			cleanup.archive(item);
		
			String sql2 = buildStepOneDetailSql();
			PreparedStatement ps = con.prepareStatement(sql2);
			try { 
				// Three placeholders: timestamp, url and subject. buildStepOneDetailSql must
				// produce text with exactly these.
				ps.setTimestamp(1, currentDateTime);
				ps.setString(2, item.getUrl());
				ps.setString(3, item.getSubject());
				ResultSet rs2 = ps.executeQuery();
				try { if (rs2 != null)
						while (rs2.next()) {
							try { rowCollector.record(item.getTitle(),
								rs2.getString(1),
								rs2.getString(2),
								!Validate.isNull(rs2.getString(3))); 
									} catch (SQLException e) { throw (SQLException) passThrough(e); }
							if (schemaName != null)
								break;
						}
					} finally {
						rs2.close();
					}
			} finally {
				ps.close();
			} 
			if (schemaName != null)
				break;
		}
		
	}
		
	/**
	 * Switches to the day range provider, in mode 3. The detail statement binds four values: the
	 * timestamp, then url, subject and location, with notes left out.
	 */
	private void processStepSix(Timestamp currentDateTime, int currentWeek, 
			int currentYear, ContextManager cm, Connection con, RecordArchiver cleanup) 
			throws SQLException {
			
			String sql = buildStepSixItemSql();
			String schemaName = getSchemaName();
			
			RowMapper<Record> rowMapper = createDayRangeFilter(currentWeek, currentYear, cm, 3);
			
			List<Record> resultList = QueryExecutor.queryForList(decodeString(21081, -22733), con, sql, rowMapper, 
				new TimestampParam(currentDateTime));
			
			ResultRecorder rowCollector = new ResultRecorder(con);
			
			for (Record item : resultList) {
				
				cleanup.archive(item);
			
				String sql2 = buildStepSixDetailSql();
				PreparedStatement ps = con.prepareStatement(sql2);
				try { 
					ps.setTimestamp(1, currentDateTime);
					ps.setString(2, item.getUrl());
					ps.setString(3, item.getSubject());
					// Location is the fourth placeholder here. Steps three to five bind notes in
					// that position and location after it.
					ps.setString(4, item.getLocation());
					ResultSet rs2 = ps.executeQuery();
					try { if (rs2 != null)
							while (rs2.next()) {
								try { rowCollector.record(item.getTitle(),
									rs2.getString(1),
									rs2.getString(2),
									!Validate.isNull(rs2.getString(3))); 
										} catch (SQLException e) { throw (SQLException) passThrough(e); }
								if (schemaName != null)
									break;
							}
						} finally {
							rs2.close();
						}
				} finally {
					ps.close();
				} 
				if (schemaName != null)
					break;
			}
			
		}

		/**
		 * Uses the day range provider in mode 4. The detail statement binds five values:
		 * timestamp, url, subject, location and owner.
		 */
		private void processStepSeven(Timestamp currentDateTime, int currentWeek, 
				int currentYear, ContextManager cm, Connection con, RecordArchiver cleanup) 
				throws SQLException {
			
				String sql = buildStepSevenItemSql();
				String schemaName = getSchemaName();
				
				RowMapper<Record> rowMapper = createDayRangeFilter(currentWeek, currentYear, cm, 4);
				
				List<Record> resultList = QueryExecutor.queryForList(decodeString(21100, -8645), con, sql, rowMapper, 
					new TimestampParam(currentDateTime));
				
				ResultRecorder rowCollector = new ResultRecorder(con);

				for (Record item : resultList) {
					
					cleanup.archive(item);
				
					String sql2 = buildStepSevenDetailSql();
					PreparedStatement ps = con.prepareStatement(sql2);
					try { 
						ps.setTimestamp(1, currentDateTime);
						ps.setString(2, item.getUrl());
						ps.setString(3, item.getSubject());
						ps.setString(4, item.getLocation());
						ps.setString(5, item.getOwner());
						ResultSet rs2 = ps.executeQuery();
						try { if (rs2 != null)
								while (rs2.next()) {
									try { rowCollector.record(item.getTitle(),
										rs2.getString(1),
										rs2.getString(2),
										!Validate.isNull(rs2.getString(3))); 
											} catch (SQLException e) { throw (SQLException) passThrough(e); }
									if (schemaName != null)
										break;
								}
							} finally {
								rs2.close();
							}
					} finally {
						ps.close();
					}			
					if (schemaName != null)
						break;
				}

			}
			
			/**
			 * Uses the day range provider in mode 5. The detail statement binds six values:
			 * timestamp, url, subject, location, owner and status.
			 */
			private void processStepEight(Timestamp currentDateTime, int currentWeek, 
				int currentYear, ContextManager cm, Connection con, RecordArchiver cleanup) 
				throws SQLException {
			
				String sql = buildStepEightItemSql();
				String schemaName = getSchemaName();
				
				RowMapper<Record> rowMapper = createDayRangeFilter(currentWeek, currentYear, cm, 5);
				
				List<Record> resultList = QueryExecutor.queryForList(decodeString(21090, -11425), con, sql, rowMapper, 
					new TimestampParam(currentDateTime));
				
				ResultRecorder rowCollector = new ResultRecorder(con);

				for (Record item : resultList) {
					
					cleanup.archive(item);
				
					String sql2 = buildStepEightDetailSql();
					PreparedStatement ps = con.prepareStatement(sql2);
					try { 
						ps.setTimestamp(1, currentDateTime);
						ps.setString(2, item.getUrl());
						ps.setString(3, item.getSubject());
						ps.setString(4, item.getLocation());
						ps.setString(5, item.getOwner());
						ps.setString(6, item.getStatus());
						ResultSet rs2 = ps.executeQuery();
						try { if (rs2 != null)
								while (rs2.next()) {
									try { rowCollector.record(item.getTitle(),
										rs2.getString(1),
										rs2.getString(2),
										!Validate.isNull(rs2.getString(3))); 
											} catch (SQLException e) { throw (SQLException) passThrough(e); }
									if (schemaName != null)
										break;
								}
							} finally {
								rs2.close();
							}
					} finally {
						ps.close();
					}
					if (schemaName != null)
						break;
				}
			}
				
		/**
		 * Uses the status range provider in mode 3. The detail statement binds only three values:
		 * the timestamp, url and location, with no subject.
		 */
		private void processStepNine(Timestamp currentDateTime, int currentWeek, 
			int currentYear, ContextManager cm, Connection con, RecordArchiver cleanup) 
			throws SQLException {

			String sql = buildStepNineItemSql();
		
			RowMapper<Record> rowMapper = createStatusRangeFilter(currentWeek, currentYear, cm, 3);
		
			List<Record> resultList = QueryExecutor.queryForList(decodeString(21061, -31049), con, sql, rowMapper, 
				new TimestampParam(currentDateTime));
			
			// Read after the item query in this step. It is still read before the loop, so every
			// break check in the step uses one value.
			String schemaName = getSchemaName();
		
			ResultRecorder rowCollector = new ResultRecorder(con);
			
			for (Record item : resultList) {
				
				cleanup.archive(item);
			
				String sql2 = buildStepNineDetailSql();
				PreparedStatement ps = con.prepareStatement(sql2);
				try { 
					ps.setTimestamp(1, currentDateTime);
					ps.setString(2, item.getUrl());
					ps.setString(3, item.getLocation());
					ResultSet rs2 = ps.executeQuery();
					try { if (rs2 != null)
							while (rs2.next()) {
								try { rowCollector.record(item.getTitle(),
									rs2.getString(1),
									rs2.getString(2),
									!Validate.isNull(rs2.getString(3))); 
										} catch (SQLException e) { throw (SQLException) passThrough(e); }
								if (schemaName != null)
									break;
							}
						} finally {
							rs2.close();
						}
				} finally {
					ps.close();
				} 
				if (schemaName != null)
					break;
			}
			
		}

		/**
		 * Uses the status range provider in mode 4. The detail statement binds timestamp, url,
		 * location and owner.
		 */
		private void processStepTen(Timestamp currentDateTime, int currentWeek, 
			int currentYear, ContextManager cm, Connection con, RecordArchiver cleanup) 
			throws SQLException {
		
			String sql = buildStepTenItemSql();
			String schemaName = getSchemaName();
			
			RowMapper<Record> rowMapper = createStatusRangeFilter(currentWeek, currentYear, cm, 4);
			
			List<Record> resultList = QueryExecutor.queryForList(decodeString(21060, 13415), con, sql, rowMapper, 
				new TimestampParam(currentDateTime));
			
			ResultRecorder rowCollector = new ResultRecorder(con);

			for (Record item : resultList) {
				
				cleanup.archive(item);
			
				String sql2 = buildStepTenDetailSql();
				PreparedStatement ps = con.prepareStatement(sql2);
				try { 
					ps.setTimestamp(1, currentDateTime);
					ps.setString(2, item.getUrl());
					ps.setString(3, item.getLocation());
					ps.setString(4, item.getOwner());
					ResultSet rs2 = ps.executeQuery();
					try { if (rs2 != null)
							while (rs2.next()) {
								try { rowCollector.record(item.getTitle(),
									rs2.getString(1),
									rs2.getString(2),
									!Validate.isNull(rs2.getString(3))); 
										} catch (SQLException e) { throw (SQLException) passThrough(e); }
								if (schemaName != null)
									break;
							}
						} finally {
							rs2.close();
						}
				} finally {
					ps.close();
				}			
				if (schemaName != null)
					break;
			}

		}
		
		/**
		 * The last step to run. It uses the status range provider in mode 5, and its detail
		 * statement binds five values: timestamp, url, location, owner and status.
		 */
		private void processStepEleven(Timestamp currentDateTime, int currentWeek, 
			int currentYear, ContextManager cm, Connection con, RecordArchiver cleanup) 
			throws SQLException {
		
			String sql = buildStepElevenItemSql();
			String schemaName = getSchemaName();
			
			RowMapper<Record> rowMapper = createStatusRangeFilter(currentWeek, currentYear, cm, 5);
			
			List<Record> resultList = QueryExecutor.queryForList(decodeString(21113, 25209), con, sql, rowMapper, 
				new TimestampParam(currentDateTime));
			
			ResultRecorder rowCollector = new ResultRecorder(con);

			for (Record item : resultList) {
				
				cleanup.archive(item);
			
				String sql2 = buildStepElevenDetailSql();
				PreparedStatement ps = con.prepareStatement(sql2);
				try { 
					ps.setTimestamp(1, currentDateTime);
					ps.setString(2, item.getUrl());
					ps.setString(3, item.getLocation());
					ps.setString(4, item.getOwner());
					ps.setString(5, item.getStatus());
					ResultSet rs2 = ps.executeQuery();
					try { if (rs2 != null)
							while (rs2.next()) {
								try { rowCollector.record(item.getTitle(),
									rs2.getString(1),
									rs2.getString(2),
									!Validate.isNull(rs2.getString(3))); 
										} catch (SQLException e) { throw (SQLException) passThrough(e); }
								if (schemaName != null)
									break;
							}
						} finally {
							rs2.close();
						}
				} finally {
					ps.close();
				}			
				if (schemaName != null)
					break;
			}

		}
		
		/**
		 * Appends fixed fragments from the string table in a set order. The fragment at index
		 * 21071 is followed by the value of UserStatus.ACTIVE and a space, so the status is
		 * written into the SQL text instead of being bound as a parameter.
		 */
		private String buildStepOneItemSql() { 
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21067, 21896));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21063, 30996));
			builder.append(decodeString(21079, -25898));
			// The concatenation renders UserStatus.ACTIVE through its string form. Changing that
			// constant therefore changes the text of every builder in this class.
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21116, 24987));
			return builder.toString();
		}
		
		/**
		 * Starts with the fragment at 21104 and then reuses four of the item SQL's fragments.
		 * Every detail builder ends with the same fragment, 21112, after the status value.
		 */
		private String buildStepOneDetailSql() { 
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21104, 29854));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21063, 30996));
			builder.append(decodeString(21082, -15261));
			builder.append(decodeString(21096, 19834));
			// Uses 21118 where the other detail builders use 21117. Step one is also the only step
			// whose SQL uses 21063 in place of 21119.
			builder.append(decodeString(21118, -31132));
			builder.append(decodeString(21111, -24114));
			builder.append(decodeString(21057, -27923));
			builder.append(decodeString(21110, -21555));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21112, 18179));
			return builder.toString();
		}
		
		/**
		 * Shares fragments 21102, 21087, 21062 and 21092 with step one, but starts with 21097,
		 * 21085 and 21083. It uses 21119 where step one uses 21063.
		 */
		private String buildStepTwoItemSql() {
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21097, -20609));
			builder.append(decodeString(21085, -17758));
			builder.append(decodeString(21083, 7399));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21079, -25898));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21070, -18839));
			return builder.toString();			
		}
		
		/**
		 * After the common prefix through 21057, this step adds only 21088 before the status
		 * value. Steps three onward put their step-specific fragments in that position.
		 */
		private String buildStepTwoDetailSql() {
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21104, 29854));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21082, -15261));
			builder.append(decodeString(21096, 19834));
			builder.append(decodeString(21117, -19178));
			builder.append(decodeString(21111, -24114));
			builder.append(decodeString(21057, -27923));
			builder.append(decodeString(21088, -32637));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21112, 18179));
			return builder.toString();			
		}
		
		/**
		 * Takes step two's item fragments and adds 21078 after 21085 and 21066 before 21079.
		 */
		private String buildStepThreeItemSql() {
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21097, -20609));
			builder.append(decodeString(21085, -17758));
			builder.append(decodeString(21078, -2687));
			builder.append(decodeString(21083, 7399));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21066, -5902));
			builder.append(decodeString(21079, -25898));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21101, -22267));
			return builder.toString();
		}
				
		/**
		 * Shares the detail prefix through 21057 and adds 21066 as in the item text, followed by
		 * 21058 and 21084. The detail text of steps four and five also uses 21058, and that of
		 * steps six and nine also uses 21084.
		 */
		private String buildStepThreeDetailSql() {
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21104, 29854));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21082, -15261));
			builder.append(decodeString(21096, 19834));
			builder.append(decodeString(21117, -19178));
			builder.append(decodeString(21111, -24114));
			builder.append(decodeString(21057, -27923));
			builder.append(decodeString(21066, -5902));
			builder.append(decodeString(21058, -9597));
			builder.append(decodeString(21084, -13215));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21112, 18179));
			return builder.toString();
		}
	
		/**
		 * Uses 21069 and 21103 after 21085 where step three has 21078. It also uses 21086 and
		 * 21077 where step three has 21066.
		 */
		private String buildStepFourItemSql() {
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21097, -20609));
			builder.append(decodeString(21085, -17758));
			builder.append(decodeString(21069, 28898));
			builder.append(decodeString(21103, 20383));
			builder.append(decodeString(21083, 7399));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21086, -23611));
			builder.append(decodeString(21077, 29818));
			builder.append(decodeString(21079, -25898));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21107, -25120));
			return builder.toString();
		}

		
		/**
		 * After the common prefix come 21086 and 21077, as in the item text, then 21058 as in
		 * steps three and five. It ends with 21080, which steps seven and ten also use.
		 */
		private String buildStepFourDetailSql() { 
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21104, 29854));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21082, -15261));
			builder.append(decodeString(21096, 19834));
			builder.append(decodeString(21117, -19178));
			builder.append(decodeString(21111, -24114));
			builder.append(decodeString(21057, -27923));
			builder.append(decodeString(21086, -23611));
			builder.append(decodeString(21077, 29818));
			builder.append(decodeString(21058, -9597));
			builder.append(decodeString(21080, 14229));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21112, 18179));
			return builder.toString();
		}
				
		/**
		 * Takes step four's item fragments and adds 21106 after 21103 and 21056 after 21077.
		 */
		private String buildStepFiveItemSql() {		
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21097, -20609));
			builder.append(decodeString(21085, -17758));
			builder.append(decodeString(21069, 28898));
			builder.append(decodeString(21103, 20383));
			builder.append(decodeString(21106, -32468));
			builder.append(decodeString(21083, 7399));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21086, -23611));
			builder.append(decodeString(21077, 29818));
			builder.append(decodeString(21056, 1160));
			builder.append(decodeString(21079, -25898));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21098, -28970));		
			return builder.toString();
		}
		
		/**
		 * Follows step four's detail layout with 21056 added after 21077, and ends with 21058 and
		 * 21115. Steps eight and eleven also use 21115.
		 */
		private String buildStepFiveDetailSql() {
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21104, 29854));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21082, -15261));
			builder.append(decodeString(21096, 19834));
			builder.append(decodeString(21117, -19178));
			builder.append(decodeString(21111, -24114));
			builder.append(decodeString(21057, -27923));
			builder.append(decodeString(21086, -23611));
			builder.append(decodeString(21077, 29818));
			builder.append(decodeString(21056, 1160));
			builder.append(decodeString(21058, -9597));
			builder.append(decodeString(21115, 14207));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21112, 18179));
			return builder.toString();
		}

		/**
		 * The same as step three's item text without 21085, and with its own closing fragment.
		 */
		private String buildStepSixItemSql() { 
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21097, -20609));
			builder.append(decodeString(21078, -2687));
			builder.append(decodeString(21083, 7399));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21066, -5902));
			builder.append(decodeString(21079, -25898));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21099, -13141));
			return builder.toString();
		}
		
		/**
		 * The same detail layout as step three except that 21110 replaces 21058. Steps one, seven
		 * and eight also use 21110.
		 */
		private String buildStepSixDetailSql() {
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21104, 29854));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21082, -15261));
			builder.append(decodeString(21096, 19834));
			builder.append(decodeString(21117, -19178));
			builder.append(decodeString(21111, -24114));
			builder.append(decodeString(21057, -27923));
			builder.append(decodeString(21066, -5902));
			builder.append(decodeString(21110, -21555));
			builder.append(decodeString(21084, -13215));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21112, 18179));
			return builder.toString();
		}
	
		/**
		 * The same as step four's item text without 21085, closing with 21114.
		 */
		private String buildStepSevenItemSql() {
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21097, -20609));
			builder.append(decodeString(21069, 28898));
			builder.append(decodeString(21103, 20383));
			builder.append(decodeString(21083, 7399));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21086, -23611));
			builder.append(decodeString(21077, 29818));
			builder.append(decodeString(21079, -25898));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21114, 347));
			return builder.toString();
		}
		
		/**
		 * Follows step four's detail layout with 21110 in place of 21058, still ending with 21080
		 * before the status value.
		 */
		private String buildStepSevenDetailSql() {
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21104, 29854));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21082, -15261));
			builder.append(decodeString(21096, 19834));
			builder.append(decodeString(21117, -19178));
			builder.append(decodeString(21111, -24114));
			builder.append(decodeString(21057, -27923));
			builder.append(decodeString(21086, -23611));
			builder.append(decodeString(21077, 29818));
			builder.append(decodeString(21110, -21555));
			builder.append(decodeString(21080, 14229));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21112, 18179));
			return builder.toString();
		}
	
		/**
		 * The same as step five's item text without 21085, with its own closing fragment.
		 */
		private String buildStepEightItemSql() {
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21097, -20609));
			builder.append(decodeString(21069, 28898));
			builder.append(decodeString(21103, 20383));
			builder.append(decodeString(21106, -32468));
			builder.append(decodeString(21083, 7399));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21086, -23611));
			builder.append(decodeString(21077, 29818));
			builder.append(decodeString(21056, 1160));
			builder.append(decodeString(21079, -25898));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21073, -7558));
			return builder.toString();
		}
	
		/**
		 * Follows step five's detail layout with 21110 in place of 21058.
		 */
		private String buildStepEightDetailSql() {
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21104, 29854));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21082, -15261));
			builder.append(decodeString(21096, 19834));
			builder.append(decodeString(21117, -19178));
			builder.append(decodeString(21111, -24114));
			builder.append(decodeString(21057, -27923));
			builder.append(decodeString(21086, -23611));
			builder.append(decodeString(21077, 29818));
			builder.append(decodeString(21056, 1160));
			builder.append(decodeString(21110, -21555));
			builder.append(decodeString(21115, 14207));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21112, 18179));
			return builder.toString();
		}
	
		/**
		 * The same as step six's item text except that it starts with 21059 instead of 21097.
		 */
		private String buildStepNineItemSql() {
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21059, -23908));
			builder.append(decodeString(21078, -2687));
			builder.append(decodeString(21083, 7399));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21066, -5902));
			builder.append(decodeString(21079, -25898));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21109, 15175));
			return builder.toString();
		}
		
		/**
		 * Follows step six's detail layout with 21076 in place of 21110. Only the detail text of
		 * steps nine to eleven uses 21076.
		 */
		private String buildStepNineDetailSql() { 
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21104, 29854));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21082, -15261));
			builder.append(decodeString(21096, 19834));
			builder.append(decodeString(21117, -19178));
			builder.append(decodeString(21111, -24114));
			builder.append(decodeString(21057, -27923));
			builder.append(decodeString(21066, -5902));
			builder.append(decodeString(21076, -23201));
			builder.append(decodeString(21084, -13215));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21112, 18179));
			return builder.toString();
		}
			
		/**
		 * The same as step seven's item text except that it starts with 21059, and it closes with
		 * its own fragment.
		 */
		private String buildStepTenItemSql() {
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21059, -23908));
			builder.append(decodeString(21069, 28898));
			builder.append(decodeString(21103, 20383));
			builder.append(decodeString(21083, 7399));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21086, -23611));
			builder.append(decodeString(21077, 29818));
			builder.append(decodeString(21079, -25898));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21072, 26964));
			return builder.toString();
		}
	
		/**
		 * Follows step seven's detail layout with 21076 in place of 21110.
		 */
		private String buildStepTenDetailSql() {
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21104, 29854));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21082, -15261));
			builder.append(decodeString(21096, 19834));
			builder.append(decodeString(21117, -19178));
			builder.append(decodeString(21111, -24114));
			builder.append(decodeString(21057, -27923));
			builder.append(decodeString(21086, -23611));
			builder.append(decodeString(21077, 29818));
			builder.append(decodeString(21076, -23201));
			builder.append(decodeString(21080, 14229));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21112, 18179));
			return builder.toString();
		}
		
		/**
		 * The same as step eight's item text except that it starts with 21059, and it closes with
		 * its own fragment.
		 */
		private String buildStepElevenItemSql() {
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21059, -23908));
			builder.append(decodeString(21069, 28898));
			builder.append(decodeString(21103, 20383));
			builder.append(decodeString(21106, -32468));
			builder.append(decodeString(21083, 7399));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21086, -23611));
			builder.append(decodeString(21077, 29818));
			builder.append(decodeString(21056, 1160));
			builder.append(decodeString(21079, -25898));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21089, -16118));
			return builder.toString();
		}
		
		/**
		 * Follows step eight's detail layout with 21076 in place of 21110.
		 */
		private String buildStepElevenDetailSql() {
			StringBuilder builder = new StringBuilder();
			builder.append(decodeString(21104, 29854));
			builder.append(decodeString(21102, -1348));
			builder.append(decodeString(21087, -12664));
			builder.append(decodeString(21062, 6010));
			builder.append(decodeString(21092, -7842));
			builder.append(decodeString(21119, -23942));
			builder.append(decodeString(21082, -15261));
			builder.append(decodeString(21096, 19834));
			builder.append(decodeString(21117, -19178));
			builder.append(decodeString(21111, -24114));
			builder.append(decodeString(21057, -27923));
			builder.append(decodeString(21086, -23611));
			builder.append(decodeString(21077, 29818));
			builder.append(decodeString(21056, 1160));
			builder.append(decodeString(21076, -23201));
			builder.append(decodeString(21115, 14207));
			builder.append(decodeString(21071, -134) + UserStatus.ACTIVE + " ");
			builder.append(decodeString(21112, 18179));
			return builder.toString();
		}
	
		/**
		 * The field is static, so the value applies to every instance and to every step that runs
		 * afterwards. Passing null restores full collection.
		 */
		public static void setSchemaName(String schemaName) {
			WeeklyDataTask.schemaName = schemaName;
		}

 		/**
 		 * Each step reads this once, before its item loop.
 		 */
 		public static String getSchemaName() {
			return schemaName;
 		}

 		/**
 		 * Returns its argument unchanged. Callers throw the result, so the original exception and
 		 * its stack trace pass through as they were. The casts to SQLException at the call sites
 		 * hold because only SQLException is caught there.
 		 */
 		private static Exception passThrough(Exception e) {
 			return e;
	}   

	/**
	 * Maps index to a slot in the string table. It decodes that slot of encodedStrings on the
	 * first request and returns the cached, interned result on every later call.
	 */
	private static String decodeString(int index, int seed) {
		// XOR with 0x524b (21067), masked to 16 bits, gives the slot. Index 21067 maps to slot 0,
		// and 21056 (0x5240) maps to 0x0b, slot 11. The seed plays no part in choosing the slot.
		int slot = (index ^ 0x524b) & 0xffff;
		// The cache is keyed only by slot. The seed therefore affects the result only on the first
		// call for a given index, and later calls return the stored string whatever seed they
		// pass.
		if (decodedStrings[slot] == null) {
			char[] chars = encodedStrings[slot].toCharArray();
			int offset;
			// The offset is looked up from the low byte of the first char while it is still
			// encoded. Each value from 0 to 254 has its own case, and 255 falls to the default of
			// 244.
			switch (chars[0] & 0xff) {
				case 0: offset = 68; break;
				case 1: offset = 160; break;
				case 2: offset = 133; break;
				case 3: offset = 151; break;
				case 4: offset = 27; break;
				case 5: offset = 85; break;
				case 6: offset = 40; break;
				case 7: offset = 15; break;
				case 8: offset = 172; break;
				case 9: offset = 62; break;
				case 10: offset = 229; break;
				case 11: offset = 23; break;
				case 12: offset = 96; break;
				case 13: offset = 127; break;
				case 14: offset = 59; break;
				case 15: offset = 255; break;
				case 16: offset = 37; break;
				case 17: offset = 115; break;
				case 18: offset = 207; break;
				case 19: offset = 153; break;
				case 20: offset = 46; break;
				case 21: offset = 243; break;
				case 22: offset = 237; break;
				case 23: offset = 192; break;
				case 24: offset = 72; break;
				case 25: offset = 31; break;
				case 26: offset = 195; break;
				case 27: offset = 143; break;
				case 28: offset = 227; break;
				case 29: offset = 223; break;
				case 30: offset = 121; break;
				case 31: offset = 130; break;
				case 32: offset = 215; break;
				case 33: offset = 198; break;
				case 34: offset = 188; break;
				case 35: offset = 39; break;
				case 36: offset = 171; break;
				case 37: offset = 242; break;
				case 38: offset = 152; break;
				case 39: offset = 12; break;
				case 40: offset = 99; break;
				case 41: offset = 225; break;
				case 42: offset = 13; break;
				case 43: offset = 217; break;
				case 44: offset = 51; break;
				case 45: offset = 32; break;
				case 46: offset = 226; break;
				case 47: offset = 146; break;
				case 48: offset = 182; break;
				case 49: offset = 202; break;
				case 50: offset = 206; break;
				case 51: offset = 194; break;
				case 52: offset = 94; break;
				case 53: offset = 44; break;
				case 54: offset = 91; break;
				case 55: offset = 135; break;
				case 56: offset = 114; break;
				case 57: offset = 113; break;
				case 58: offset = 154; break;
				case 59: offset = 249; break;
				case 60: offset = 164; break;
				case 61: offset = 134; break;
				case 62: offset = 84; break;
				case 63: offset = 220; break;
				case 64: offset = 251; break;
				case 65: offset = 18; break;
				case 66: offset = 66; break;
				case 67: offset = 49; break;
				case 68: offset = 54; break;
				case 69: offset = 122; break;
				case 70: offset = 149; break;
				case 71: offset = 95; break;
				case 72: offset = 92; break;
				case 73: offset = 150; break;
				case 74: offset = 116; break;
				case 75: offset = 159; break;
				case 76: offset = 157; break;
				case 77: offset = 65; break;
				case 78: offset = 10; break;
				case 79: offset = 191; break;
				case 80: offset = 100; break;
				case 81: offset = 234; break;
				case 82: offset = 74; break;
				case 83: offset = 76; break;
				case 84: offset = 200; break;
				case 85: offset = 230; break;
				case 86: offset = 147; break;
				case 87: offset = 250; break;
				case 88: offset = 24; break;
				case 89: offset = 210; break;
				case 90: offset = 90; break;
				case 91: offset = 252; break;
				case 92: offset = 101; break;
				case 93: offset = 123; break;
				case 94: offset = 205; break;
				case 95: offset = 112; break;
				case 96: offset = 197; break;
				case 97: offset = 77; break;
				case 98: offset = 63; break;
				case 99: offset = 142; break;
				case 100: offset = 125; break;
				case 101: offset = 246; break;
				case 102: offset = 2; break;
				case 103: offset = 75; break;
				case 104: offset = 103; break;
				case 105: offset = 1; break;
				case 106: offset = 52; break;
				case 107: offset = 17; break;
				case 108: offset = 35; break;
				case 109: offset = 56; break;
				case 110: offset = 190; break;
				case 111: offset = 155; break;
				case 112: offset = 36; break;
				case 113: offset = 175; break;
				case 114: offset = 28; break;
				case 115: offset = 156; break;
				case 116: offset = 199; break;
				case 117: offset = 97; break;
				case 118: offset = 26; break;
				case 119: offset = 184; break;
				case 120: offset = 186; break;
				case 121: offset = 5; break;
				case 122: offset = 137; break;
				case 123: offset = 41; break;
				case 124: offset = 120; break;
				case 125: offset = 238; break;
				case 126: offset = 11; break;
				case 127: offset = 83; break;
				case 128: offset = 87; break;
				case 129: offset = 21; break;
				case 130: offset = 181; break;
				case 131: offset = 139; break;
				case 132: offset = 178; break;
				case 133: offset = 131; break;
				case 134: offset = 144; break;
				case 135: offset = 67; break;
				case 136: offset = 69; break;
				case 137: offset = 55; break;
				case 138: offset = 19; break;
				case 139: offset = 61; break;
				case 140: offset = 254; break;
				case 141: offset = 70; break;
				case 142: offset = 211; break;
				case 143: offset = 204; break;
				case 144: offset = 209; break;
				case 145: offset = 239; break;
				case 146: offset = 78; break;
				case 147: offset = 6; break;
				case 148: offset = 170; break;
				case 149: offset = 180; break;
				case 150: offset = 138; break;
				case 151: offset = 236; break;
				case 152: offset = 8; break;
				case 153: offset = 57; break;
				case 154: offset = 216; break;
				case 155: offset = 128; break;
				case 156: offset = 7; break;
				case 157: offset = 136; break;
				case 158: offset = 88; break;
				case 159: offset = 174; break;
				case 160: offset = 208; break;
				case 161: offset = 161; break;
				case 162: offset = 45; break;
				case 163: offset = 212; break;
				case 164: offset = 224; break;
				case 165: offset = 187; break;
				case 166: offset = 140; break;
				case 167: offset = 183; break;
				case 168: offset = 185; break;
				case 169: offset = 110; break;
				case 170: offset = 213; break;
				case 171: offset = 231; break;
				case 172: offset = 64; break;
				case 173: offset = 33; break;
				case 174: offset = 9; break;
				case 175: offset = 42; break;
				case 176: offset = 119; break;
				case 177: offset = 233; break;
				case 178: offset = 232; break;
				case 179: offset = 167; break;
				case 180: offset = 248; break;
				case 181: offset = 228; break;
				case 182: offset = 105; break;
				case 183: offset = 58; break;
				case 184: offset = 29; break;
				case 185: offset = 89; break;
				case 186: offset = 106; break;
				case 187: offset = 38; break;
				case 188: offset = 253; break;
				case 189: offset = 176; break;
				case 190: offset = 53; break;
				case 191: offset = 30; break;
				case 192: offset = 79; break;
				case 193: offset = 193; break;
				case 194: offset = 102; break;
				case 195: offset = 165; break;
				case 196: offset = 241; break;
				case 197: offset = 43; break;
				case 198: offset = 179; break;
				case 199: offset = 196; break;
				case 200: offset = 117; break;
				case 201: offset = 82; break;
				case 202: offset = 222; break;
				case 203: offset = 4; break;
				case 204: offset = 50; break;
				case 205: offset = 34; break;
				case 206: offset = 148; break;
				case 207: offset = 108; break;
				case 208: offset = 20; break;
				case 209: offset = 177; break;
				case 210: offset = 48; break;
				case 211: offset = 240; break;
				case 212: offset = 22; break;
				case 213: offset = 14; break;
				case 214: offset = 73; break;
				case 215: offset = 111; break;
				case 216: offset = 141; break;
				case 217: offset = 109; break;
				case 218: offset = 124; break;
				case 219: offset = 163; break;
				case 220: offset = 219; break;
				case 221: offset = 129; break;
				case 222: offset = 214; break;
				case 223: offset = 218; break;
				case 224: offset = 166; break;
				case 225: offset = 3; break;
				case 226: offset = 60; break;
				case 227: offset = 71; break;
				case 228: offset = 81; break;
				case 229: offset = 104; break;
				case 230: offset = 126; break;
				case 231: offset = 203; break;
				case 232: offset = 80; break;
				case 233: offset = 158; break;
				case 234: offset = 245; break;
				case 235: offset = 162; break;
				case 236: offset = 93; break;
				case 237: offset = 0; break;
				case 238: offset = 201; break;
				case 239: offset = 98; break;
				case 240: offset = 247; break;
				case 241: offset = 221; break;
				case 242: offset = 235; break;
				case 243: offset = 86; break;
				case 244: offset = 132; break;
				case 245: offset = 173; break;
				case 246: offset = 107; break;
				case 247: offset = 16; break;
				case 248: offset = 169; break;
				case 249: offset = 168; break;
				case 250: offset = 189; break;
				case 251: offset = 145; break;
				case 252: offset = 47; break;
				case 253: offset = 25; break;
				case 254: offset = 118; break;
				default: offset = 244; break;
			}
			// evenKey starts as the seed's low byte minus the offset, wrapped into 0 to 255. For
			// seed -134 the low byte is 122, and with an offset of 130 the start is 122 - 130 +
			// 256 = 248.
			int evenKey = (seed & 0xff) - offset;
			if (evenKey < 0) {
				evenKey += 256;
			}
			// oddKey takes bits 8 to 15 of the seed in the same way. For seed -134, (seed &
			// 0xffff) >>> 8 is 255, and 255 - 130 gives 125 without wrapping.
			int oddKey = ((seed & 0xffff) >>> 8) - offset;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions each carry their own key stream, so the chars must be
			// processed in order from index 0.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					// The next key is the current 8-bit key rotated right by 3, then XORed with
					// the char just decoded and masked back to 8 bits. For example, 248 rotates to
					// 31 before the XOR. Because the key depends on the decoded output, every
					// later char of the same parity depends on all the earlier ones.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					// Odd positions mirror the even branch, using and updating oddKey.
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// Interned before it is cached, so equal decoded strings share one instance across
			// slots and across callers.
			decodedStrings[slot] = new String(chars).intern();
		}
		return decodedStrings[slot];
	}
	
}
