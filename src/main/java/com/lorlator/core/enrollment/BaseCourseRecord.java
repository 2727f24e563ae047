package com.lorlator.core.enrollment;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;

/**
 * The part of a course record that identifies a user's enrollment: the record, its course, variant and section,
 * its duration, the module that delivers it, its participant collection and campus, its priority and time stamp,
 * and its status.
 */
public class BaseCourseRecord {

	public String id;
	public String crsId;
	public String var;
	public String section;
	public int duration;
	public Module service;
	public String partColl;
	public String campusId;
	public Integer priority;
	public java.sql.Timestamp timestamp;
	public CourseStatus status;

	public BaseCourseRecord(String id, String crsId, String var, String section, int duration, Module service,
			String partColl, String campusId, Integer priority, java.sql.Timestamp timestamp, CourseStatus status) {
		this.id = id;
		this.crsId = crsId;
		this.var = var;
		this.section = section;
		this.duration = duration;
		this.service = service;
		this.partColl = partColl;
		this.campusId = campusId;
		this.priority = priority;
		this.timestamp = timestamp;
		this.status = status;
	}
}
