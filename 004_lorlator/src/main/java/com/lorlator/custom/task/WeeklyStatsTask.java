/*
 * Runs a weekly statistics job against pooled database connections. execute empties four staging
 * areas and works out a week number and the Monday of an earlier week. It then asks a count query
 * whether that week and year already have rows, and processes the week only when the count is
 * zero. runForWeek instead deletes the rows for a given week and year and reprocesses them
 * directly. processWeek runs eleven stages in a fixed order on one connection and one
 * RecordArchiver: each stage selects source records as of a timestamp, archives each one, runs a
 * per-record match query and hands the matched rows to a ResultRecorder, with all SQL text taken
 * from a 63-entry string table that decodeString fills lazily.
 */
package com.lorlator.custom.task;

import com.lorlator.appl.user.UserStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.core.quartz.AbstractTask;
import com.lorlator.custom.tcc.staging.RecordArchiver;
import com.lorlator.custom.tcc.staging.ResultRecorder;
import com.lorlator.custom.tcc.usage.Record;
import com.lorlator.A.jdbc.IntValue;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.TimestampParameter;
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
 * Holds no instance state; the stop flag and both string tables are static, so every instance and
 * every thread in the class loader sees the same values.
 */
public class WeeklyStatsTask
  extends AbstractTask
{
  // Set to true by the static initializer. While the flag is false, every
  // stage handles only the first matching row of its first record.
  private static boolean stopped;
  /**
   * Filled once by the static initializer with 63 entries; decodeString reads entry i here but
   * never writes to this array.
   */
  private static final String[] encodedStrings;
  /**
   * Same length as encodedStrings and indexed the same way; an entry stays null until decodeString
   * first decodes that index, and the interned result is then returned by every later call.
   */
  private static final String[] decodedStrings;
  
  /**
   * Catches no exceptions, so a failure in the count query or in any stage ends the run and
   * reaches the scheduler through AbstractTask.
   */
  @Override
  public void execute(TaskContext tc, TaskProperty taskProperty)
    throws Exception
  {
    // Every later date step moves this one calendar object, starting from whatever instant the
    // context's factory hands out.
    Calendar calMonday = tc.getContextManager().getCalendarFactory()
      .get();
    
    // Runs before any date check, so even a run that returns early for a week outside 4 to 52
    // leaves the four staging areas empty.
    clearStaging(tc);
    
    // Monday-first weeks with at least four days in the first week follow the ISO 8601 week rules,
    // so WEEK_OF_YEAR below runs from 1 to 52 or 53.
    calMonday.setFirstDayOfWeek(Calendar.MONDAY);
    calMonday.setMinimalDaysInFirstWeek(4);
    int week = calMonday.get(Calendar.WEEK_OF_YEAR);
    
    // Steps back by week mod 4 whole weeks, landing on the latest week whose number is a multiple
    // of 4. For week 10 that is 10 % 4 = 2 weeks back, to week 8, and for week 12 it does not
    // move. The local variable week keeps the unshifted value, which the count query and
    // processWeek use.
    calMonday.add(Calendar.WEEK_OF_YEAR, -(week % 4));
    
    // Moves to the Monday of the shifted week under the Monday-first rule set above.
    calMonday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    // Read after the shift, so the year belongs to the shifted date and not necessarily to the
    // date the calendar started from.
    int year = calMonday.get(Calendar.YEAR);
    // Weeks 1 to 3 and week 53 end the run here, after staging has already been cleared. Week 3,
    // for example, would otherwise shift three weeks back into the previous year's numbering.
    if ((week < 4) || (week > 52)) {
      return;
    }
    ContextManager cm = tc.getContextManager();
    // Borrows a separate pooled connection only for the count query.
    Connection conn = cm.getConnectionPool().getConnection(this);
    
    // Counts existing rows for the pair (week, year), bound in that order. ParamType.LONG makes
    // the result a Long, which longValue unwraps.
    long count = QueryRunner.queryForObject(decodeString(22899, 20442), 
      conn, 
      decodeString(22904, -25376), 
      ParamType.LONG, 
      new IntValue(week), 
      new IntValue(year)).longValue();
    
    // Hands the connection back before processWeek, which borrows its own connection for all
    // eleven stages.
    cm.getConnectionPool().releaseConnection(conn);
    
    // Only a zero count leads to processing. A week that already has rows is skipped, so a repeat
    // run in the same week does nothing beyond clearing staging.
    if (count == 0L) {
      // Passes the Monday of the shifted week together with the unshifted week number. On week 10,
      // for example, the timestamp falls on Monday of week 8 while week is 10.
      processWeek(tc, new Timestamp(calMonday.getTime().getTime()), week, 
        year);
    }
  }
  
  /**
   * Empties the archiver's four staging areas on one borrowed connection. The finally block
   * returns the connection even if a reset throws, but the resets after a failing one do not run.
   */
  private void clearStaging(TaskContext tc)
    throws SQLException
  {
    ContextManager cm = tc.getContextManager();
    Connection conn = cm.getConnectionPool().getConnection(this);
    RecordArchiver recordArchiver = new RecordArchiver(conn);
    try
    {
      recordArchiver.resetRecords();
      recordArchiver.resetResults();
      recordArchiver.resetMatches();
      recordArchiver.resetSummary();
    }
    finally
    {
      cm.getConnectionPool().releaseConnection(conn);
    }
  }
  
  /**
   * Runs two update statements on one connection, each bound to week and then year. Within this
   * class only runForWeek calls it, just before reprocessing the same pair.
   */
  private void deleteWeekRows(TaskContext tc, int week, int year)
    throws SQLException
  {
    ContextManager cm = tc.getContextManager();
    Connection conn = cm.getConnectionPool().getConnection(this);
    try
    {
      // Both updates pass the same first decoded argument to QueryRunner; only the statement text
      // differs between them.
      QueryRunner.update(decodeString(22864, 32088), 
        conn, 
        decodeString(22865, -10857), 
        new IntValue(week), 
        new IntValue(year));
      
      QueryRunner.update(decodeString(22864, 32088), 
        conn, 
        decodeString(22848, -20869), 
        new IntValue(week), 
        new IntValue(year));
    }
    finally
    {
      // Runs even when either update throws, so a failed delete never keeps a pooled connection.
      cm.getConnectionPool().releaseConnection(conn);
    }
  }
  
  /**
   * Reprocesses a chosen week on demand. Unlike execute, it neither clears staging nor checks the
   * count, and it does not apply the week-mod-4 shift, so the week it stores is also the week its
   * timestamp falls in.
   */
  public void runForWeek(ContextManager cm, int week, int year)
    throws SQLException
  {
    // A fresh TaskContext wraps the supplied ContextManager with a new logger and null as the
    // third argument, so this method does not need a scheduler-supplied context.
    TaskContext tc = new TaskContext(cm, LoggerFactory.getLogger(), null);
    Calendar calMonday = cm.getCalendarFactory()
      .get();
    
    calMonday.setFirstDayOfWeek(Calendar.MONDAY);
    calMonday.setMinimalDaysInFirstWeek(4);
    // Unlike execute, which passes a Monday, this passes the Sunday that ends the given week under
    // the Monday-first rule.
    calMonday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
    // Calendar resolves YEAR, WEEK_OF_YEAR and DAY_OF_WEEK together when getTime is called below,
    // so week 20 and a year yield the Sunday that closes week 20 of that year.
    calMonday.set(Calendar.WEEK_OF_YEAR, week);
    calMonday.set(Calendar.YEAR, year);
    // The deletion runs on its own connection and completes before processWeek borrows another
    // one, so the stages never see the rows just removed.
    deleteWeekRows(tc, week, year);
    processWeek(tc, new Timestamp(calMonday.getTime().getTime()), week, 
      year);
  }
  
  /**
   * Holds one connection for all eleven stages and shares one RecordArchiver among them, so
   * archived records accumulate across stages. The stages run strictly in order, an exception in
   * one skips all later ones, and the connection is always released.
   */
  private void processWeek(TaskContext tc, Timestamp ts, int week, int year)
    throws SQLException
  {
    ContextManager cm = tc.getContextManager();
    Connection conn = cm.getConnectionPool().getConnection(this);
    try
    {
      RecordArchiver recordArchiver = new RecordArchiver(conn);
      // Stages 1 to 5 use makeSourceA and bind progressively more record fields to their match
      // queries. Stages 6 to 8 use makeSourceB, and stages 9 to 11 use makeSourceC.
      processStage1(ts, week, year, cm, conn, recordArchiver);
      processStage2(ts, week, year, cm, conn, recordArchiver);
      processStage3(ts, week, year, cm, conn, recordArchiver);
      processStage4(ts, week, year, cm, conn, recordArchiver);
      processStage5(ts, week, year, cm, conn, recordArchiver);
      processStage6(ts, week, year, cm, conn, recordArchiver);
      processStage7(ts, week, year, cm, conn, recordArchiver);
      processStage8(ts, week, year, cm, conn, recordArchiver);
      processStage9(ts, week, year, cm, conn, recordArchiver);
      processStage10(ts, week, year, cm, conn, recordArchiver);
      processStage11(ts, week, year, cm, conn, recordArchiver);
    }
    finally
    {
      cm.getConnectionPool().releaseConnection(conn);
    }
  }
  
  /**
   * Selects source records as of ts and archives each one. For each record it then runs the match
   * query bound to ts, url and location, and records every returned row under the record's title;
   * the mapper stamps usage stage 1 on each record.
   */
  private void processStage1(Timestamp ts, int week, int year, 
    ContextManager cm, Connection conn, RecordArchiver recordArchiver)
    throws SQLException
  {
    // The source query must carry exactly one placeholder, for ts, and the match query exactly
    // three, for ts, url and location, because both are bound by position below.
    String nonEcommQuery = buildQueryA();
    String nonDbQuery = buildQueryC();
    // Read once, so a setStopped call made while this stage runs has no effect until the next
    // stage reads the flag again.
    boolean stopRequested = isStopped();
    RowMapper<Record> rowMapper = makeSourceA(week, year, cm, 1);
    
    // The whole source result is turned into a list before any match query runs, so the same
    // connection is free for the per-record statements. Each stage passes a different first
    // decoded argument here.
    List<Record> resultList = QueryRunner.queryForList(decodeString(22875, 1704), 
      conn, nonEcommQuery, rowMapper, new TimestampParameter(ts));
    // One recorder, on the shared connection, serves every record of this stage.
    ResultRecorder recorder = new ResultRecorder(conn);
    for (Record nonEcommRecord : resultList)
    {
      // Runs before matching, so a record is archived even when its match query finds no row or
      // throws.
      recordArchiver.archive(nonEcommRecord);
      
      // Prepared afresh for each record and closed in the finally below, so no statement outlives
      // one loop iteration.
      PreparedStatement priorStmt = conn.prepareStatement(nonDbQuery);
      try
      {
        priorStmt.setTimestamp(1, ts);
        priorStmt.setString(2, nonEcommRecord.getUrl());
        priorStmt.setString(3, nonEcommRecord.getLocation());
        
        ResultSet rs = priorStmt.executeQuery();
        try
        {
          if (rs != null)
          {
            while (rs.next())
            {
              // Passes the record's title, the first two columns of the match row, and a flag that
              // is the negation of Validate.isNull on the third column.
              recorder.record(nonEcommRecord.getTitle(), 
                rs.getString(1), rs.getString(2), 
                !Validate.isNull(rs.getString(3)));
              // While the flag is true this never breaks, so every matched row is recorded. The
              // static initializer sets the flag true.
              if (!stopRequested) {
                break;
              }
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
        priorStmt.close();
      }
      // Same test at record level: with the flag false, only the first source record is archived
      // and matched.
      if (!stopRequested) {
        break;
      }
    }
  }
  
  /**
   * Same loop as stage 1, but it reads its source from buildQueryD and matches with buildQueryE,
   * whose four placeholders take ts, url, location and notes in that order.
   */
  private void processStage2(Timestamp ts, int week, int year, 
    ContextManager cm, Connection conn, RecordArchiver recordArchiver)
    throws SQLException
  {
    String nonEcommProductQuery = buildQueryD();
    String nonDbProductQuery = buildQueryE();
    boolean stopRequested = isStopped();
    // Usage stage 2 is stamped on each record; url and title are the only row columns this mapper
    // reads.
    RowMapper<Record> rowMapper = makeSourceA(week, year, cm, 2);
    
    List<Record> resultList = QueryRunner.queryForList(decodeString(22895, -20988), 
      conn, nonEcommProductQuery, rowMapper, new TimestampParameter(ts));
    ResultRecorder recorder = new ResultRecorder(conn);
    for (Record nonEcommRecord : resultList)
    {
      recordArchiver.archive(nonEcommRecord);
      
      PreparedStatement priorStmt = conn.prepareStatement(nonDbProductQuery);
      try
      {
        priorStmt.setTimestamp(1, ts);
        priorStmt.setString(2, nonEcommRecord.getUrl());
        priorStmt.setString(3, nonEcommRecord.getLocation());
        priorStmt.setString(4, nonEcommRecord.getNotes());
        
        ResultSet rs = priorStmt.executeQuery();
        try
        {
          if (rs != null)
          {
            while (rs.next())
            {
              recorder.record(nonEcommRecord.getTitle(), 
                rs.getString(1), rs.getString(2), 
                !Validate.isNull(rs.getString(3)));
              // Breaks under the same condition as stage 1: on the first matched row only when the
              // flag was false at the start of the stage.
              if (!stopRequested) {
                break;
              }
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
        priorStmt.close();
      }
      if (!stopRequested) {
        break;
      }
    }
  }
  
  /**
   * Uses buildQueryF and buildQueryG. The match query takes five parameters, adding isbn after
   * notes.
   */
  private void processStage3(Timestamp ts, int week, int year, 
    ContextManager cm, Connection conn, RecordArchiver recordArchiver)
    throws SQLException
  {
    String nonEcommProductQuery = buildQueryF();
    String nonDbProductEdQuery = buildQueryG();
    // isRunning is the negation of isStopped, so breaking when running is true here stops in
    // exactly the cases where breaking on not-stopRequested stops in stages 1 and 2.
    boolean running = isRunning();
    RowMapper<Record> rowMapper = makeSourceA(week, year, cm, 3);
    
    List<Record> resultList = QueryRunner.queryForList(decodeString(22902, -2515), 
      conn, nonEcommProductQuery, rowMapper, new TimestampParameter(ts));
    ResultRecorder recorder = new ResultRecorder(conn);
    for (Record nonEcommRecord : resultList)
    {
      recordArchiver.archive(nonEcommRecord);
      
      PreparedStatement priorStmt = conn.prepareStatement(nonDbProductEdQuery);
      try
      {
        priorStmt.setTimestamp(1, ts);
        priorStmt.setString(2, nonEcommRecord.getUrl());
        priorStmt.setString(3, nonEcommRecord.getLocation());
        priorStmt.setString(4, nonEcommRecord.getNotes());
        // Binds isbn from a record built by makeSourceA, which does not read an isbn column, so
        // this value is whatever the Record holds for it.
        priorStmt.setString(5, nonEcommRecord.getIsbn());
        
        ResultSet rs = priorStmt.executeQuery();
        try
        {
          if (rs != null)
          {
            while (rs.next())
            {
              recorder.record(nonEcommRecord.getTitle(), 
                rs.getString(1), rs.getString(2), 
                !Validate.isNull(rs.getString(3)));
              if (running) {
                break;
              }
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
        priorStmt.close();
      }
      if (running) {
        break;
      }
    }
  }
  
  /**
   * Six-parameter match query, bound by position to ts, url, location, notes, isbn and edition.
   */
  private void processStage4(Timestamp ts, int week, int year, 
    ContextManager cm, Connection conn, RecordArchiver recordArchiver)
    throws SQLException
  {
    String nonEcommProductEdQuery = buildQueryH();
    String nonDbProductEdQuery = buildQueryI();
    RowMapper<Record> rowMapper = makeSourceA(week, year, cm, 4);
    
    List<Record> resultList = QueryRunner.queryForList(decodeString(22883, -30524), 
      conn, nonEcommProductEdQuery, rowMapper, new TimestampParameter(ts));
    ResultRecorder recorder = new ResultRecorder(conn);
    // Read only after the source query has run, unlike stages 1 to 3; whatever the flag holds at
    // this moment governs both breaks below.
    boolean running = isRunning();
    for (Record nonEcommRecord : resultList)
    {
      recordArchiver.archive(nonEcommRecord);
      
      PreparedStatement priorStmt = conn.prepareStatement(nonDbProductEdQuery);
      try
      {
        priorStmt.setTimestamp(1, ts);
        priorStmt.setString(2, nonEcommRecord.getUrl());
        priorStmt.setString(3, nonEcommRecord.getLocation());
        priorStmt.setString(4, nonEcommRecord.getNotes());
        priorStmt.setString(5, nonEcommRecord.getIsbn());
        priorStmt.setString(6, nonEcommRecord.getEdition());
        
        ResultSet rs = priorStmt.executeQuery();
        try
        {
          if (rs != null)
          {
            while (rs.next())
            {
              recorder.record(nonEcommRecord.getTitle(), 
                rs.getString(1), rs.getString(2), 
                !Validate.isNull(rs.getString(3)));
              if (running) {
                break;
              }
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
        priorStmt.close();
      }
      if (running) {
        break;
      }
    }
  }
  
  /**
   * Seven-parameter match query, adding series after edition. This is the last stage built on
   * makeSourceA.
   */
  private void processStage5(Timestamp ts, int week, int year, 
    ContextManager cm, Connection conn, RecordArchiver recordArchiver)
    throws SQLException
  {
    String nonEcommProductEdQuery = buildQueryJ();
    String nonDbProductEdQuery = buildQueryK();
    boolean running = isRunning();
    RowMapper<Record> rowMapper = makeSourceA(week, year, cm, 5);
    
    List<Record> resultList = QueryRunner.queryForList(decodeString(22911, 31841), 
      conn, nonEcommProductEdQuery, rowMapper, new TimestampParameter(ts));
    ResultRecorder recorder = new ResultRecorder(conn);
    for (Record nonEcommRecord : resultList)
    {
      recordArchiver.archive(nonEcommRecord);
      
      PreparedStatement priorStmt = conn.prepareStatement(nonDbProductEdQuery);
      try
      {
        priorStmt.setTimestamp(1, ts);
        priorStmt.setString(2, nonEcommRecord.getUrl());
        priorStmt.setString(3, nonEcommRecord.getLocation());
        priorStmt.setString(4, nonEcommRecord.getNotes());
        priorStmt.setString(5, nonEcommRecord.getIsbn());
        priorStmt.setString(6, nonEcommRecord.getEdition());
        priorStmt.setString(7, nonEcommRecord.getSeries());
        
        ResultSet rs = priorStmt.executeQuery();
        try
        {
          if (rs != null)
          {
            while (rs.next())
            {
              recorder.record(nonEcommRecord.getTitle(), 
                rs.getString(1), rs.getString(2), 
                !Validate.isNull(rs.getString(3)));
              if (running) {
                break;
              }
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
        priorStmt.close();
      }
      if (running) {
        break;
      }
    }
  }
  
  /**
   * Uses makeSourceB, whose rows supply isbn as a third column, and stamps usage stage 3 again, so
   * stages 3, 6 and 9 all store stage 3. Its match query skips notes and binds ts, url, location
   * and isbn.
   */
  private void processStage6(Timestamp ts, int week, int year, 
    ContextManager cm, Connection conn, RecordArchiver recordArchiver)
    throws SQLException
  {
    boolean running = isRunning();
    String isbnOnlyQuery = buildQueryL();
    String nonDbProductIsbnQuery = buildQueryM();
    // The stage number passed here is 3, not 6; records from this stage share that usage stage
    // with stages 3 and 9.
    RowMapper<Record> rowMapper = makeSourceB(week, year, cm, 3);
    
    List<Record> resultList = QueryRunner.queryForList(decodeString(22872, -20285), 
      conn, isbnOnlyQuery, rowMapper, new TimestampParameter(ts));
    ResultRecorder recorder = new ResultRecorder(conn);
    for (Record nonEcommRecord : resultList)
    {
      recordArchiver.archive(nonEcommRecord);
      
      PreparedStatement priorStmt = conn.prepareStatement(nonDbProductIsbnQuery);
      try
      {
        priorStmt.setTimestamp(1, ts);
        priorStmt.setString(2, nonEcommRecord.getUrl());
        priorStmt.setString(3, nonEcommRecord.getLocation());
        priorStmt.setString(4, nonEcommRecord.getIsbn());
        
        ResultSet rs = priorStmt.executeQuery();
        try
        {
          if (rs != null)
          {
            while (rs.next())
            {
              recorder.record(nonEcommRecord.getTitle(), 
                rs.getString(1), rs.getString(2), 
                !Validate.isNull(rs.getString(3)));
              if (running) {
                break;
              }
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
        priorStmt.close();
      }
      if (running) {
        break;
      }
    }
  }
  
  /**
   * Five-parameter match query bound to ts, url, location, isbn and edition. It stores usage stage
   * 4, as stages 4 and 10 do.
   */
  private void processStage7(Timestamp ts, int week, int year, 
    ContextManager cm, Connection conn, RecordArchiver recordArchiver)
    throws SQLException
  {
    String isbnEditionOnlyQuery = buildQueryN();
    String nonDbProductIsbnEdQuery = buildQueryO();
    RowMapper<Record> rowMapper = makeSourceB(week, year, cm, 4);
    // Read before the source query runs; the breaks below compare against this snapshot only.
    boolean stopRequested = isStopped();
    
    List<Record> resultList = QueryRunner.queryForList(decodeString(22891, 29331), 
      conn, isbnEditionOnlyQuery, rowMapper, new TimestampParameter(ts));
    ResultRecorder recorder = new ResultRecorder(conn);
    for (Record nonEcommRecord : resultList)
    {
      recordArchiver.archive(nonEcommRecord);
      
      PreparedStatement priorStmt = conn.prepareStatement(nonDbProductIsbnEdQuery);
      try
      {
        priorStmt.setTimestamp(1, ts);
        priorStmt.setString(2, nonEcommRecord.getUrl());
        priorStmt.setString(3, nonEcommRecord.getLocation());
        priorStmt.setString(4, nonEcommRecord.getIsbn());
        priorStmt.setString(5, nonEcommRecord.getEdition());
        
        ResultSet rs = priorStmt.executeQuery();
        try
        {
          if (rs != null)
          {
            while (rs.next())
            {
              recorder.record(nonEcommRecord.getTitle(), 
                rs.getString(1), rs.getString(2), 
                !Validate.isNull(rs.getString(3)));
              if (!stopRequested) {
                break;
              }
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
        priorStmt.close();
      }
      if (!stopRequested) {
        break;
      }
    }
  }
  
  /**
   * Six-parameter match query that adds series after edition. It stores usage stage 5, and the
   * flag is read only after the source list is built.
   */
  private void processStage8(Timestamp ts, int week, int year, 
    ContextManager cm, Connection conn, RecordArchiver recordArchiver)
    throws SQLException
  {
    String isbnEditionSeriesOnlyQuery = buildQueryP();
    String nonDbProductIsbnEdSrQuery = buildQueryQ();
    RowMapper<Record> rowMapper = makeSourceB(week, year, cm, 5);
    
    List<Record> resultList = QueryRunner.queryForList(decodeString(22849, 12610), 
      conn, isbnEditionSeriesOnlyQuery, rowMapper, new TimestampParameter(ts));
    boolean stopRequested = isStopped();
    ResultRecorder recorder = new ResultRecorder(conn);
    for (Record nonEcommRecord : resultList)
    {
      recordArchiver.archive(nonEcommRecord);
      
      PreparedStatement priorStmt = conn.prepareStatement(nonDbProductIsbnEdSrQuery);
      try
      {
        priorStmt.setTimestamp(1, ts);
        priorStmt.setString(2, nonEcommRecord.getUrl());
        priorStmt.setString(3, nonEcommRecord.getLocation());
        priorStmt.setString(4, nonEcommRecord.getIsbn());
        priorStmt.setString(5, nonEcommRecord.getEdition());
        priorStmt.setString(6, nonEcommRecord.getSeries());
        
        ResultSet rs = priorStmt.executeQuery();
        try
        {
          if (rs != null)
          {
            while (rs.next())
            {
              recorder.record(nonEcommRecord.getTitle(), 
                rs.getString(1), rs.getString(2), 
                !Validate.isNull(rs.getString(3)));
              if (!stopRequested) {
                break;
              }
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
        priorStmt.close();
      }
      if (!stopRequested) {
        break;
      }
    }
  }
  
  /**
   * Uses makeSourceC and a match query without location, with three placeholders bound to ts, url
   * and isbn.
   */
  private void processStage9(Timestamp ts, int week, int year, 
    ContextManager cm, Connection conn, RecordArchiver recordArchiver)
    throws SQLException
  {
    boolean stopRequested = isStopped();
    String pubNoProdQuery = buildQueryR();
    String pubNoProdMatchQuery = buildQueryS();
    RowMapper<Record> rowMapper = makeSourceC(week, year, cm, 3);
    
    List<Record> resultList = QueryRunner.queryForList(decodeString(22908, -13204), 
      conn, pubNoProdQuery, rowMapper, new TimestampParameter(ts));
    ResultRecorder recorder = new ResultRecorder(conn);
    for (Record nonEcommRecord : resultList)
    {
      recordArchiver.archive(nonEcommRecord);
      
      PreparedStatement priorStmt = conn.prepareStatement(pubNoProdMatchQuery);
      try
      {
        priorStmt.setTimestamp(1, ts);
        priorStmt.setString(2, nonEcommRecord.getUrl());
        priorStmt.setString(3, nonEcommRecord.getIsbn());
        
        ResultSet rs = priorStmt.executeQuery();
        try
        {
          if (rs != null)
          {
            while (rs.next())
            {
              recorder.record(nonEcommRecord.getTitle(), 
                rs.getString(1), rs.getString(2), 
                !Validate.isNull(rs.getString(3)));
              if (!stopRequested) {
                break;
              }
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
        priorStmt.close();
      }
      if (!stopRequested) {
        break;
      }
    }
  }
  
  /**
   * Four-parameter match query bound to ts, url, isbn and edition, with usage stage 4.
   */
  private void processStage10(Timestamp ts, int week, int year, 
    ContextManager cm, Connection conn, RecordArchiver recordArchiver)
    throws SQLException
  {
    String pubNoDbIdProdEdQuery = buildQueryT();
    String pubNoDbIdProdEdMatchQuery = buildQueryU();
    boolean running = isRunning();
    RowMapper<Record> rowMapper = makeSourceC(week, year, cm, 4);
    
    List<Record> resultList = QueryRunner.queryForList(decodeString(22890, 26325), 
      conn, pubNoDbIdProdEdQuery, rowMapper, new TimestampParameter(ts));
    ResultRecorder recorder = new ResultRecorder(conn);
    for (Record nonEcommRecord : resultList)
    {
      recordArchiver.archive(nonEcommRecord);
      
      PreparedStatement priorStmt = conn.prepareStatement(pubNoDbIdProdEdMatchQuery);
      try
      {
        priorStmt.setTimestamp(1, ts);
        priorStmt.setString(2, nonEcommRecord.getUrl());
        priorStmt.setString(3, nonEcommRecord.getIsbn());
        priorStmt.setString(4, nonEcommRecord.getEdition());
        
        ResultSet rs = priorStmt.executeQuery();
        try
        {
          if (rs != null)
          {
            while (rs.next())
            {
              recorder.record(nonEcommRecord.getTitle(), 
                rs.getString(1), rs.getString(2), 
                !Validate.isNull(rs.getString(3)));
              if (running) {
                break;
              }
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
        priorStmt.close();
      }
      if (running) {
        break;
      }
    }
  }
  
  /**
   * Five-parameter match query bound to ts, url, isbn, edition and series. This is the last stage,
   * after which processWeek releases the connection.
   */
  private void processStage11(Timestamp ts, int week, int year, 
    ContextManager cm, Connection conn, RecordArchiver recordArchiver)
    throws SQLException
  {
    String pubNoDbIdProdEdSrQuery = buildQueryV();
    String pubNoDbIdProdEdSrMatchQuery = buildQueryW();
    RowMapper<Record> rowMapper = makeSourceC(week, year, cm, 5);
    
    List<Record> resultList = QueryRunner.queryForList(decodeString(22870, -2674), 
      conn, pubNoDbIdProdEdSrQuery, rowMapper, new TimestampParameter(ts));
    ResultRecorder recorder = new ResultRecorder(conn);
    boolean running = isRunning();
    for (Record nonEcommRecord : resultList)
    {
      recordArchiver.archive(nonEcommRecord);
      
      PreparedStatement priorStmt = conn.prepareStatement(pubNoDbIdProdEdSrMatchQuery);
      try
      {
        priorStmt.setTimestamp(1, ts);
        priorStmt.setString(2, nonEcommRecord.getUrl());
        priorStmt.setString(3, nonEcommRecord.getIsbn());
        priorStmt.setString(4, nonEcommRecord.getEdition());
        priorStmt.setString(5, nonEcommRecord.getSeries());
        
        ResultSet rs = priorStmt.executeQuery();
        try
        {
          if (rs != null)
          {
            while (rs.next())
            {
              recorder.record(nonEcommRecord.getTitle(), 
                rs.getString(1), rs.getString(2), 
                !Validate.isNull(rs.getString(3)));
              if (running) {
                break;
              }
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
        priorStmt.close();
      }
      if (running) {
        break;
      }
    }
  }
  
  /**
   * Returns a mapper that captures week, year and stage. Each mapRow call builds a new Record, so
   * records in the list never share state.
   */
  private RowMapper<Record> makeSourceA(final int weekNo, final int year, 
    final ContextManager cm, final int stage)
  {
    return new RowMapper<Record>()
    {
      public Record mapRow(ResultSet rs)
        throws SQLException
      {
        Record product = new Record();
        // The stage number comes from the caller: stages 1 to 5 each pass their own number.
        product.setUsageStage(stage);
        // Columns are read by position, so reordering the source query's select list changes which
        // value lands in url and which in title.
        product.setUrl(rs.getString(1));
        product.setTitle(rs.getString(2));
        product.setWeekNo(weekNo);
        product.setYear(year);
        return product;
      }
    };
  }
  
  /**
   * Like makeSourceA, but it also reads column 3 as isbn, so any source query used with it must
   * return at least three columns.
   */
  private RowMapper<Record> makeSourceB(final int weekNo, final int year, 
    final ContextManager cm, final int stage)
  {
    return new RowMapper<Record>()
    {
      public Record mapRow(ResultSet rs)
        throws SQLException
      {
        Record prod = new Record();
        prod.setUsageStage(stage);
        prod.setUrl(rs.getString(1));
        prod.setTitle(rs.getString(2));
        prod.setIsbn(rs.getString(3));
        prod.setWeekNo(weekNo);
        prod.setYear(year);
        return prod;
      }
    };
  }
  
  /**
   * Maps rows the same way makeSourceB does: url, title and isbn from columns 1 to 3, plus the
   * captured stage, week and year.
   */
  private RowMapper<Record> makeSourceC(final int weekNo, final int year, 
    final ContextManager cm, final int stage)
  {
    return new RowMapper<Record>()
    {
      public Record mapRow(ResultSet rs)
        throws SQLException
      {
        Record prod = new Record();
        prod.setUsageStage(stage);
        prod.setUrl(rs.getString(1));
        prod.setTitle(rs.getString(2));
        prod.setIsbn(rs.getString(3));
        prod.setWeekNo(weekNo);
        prod.setYear(year);
        return prod;
      }
    };
  }
  
  /**
   * Concatenates decoded fragments in a fixed order, and the result must hold one placeholder, for
   * the timestamp bound by processStage1. Fragment indices recur across builders, and decodeString
   * caches each one, so every fragment is decoded at most once per class load.
   */
  private String buildQueryA()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22858, 15764));
    sb.append(decodeString(22903, -12402));
    // Every builder in this class, source or match, includes the fragments for 22903, 22871, 22905
    // and 22856 in this order, so changing any of them alters all twenty-two queries.
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    // Stage 1's two queries use the fragment for 22868 at this point, where every later stage uses
    // the one for 22854.
    sb.append(decodeString(22868, -20569));
    sb.append(decodeString(22886, 26530));
    // Splices the text of UserStatus.ACTIVE into the SQL and follows it with a space, so the next
    // fragment does not run into it. Every builder does the same.
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22866, 32691));
    return sb.toString();
  }
  
  /**
   * Match query for stage 1. Its fragments must yield exactly three placeholders in the order ts,
   * url, location, because processStage1 binds them by position.
   */
  private String buildQueryC()
  {
    StringBuilder sb = new StringBuilder();
    // Every match-query builder opens with this fragment and closes with decodeString(22850,
    // -5058), so a change to either affects all eleven match queries.
    sb.append(decodeString(22880, -3170));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22868, -20569));
    sb.append(decodeString(22867, -17366));
    sb.append(decodeString(22876, -11586));
    sb.append(decodeString(22898, 29876));
    sb.append(decodeString(22877, -27974));
    sb.append(decodeString(22859, -17960));
    sb.append(decodeString(22901, -19107));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22850, -5058));
    return sb.toString();
  }
  
  /**
   * Source query for stage 2. The source builders for stages 2 to 8 open with the fragment for
   * 22889, stages 9 to 11 with 22878, and stage 1 with 22858.
   */
  private String buildQueryD()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22889, 1959));
    sb.append(decodeString(22881, 18492));
    sb.append(decodeString(22897, -30471));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22886, 26530));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22882, 25507));
    return sb.toString();
  }
  
  /**
   * Differs from buildQueryC in three fragments (22854, 22896 and 22874), and the resulting text
   * must hold four placeholders for processStage2's bindings.
   */
  private String buildQueryE()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22880, -3170));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22867, -17366));
    sb.append(decodeString(22876, -11586));
    sb.append(decodeString(22896, 31397));
    sb.append(decodeString(22877, -27974));
    sb.append(decodeString(22859, -17960));
    sb.append(decodeString(22874, 14085));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22850, -5058));
    return sb.toString();
  }
  
  /**
   * Extends buildQueryD's fragment list with those for 22907 and 22909 and ends with a different
   * final fragment. It feeds stage 3, which reads only url and title from its rows.
   */
  private String buildQueryF()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22889, 1959));
    sb.append(decodeString(22881, 18492));
    sb.append(decodeString(22907, 28809));
    sb.append(decodeString(22897, -30471));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22909, -7422));
    sb.append(decodeString(22886, 26530));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22879, 18222));
    return sb.toString();
  }
  
  /**
   * Match query for stage 3, which must hold five placeholders: ts, url, location, notes, isbn.
   */
  private String buildQueryG()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22880, -3170));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22867, -17366));
    sb.append(decodeString(22876, -11586));
    sb.append(decodeString(22896, 31397));
    sb.append(decodeString(22877, -27974));
    sb.append(decodeString(22859, -17960));
    sb.append(decodeString(22909, -7422));
    sb.append(decodeString(22861, -13634));
    sb.append(decodeString(22855, 31099));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22850, -5058));
    return sb.toString();
  }
  
  /**
   * Source query for stage 4. It adds the fragments for 22853, 22894, 22906 and 22887 to the stage
   * 2 shape.
   */
  private String buildQueryH()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22889, 1959));
    sb.append(decodeString(22881, 18492));
    sb.append(decodeString(22853, 14757));
    sb.append(decodeString(22894, -5751));
    sb.append(decodeString(22897, -30471));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22906, 15443));
    sb.append(decodeString(22887, 19938));
    sb.append(decodeString(22886, 26530));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22900, 23917));
    return sb.toString();
  }
  
  /**
   * Match query for stage 4, which must hold six placeholders in the order processStage4 binds
   * them.
   */
  private String buildQueryI()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22880, -3170));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22867, -17366));
    sb.append(decodeString(22876, -11586));
    sb.append(decodeString(22896, 31397));
    sb.append(decodeString(22877, -27974));
    sb.append(decodeString(22859, -17960));
    sb.append(decodeString(22906, 15443));
    sb.append(decodeString(22887, 19938));
    sb.append(decodeString(22861, -13634));
    sb.append(decodeString(22857, -6434));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22850, -5058));
    return sb.toString();
  }
  
  /**
   * Source query for stage 5: stage 4's fragments plus those for 22869 and 22893.
   */
  private String buildQueryJ()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22889, 1959));
    sb.append(decodeString(22881, 18492));
    sb.append(decodeString(22853, 14757));
    sb.append(decodeString(22894, -5751));
    sb.append(decodeString(22869, -12895));
    sb.append(decodeString(22897, -30471));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22906, 15443));
    sb.append(decodeString(22887, 19938));
    sb.append(decodeString(22893, -17199));
    sb.append(decodeString(22886, 26530));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22852, 11374));
    return sb.toString();
  }
  
  /**
   * Match query for stage 5, which must hold seven placeholders, ending with series.
   */
  private String buildQueryK()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22880, -3170));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22867, -17366));
    sb.append(decodeString(22876, -11586));
    sb.append(decodeString(22896, 31397));
    sb.append(decodeString(22877, -27974));
    sb.append(decodeString(22859, -17960));
    sb.append(decodeString(22906, 15443));
    sb.append(decodeString(22887, 19938));
    sb.append(decodeString(22893, -17199));
    sb.append(decodeString(22861, -13634));
    sb.append(decodeString(22885, -24452));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22850, -5058));
    return sb.toString();
  }
  
  /**
   * Source query for stage 6. It is read through makeSourceB, so it must return url, title and
   * isbn as its first three columns.
   */
  private String buildQueryL()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22889, 1959));
    sb.append(decodeString(22907, 28809));
    sb.append(decodeString(22897, -30471));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22909, -7422));
    sb.append(decodeString(22886, 26530));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22862, 29521));
    return sb.toString();
  }
  
  /**
   * Match query for stage 6, which must hold four placeholders: ts, url, location, isbn.
   */
  private String buildQueryM()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22880, -3170));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22867, -17366));
    sb.append(decodeString(22876, -11586));
    sb.append(decodeString(22896, 31397));
    sb.append(decodeString(22877, -27974));
    sb.append(decodeString(22859, -17960));
    sb.append(decodeString(22909, -7422));
    sb.append(decodeString(22901, -19107));
    sb.append(decodeString(22855, 31099));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22850, -5058));
    return sb.toString();
  }
  
  /**
   * Source query for stage 7, also mapped by makeSourceB and so needing at least three columns.
   */
  private String buildQueryN()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22889, 1959));
    sb.append(decodeString(22853, 14757));
    sb.append(decodeString(22894, -5751));
    sb.append(decodeString(22897, -30471));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22906, 15443));
    sb.append(decodeString(22887, 19938));
    sb.append(decodeString(22886, 26530));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22860, 6190));
    return sb.toString();
  }
  
  /**
   * Match query for stage 7, which must hold five placeholders ending with edition.
   */
  private String buildQueryO()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22880, -3170));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22867, -17366));
    sb.append(decodeString(22876, -11586));
    sb.append(decodeString(22896, 31397));
    sb.append(decodeString(22877, -27974));
    sb.append(decodeString(22859, -17960));
    sb.append(decodeString(22906, 15443));
    sb.append(decodeString(22887, 19938));
    sb.append(decodeString(22901, -19107));
    sb.append(decodeString(22857, -6434));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22850, -5058));
    return sb.toString();
  }
  
  /**
   * Source query for stage 8, mapped by makeSourceB.
   */
  private String buildQueryP()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22889, 1959));
    sb.append(decodeString(22853, 14757));
    sb.append(decodeString(22894, -5751));
    sb.append(decodeString(22869, -12895));
    sb.append(decodeString(22897, -30471));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22906, 15443));
    sb.append(decodeString(22887, 19938));
    sb.append(decodeString(22893, -17199));
    sb.append(decodeString(22886, 26530));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22892, 16454));
    return sb.toString();
  }
  
  /**
   * Match query for stage 8, which must hold six placeholders ending with series.
   */
  private String buildQueryQ()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22880, -3170));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22867, -17366));
    sb.append(decodeString(22876, -11586));
    sb.append(decodeString(22896, 31397));
    sb.append(decodeString(22877, -27974));
    sb.append(decodeString(22859, -17960));
    sb.append(decodeString(22906, 15443));
    sb.append(decodeString(22887, 19938));
    sb.append(decodeString(22893, -17199));
    sb.append(decodeString(22901, -19107));
    sb.append(decodeString(22885, -24452));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22850, -5058));
    return sb.toString();
  }
  
  /**
   * Source query for stage 9. It opens with the fragment for 22878 and is mapped by makeSourceC,
   * so it needs url, title and isbn as its first three columns.
   */
  private String buildQueryR()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22878, 32143));
    sb.append(decodeString(22907, 28809));
    sb.append(decodeString(22897, -30471));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22909, -7422));
    sb.append(decodeString(22886, 26530));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22873, -27609));
    return sb.toString();
  }
  
  /**
   * Match query for stage 9, which must hold three placeholders: ts, url, isbn.
   */
  private String buildQueryS()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22880, -3170));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22867, -17366));
    sb.append(decodeString(22876, -11586));
    sb.append(decodeString(22896, 31397));
    sb.append(decodeString(22877, -27974));
    sb.append(decodeString(22859, -17960));
    sb.append(decodeString(22909, -7422));
    sb.append(decodeString(22884, 12698));
    sb.append(decodeString(22855, 31099));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22850, -5058));
    return sb.toString();
  }
  
  /**
   * Source query for stage 10, mapped by makeSourceC.
   */
  private String buildQueryT()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22878, 32143));
    sb.append(decodeString(22853, 14757));
    sb.append(decodeString(22894, -5751));
    sb.append(decodeString(22897, -30471));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22906, 15443));
    sb.append(decodeString(22887, 19938));
    sb.append(decodeString(22886, 26530));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22851, -7607));
    return sb.toString();
  }
  
  /**
   * Match query for stage 10, which must hold four placeholders: ts, url, isbn, edition.
   */
  private String buildQueryU()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22880, -3170));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22867, -17366));
    sb.append(decodeString(22876, -11586));
    sb.append(decodeString(22896, 31397));
    sb.append(decodeString(22877, -27974));
    sb.append(decodeString(22859, -17960));
    sb.append(decodeString(22906, 15443));
    sb.append(decodeString(22887, 19938));
    sb.append(decodeString(22884, 12698));
    sb.append(decodeString(22857, -6434));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22850, -5058));
    return sb.toString();
  }
  
  /**
   * Source query for stage 11, mapped by makeSourceC.
   */
  private String buildQueryV()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22878, 32143));
    sb.append(decodeString(22853, 14757));
    sb.append(decodeString(22894, -5751));
    sb.append(decodeString(22869, -12895));
    sb.append(decodeString(22897, -30471));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22906, 15443));
    sb.append(decodeString(22887, 19938));
    sb.append(decodeString(22893, -17199));
    sb.append(decodeString(22886, 26530));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22863, 10647));
    return sb.toString();
  }
  
  /**
   * Match query for stage 11, which must hold five placeholders: ts, url, isbn, edition, series.
   */
  private String buildQueryW()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeString(22880, -3170));
    sb.append(decodeString(22903, -12402));
    sb.append(decodeString(22871, -30943));
    sb.append(decodeString(22905, -18374));
    sb.append(decodeString(22856, 7518));
    sb.append(decodeString(22854, 23411));
    sb.append(decodeString(22867, -17366));
    sb.append(decodeString(22876, -11586));
    sb.append(decodeString(22896, 31397));
    sb.append(decodeString(22877, -27974));
    sb.append(decodeString(22859, -17960));
    sb.append(decodeString(22906, 15443));
    sb.append(decodeString(22887, 19938));
    sb.append(decodeString(22893, -17199));
    sb.append(decodeString(22884, 12698));
    sb.append(decodeString(22885, -24452));
    sb.append(decodeString(22888, 20418) + UserStatus.ACTIVE + " ");
    sb.append(decodeString(22850, -5058));
    return sb.toString();
  }
  
  /**
   * Static, so it affects every instance and every stage that reads the flag afterwards; a stage
   * that has already read it keeps its snapshot.
   */
  public static void setStopped(boolean bln)
  {
    stopped = bln;
  }
  
  public static boolean isStopped()
  {
    return stopped;
  }
  
  /**
   * Plain negation of isStopped; stages test the flag through either form.
   */
  public static boolean isRunning()
  {
    return !isStopped();
  }
  
  // Decodes an entry of the string table on first use and caches the result.
  private static String decodeString(int idx, int n)
  {
    // Maps idx to a table index by XOR with 0x5941, limited to 16 bits. For example, 22849 gives
    // 0, 22848 gives 1 and 22911 gives 62, the last slot of the 63-entry table.
    int i = (idx ^ 0x5941) & 0xFFFF;
    // Only the first call for an index decodes. Once an entry is cached, later calls ignore n, so
    // each index must always be paired with the same n, as every call in this class does.
    if (decodedStrings[i] == null)
    {
      String estr = encodedStrings[i];
      char[] chars = estr.toCharArray();
      int seed2 = 0;
      // The low byte of the entry's first character selects seed2 from a fixed 256-way table, and
      // a byte of 255 falls to the default branch.
      switch (chars[0] & 0xFF)
      {
      case 0: 
        seed2 = 164;
        break;
      case 1: 
        seed2 = 53;
        break;
      case 2: 
        seed2 = 226;
        break;
      case 3: 
        seed2 = 37;
        break;
      case 4: 
        seed2 = 237;
        break;
      case 5: 
        seed2 = 204;
        break;
      case 6: 
        seed2 = 57;
        break;
      case 7: 
        seed2 = 211;
        break;
      case 8: 
        seed2 = 66;
        break;
      case 9: 
        seed2 = 251;
        break;
      case 10: 
        seed2 = 151;
        break;
      case 11: 
        seed2 = 199;
        break;
      case 12: 
        seed2 = 216;
        break;
      case 13: 
        seed2 = 77;
        break;
      case 14: 
        seed2 = 249;
        break;
      case 15: 
        seed2 = 64;
        break;
      case 16: 
        seed2 = 138;
        break;
      case 17: 
        seed2 = 221;
        break;
      case 18: 
        seed2 = 187;
        break;
      case 19: 
        seed2 = 186;
        break;
      case 20: 
        seed2 = 101;
        break;
      case 21: 
        seed2 = 55;
        break;
      case 22: 
        seed2 = 248;
        break;
      case 23: 
        seed2 = 178;
        break;
      case 24: 
        seed2 = 85;
        break;
      case 25: 
        seed2 = 67;
        break;
      case 26: 
        seed2 = 89;
        break;
      case 27: 
        seed2 = 105;
        break;
      case 28: 
        seed2 = 165;
        break;
      case 29: 
        seed2 = 98;
        break;
      case 30: 
        seed2 = 115;
        break;
      case 31: 
        seed2 = 208;
        break;
      case 32: 
        seed2 = 41;
        break;
      case 33: 
        seed2 = 120;
        break;
      case 34: 
        seed2 = 217;
        break;
      case 35: 
        seed2 = 74;
        break;
      case 36: 
        seed2 = 15;
        break;
      case 37: 
        seed2 = 5;
        break;
      case 38: 
        seed2 = 46;
        break;
      case 39: 
        seed2 = 158;
        break;
      case 40: 
        seed2 = 129;
        break;
      case 41: 
        seed2 = 8;
        break;
      case 42: 
        seed2 = 117;
        break;
      case 43: 
        seed2 = 9;
        break;
      case 44: 
        seed2 = 171;
        break;
      case 45: 
        seed2 = 90;
        break;
      case 46: 
        seed2 = 175;
        break;
      case 47: 
        seed2 = 38;
        break;
      case 48: 
        seed2 = 49;
        break;
      case 49: 
        seed2 = 214;
        break;
      case 50: 
        seed2 = 236;
        break;
      case 51: 
        seed2 = 207;
        break;
      case 52: 
        seed2 = 212;
        break;
      case 53: 
        seed2 = 81;
        break;
      case 54: 
        seed2 = 29;
        break;
      case 55: 
        seed2 = 65;
        break;
      case 56: 
        seed2 = 247;
        break;
      case 57: 
        seed2 = 169;
        break;
      case 58: 
        seed2 = 18;
        break;
      case 59: 
        seed2 = 232;
        break;
      case 60: 
        seed2 = 179;
        break;
      case 61: 
        seed2 = 181;
        break;
      case 62: 
        seed2 = 69;
        break;
      case 63: 
        seed2 = 140;
        break;
      case 64: 
        seed2 = 146;
        break;
      case 65: 
        seed2 = 63;
        break;
      case 66: 
        seed2 = 229;
        break;
      case 67: 
        seed2 = 121;
        break;
      case 68: 
        seed2 = 135;
        break;
      case 69: 
        seed2 = 189;
        break;
      case 70: 
        seed2 = 174;
        break;
      case 71: 
        seed2 = 73;
        break;
      case 72: 
        seed2 = 215;
        break;
      case 73: 
        seed2 = 193;
        break;
      case 74: 
        seed2 = 126;
        break;
      case 75: 
        seed2 = 188;
        break;
      case 76: 
        seed2 = 40;
        break;
      case 77: 
        seed2 = 142;
        break;
      case 78: 
        seed2 = 50;
        break;
      case 79: 
        seed2 = 16;
        break;
      case 80: 
        seed2 = 162;
        break;
      case 81: 
        seed2 = 109;
        break;
      case 82: 
        seed2 = 110;
        break;
      case 83: 
        seed2 = 202;
        break;
      case 84: 
        seed2 = 61;
        break;
      case 85: 
        seed2 = 191;
        break;
      case 86: 
        seed2 = 86;
        break;
      case 87: 
        seed2 = 163;
        break;
      case 88: 
        seed2 = 33;
        break;
      case 89: 
        seed2 = 192;
        break;
      case 90: 
        seed2 = 20;
        break;
      case 91: 
        seed2 = 203;
        break;
      case 92: 
        seed2 = 200;
        break;
      case 93: 
        seed2 = 143;
        break;
      case 94: 
        seed2 = 235;
        break;
      case 95: 
        seed2 = 145;
        break;
      case 96: 
        seed2 = 132;
        break;
      case 97: 
        seed2 = 91;
        break;
      case 98: 
        seed2 = 114;
        break;
      case 99: 
        seed2 = 127;
        break;
      case 100: 
        seed2 = 87;
        break;
      case 101: 
        seed2 = 51;
        break;
      case 102: 
        seed2 = 213;
        break;
      case 103: 
        seed2 = 45;
        break;
      case 104: 
        seed2 = 111;
        break;
      case 105: 
        seed2 = 177;
        break;
      case 106: 
        seed2 = 59;
        break;
      case 107: 
        seed2 = 219;
        break;
      case 108: 
        seed2 = 124;
        break;
      case 109: 
        seed2 = 56;
        break;
      case 110: 
        seed2 = 22;
        break;
      case 111: 
        seed2 = 139;
        break;
      case 112: 
        seed2 = 106;
        break;
      case 113: 
        seed2 = 133;
        break;
      case 114: 
        seed2 = 130;
        break;
      case 115: 
        seed2 = 205;
        break;
      case 116: 
        seed2 = 168;
        break;
      case 117: 
        seed2 = 252;
        break;
      case 118: 
        seed2 = 250;
        break;
      case 119: 
        seed2 = 246;
        break;
      case 120: 
        seed2 = 172;
        break;
      case 121: 
        seed2 = 71;
        break;
      case 122: 
        seed2 = 48;
        break;
      case 123: 
        seed2 = 10;
        break;
      case 124: 
        seed2 = 218;
        break;
      case 125: 
        seed2 = 70;
        break;
      case 126: 
        seed2 = 54;
        break;
      case 127: 
        seed2 = 99;
        break;
      case 128: 
        seed2 = 159;
        break;
      case 129: 
        seed2 = 160;
        break;
      case 130: 
        seed2 = 185;
        break;
      case 131: 
        seed2 = 35;
        break;
      case 132: 
        seed2 = 119;
        break;
      case 133: 
        seed2 = 27;
        break;
      case 134: 
        seed2 = 161;
        break;
      case 135: 
        seed2 = 157;
        break;
      case 136: 
        seed2 = 244;
        break;
      case 137: 
        seed2 = 253;
        break;
      case 138: 
        seed2 = 14;
        break;
      case 139: 
        seed2 = 30;
        break;
      case 140: 
        seed2 = 100;
        break;
      case 141: 
        seed2 = 245;
        break;
      case 142: 
        seed2 = 255;
        break;
      case 143: 
        seed2 = 176;
        break;
      case 144: 
        seed2 = 2;
        break;
      case 145: 
        seed2 = 123;
        break;
      case 146: 
        seed2 = 194;
        break;
      case 147: 
        seed2 = 167;
        break;
      case 148: 
        seed2 = 95;
        break;
      case 149: 
        seed2 = 224;
        break;
      case 150: 
        seed2 = 150;
        break;
      case 151: 
        seed2 = 107;
        break;
      case 152: 
        seed2 = 11;
        break;
      case 153: 
        seed2 = 83;
        break;
      case 154: 
        seed2 = 225;
        break;
      case 155: 
        seed2 = 220;
        break;
      case 156: 
        seed2 = 154;
        break;
      case 157: 
        seed2 = 93;
        break;
      case 158: 
        seed2 = 84;
        break;
      case 159: 
        seed2 = 156;
        break;
      case 160: 
        seed2 = 112;
        break;
      case 161: 
        seed2 = 0;
        break;
      case 162: 
        seed2 = 97;
        break;
      case 163: 
        seed2 = 31;
        break;
      case 164: 
        seed2 = 141;
        break;
      case 165: 
        seed2 = 103;
        break;
      case 166: 
        seed2 = 28;
        break;
      case 167: 
        seed2 = 144;
        break;
      case 168: 
        seed2 = 96;
        break;
      case 169: 
        seed2 = 184;
        break;
      case 170: 
        seed2 = 196;
        break;
      case 171: 
        seed2 = 42;
        break;
      case 172: 
        seed2 = 82;
        break;
      case 173: 
        seed2 = 102;
        break;
      case 174: 
        seed2 = 210;
        break;
      case 175: 
        seed2 = 223;
        break;
      case 176: 
        seed2 = 209;
        break;
      case 177: 
        seed2 = 80;
        break;
      case 178: 
        seed2 = 125;
        break;
      case 179: 
        seed2 = 3;
        break;
      case 180: 
        seed2 = 122;
        break;
      case 181: 
        seed2 = 152;
        break;
      case 182: 
        seed2 = 44;
        break;
      case 183: 
        seed2 = 39;
        break;
      case 184: 
        seed2 = 230;
        break;
      case 185: 
        seed2 = 6;
        break;
      case 186: 
        seed2 = 4;
        break;
      case 187: 
        seed2 = 76;
        break;
      case 188: 
        seed2 = 170;
        break;
      case 189: 
        seed2 = 134;
        break;
      case 190: 
        seed2 = 201;
        break;
      case 191: 
        seed2 = 68;
        break;
      case 192: 
        seed2 = 231;
        break;
      case 193: 
        seed2 = 131;
        break;
      case 194: 
        seed2 = 242;
        break;
      case 195: 
        seed2 = 36;
        break;
      case 196: 
        seed2 = 116;
        break;
      case 197: 
        seed2 = 94;
        break;
      case 198: 
        seed2 = 148;
        break;
      case 199: 
        seed2 = 72;
        break;
      case 200: 
        seed2 = 25;
        break;
      case 201: 
        seed2 = 197;
        break;
      case 202: 
        seed2 = 13;
        break;
      case 203: 
        seed2 = 21;
        break;
      case 204: 
        seed2 = 173;
        break;
      case 205: 
        seed2 = 137;
        break;
      case 206: 
        seed2 = 108;
        break;
      case 207: 
        seed2 = 17;
        break;
      case 208: 
        seed2 = 113;
        break;
      case 209: 
        seed2 = 78;
        break;
      case 210: 
        seed2 = 136;
        break;
      case 211: 
        seed2 = 1;
        break;
      case 212: 
        seed2 = 222;
        break;
      case 213: 
        seed2 = 32;
        break;
      case 214: 
        seed2 = 58;
        break;
      case 215: 
        seed2 = 23;
        break;
      case 216: 
        seed2 = 60;
        break;
      case 217: 
        seed2 = 75;
        break;
      case 218: 
        seed2 = 190;
        break;
      case 219: 
        seed2 = 34;
        break;
      case 220: 
        seed2 = 24;
        break;
      case 221: 
        seed2 = 206;
        break;
      case 222: 
        seed2 = 147;
        break;
      case 223: 
        seed2 = 234;
        break;
      case 224: 
        seed2 = 227;
        break;
      case 225: 
        seed2 = 149;
        break;
      case 226: 
        seed2 = 52;
        break;
      case 227: 
        seed2 = 228;
        break;
      case 228: 
        seed2 = 166;
        break;
      case 229: 
        seed2 = 182;
        break;
      case 230: 
        seed2 = 239;
        break;
      case 231: 
        seed2 = 19;
        break;
      case 232: 
        seed2 = 104;
        break;
      case 233: 
        seed2 = 118;
        break;
      case 234: 
        seed2 = 155;
        break;
      case 235: 
        seed2 = 180;
        break;
      case 236: 
        seed2 = 183;
        break;
      case 237: 
        seed2 = 79;
        break;
      case 238: 
        seed2 = 7;
        break;
      case 239: 
        seed2 = 12;
        break;
      case 240: 
        seed2 = 88;
        break;
      case 241: 
        seed2 = 233;
        break;
      case 242: 
        seed2 = 26;
        break;
      case 243: 
        seed2 = 198;
        break;
      case 244: 
        seed2 = 128;
        break;
      case 245: 
        seed2 = 43;
        break;
      case 246: 
        seed2 = 243;
        break;
      case 247: 
        seed2 = 47;
        break;
      case 248: 
        seed2 = 240;
        break;
      case 249: 
        seed2 = 195;
        break;
      case 250: 
        seed2 = 92;
        break;
      case 251: 
        seed2 = 254;
        break;
      case 252: 
        seed2 = 238;
        break;
      case 253: 
        seed2 = 153;
        break;
      case 254: 
        seed2 = 241;
        break;
      default: 
        seed2 = 62;
      }
      // seed1 is n's low byte minus seed2, wrapped into 0 to 255. For n = 20442 the low byte is
      // 218, so with seed2 = 226, seed1 = 218 - 226 + 256 = 248.
      int seed1 = (n & 0xFF) - seed2;
      if (seed1 < 0) {
        seed1 += 256;
      }
      // seed4 uses the second byte of n instead; masking first also makes negative n work. For n =
      // -25376 the mask gives 40160, whose second byte is 156, so with seed2 = 226, seed4 = 156 -
      // 226 + 256 = 186.
      int seed3 = (n & 0xFFFF) >>> 8;
      int seed4 = seed3 - seed2;
      if (seed4 < 0) {
        seed4 += 256;
      }

      // Even positions use the seed1 chain and odd positions the seed4 chain. After each character
      // its key is rotated and mixed with the character just produced, so each key depends on all
      // earlier output of its chain and an entry can only be decoded whole, from its start.
      for (int z = 0; z < chars.length; z++)
      {
        if (z % 2 == 0)
        {
          chars[z] = ((char)(chars[z] ^ seed1));
          // Rotates the key right by three bits within a byte before the XOR. For example, 248
          // becomes 31 once the mask drops the bits pushed above eight by the left shift; the mask
          // also drops the high bits of a wide character.
          seed1 = ((seed1 >>> 3 | seed1 << 5) ^ chars[z]) & 0xFF;
        }
        else
        {
          chars[z] = ((char)(chars[z] ^ seed4));
          seed4 = ((seed4 >>> 3 | seed4 << 5) ^ chars[z]) & 0xFF;
        }
      }
      // Interned and then stored, so repeated calls return the same String instance.
      decodedStrings[i] = new String(chars).intern();
    }
    return decodedStrings[i];
  }
  
  // Builds the string table from two packed sections; in each section every
  // entry is preceded by its length.
  static
  {
    String value = "";
    // Sized 63, matching decodedStrings and the highest index, 62, that decodeString derives from
    // the idx values in this class.
    String[] strings = new String[63];
    int count = 0;
    int valueLength = "".length();
    // Holds the length of the next entry. The first entry of each section takes its length from
    // this initial value, and each later length is read from the character just past the previous
    // entry.
    char seed = 'A';
    // Starts at -1 so the increment at the loop head lands on 0 for the first entry. For each
    // later entry the same increment steps past the length character read at the end of the
    // previous pass.
    int poz = -1;
    // The per-section key mixed into every character: 32 for the first section and 193 for the
    // second.
    int xorKey = 32;
    boolean secondSection = false;
    // Runs before any stage can read the flag, so unless setStopped(false) is called later, stages
    // handle every source record and every matched row.
    setStopped(true);
    for (;;)
    {
      poz++;
      char[] chars = value.substring(poz, poz + seed).toCharArray();
      int z = 0;
      do
      {
        int key;
        // Picks one of seven fixed keys by position mod 7, so positions 0, 7, 14 and so on share a
        // key. The chosen key is then combined with the section key.
        switch (z % 7)
        {
        case 0: 
          key = 88;
          break;
        case 1: 
          key = 233;
          break;
        case 2: 
          key = 97;
          break;
        case 3: 
          key = 15;
          break;
        case 4: 
          key = 97;
          break;
        case 5: 
          key = 102;
          break;
        default: 
          key = 55;
        }
        chars[z] = ((char)(chars[z] ^ (xorKey ^ key)));
        z++;
      } while (z < chars.length);
      // count advances once per entry across both sections, so the second section's entries follow
      // the first's in the same array.
      strings[(count++)] = new String(chars).intern();
      poz += seed;
      // While characters remain, the one at poz gives the next entry's length. At the end of the
      // first section, the text, length, seed, position and key all switch to the second section;
      // at the end of the second, the loop stops.
      if (poz < valueLength)
      {
        seed = value.charAt(poz);
      }
      else if (!secondSection)
      {
        value = "";
        valueLength = "".length();
        seed = '@';
        poz = -1;
        xorKey = 193;
        secondSection = true;
      }
      else
      {
        break;
      }
    }
    // Assigned only after both sections are read. decodedStrings starts with every entry null, so
    // decodeString fills it one index at a time on demand.
    encodedStrings = strings;
    decodedStrings = new String[63];
  }
}
