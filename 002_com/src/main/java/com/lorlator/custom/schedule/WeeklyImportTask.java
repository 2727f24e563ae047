/*
 * Rebuilds staging data for the current week on a schedule. execute empties four staging areas
 * through RecordArchiver, works out an ISO-style week number and the Monday that starts its
 * four-week block, skips weeks outside 4 to 52, and imports only when a count query for that week
 * and year returns zero. importAllRecords holds one pooled connection for eleven importers. Each
 * importer runs a header query bound to the week timestamp, archives every returned Record and
 * passes that Record's detail rows to ResultRecorder. processWeek rebuilds a chosen week on demand
 * after purging it, and every SQL fragment comes from decodeString.
 */
package com.lorlator.custom.schedule;

import com.lorlator.appl.user.UserStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.core.quartz.AbstractTask;
import com.lorlator.custom.tcc.staging.RecordArchiver;
import com.lorlator.custom.tcc.staging.ResultRecorder;
import com.lorlator.custom.tcc.usage.Record;
import com.lorlator.database.IntParam;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.TimestampParam;
import com.lorlator.graph.ParamType;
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
 * Extends AbstractTask so the scheduler can call execute; instances hold no fields, and the only
 * static state is the two string tables and intKeys.
 */
public class WeeklyImportTask
  extends AbstractTask
{
  /**
   * Works on a single Calendar from the context's factory and mutates it in place, so the week,
   * the year and the import timestamp are all read from that one instance at different moments.
   */
  @Override
  public void execute(TaskContext context, TaskProperty property) throws Exception
  {
    Calendar calendar = context.getContextManager().getCalendarFactory().get();
    
    // Clearing runs before the week range check and the count query, so even a run that returns
    // early still leaves the four reset areas empty; it acquires and releases its own connection.
    clearExistingRecords(context);
    
    // Monday as first weekday plus at least four days in the first week gives ISO 8601 week
    // numbering, where week 1 holds the first Thursday of January; processWeek applies the same
    // two rules, so both paths number weeks alike.
    calendar.setFirstDayOfWeek(Calendar.MONDAY);
    calendar.setMinimalDaysInFirstWeek(4);
    // The week number is captured before the calendar moves, so the count query and the import use
    // the current week even though the timestamp is taken from an earlier week.
    int week = calendar.get(Calendar.WEEK_OF_YEAR);
    // Steps back week % 4 weeks to the start of a four-week block: week 14 gives 14 % 4 = 2 and
    // lands in week 12, week 16 gives 0 and stays put, and week 7 gives 3 and lands in week 4.
    calendar.add(Calendar.WEEK_OF_YEAR, -(week % 4));
    // Snaps to the Monday of the shifted week; because Monday is the first weekday, this stays
    // inside that week rather than moving into a neighbouring one.
    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    // Read from the block's Monday, not from today: when the first days of January still belong to
    // week 52, that Monday falls in December and year is the previous year, which matches the week
    // number.
    int year = calendar.get(Calendar.YEAR);
    
    // For weeks 1 to 3 the step back at week % 4 would have landed in the previous year's weeks,
    // and week 53 is the only value above 52; the staging reset above has already run when this
    // returns.
    if ((week < 4) || (week > 52)) {
      return;
    }
    ContextManager contextManager = context.getContextManager();
    Connection connection = contextManager.getConnections().acquire(this);
    // The count is read as a LONG and unboxed; week and year bind in that order, and the first
    // decoded argument takes the same position as in the other QueryExecutor calls in this class.
    long count = QueryExecutor.queryForObject(decodeString(-442, 8510), connection, decodeString(-391, 19762), ParamType.LONG, new IntParam(week), new IntParam(year)).longValue();
    

    // The connection goes back to the pool before any import, because importAllRecords acquires a
    // connection of its own.
    contextManager.getConnections().release(connection);
    // Only a zero count leads to an import; processWeek is the path that purges and re-imports a
    // week without this check.
    if (count == 0L)
    {
      // Built from the block-start Monday and keeping whatever time of day the calendar carried;
      // it binds as parameter 1 of every header and detail query.
      Timestamp timestamp = new Timestamp(calendar.getTime().getTime());
      importAllRecords(context, timestamp, week, year);
    }
  }
  
  /**
   * Uses one RecordArchiver on a pooled connection and resets records, results, matches and
   * summary in that order; if a reset throws, the later ones do not run, but the finally still
   * returns the connection.
   */
  private void clearExistingRecords(TaskContext context)
    throws SQLException
  {
    ContextManager contextManager = context.getContextManager();
    Connection connection = contextManager.getConnections().acquire(this);
    
    RecordArchiver archiveService = new RecordArchiver(connection);
    try
    {
      archiveService.resetRecords();
      archiveService.resetResults();
      archiveService.resetMatches();
      archiveService.resetSummary();
    }
    finally
    {
      contextManager.getConnections().release(connection);
    }
  }
  
  /**
   * Runs two statements bound to week then year on one pooled connection, which is returned in
   * finally; both calls share the same first decoded argument and differ only in the SQL text, and
   * the second is skipped if the first throws.
   */
  private void purgeWeekRecords(TaskContext taskContext, int week, int year)
    throws SQLException
  {
    ContextManager contextManager = taskContext.getContextManager();
    Connection connection = contextManager.getConnections().acquire(this);
    try
    {
      QueryExecutor.execute(decodeString(-429, 7740), connection, decodeString(-438, 10092), new IntParam(week), new IntParam(year));
      QueryExecutor.execute(decodeString(-429, 7740), connection, decodeString(-415, 10810), new IntParam(week), new IntParam(year));
    }
    finally
    {
      contextManager.getConnections().release(connection);
    }
  }
  
  /**
   * Rebuilds one given week without the scheduler's range check, count check or staging reset: it
   * purges that week and year, then imports them with a Sunday timestamp.
   */
  public void processWeek(ContextManager contextManager, int week, int year)
    throws SQLException
  {
    // A TaskContext is built here because no scheduler supplies one; downstream code reads only
    // getContextManager from it, and the third constructor argument is null.
    TaskContext taskContext = new TaskContext(contextManager, LoggerFactory.getLogger(), null);
    Calendar calendar = contextManager.getCalendarFactory().get();
    
    // These are the same week rules as in execute, so a week number given here names the same week
    // the scheduled run would compute.
    calendar.setFirstDayOfWeek(Calendar.MONDAY);
    calendar.setMinimalDaysInFirstWeek(4);
    // With Monday as first weekday, Sunday is the last day of the week, so this timestamp is six
    // days after that week's Monday; execute instead uses the Monday that starts the four-week
    // block.
    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
    // The fields are only resolved when getTime runs below, so the date comes from YEAR,
    // WEEK_OF_YEAR and DAY_OF_WEEK together.
    calendar.set(Calendar.WEEK_OF_YEAR, week);
    calendar.set(Calendar.YEAR, year);
    
    // The purge runs and releases its connection before the import acquires another, so all purged
    // rows are gone before the first header query starts.
    purgeWeekRecords(taskContext, week, year);
    // getTime forces the calendar to resolve the three fields set above into one instant.
    Timestamp timestamp = new Timestamp(calendar.getTime().getTime());
    importAllRecords(taskContext, timestamp, week, year);
  }
  
  /**
   * All eleven importers share one connection and one RecordArchiver, and the connection is
   * returned in finally. The calls run record types 1 to 5 through the primary mapper (E, D, C, B,
   * A), then types 3 to 5 through the secondary mapper (F, G, H), then types 3 to 5 through the
   * tertiary mapper (I, J, K). If an importer throws, the remaining ones are skipped.
   */
  private void importAllRecords(TaskContext context, Timestamp weekDate, int week, int year)
    throws SQLException
  {
    ContextManager contextManager = context.getContextManager();
    Connection connection = contextManager.getConnections().acquire(this);
    try
    {
      RecordArchiver archiveService = new RecordArchiver(connection);
      
      importTypeE(weekDate, week, year, contextManager, connection, archiveService);
      importTypeD(weekDate, week, year, contextManager, connection, archiveService);
      importTypeC(weekDate, week, year, contextManager, connection, archiveService);
      importTypeB(weekDate, week, year, contextManager, connection, archiveService);
      importTypeA(weekDate, week, year, contextManager, connection, archiveService);
      importTypeF(weekDate, week, year, contextManager, connection, archiveService);
      importTypeG(weekDate, week, year, contextManager, connection, archiveService);
      importTypeH(weekDate, week, year, contextManager, connection, archiveService);
      importTypeI(weekDate, week, year, contextManager, connection, archiveService);
      importTypeJ(weekDate, week, year, contextManager, connection, archiveService);
      importTypeK(weekDate, week, year, contextManager, connection, archiveService);
    }
    finally
    {
      contextManager.getConnections().release(connection);
    }
  }
  
  /**
   * Handles record type 5 with the primary mapper. The ninth builder gives the header query, bound
   * only to weekDate. Each returned Record is archived, then the tenth builder's detail query runs
   * with weekDate plus six Record fields, and each detail row goes to ResultRecorder under the
   * Record's title.
   */
  private void importTypeA(Timestamp weekDate, int week, int year, ContextManager contextManager, Connection connection, RecordArchiver archiveService)
    throws SQLException
  {
    // The header SQL is built once per call, while the detail SQL is rebuilt inside the loop once
    // for each Record.
    String query = buildNinthSql();
    RowMapper<Record> rowProvider = createPrimaryProvider(week, year, contextManager, 5);
    // The mapper turns each header row into a Record; week and year reach it through the mapper's
    // constructor, since weekDate is the only bound SQL parameter.
    List<Record> configs = QueryExecutor.query(decodeString(-397, -15292), connection, query, rowProvider, new TimestampParam(weekDate));
    
    // One ResultRecorder serves every Record of this importer and writes through the shared
    // connection.
    ResultRecorder resultWriter = new ResultRecorder(connection);
    for (Record config : configs)
    {
      // Archiving happens before the detail query, so a Record is archived even when its detail
      // query returns no rows or throws.
      archiveService.archive(config);
      
      // A fresh PreparedStatement is made for each Record; the two finally blocks close the result
      // set first and then the statement, so no statement stays open from one Record to the next.
      PreparedStatement statement = connection.prepareStatement(buildTenthSql());
      try
      {
        // Parameter 1 is always weekDate, and parameters 2 to 7 must line up with the placeholders
        // the tenth builder emits; that is why each importer binds a different number of Record
        // fields.
        statement.setTimestamp(1, weekDate);
        statement.setString(2, config.getUrl());
        statement.setString(3, config.getLocation());
        statement.setString(4, config.getNotes());
        statement.setString(5, config.getIsbn());
        statement.setString(6, config.getEdition());
        statement.setString(7, config.getSeries());
        
        ResultSet resultSet = statement.executeQuery();
        try
        {
          while (resultSet.next())
          {
            // The code comes from the header Record, so every detail row of one Record is recorded
            // under the same title.
            String code = config.getTitle();
            String firstName = resultSet.getString(1);
            String lastName = resultSet.getString(2);
            // Column 3 serves only as a flag: isEnabled is true when Validate.isNull reports that
            // value as not null, while columns 1 and 2 are passed on as they are.
            boolean isEnabled = !Validate.isNull(resultSet.getString(3));
            
            // Each detail row yields one record call; a Record with no detail rows yields none.
            resultWriter.record(code, firstName, lastName, isEnabled);
          }
        }
        finally
        {
          resultSet.close();
        }
      }
      finally
      {
        statement.close();
      }
    }
  }
  
  /**
   * Returns a new ConfigRecordRowProvider for recordType, week and year on every call, so no two
   * importers share a mapper.
   */
  private RowMapper<Record> createPrimaryProvider(int week, int year, ContextManager contextManager, int recordType)
  {
    return new ConfigRecordRowProvider(recordType, week, year);
  }
  
  /**
   * Secondary counterpart, used by importTypeF, importTypeG and importTypeH with types 3, 4 and 5.
   */
  private RowMapper<Record> createSecondaryProvider(int week, int year, ContextManager contextManager, int recordType)
  {
    return new SecondaryConfigRecordRowProvider(recordType, week, year);
  }
  
  /**
   * Tertiary counterpart, used by importTypeI, importTypeJ and importTypeK with types 3, 4 and 5.
   */
  private RowMapper<Record> createTertiaryProvider(int week, int year, ContextManager contextManager, int recordType)
  {
    return new TertiaryConfigRecordRowProvider(recordType, week, year);
  }
  
  /**
   * Handles record type 4 with the primary mapper, using the seventh and eighth builders. The
   * detail query binds weekDate and then url, location, notes, isbn and edition, which is type 5's
   * list without series.
   */
  private void importTypeB(Timestamp weekDate, int week, int year, ContextManager contextManager, Connection connection, RecordArchiver archiveService)
    throws SQLException
  {
    String query = buildSeventhSql();
    RowMapper<Record> rowProvider = createPrimaryProvider(week, year, contextManager, 4);
    List<Record> configs = QueryExecutor.query(decodeString(-431, 21012), connection, query, rowProvider, new TimestampParam(weekDate));
    
    ResultRecorder resultWriter = new ResultRecorder(connection);
    for (Record config : configs)
    {
      archiveService.archive(config);
      
      PreparedStatement statement = connection.prepareStatement(buildEighthSql());
      try
      {
        statement.setTimestamp(1, weekDate);
        statement.setString(2, config.getUrl());
        statement.setString(3, config.getLocation());
        statement.setString(4, config.getNotes());
        statement.setString(5, config.getIsbn());
        statement.setString(6, config.getEdition());
        
        ResultSet resultSet = statement.executeQuery();
        try
        {
          // If record throws, the exception leaves after both finally blocks have closed the
          // result set and statement, and the remaining Records of this importer are not
          // processed.
          while (resultSet.next())
          {
            String code = config.getTitle();
            String firstName = resultSet.getString(1);
            String lastName = resultSet.getString(2);
            boolean isEnabled = !Validate.isNull(resultSet.getString(3));
            
            resultWriter.record(code, firstName, lastName, isEnabled);
          }
        }
        finally
        {
          resultSet.close();
        }
      }
      finally
      {
        statement.close();
      }
    }
  }
  
  /**
   * Handles record type 3 with the primary mapper, using the fifth and sixth builders; the detail
   * query binds weekDate, url, location, notes and isbn.
   */
  private void importTypeC(Timestamp weekDate, int week, int year, ContextManager contextManager, Connection connection, RecordArchiver archiveService)
    throws SQLException
  {
    String query = buildFifthSql();
    RowMapper<Record> rowProvider = createPrimaryProvider(week, year, contextManager, 3);
    // Each importer passes its own decoded first argument here, while the SQL text comes from its
    // own header builder.
    List<Record> configs = QueryExecutor.query(decodeString(-394, -29504), connection, query, rowProvider, new TimestampParam(weekDate));
    
    ResultRecorder resultWriter = new ResultRecorder(connection);
    for (Record config : configs)
    {
      archiveService.archive(config);
      
      PreparedStatement statement = connection.prepareStatement(buildSixthSql());
      try
      {
        // weekDate sits in position 1 of both the header and the detail query, so both read the
        // same week timestamp.
        statement.setTimestamp(1, weekDate);
        statement.setString(2, config.getUrl());
        statement.setString(3, config.getLocation());
        statement.setString(4, config.getNotes());
        statement.setString(5, config.getIsbn());
        
        ResultSet resultSet = statement.executeQuery();
        try
        {
          while (resultSet.next())
          {
            String code = config.getTitle();
            String firstName = resultSet.getString(1);
            String lastName = resultSet.getString(2);
            boolean isEnabled = !Validate.isNull(resultSet.getString(3));
            
            resultWriter.record(code, firstName, lastName, isEnabled);
          }
        }
        finally
        {
          resultSet.close();
        }
      }
      finally
      {
        statement.close();
      }
    }
  }
  
  /**
   * Handles record type 2 with the primary mapper, using the third and fourth builders; the detail
   * query binds weekDate, url, location and notes.
   */
  private void importTypeD(Timestamp weekDate, int week, int year, ContextManager contextManager, Connection connection, RecordArchiver archiveService)
    throws SQLException
  {
    String query = buildThirdSql();
    RowMapper<Record> rowProvider = createPrimaryProvider(week, year, contextManager, 2);
    List<Record> configs = QueryExecutor.query(decodeString(-447, -20383), connection, query, rowProvider, new TimestampParam(weekDate));
    
    ResultRecorder resultWriter = new ResultRecorder(connection);
    for (Record config : configs)
    {
      // archive receives the Record before ResultRecorder has seen any of its detail rows.
      archiveService.archive(config);
      
      PreparedStatement statement = connection.prepareStatement(buildFourthSql());
      try
      {
        statement.setTimestamp(1, weekDate);
        statement.setString(2, config.getUrl());
        statement.setString(3, config.getLocation());
        statement.setString(4, config.getNotes());
        
        ResultSet resultSet = statement.executeQuery();
        try
        {
          while (resultSet.next())
          {
            String code = config.getTitle();
            String firstName = resultSet.getString(1);
            String lastName = resultSet.getString(2);
            boolean isEnabled = !Validate.isNull(resultSet.getString(3));
            
            resultWriter.record(code, firstName, lastName, isEnabled);
          }
        }
        finally
        {
          resultSet.close();
        }
      }
      finally
      {
        statement.close();
      }
    }
  }
  
  /**
   * Handles record type 1 with the primary mapper, using the first and second builders; it runs
   * first in importAllRecords, and its detail query binds only weekDate, url and location.
   */
  private void importTypeE(Timestamp weekDate, int week, int year, ContextManager contextManager, Connection connection, RecordArchiver archiveService)
    throws SQLException
  {
    String query = buildFirstSql();
    RowMapper<Record> rowProvider = createPrimaryProvider(week, year, contextManager, 1);
    List<Record> configs = QueryExecutor.query(decodeString(-428, 7884), connection, query, rowProvider, new TimestampParam(weekDate));
    
    // The recorder is created even when the header query returns nothing; with an empty list the
    // loop body never runs.
    ResultRecorder resultWriter = new ResultRecorder(connection);
    for (Record config : configs)
    {
      archiveService.archive(config);
      
      PreparedStatement statement = connection.prepareStatement(buildSecondSql());
      try
      {
        // With only url and location after the timestamp, this is the shortest primary binding;
        // adding a field here needs a matching placeholder in buildSecondSql.
        statement.setTimestamp(1, weekDate);
        statement.setString(2, config.getUrl());
        statement.setString(3, config.getLocation());
        
        ResultSet resultSet = statement.executeQuery();
        try
        {
          while (resultSet.next())
          {
            String code = config.getTitle();
            String firstName = resultSet.getString(1);
            String lastName = resultSet.getString(2);
            boolean isEnabled = !Validate.isNull(resultSet.getString(3));
            
            resultWriter.record(code, firstName, lastName, isEnabled);
          }
        }
        finally
        {
          resultSet.close();
        }
      }
      finally
      {
        statement.close();
      }
    }
  }
  
  /**
   * Handles type 3 with the secondary mapper, using the eleventh and twelfth builders; the detail
   * query binds weekDate, url, location and isbn, with no notes field, unlike type 3 in the
   * primary group.
   */
  private void importTypeF(Timestamp weekDate, int week, int year, ContextManager contextManager, Connection connection, RecordArchiver archiveService)
    throws SQLException
  {
    String query = buildEleventhSql();
    RowMapper<Record> rowProvider = createSecondaryProvider(week, year, contextManager, 3);
    List<Record> configs = QueryExecutor.query(decodeString(-405, 2686), connection, query, rowProvider, new TimestampParam(weekDate));
    
    ResultRecorder resultWriter = new ResultRecorder(connection);
    for (Record config : configs)
    {
      archiveService.archive(config);
      
      PreparedStatement statement = connection.prepareStatement(buildTwelfthSql());
      try
      {
        statement.setTimestamp(1, weekDate);
        // In the secondary and tertiary groups, notes is never bound.
        statement.setString(2, config.getUrl());
        statement.setString(3, config.getLocation());
        statement.setString(4, config.getIsbn());
        
        ResultSet resultSet = statement.executeQuery();
        try
        {
          while (resultSet.next())
          {
            String code = config.getTitle();
            String firstName = resultSet.getString(1);
            String lastName = resultSet.getString(2);
            boolean isEnabled = !Validate.isNull(resultSet.getString(3));
            
            resultWriter.record(code, firstName, lastName, isEnabled);
          }
        }
        finally
        {
          resultSet.close();
        }
      }
      finally
      {
        statement.close();
      }
    }
  }
  
  /**
   * Handles type 4 with the secondary mapper, using the thirteenth and fourteenth builders; the
   * detail query binds weekDate, url, location, isbn and edition.
   */
  private void importTypeG(Timestamp weekDate, int week, int year, ContextManager contextManager, Connection connection, RecordArchiver archiveService)
    throws SQLException
  {
    String query = buildThirteenthSql();
    RowMapper<Record> rowProvider = createSecondaryProvider(week, year, contextManager, 4);
    List<Record> configs = QueryExecutor.query(decodeString(-401, -5392), connection, query, rowProvider, new TimestampParam(weekDate));
    
    ResultRecorder resultWriter = new ResultRecorder(connection);
    for (Record config : configs)
    {
      archiveService.archive(config);
      
      PreparedStatement statement = connection.prepareStatement(buildFourteenthSql());
      try
      {
        statement.setTimestamp(1, weekDate);
        statement.setString(2, config.getUrl());
        statement.setString(3, config.getLocation());
        statement.setString(4, config.getIsbn());
        statement.setString(5, config.getEdition());
        
        ResultSet resultSet = statement.executeQuery();
        try
        {
          while (resultSet.next())
          {
            String code = config.getTitle();
            String firstName = resultSet.getString(1);
            String lastName = resultSet.getString(2);
            boolean isEnabled = !Validate.isNull(resultSet.getString(3));
            
            resultWriter.record(code, firstName, lastName, isEnabled);
          }
        }
        finally
        {
          resultSet.close();
        }
      }
      finally
      {
        statement.close();
      }
    }
  }
  
  /**
   * Handles type 5 with the secondary mapper, using the fifteenth and sixteenth builders; the
   * detail query binds weekDate, url, location, isbn, edition and series.
   */
  private void importTypeH(Timestamp weekDate, int week, int year, ContextManager contextManager, Connection connection, RecordArchiver archiveService)
    throws SQLException
  {
    String query = buildFifteenthSql();
    RowMapper<Record> rowProvider = createSecondaryProvider(week, year, contextManager, 5);
    List<Record> configs = QueryExecutor.query(decodeString(-414, 15671), connection, query, rowProvider, new TimestampParam(weekDate));
    
    ResultRecorder resultWriter = new ResultRecorder(connection);
    for (Record config : configs)
    {
      archiveService.archive(config);
      
      PreparedStatement statement = connection.prepareStatement(buildSixteenthSql());
      try
      {
        // There are six parameters, the same count as in importTypeB, with series in the slot list
        // where importTypeB has notes.
        statement.setTimestamp(1, weekDate);
        statement.setString(2, config.getUrl());
        statement.setString(3, config.getLocation());
        statement.setString(4, config.getIsbn());
        statement.setString(5, config.getEdition());
        statement.setString(6, config.getSeries());
        
        ResultSet resultSet = statement.executeQuery();
        try
        {
          while (resultSet.next())
          {
            String code = config.getTitle();
            String firstName = resultSet.getString(1);
            String lastName = resultSet.getString(2);
            boolean isEnabled = !Validate.isNull(resultSet.getString(3));
            
            resultWriter.record(code, firstName, lastName, isEnabled);
          }
        }
        finally
        {
          resultSet.close();
        }
      }
      finally
      {
        statement.close();
      }
    }
  }
  
  /**
   * Handles type 3 with the tertiary mapper, using the seventeenth and eighteenth builders; the
   * detail query binds weekDate, url and isbn, so location is not bound in this group.
   */
  private void importTypeI(Timestamp weekDate, int week, int year, ContextManager contextManager, Connection connection, RecordArchiver archiveService)
    throws SQLException
  {
    String query = buildSeventeenthSql();
    RowMapper<Record> rowProvider = createTertiaryProvider(week, year, contextManager, 3);
    List<Record> configs = QueryExecutor.query(decodeString(-393, -5131), connection, query, rowProvider, new TimestampParam(weekDate));
    
    ResultRecorder resultWriter = new ResultRecorder(connection);
    for (Record config : configs)
    {
      archiveService.archive(config);
      
      PreparedStatement statement = connection.prepareStatement(buildEighteenthSql());
      try
      {
        statement.setTimestamp(1, weekDate);
        statement.setString(2, config.getUrl());
        // isbn goes to position 3 here, where the primary and secondary groups put location, so
        // parameter positions are not shared between groups.
        statement.setString(3, config.getIsbn());
        
        ResultSet resultSet = statement.executeQuery();
        try
        {
          while (resultSet.next())
          {
            String code = config.getTitle();
            String firstName = resultSet.getString(1);
            String lastName = resultSet.getString(2);
            boolean isEnabled = !Validate.isNull(resultSet.getString(3));
            
            resultWriter.record(code, firstName, lastName, isEnabled);
          }
        }
        finally
        {
          resultSet.close();
        }
      }
      finally
      {
        statement.close();
      }
    }
  }
  
  /**
   * Handles type 4 with the tertiary mapper, using the nineteenth and twentieth builders; the
   * detail query binds weekDate, url, isbn and edition.
   */
  private void importTypeJ(Timestamp weekDate, int week, int year, ContextManager contextManager, Connection connection, RecordArchiver archiveService)
    throws SQLException
  {
    String query = buildNineteenthSql();
    RowMapper<Record> rowProvider = createTertiaryProvider(week, year, contextManager, 4);
    List<Record> configs = QueryExecutor.query(decodeString(-433, -5509), connection, query, rowProvider, new TimestampParam(weekDate));
    
    ResultRecorder resultWriter = new ResultRecorder(connection);
    for (Record config : configs)
    {
      archiveService.archive(config);
      
      PreparedStatement statement = connection.prepareStatement(buildTwentiethSql());
      try
      {
        statement.setTimestamp(1, weekDate);
        statement.setString(2, config.getUrl());
        statement.setString(3, config.getIsbn());
        statement.setString(4, config.getEdition());
        
        ResultSet resultSet = statement.executeQuery();
        try
        {
          while (resultSet.next())
          {
            String code = config.getTitle();
            String firstName = resultSet.getString(1);
            String lastName = resultSet.getString(2);
            boolean isEnabled = !Validate.isNull(resultSet.getString(3));
            
            resultWriter.record(code, firstName, lastName, isEnabled);
          }
        }
        finally
        {
          resultSet.close();
        }
      }
      finally
      {
        statement.close();
      }
    }
  }
  
  /**
   * Handles type 5 with the tertiary mapper, using the twenty-first and twenty-second builders; it
   * is the last importer called, and its detail query binds weekDate, url, isbn, edition and
   * series.
   */
  private void importTypeK(Timestamp weekDate, int week, int year, ContextManager contextManager, Connection connection, RecordArchiver archiveService)
    throws SQLException
  {
    String query = buildTwentyFirstSql();
    RowMapper<Record> rowProvider = createTertiaryProvider(week, year, contextManager, 5);
    List<Record> configs = QueryExecutor.query(decodeString(-437, -31184), connection, query, rowProvider, new TimestampParam(weekDate));
    
    ResultRecorder resultWriter = new ResultRecorder(connection);
    for (Record config : configs)
    {
      archiveService.archive(config);
      
      PreparedStatement statement = connection.prepareStatement(buildTwentySecondSql());
      try
      {
        statement.setTimestamp(1, weekDate);
        statement.setString(2, config.getUrl());
        statement.setString(3, config.getIsbn());
        statement.setString(4, config.getEdition());
        statement.setString(5, config.getSeries());
        
        ResultSet resultSet = statement.executeQuery();
        
        try
        {
          while (resultSet.next())
          {
            String code = config.getTitle();
            String firstName = resultSet.getString(1);
            String lastName = resultSet.getString(2);
            boolean isEnabled = !Validate.isNull(resultSet.getString(3));
            
            // This is the last recording step of an import run; after the outer loop ends,
            // importAllRecords returns the shared connection.
            resultWriter.record(code, firstName, lastName, isEnabled);
          }
        }
        finally
        {
          resultSet.close();
        }
      }
      finally
      {
        statement.close();
      }
    }
  }
  
  /**
   * Header query for type 1. Each fragment comes from decodeString and is appended with no
   * separator, so any spacing lives inside the fragments; only the ACTIVE clause adds a trailing
   * space of its own.
   */
  private String buildFirstSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-420, 24594));
    // The four fragments starting here appear in all twenty-two builders; because decodeString
    // caches by id, each is decoded once and then reused.
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-412, -16211));
    builder.append(decodeString(-400, 14830));
    // UserStatus.ACTIVE is concatenated into the SQL text rather than bound, so the header query
    // keeps weekDate as its single parameter; in every builder this clause is the second-to-last
    // append.
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-413, -12065));
    
    return builder.toString();
  }
  
  /**
   * Detail query paired with buildFirstSql. Like every detail builder, it opens with the (-446,
   * 24806) fragment and closes with (-411, 13503).
   */
  private String buildSecondSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-446, 24806));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-412, -16211));
    builder.append(decodeString(-424, 1551));
    builder.append(decodeString(-387, -3796));
    builder.append(decodeString(-417, 14764));
    builder.append(decodeString(-399, 15305));
    builder.append(decodeString(-432, 18306));
    builder.append(decodeString(-385, 12366));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-411, 13503));
    
    return builder.toString();
  }
  
  /**
   * Header query for type 2. It opens with (-392, -31388) like the other primary and secondary
   * headers, adds (-386, -7493) and (-441, 14921) ahead of the shared body, and has (-434, -29605)
   * where buildFirstSql has (-412, -16211).
   */
  private String buildThirdSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-392, -31388));
    builder.append(decodeString(-386, -7493));
    builder.append(decodeString(-441, 14921));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-400, 14830));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-425, 5753));
    
    return builder.toString();
  }
  
  /**
   * Detail query for type 2. It differs from buildSecondSql in three fragments: (-434, -29605) for
   * (-412, -16211), (-407, -2686) for (-417, 14764), and (-395, -23998) for (-385, 12366).
   */
  private String buildFourthSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-446, 24806));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-424, 1551));
    builder.append(decodeString(-387, -3796));
    builder.append(decodeString(-407, -2686));
    builder.append(decodeString(-399, 15305));
    builder.append(decodeString(-432, 18306));
    builder.append(decodeString(-395, -23998));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-411, 13503));
    
    return builder.toString();
  }
  
  /**
   * Header query for primary type 3. It is buildThirdSql plus (-443, 17749) before (-441, 14921)
   * and (-439, -25859) after (-434, -29605), with its own closing fragment.
   */
  private String buildFifthSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-392, -31388));
    builder.append(decodeString(-386, -7493));
    builder.append(decodeString(-443, 17749));
    builder.append(decodeString(-441, 14921));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-439, -25859));
    builder.append(decodeString(-400, 14830));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-422, 7875));
    
    return builder.toString();
  }
  
  /**
   * Detail query for primary type 3. It follows the buildFourthSql layout, with (-439, -25859),
   * (-436, 3909) and (-427, 23087) in place of (-395, -23998); the (-439, -25859) fragment also
   * sits in the paired header.
   */
  private String buildSixthSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-446, 24806));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-424, 1551));
    builder.append(decodeString(-387, -3796));
    builder.append(decodeString(-407, -2686));
    builder.append(decodeString(-399, 15305));
    builder.append(decodeString(-432, 18306));
    builder.append(decodeString(-439, -25859));
    builder.append(decodeString(-436, 3909));
    builder.append(decodeString(-427, 23087));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-411, 13503));
    
    return builder.toString();
  }
  
  /**
   * Header query for primary type 4. It is buildThirdSql with (-440, 23254) and (-390, -20787)
   * before (-441, 14921), and (-402, -28252) and (-404, 11077) after (-434, -29605).
   */
  private String buildSeventhSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-392, -31388));
    builder.append(decodeString(-386, -7493));
    builder.append(decodeString(-440, 23254));
    builder.append(decodeString(-390, -20787));
    builder.append(decodeString(-441, 14921));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-402, -28252));
    builder.append(decodeString(-404, 11077));
    builder.append(decodeString(-400, 14830));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-410, 11195));
    
    return builder.toString();
  }
  
  /**
   * Detail query for primary type 4. After (-432, 18306) it carries the header's (-402, -28252)
   * and (-404, 11077), then (-436, 3909), which appears only in the sixth, eighth and tenth
   * builders, and then (-396, -29223).
   */
  private String buildEighthSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-446, 24806));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-424, 1551));
    builder.append(decodeString(-387, -3796));
    builder.append(decodeString(-407, -2686));
    builder.append(decodeString(-399, 15305));
    builder.append(decodeString(-432, 18306));
    builder.append(decodeString(-402, -28252));
    builder.append(decodeString(-404, 11077));
    builder.append(decodeString(-436, 3909));
    builder.append(decodeString(-396, -29223));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-411, 13503));
    
    return builder.toString();
  }
  
  /**
   * Header query for primary type 5 and the longest header. It is buildSeventhSql plus (-403,
   * -24224) before (-441, 14921) and (-444, -6236) after (-404, 11077).
   */
  private String buildNinthSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-392, -31388));
    builder.append(decodeString(-386, -7493));
    builder.append(decodeString(-440, 23254));
    builder.append(decodeString(-390, -20787));
    builder.append(decodeString(-403, -24224));
    builder.append(decodeString(-441, 14921));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-402, -28252));
    builder.append(decodeString(-404, 11077));
    builder.append(decodeString(-444, -6236));
    builder.append(decodeString(-400, 14830));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-418, 26944));
    
    return builder.toString();
  }
  
  /**
   * Detail query for primary type 5. It carries (-402, -28252), (-404, 11077) and (-444, -6236)
   * from its header, then (-436, 3909) and (-406, -16421); importTypeA binds seven parameters to
   * it.
   */
  private String buildTenthSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-446, 24806));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-424, 1551));
    builder.append(decodeString(-387, -3796));
    builder.append(decodeString(-407, -2686));
    builder.append(decodeString(-399, 15305));
    builder.append(decodeString(-432, 18306));
    builder.append(decodeString(-402, -28252));
    builder.append(decodeString(-404, 11077));
    builder.append(decodeString(-444, -6236));
    builder.append(decodeString(-436, 3909));
    builder.append(decodeString(-406, -16421));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-411, 13503));
    
    return builder.toString();
  }
  

  /**
   * Header query for secondary type 3. It has the same pieces as buildFifthSql, except that (-386,
   * -7493) is absent and the closing fragment differs; no secondary or tertiary header contains
   * (-386, -7493).
   */
  private String buildEleventhSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-392, -31388));
    builder.append(decodeString(-443, 17749));
    builder.append(decodeString(-441, 14921));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-439, -25859));
    builder.append(decodeString(-400, 14830));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-448, -12807));
    
    return builder.toString();
  }
  
  /**
   * Detail query for secondary type 3. It follows the buildSixthSql layout with (-385, 12366)
   * where that builder has (-436, 3909); the same swap separates each secondary detail builder
   * from its primary twin.
   */
  private String buildTwelfthSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-446, 24806));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-424, 1551));
    builder.append(decodeString(-387, -3796));
    builder.append(decodeString(-407, -2686));
    builder.append(decodeString(-399, 15305));
    builder.append(decodeString(-432, 18306));
    builder.append(decodeString(-439, -25859));
    builder.append(decodeString(-385, 12366));
    builder.append(decodeString(-427, 23087));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-411, 13503));
    
    return builder.toString();
  }
  
  /**
   * Header query for secondary type 4. It is buildSeventhSql without (-386, -7493) and with its
   * own closing fragment.
   */
  private String buildThirteenthSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-392, -31388));
    builder.append(decodeString(-440, 23254));
    builder.append(decodeString(-390, -20787));
    builder.append(decodeString(-441, 14921));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-402, -28252));
    builder.append(decodeString(-404, 11077));
    builder.append(decodeString(-400, 14830));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-388, -22943));
    
    return builder.toString();
  }
  
  /**
   * Detail query for secondary type 4. It is buildEighthSql with (-385, 12366) for (-436, 3909),
   * and importTypeG binds five parameters to it.
   */
  private String buildFourteenthSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-446, 24806));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-424, 1551));
    builder.append(decodeString(-387, -3796));
    builder.append(decodeString(-407, -2686));
    builder.append(decodeString(-399, 15305));
    builder.append(decodeString(-432, 18306));
    builder.append(decodeString(-402, -28252));
    builder.append(decodeString(-404, 11077));
    builder.append(decodeString(-385, 12366));
    builder.append(decodeString(-396, -29223));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-411, 13503));
    
    return builder.toString();
  }
  
  /**
   * Header query for secondary type 5. It is buildNinthSql without (-386, -7493) and with its own
   * closing fragment.
   */
  private String buildFifteenthSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-392, -31388));
    builder.append(decodeString(-440, 23254));
    builder.append(decodeString(-390, -20787));
    builder.append(decodeString(-403, -24224));
    builder.append(decodeString(-441, 14921));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-402, -28252));
    builder.append(decodeString(-404, 11077));
    builder.append(decodeString(-444, -6236));
    builder.append(decodeString(-400, 14830));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-419, 3579));
    
    return builder.toString();
  }
  
  /**
   * Detail query for secondary type 5. It is buildTenthSql with the secondary swap, bound with six
   * parameters by importTypeH.
   */
  private String buildSixteenthSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-446, 24806));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-424, 1551));
    builder.append(decodeString(-387, -3796));
    builder.append(decodeString(-407, -2686));
    builder.append(decodeString(-399, 15305));
    builder.append(decodeString(-432, 18306));
    builder.append(decodeString(-402, -28252));
    builder.append(decodeString(-404, 11077));
    builder.append(decodeString(-444, -6236));
    builder.append(decodeString(-385, 12366));
    builder.append(decodeString(-406, -16421));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-411, 13503));
    
    return builder.toString();
  }
  
  /**
   * Header query for tertiary type 3. It opens with (-416, -1499) instead of (-392, -31388), as
   * all three tertiary headers do, and otherwise follows buildEleventhSql up to its own closing
   * fragment.
   */
  private String buildSeventeenthSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-416, -1499));
    builder.append(decodeString(-443, 17749));
    builder.append(decodeString(-441, 14921));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-439, -25859));
    builder.append(decodeString(-400, 14830));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-423, -2314));
    
    return builder.toString();
  }
  
  /**
   * Detail query for tertiary type 3. Here (-426, -25280) takes the place that (-385, 12366) holds
   * in buildTwelfthSql, and the twentieth and twenty-second builders make the same swap against
   * the fourteenth and sixteenth.
   */
  private String buildEighteenthSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-446, 24806));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-424, 1551));
    builder.append(decodeString(-387, -3796));
    builder.append(decodeString(-407, -2686));
    builder.append(decodeString(-399, 15305));
    builder.append(decodeString(-432, 18306));
    builder.append(decodeString(-439, -25859));
    builder.append(decodeString(-426, -25280));
    builder.append(decodeString(-427, 23087));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-411, 13503));
    
    return builder.toString();
  }
  
  /**
   * Header query for tertiary type 4. It is buildThirteenthSql with the tertiary opening fragment
   * and its own closing one.
   */
  private String buildNineteenthSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-416, -1499));
    builder.append(decodeString(-440, 23254));
    builder.append(decodeString(-390, -20787));
    builder.append(decodeString(-441, 14921));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-402, -28252));
    builder.append(decodeString(-404, 11077));
    builder.append(decodeString(-400, 14830));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-421, -26228));
    
    return builder.toString();
  }
  
  /**
   * Detail query for tertiary type 4, bound by importTypeJ with weekDate, url, isbn and edition.
   */
  private String buildTwentiethSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-446, 24806));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-424, 1551));
    builder.append(decodeString(-387, -3796));
    builder.append(decodeString(-407, -2686));
    builder.append(decodeString(-399, 15305));
    builder.append(decodeString(-432, 18306));
    builder.append(decodeString(-402, -28252));
    builder.append(decodeString(-404, 11077));
    builder.append(decodeString(-426, -25280));
    builder.append(decodeString(-396, -29223));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-411, 13503));
    
    return builder.toString();
  }
  
  /**
   * Header query for tertiary type 5. It is buildFifteenthSql with the tertiary opening fragment
   * and its own closing one.
   */
  private String buildTwentyFirstSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-416, -1499));
    builder.append(decodeString(-440, 23254));
    builder.append(decodeString(-390, -20787));
    builder.append(decodeString(-403, -24224));
    builder.append(decodeString(-441, 14921));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-402, -28252));
    builder.append(decodeString(-404, 11077));
    builder.append(decodeString(-444, -6236));
    builder.append(decodeString(-400, 14830));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-445, -13396));
    
    return builder.toString();
  }
  
  /**
   * Detail query for tertiary type 5. importTypeK binds five parameters to it, two fewer than
   * primary type 5 gets in importTypeA.
   */
  private String buildTwentySecondSql()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(decodeString(-446, 24806));
    builder.append(decodeString(-435, 22953));
    builder.append(decodeString(-389, 21633));
    builder.append(decodeString(-408, -7951));
    builder.append(decodeString(-430, -10232));
    builder.append(decodeString(-434, -29605));
    builder.append(decodeString(-424, 1551));
    builder.append(decodeString(-387, -3796));
    builder.append(decodeString(-407, -2686));
    builder.append(decodeString(-399, 15305));
    builder.append(decodeString(-432, 18306));
    builder.append(decodeString(-402, -28252));
    builder.append(decodeString(-404, 11077));
    builder.append(decodeString(-444, -6236));
    builder.append(decodeString(-426, -25280));
    builder.append(decodeString(-406, -16421));
    builder.append(decodeString(-409, 22934) + UserStatus.ACTIVE + " ");
    builder.append(decodeString(-411, 13503));
    
    return builder.toString();
  }
  
  /**
   * Static array with a public setter and getter; the static initializer sets it to null before
   * any string is unpacked.
   */
  private static int[]	intKeys;
  
  /**
   * Stores the reference as given, so the caller and every later getIntKeys caller share one
   * array.
   */
  public static void setIntKeys(int[] intKeys)
  {
    WeeklyImportTask.intKeys = intKeys;
  }
  
  /**
   * Returns the stored reference itself, so changes made through it are seen by every caller; it
   * stays null until setIntKeys is given something else.
   */
  public static int[] getIntKeys()
  {
    return intKeys;
  }
  
  /**
   * Holds the unpacked entries, still encoded; decodeString indexes it by the value it derives
   * from an id.
   */
  private static final String[] encodedStrings;
  /**
   * Per-entry cache of decoded text, filled on demand by decodeString; it has the same length as
   * encodedStrings, so every index must be below 63.
   */
  private static final String[] decodedStrings;

  // Unpacks the string table: each block is a run of length-prefixed parts, XOR-masked with a per-block key.
  static {
    // Holds 63 slots, filled in order through count across both blocks.
    String[] strings = new String[63];
    int count = 0;

    // The first part of each block has no length character in front of it, and its length comes
    // from partLength; each later part is preceded by one character that holds its length.
    String packed = "";
    int packedLength = packed.length();
    // The first block's leading part is 26 characters long and masked with key 200; the second
    // block uses 52 and 99.
    int partLength = 26;
    int key = 200;
    boolean secondBlock = false;

    // intKeys is reset as part of class setup, before any entry is unpacked.
    setIntKeys(null);

    // pos starts at -1 so the increment at the top of the loop lands on index 0 for the first
    // part; for later parts the same increment steps over the length character.
    int pos = -1;
    while (true) {
      pos++;
      // Takes the next partLength characters starting at pos as a fresh array to unmask in place.
      char[] chars = packed.substring(pos, pos + partLength).toCharArray();

      int i = 0;
      do {
        int mask;
        // The mask cycles through seven values by position within the part; for example, position
        // 9 gives 9 % 7 = 2 and takes the third case.
        switch (i % 7) {
        case 0:
          mask = 249;
          break;
        case 1:
          mask = 183;
          break;
        case 2:
          mask = 246;
          break;
        case 3:
          mask = 72;
          break;
        case 4:
          mask = 211;
          break;
        case 5:
          mask = 158;
          break;
        default:
          mask = 167;
        }
        // Each character is XORed with key ^ mask, so the block key and the position mask act
        // together.
        chars[i] = (char) (chars[i] ^ (key ^ mask));
        i++;
      } while (i < chars.length);

      // Each entry is interned, so equal entries share one String instance.
      strings[count++] = new String(chars).intern();

      // pos now points at the character after the part; if that is still inside the block, it
      // holds the next part's length.
      pos += partLength;
      if (pos < packedLength) {
        // The length character's code value is read directly as the next part's length.
        partLength = packed.charAt(pos);
        continue;
      }
      // At the end of a block the loop stops if this was the second block; otherwise the state
      // below switches to the second block.
      if (secondBlock) {
        break;
      }

      packed = "";
      packedLength = packed.length();
      partLength = 52;
      key = 99;
      secondBlock = true;
      // pos is set to -1 again because the second block's first part also has no length character.
      pos = -1;
    }

    // The static finals are assigned once, at the end of unpacking; decodedStrings starts all
    // null, marking every entry as not yet decoded.
    encodedStrings = strings;
    decodedStrings = new String[63];
  }

  // Decodes an entry of the string table on first use and caches it.
  private static String decodeString(int id, int seed) {
    // The id becomes a table index through XOR with 0xFFFFFE4D, keeping the low 16 bits: id -442
    // is 0xFFFFFE46, the XOR gives 0x0B, so the index is 11. The ids used here match the mask
    // above the low byte, so only that byte decides the index.
    final int i = (id ^ 0xFFFFFE4D) & 0xFFFF;

    // The cache is keyed by id alone, so the seed matters only on the first call for an id; a
    // later call with another seed gets the cached text.
    if (decodedStrings[i] == null) {
      // toCharArray gives a fresh array, so the in-place work below leaves encodedStrings
      // unchanged.
      final char[] data = encodedStrings[i].toCharArray();

      int j;

      // The low byte of the first stored character selects an offset j from a fixed table of 255
      // cases; a byte value of 255 falls to the default of 0.
      switch ((data[0] & 0xFF)) {
      case 0:
        j = 219;
        break;
      case 1:
        j = 44;
        break;
      case 2:
        j = 51;
        break;
      case 3:
        j = 35;
        break;
      case 4:
        j = 26;
        break;
      case 5:
        j = 62;
        break;
      case 6:
        j = 226;
        break;
      case 7:
        j = 69;
        break;
      case 8:
        j = 229;
        break;
      case 9:
        j = 158;
        break;
      case 10:
        j = 124;
        break;
      case 11:
        j = 168;
        break;
      case 12:
        j = 43;
        break;
      case 13:
        j = 198;
        break;
      case 14:
        j = 113;
        break;
      case 15:
        j = 238;
        break;
      case 16:
        j = 236;
        break;
      case 17:
        j = 127;
        break;
      case 18:
        j = 169;
        break;
      case 19:
        j = 255;
        break;
      case 20:
        j = 173;
        break;
      case 21:
        j = 245;
        break;
      case 22:
        j = 87;
        break;
      case 23:
        j = 218;
        break;
      case 24:
        j = 165;
        break;
      case 25:
        j = 1;
        break;
      case 26:
        j = 65;
        break;
      case 27:
        j = 99;
        break;
      case 28:
        j = 73;
        break;
      case 29:
        j = 142;
        break;
      case 30:
        j = 123;
        break;
      case 31:
        j = 207;
        break;
      case 32:
        j = 129;
        break;
      case 33:
        j = 103;
        break;
      case 34:
        j = 151;
        break;
      case 35:
        j = 250;
        break;
      case 36:
        j = 197;
        break;
      case 37:
        j = 248;
        break;
      case 38:
        j = 2;
        break;
      case 39:
        j = 118;
        break;
      case 40:
        j = 53;
        break;
      case 41:
        j = 136;
        break;
      case 42:
        j = 72;
        break;
      case 43:
        j = 76;
        break;
      case 44:
        j = 70;
        break;
      case 45:
        j = 64;
        break;
      case 46:
        j = 152;
        break;
      case 47:
        j = 31;
        break;
      case 48:
        j = 54;
        break;
      case 49:
        j = 214;
        break;
      case 50:
        j = 221;
        break;
      case 51:
        j = 30;
        break;
      case 52:
        j = 234;
        break;
      case 53:
        j = 222;
        break;
      case 54:
        j = 240;
        break;
      case 55:
        j = 7;
        break;
      case 56:
        j = 3;
        break;
      case 57:
        j = 46;
        break;
      case 58:
        j = 183;
        break;
      case 59:
        j = 190;
        break;
      case 60:
        j = 180;
        break;
      case 61:
        j = 71;
        break;
      case 62:
        j = 206;
        break;
      case 63:
        j = 80;
        break;
      case 64:
        j = 112;
        break;
      case 65:
        j = 58;
        break;
      case 66:
        j = 246;
        break;
      case 67:
        j = 193;
        break;
      case 68:
        j = 16;
        break;
      case 69:
        j = 27;
        break;
      case 70:
        j = 159;
        break;
      case 71:
        j = 135;
        break;
      case 72:
        j = 224;
        break;
      case 73:
        j = 175;
        break;
      case 74:
        j = 176;
        break;
      case 75:
        j = 196;
        break;
      case 76:
        j = 131;
        break;
      case 77:
        j = 17;
        break;
      case 78:
        j = 215;
        break;
      case 79:
        j = 18;
        break;
      case 80:
        j = 254;
        break;
      case 81:
        j = 14;
        break;
      case 82:
        j = 121;
        break;
      case 83:
        j = 90;
        break;
      case 84:
        j = 242;
        break;
      case 85:
        j = 154;
        break;
      case 86:
        j = 181;
        break;
      case 87:
        j = 189;
        break;
      case 88:
        j = 81;
        break;
      case 89:
        j = 160;
        break;
      case 90:
        j = 155;
        break;
      case 91:
        j = 37;
        break;
      case 92:
        j = 170;
        break;
      case 93:
        j = 233;
        break;
      case 94:
        j = 22;
        break;
      case 95:
        j = 164;
        break;
      case 96:
        j = 184;
        break;
      case 97:
        j = 96;
        break;
      case 98:
        j = 111;
        break;
      case 99:
        j = 177;
        break;
      case 100:
        j = 119;
        break;
      case 101:
        j = 172;
        break;
      case 102:
        j = 92;
        break;
      case 103:
        j = 59;
        break;
      case 104:
        j = 40;
        break;
      case 105:
        j = 95;
        break;
      case 106:
        j = 213;
        break;
      case 107:
        j = 227;
        break;
      case 108:
        j = 60;
        break;
      case 109:
        j = 162;
        break;
      case 110:
        j = 204;
        break;
      case 111:
        j = 84;
        break;
      case 112:
        j = 20;
        break;
      case 113:
        j = 216;
        break;
      case 114:
        j = 241;
        break;
      case 115:
        j = 208;
        break;
      case 116:
        j = 61;
        break;
      case 117:
        j = 166;
        break;
      case 118:
        j = 32;
        break;
      case 119:
        j = 130;
        break;
      case 120:
        j = 134;
        break;
      case 121:
        j = 235;
        break;
      case 122:
        j = 210;
        break;
      case 123:
        j = 191;
        break;
      case 124:
        j = 97;
        break;
      case 125:
        j = 29;
        break;
      case 126:
        j = 220;
        break;
      case 127:
        j = 28;
        break;
      case 128:
        j = 209;
        break;
      case 129:
        j = 23;
        break;
      case 130:
        j = 89;
        break;
      case 131:
        j = 132;
        break;
      case 132:
        j = 82;
        break;
      case 133:
        j = 88;
        break;
      case 134:
        j = 109;
        break;
      case 135:
        j = 106;
        break;
      case 136:
        j = 42;
        break;
      case 137:
        j = 167;
        break;
      case 138:
        j = 10;
        break;
      case 139:
        j = 203;
        break;
      case 140:
        j = 228;
        break;
      case 141:
        j = 93;
        break;
      case 142:
        j = 148;
        break;
      case 143:
        j = 50;
        break;
      case 144:
        j = 55;
        break;
      case 145:
        j = 75;
        break;
      case 146:
        j = 102;
        break;
      case 147:
        j = 63;
        break;
      case 148:
        j = 6;
        break;
      case 149:
        j = 211;
        break;
      case 150:
        j = 115;
        break;
      case 151:
        j = 33;
        break;
      case 152:
        j = 179;
        break;
      case 153:
        j = 252;
        break;
      case 154:
        j = 52;
        break;
      case 155:
        j = 45;
        break;
      case 156:
        j = 122;
        break;
      case 157:
        j = 145;
        break;
      case 158:
        j = 187;
        break;
      case 159:
        j = 77;
        break;
      case 160:
        j = 24;
        break;
      case 161:
        j = 153;
        break;
      case 162:
        j = 161;
        break;
      case 163:
        j = 199;
        break;
      case 164:
        j = 147;
        break;
      case 165:
        j = 107;
        break;
      case 166:
        j = 202;
        break;
      case 167:
        j = 94;
        break;
      case 168:
        j = 212;
        break;
      case 169:
        j = 178;
        break;
      case 170:
        j = 149;
        break;
      case 171:
        j = 200;
        break;
      case 172:
        j = 79;
        break;
      case 173:
        j = 66;
        break;
      case 174:
        j = 247;
        break;
      case 175:
        j = 86;
        break;
      case 176:
        j = 140;
        break;
      case 177:
        j = 12;
        break;
      case 178:
        j = 39;
        break;
      case 179:
        j = 232;
        break;
      case 180:
        j = 125;
        break;
      case 181:
        j = 47;
        break;
      case 182:
        j = 8;
        break;
      case 183:
        j = 163;
        break;
      case 184:
        j = 108;
        break;
      case 185:
        j = 251;
        break;
      case 186:
        j = 139;
        break;
      case 187:
        j = 4;
        break;
      case 188:
        j = 25;
        break;
      case 189:
        j = 126;
        break;
      case 190:
        j = 48;
        break;
      case 191:
        j = 57;
        break;
      case 192:
        j = 171;
        break;
      case 193:
        j = 85;
        break;
      case 194:
        j = 182;
        break;
      case 195:
        j = 117;
        break;
      case 196:
        j = 244;
        break;
      case 197:
        j = 116;
        break;
      case 198:
        j = 133;
        break;
      case 199:
        j = 34;
        break;
      case 200:
        j = 137;
        break;
      case 201:
        j = 249;
        break;
      case 202:
        j = 150;
        break;
      case 203:
        j = 144;
        break;
      case 204:
        j = 105;
        break;
      case 205:
        j = 217;
        break;
      case 206:
        j = 138;
        break;
      case 207:
        j = 243;
        break;
      case 208:
        j = 104;
        break;
      case 209:
        j = 41;
        break;
      case 210:
        j = 192;
        break;
      case 211:
        j = 201;
        break;
      case 212:
        j = 15;
        break;
      case 213:
        j = 11;
        break;
      case 214:
        j = 185;
        break;
      case 215:
        j = 83;
        break;
      case 216:
        j = 237;
        break;
      case 217:
        j = 157;
        break;
      case 218:
        j = 13;
        break;
      case 219:
        j = 67;
        break;
      case 220:
        j = 101;
        break;
      case 221:
        j = 9;
        break;
      case 222:
        j = 74;
        break;
      case 223:
        j = 143;
        break;
      case 224:
        j = 114;
        break;
      case 225:
        j = 230;
        break;
      case 226:
        j = 21;
        break;
      case 227:
        j = 223;
        break;
      case 228:
        j = 36;
        break;
      case 229:
        j = 120;
        break;
      case 230:
        j = 225;
        break;
      case 231:
        j = 194;
        break;
      case 232:
        j = 100;
        break;
      case 233:
        j = 56;
        break;
      case 234:
        j = 91;
        break;
      case 235:
        j = 38;
        break;
      case 236:
        j = 141;
        break;
      case 237:
        j = 195;
        break;
      case 238:
        j = 98;
        break;
      case 239:
        j = 5;
        break;
      case 240:
        j = 19;
        break;
      case 241:
        j = 68;
        break;
      case 242:
        j = 128;
        break;
      case 243:
        j = 78;
        break;
      case 244:
        j = 205;
        break;
      case 245:
        j = 156;
        break;
      case 246:
        j = 188;
        break;
      case 247:
        j = 174;
        break;
      case 248:
        j = 186;
        break;
      case 249:
        j = 253;
        break;
      case 250:
        j = 231;
        break;
      case 251:
        j = 146;
        break;
      case 252:
        j = 239;
        break;
      case 253:
        j = 49;
        break;
      case 254:
        j = 110;
        break;
      default:
        j = 0;
      }
      // The low byte of seed starts the key for even positions and the next byte the key for odd
      // positions, each less j and wrapped into 0 to 255; seed 8510 is 0x213E, giving 62 - j and
      // 33 - j.
      final int k = seed & 0xFF;

      int l = k - j;
      // Adding 256 wraps a negative difference back into 0 to 255; since both values lie in 0 to
      // 255, one addition is always enough.
      if (l < 0) {
        l += 256;
      }

      // (seed & 0xFFFF) >>> 8 isolates the second byte; for a negative seed such as -15292 the low
      // 16 bits are 0xC444, giving 196 here and 68 for the even key.
      final int n = ((seed & 0xFFFF) >>> 8) - j;

      int i1;
      if ((i1 = n) < 0) {
        i1 += 256;
      }

      // Even indexes use key l and odd indexes use key i1, so the two key streams advance
      // independently of each other.
      for (int i2 = 0; i2 < data.length; ++i2) {
        final int i3 = i2;

        if ((i3 & 0x1) == 0) {
          data[i3] = (char)(data[i3] ^ l);
          // After each character the key rotates right by 3 within 8 bits and mixes in the
          // character just produced; key 1 rotates to 32 before that XOR, so each key depends on
          // every earlier character of its own stream.
          l = ((l >>> 3 | l << 5) ^ data[i2]) & 0xFF;
        } else {
          data[i3] = (char)(data[i3] ^ i1);
          // The odd-position key follows the same rotate-and-mix rule using the odd characters
          // only.
          i1 = ((i1 >>> 3 | i1 << 5) ^ data[i2]) & 0xFF;
        }
      }

      // The result is stored interned, so repeated calls for an id return the identical instance.
      decodedStrings[i] = new String(data).intern();
    }

    // Both the first call and every later call for an id return the value held in the cache.
    return decodedStrings[i];
  }
}
