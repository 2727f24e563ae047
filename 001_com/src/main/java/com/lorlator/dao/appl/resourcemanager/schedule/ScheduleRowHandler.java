/*
 * Turns each row of a query into a ScheduleEntry and appends it to a list in a caller-supplied
 * map, so rows whose ScheduleGroupKey the map treats as equal share one list. The caller also
 * supplies the connection, which must stay open while rows are processed because booked dates are
 * loaded for each row.
 */
package com.lorlator.dao.appl.resourcemanager.schedule;

import com.lorlator.db.ResultSetReader;
import com.lorlator.hierarchy.RowCallback;
import com.lorlator.appl.navigation.AudienceType;
import com.lorlator.appl.resource.schedule.ScheduleEntry;
import com.lorlator.appl.resource.schedule.ScheduleGroupKey;
import com.lorlator.appl.resource.schedule.CourseUserMatcher;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

final class ScheduleRowHandler
  implements RowCallback
{
  final HashMap groups;
  final Connection connection;

  ScheduleRowHandler(HashMap paramHashMap, Connection paramConnection)
  {
    this.groups = paramHashMap;
    this.connection = paramConnection;
  }

  @Override
  public final void processRow(ResultSet rs) throws SQLException {
    // Columns are read by position, so the query's select list must keep this order from 1 to 14.
    String siteId = ResultSetReader.getString(rs, 1);
    String siteName = ResultSetReader.getString(rs, 2);
    int groupIndex = ResultSetReader.getInt(rs, 3, 0);
    String resourceId = ResultSetReader.getString(rs, 4);
    String timeSlot = ResultSetReader.getString(rs, 5);
    String category = ResultSetReader.getString(rs, 6);
    String description = ResultSetReader.getString(rs, 7);
    Timestamp startTime = ResultSetReader.getTimestamp(rs, 8, null);
    Timestamp endTime = ResultSetReader.getTimestamp(rs, 9, null);
    String department = ResultSetReader.getString(rs, 10);
    String dateRange = ResultSetReader.getString(rs, 11);
    // This is not a column but a snapshot of Condition's flags, which is consulted only when a new
    // group is created below.
    int[] courseIds = Condition.flags();
    int visitorCount = ResultSetReader.getInt(rs, 12, 0);
    AudienceType audienceType = AudienceType.fromCode(ResultSetReader.getInt(rs, 13, 0));
    String pageLabel = ResultSetReader.getString(rs, 14);
    // Only the resource id and the group name built from site id, site name and group index vary
    // between rows; every other key part is fixed.
    ScheduleGroupKey groupKey = new ScheduleGroupKey(resourceId, Condition.groupName(siteId, siteName, groupIndex), "", null, resourceId, "", "");

    List<ScheduleEntry> scheduleList = (List)this.groups.get(groupKey);
    // The first row for a key stores an empty list, and later rows with an equal key append to
    // that same list.
    if (scheduleList == null) {
      scheduleList = new ArrayList();
      this.groups.put(groupKey, scheduleList);
      if (courseIds != null)
      {
        scheduleList = (List)this.groups.get(groupKey);
      }
    }
    List bookedDates = Condition.loadBookedDates(this.connection, department);
    ScheduleEntry schedule = new ScheduleEntry(pageLabel, department, dateRange, "", timeSlot, category, description, startTime, endTime, siteId, "", groupIndex, visitorCount, Condition.audienceValue(audienceType), bookedDates, CourseUserMatcher.TEACHING_SCHEDULE, false, false, "", new TreeMap(), "", audienceType);

    scheduleList.add(schedule);
    // Only when a view context is current are the flags replaced with five zeros, and this happens
    // after the entry is added.
    if (ViewContext.current() != null) {
      Condition.setFlags(new int[5]);
    }
  }
}
