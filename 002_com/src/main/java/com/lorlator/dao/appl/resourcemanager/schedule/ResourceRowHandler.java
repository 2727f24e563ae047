/*
 * Groups database rows into lists of TeachingSchedule objects, keyed by ScheduleKey, inside a
 * HashMap the caller owns. Each processRow call reads 24 columns by position and builds a key from
 * the resource and owner columns. The first time a key appears, it creates that key's list. It
 * then appends a schedule built by DynamicAttributeMapper, with attributes looked up on the shared
 * connection for the row's attribute-owner column. Both the map and the connection come from the
 * constructor, and the caller reads the filled map afterwards.
 */
package com.lorlator.dao.appl.resourcemanager.schedule;

import com.lorlator.appl.resource.schedule.ScheduleKey;
import com.lorlator.appl.resource.schedule.TeachingSchedule;
import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ResourceRowHandler implements RowProcessor
{

  @Override
  public final void processRow(ResultSet resultSet)throws SQLException
  {
    String resourceId = ResultSetReader.getString(resultSet, 1);
    String ownerKey = ResultSetReader.getString(resultSet, 2);
    // The flag matters only when a new key is created: if it is false, ViewContext.setArguments is
    // called with a one-element array.
    boolean flag = DynamicAttributeMapper.isSecondaryFlag();
    String keyCode = ResultSetReader.getString(resultSet, 3);
    String scheduleId = ResultSetReader.getString(resultSet, 4);
    String sessionId = ResultSetReader.getString(resultSet, 5);
    String sessionName = ResultSetReader.getString(resultSet, 6);
    String description = ResultSetReader.getString(resultSet, 7);
    // For numeric and timestamp columns the last argument is passed to ResultSetReader as the
    // fallback value: 0 for ints and null for timestamps.
    int sessionNumber = ResultSetReader.getInt(resultSet, 8, 0);
    Timestamp startTime = ResultSetReader.getTimestamp(resultSet, 9, null);
    Timestamp endTime = ResultSetReader.getTimestamp(resultSet, 10, null);
    Timestamp openTime = ResultSetReader.getTimestamp(resultSet, 11, null);
    Timestamp closeTime = ResultSetReader.getTimestamp(resultSet, 12, null);
    String location = ResultSetReader.getString(resultSet, 13);
    int seatCount = ResultSetReader.getInt(resultSet, 14, 0);
    String instructorId = ResultSetReader.getString(resultSet, 15);
    int status = ResultSetReader.getInt(resultSet, 16, 0);
    String attributeOwnerId = ResultSetReader.getString(resultSet, 17);
    String category = ResultSetReader.getString(resultSet, 18);
    int ownerIndex = ResultSetReader.getInt(resultSet, 19, 0);
    PromptMode promptMode = PromptMode.fromCode(ResultSetReader.getInt(resultSet, 20, 0));
    String notes = ResultSetReader.getString(resultSet, 21);
    String resourceName = ResultSetReader.getString(resultSet, 22);
    String resourceType = ResultSetReader.getString(resultSet, 23);
    String resourceCode = ResultSetReader.getString(resultSet, 24);
    // The fourth key field is always null. Rows share a list only when ScheduleKey equality treats
    // their other six fields as equal.
    ScheduleKey scheduleKey = new ScheduleKey(resourceId, ownerKey, keyCode, null, resourceName, resourceType, resourceCode);
    Object schedules;
    // A key that is absent, or that maps to null, gets a fresh list, which replaces any null
    // entry.
    if (this.schedulesByKey.get(scheduleKey) == null)
    {
       schedules = new ArrayList();
      this.schedulesByKey.put(scheduleKey, schedules);
      if (!flag) {
        ViewContext.setArguments(new String[1]);
        // Reading the list back right after the put returns the list just stored, so schedules
        // ends up as that new list on both branches.
        schedules = (List)this.schedulesByKey.get(scheduleKey);
      }
    }
    else
    {
      schedules = (List)this.schedulesByKey.get(scheduleKey);
    }
    // findAttributes is called once per row, using the attribute-owner column rather than the
    // session id.
    TeachingSchedule schedule = DynamicAttributeMapper.createSchedule(scheduleId, sessionId, sessionName, description, sessionNumber, startTime, endTime, openTime, closeTime, location, seatCount, instructorId, status, attributeOwnerId, category, ownerIndex, promptMode, notes, DynamicAttributeMapper.findAttributes(this.connection, attributeOwnerId));
    // If createSchedule returns null, the row still leaves its key in the map, possibly with an
    // empty list.
    if (schedule != null)
    {
      ((List)schedules).add(schedule);
    }
  }

  ResourceRowHandler(HashMap schedulesByKey, Connection connection)
  {
    this.schedulesByKey = schedulesByKey;
    this.connection = connection;
  }

  /**
   * Raw types: values are cast to List when read, so anything else put under a key would fail at
   * the cast.
   */
  final HashMap schedulesByKey;
  final Connection connection;
}
