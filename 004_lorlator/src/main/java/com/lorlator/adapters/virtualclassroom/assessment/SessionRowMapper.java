/*
 * Maps the current ResultSet row to a SessionRecord by reading eleven columns by position. The
 * columns are: title, society id, an attribute type, class id, user id, outcome status, timestamp,
 * completed time, two score URLs and a numeric course status. The query's select list must keep
 * this order.
 */
package com.lorlator.adapters.virtualclassroom.assessment;

import com.lorlator.aicc.model.status.AttributeTypeMap;
import com.lorlator.adapters.virtualclassroom.assessment.data.record.SessionRecord;
import com.lorlator.aicc.model.status.OutcomeStatus;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class SessionRowMapper
  implements RowMapper<SessionRecord>
{
  final Entity owner;
  
  SessionRowMapper(Entity owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final SessionRecord mapRow(ResultSet rs)
    throws SQLException
  {
    String title = rs.getString(1);
    int societyId = rs.getInt(2);
    AttributeTypeMap id = AttributeTypeMap.fromString(rs.getString(3));
    String classId = rs.getString(4);
    String userId = rs.getString(5);
    // The raw strings are converted through fromString and the int through fromValue, so an
    // unmatched value is handled however those methods handle it.
    OutcomeStatus status = OutcomeStatus.fromString(rs.getString(6));
    Timestamp timestamp = rs.getTimestamp(7);
    String completedTime = rs.getString(8);
    String learningScoreUrl = rs.getString(9);
    String completedScoreUrl = rs.getString(10);
    // getInt returns 0 for an SQL NULL, so a null status column reaches fromValue as 0.
    CourseStatus systemStatus = CourseStatus.fromValue(rs.getInt(11));
    
    return new SessionRecord(title, societyId, id, classId, userId, status, timestamp, completedTime, learningScoreUrl, 
      completedScoreUrl, systemStatus);
  }
}
