/*
 * Turns each row of a 24-column query into a ScheduleEntry and files it in a caller-supplied map
 * of lists. The map is keyed by a ScheduleGroupKey built from site id, site name, visibility,
 * review status, category and description. Condition.createEntry builds each entry, and a null
 * result drops the row. The caller also supplies the connection, which is used for every row to
 * load booked dates, so it must stay open until processing ends.
 */
package com.lorlator.dao.appl.resourcemanager.schedule;

import com.lorlator.db.ResultSetReader;
import com.lorlator.hierarchy.RowCallback;
import com.lorlator.appl.navigation.AudienceType;
import com.lorlator.appl.resource.schedule.ScheduleEntry;
import com.lorlator.appl.resource.schedule.ScheduleGroupKey;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class SectionRowHandler
  implements RowCallback
{
  final HashMap groups;
  final Connection connection;
  /**
   * Built once when the class initializes and passed to ViewContext.record each time a new group
   * appears while Condition's flags are non-null.
   */
  private static final String key = decode("".toCharArray());

  // XOR-decodes an obfuscated constant with the class's rotating key
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 135;
          break;
        case 1:
          mask = 243;
          break;
        case 2:
          mask = 151;
          break;
        case 3:
          mask = 227;
          break;
        case 4:
          mask = 187;
          break;
        case 5:
          mask = 103;
          break;
        default:
          mask = 115;
          break;
      }
      chars[i] = (char)(chars[i] ^ (63 ^ mask));
    }
    return new String(chars).intern();
  }

  SectionRowHandler(HashMap paramHashMap, Connection paramConnection)
  {
    this.groups = paramHashMap;
    this.connection = paramConnection;
  }

  @Override
  public final void processRow(ResultSet rs) throws SQLException {
    // Columns are read by position; a group index is read from both column 8 and column 16, and
    // the two values are kept separate.
    String siteId = ResultSetReader.getString(rs, 1);
    String siteName = ResultSetReader.getString(rs, 2);
    String visibility = ResultSetReader.getString(rs, 3);
    String specialtyName = ResultSetReader.getString(rs, 4);
    String domainName = ResultSetReader.getString(rs, 5);
    String collegeName = ResultSetReader.getString(rs, 6);
    String departmentName = ResultSetReader.getString(rs, 7);
    int groupIndex = ResultSetReader.getInt(rs, 8, 0);
    Timestamp startTime = ResultSetReader.getTimestamp(rs, 9, null);
    Timestamp endTime = ResultSetReader.getTimestamp(rs, 10, null);
    Timestamp enrollDeadline = ResultSetReader.getTimestamp(rs, 11, null);
    Timestamp dropDeadline = ResultSetReader.getTimestamp(rs, 12, null);
    String location = ResultSetReader.getString(rs, 13);
    int capactiy = ResultSetReader.getInt(rs, 14, 0);
    String major = ResultSetReader.getString(rs, 15);
    int groupIndex2 = ResultSetReader.getInt(rs, 16, 0);
    // This is not a column; Condition's flags are read here and only decide whether a new group is
    // recorded.
    int[] courseIds = Condition.flags();
    String department = ResultSetReader.getString(rs, 17);
    String resourceId = ResultSetReader.getString(rs, 18);
    int likeRecord = ResultSetReader.getInt(rs, 19, 0);
    AudienceType audienceType = AudienceType.fromCode(ResultSetReader.getInt(rs, 20, 0));
    String pageLabel = ResultSetReader.getString(rs, 21);

    // Columns 22 to 24 join columns 1 to 3 in the group key, and the key's fourth part is always
    // null.
    String reviewStatus = ResultSetReader.getString(rs, 22);
    String category = ResultSetReader.getString(rs, 23);
    String description = ResultSetReader.getString(rs, 24);
    ScheduleGroupKey groupKey = new ScheduleGroupKey(siteId, siteName, visibility, null, reviewStatus, category, description);

    List scheduleList = (List)this.groups.get(groupKey);
    if (scheduleList == null) {
      scheduleList = new ArrayList();
      this.groups.put(groupKey, scheduleList);
      if (courseIds != null)
      {
        ViewContext.record(key);
        scheduleList = (List)this.groups.get(groupKey);
      }
    }

    // Booked dates are loaded before createEntry, so the query runs even for rows that are then
    // dropped.
    ScheduleEntry schedule = Condition.createEntry(specialtyName, domainName, collegeName, departmentName, groupIndex, startTime, endTime, enrollDeadline, dropDeadline, location, capactiy, major, groupIndex2, department, resourceId, likeRecord, audienceType, pageLabel, Condition.loadBookedDates(this.connection, department));

    // A null entry is skipped, but any list created above for a new key stays in the map; if every
    // row for a key yields null, the map holds that key with an empty list.
    if (schedule != null)
      scheduleList.add(schedule); 
  }
}
