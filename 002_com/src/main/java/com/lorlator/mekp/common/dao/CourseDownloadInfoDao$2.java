/*
 * Turns each result-set row into a CourseDownloadInfo for one course, adding the course id given
 * at construction to the user id, timestamp and learning progress read from the row.
 */
package com.lorlator.mekp.common.dao;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class CourseDownloadInfoDao$2 implements RowMapper<CourseDownloadInfoDao.CourseDownloadInfo>
{
  
  final String courseId;
  
  final CourseDownloadInfoDao dao;
  
  CourseDownloadInfoDao$2(CourseDownloadInfoDao dao, String courseId)
  {
    this.dao = dao;this.courseId = courseId;
  }
  
  @Override
  public final CourseDownloadInfoDao.CourseDownloadInfo mapRow(ResultSet rs)
    throws SQLException
  {
	  // Columns are read by position, so the query must select user id, timestamp and progress in
	  // that order.
	  String userId=rs.getString(1);
	  Timestamp timestamp= rs.getTimestamp(2);
	  String learningProgress=rs.getString(3);
    return new  CourseDownloadInfoDao.CourseDownloadInfo(this.courseId,userId,timestamp,learningProgress);
  }
}
