package com.lorlator.dao.appl.resourcemanager.schedule;

import com.lorlator.appl.resource.schedule.ScheduleKey;
import com.lorlator.appl.resource.schedule.TeachingSchedule;
import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.db.ResultSets;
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
    String resourceId = ResultSets.getString(resultSet, 1);
    String ownerKey = ResultSets.getString(resultSet, 2);
    boolean flag = DynamicAttributeMapper.isSecondaryFlag();
    String keyCode = ResultSets.getString(resultSet, 3);
    String scheduleId = ResultSets.getString(resultSet, 4);
    String sessionId = ResultSets.getString(resultSet, 5);
    String sessionName = ResultSets.getString(resultSet, 6);
    String description = ResultSets.getString(resultSet, 7);
    int sessionNumber = ResultSets.getInt(resultSet, 8, 0);
    Timestamp startTime = ResultSets.getTimestamp(resultSet, 9, null);
    Timestamp endTime = ResultSets.getTimestamp(resultSet, 10, null);
    Timestamp openTime = ResultSets.getTimestamp(resultSet, 11, null);
    Timestamp closeTime = ResultSets.getTimestamp(resultSet, 12, null);
    String location = ResultSets.getString(resultSet, 13);
    int seatCount = ResultSets.getInt(resultSet, 14, 0);
    String instructorId = ResultSets.getString(resultSet, 15);
    int status = ResultSets.getInt(resultSet, 16, 0);
    String attributeOwnerId = ResultSets.getString(resultSet, 17);
    String category = ResultSets.getString(resultSet, 18);
    int ownerIndex = ResultSets.getInt(resultSet, 19, 0);
    PromptMode promptMode = PromptMode.fromCode(ResultSets.getInt(resultSet, 20, 0));
    String notes = ResultSets.getString(resultSet, 21);
    String resourceName = ResultSets.getString(resultSet, 22);
    String resourceType = ResultSets.getString(resultSet, 23);
    String resourceCode = ResultSets.getString(resultSet, 24);
    ScheduleKey scheduleKey = new ScheduleKey(resourceId, ownerKey, keyCode, null, resourceName, resourceType, resourceCode);
    Object schedules;
    if (this.schedulesByKey.get(scheduleKey) == null)
    {
       schedules = new ArrayList();
      this.schedulesByKey.put(scheduleKey, schedules);
      if (!flag) {
        ViewContext.setArguments(new String[1]);
        schedules = (List)this.schedulesByKey.get(scheduleKey);
      }
    }
    else
    {
      schedules = (List)this.schedulesByKey.get(scheduleKey);
    }
    TeachingSchedule schedule = DynamicAttributeMapper.createSchedule(scheduleId, sessionId, sessionName, description, sessionNumber, startTime, endTime, openTime, closeTime, location, seatCount, instructorId, status, attributeOwnerId, category, ownerIndex, promptMode, notes, DynamicAttributeMapper.findAttributes(this.connection, attributeOwnerId));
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

  final HashMap schedulesByKey;
  final Connection connection;
}
