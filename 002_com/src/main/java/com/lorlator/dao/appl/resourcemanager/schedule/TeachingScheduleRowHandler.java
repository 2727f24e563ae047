package com.lorlator.dao.appl.resourcemanager.schedule;

import com.lorlator.appl.resource.schedule.ConditionOperator;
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
import java.util.TreeMap;

final class TeachingScheduleRowHandler implements RowProcessor
{

  @Override
  public final void processRow(ResultSet resultSet)throws SQLException
  {
    String ownerId = ResultSets.getString(resultSet, 1);
    String ownerType = ResultSets.getString(resultSet, 2);
    int ownerIndex = ResultSets.getInt(resultSet, 3, 0);
    String resourceId = ResultSets.getString(resultSet, 4);
    String description = ResultSets.getString(resultSet, 5);
    String location = ResultSets.getString(resultSet, 6);
    String notes = ResultSets.getString(resultSet, 7);
    Timestamp startTime = ResultSets.getTimestamp(resultSet, 8, null);
    Timestamp endTime = ResultSets.getTimestamp(resultSet, 9, null);
    boolean flag = DynamicAttributeMapper.isPrimaryFlag();
    String sessionId = ResultSets.getString(resultSet, 10);
    String sessionName = ResultSets.getString(resultSet, 11);
    int sessionNumber = ResultSets.getInt(resultSet, 12, 0);
    PromptMode promptMode = PromptMode.fromCode(ResultSets.getInt(resultSet, 13, 0));
    String scheduleId = ResultSets.getString(resultSet, 14);
    ScheduleKey scheduleKey = new ScheduleKey(resourceId, DynamicAttributeMapper.buildKey(ownerId, ownerType, ownerIndex), "", null, resourceId, "", "");
    List schedules;
    TeachingSchedule teachingSchedule;
    if (this.schedulesByKey.get(scheduleKey) == null)
    {
       schedules = new ArrayList();
      this.schedulesByKey.put(scheduleKey, schedules);
      if (flag) {
        schedules = (List)this.schedulesByKey.get(scheduleKey);
      }
    }
    else
    {
      schedules = (List)this.schedulesByKey.get(scheduleKey);
    }
    List attributes = DynamicAttributeMapper.findAttributes(this.connection, sessionId);
    teachingSchedule = new TeachingSchedule(scheduleId,
    		sessionId, 
    		sessionName, "", 
    		description, 
    		location, 
    		notes, 
    		startTime, 
    		endTime, 
    		ownerId, "", 
    		ownerIndex, sessionNumber, 
    		DynamicAttributeMapper.toPromptValue(promptMode),
    		attributes, 
    		ConditionOperator.TEACHING_SCHEDULE, 
    		false, 
    		false, "", new TreeMap(), "",
    		        promptMode);
    schedules.add(teachingSchedule);
    
      if (ViewContext.getCurrent() == null) {
        DynamicAttributeMapper.setPrimaryFlag(!flag);
      }
    
  }

  TeachingScheduleRowHandler(HashMap schedulesByKey, Connection connection)
  {
    this.schedulesByKey = schedulesByKey;
    this.connection = connection;
  }

  final HashMap schedulesByKey;
  final Connection connection;
}
