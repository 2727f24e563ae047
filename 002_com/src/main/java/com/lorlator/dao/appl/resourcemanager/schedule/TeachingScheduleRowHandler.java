/*
 * Groups schedule rows into lists under ScheduleKey, in the same way as ResourceRowHandler, but
 * for 14-column rows. Each key is built from the resource id plus an owner key that
 * DynamicAttributeMapper derives from owner id, type and index. The remaining text fields of the
 * key are empty. Each row becomes a TeachingSchedule, with several fixed arguments, and is
 * appended to its key's list. After each row, the primary flag held by DynamicAttributeMapper may
 * be toggled, which changes what the next row reads.
 */
package com.lorlator.dao.appl.resourcemanager.schedule;

import com.lorlator.appl.resource.schedule.ConditionOperator;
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
import java.util.TreeMap;

final class TeachingScheduleRowHandler implements RowProcessor
{

  @Override
  public final void processRow(ResultSet resultSet)throws SQLException
  {
    String ownerId = ResultSetReader.getString(resultSet, 1);
    String ownerType = ResultSetReader.getString(resultSet, 2);
    int ownerIndex = ResultSetReader.getInt(resultSet, 3, 0);
    String resourceId = ResultSetReader.getString(resultSet, 4);
    String description = ResultSetReader.getString(resultSet, 5);
    String location = ResultSetReader.getString(resultSet, 6);
    String notes = ResultSetReader.getString(resultSet, 7);
    Timestamp startTime = ResultSetReader.getTimestamp(resultSet, 8, null);
    Timestamp endTime = ResultSetReader.getTimestamp(resultSet, 9, null);
    boolean flag = DynamicAttributeMapper.isPrimaryFlag();
    String sessionId = ResultSetReader.getString(resultSet, 10);
    String sessionName = ResultSetReader.getString(resultSet, 11);
    int sessionNumber = ResultSetReader.getInt(resultSet, 12, 0);
    PromptMode promptMode = PromptMode.fromCode(ResultSetReader.getInt(resultSet, 13, 0));
    String scheduleId = ResultSetReader.getString(resultSet, 14);
    // resourceId fills both the id and the name slot. So rows with the same resource and the same
    // owner id, type and index share one list, whatever their session.
    ScheduleKey scheduleKey = new ScheduleKey(resourceId, DynamicAttributeMapper.buildKey(ownerId, ownerType, ownerIndex), "", null, resourceId, "", "");
    List schedules;
    TeachingSchedule teachingSchedule;
    if (this.schedulesByKey.get(scheduleKey) == null)
    {
       schedules = new ArrayList();
      this.schedulesByKey.put(scheduleKey, schedules);
      if (flag) {
        // Reading the list back returns the list just stored, so the flag does not change which
        // list receives the schedule.
        schedules = (List)this.schedulesByKey.get(scheduleKey);
      }
    }
    else
    {
      schedules = (List)this.schedulesByKey.get(scheduleKey);
    }
    // Attributes are looked up by session id here, while ResourceRowHandler uses its
    // attribute-owner column.
    List attributes = DynamicAttributeMapper.findAttributes(this.connection, sessionId);
    // Fixed arguments include ConditionOperator.TEACHING_SCHEDULE, two false flags, several empty
    // strings and a new empty TreeMap for each schedule. promptMode is passed both as is and
    // converted through toPromptValue.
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
    // No null check is needed here, since a constructor result is added.
    schedules.add(teachingSchedule);
    
      if (ViewContext.getCurrent() == null) {
        // With no current ViewContext, the flag flips on every row. For example, starting false,
        // row one sets it true and row two sets it false again.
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
