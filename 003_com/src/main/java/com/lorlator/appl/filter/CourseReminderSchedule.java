/*
 * Specializes ReminderSchedule for course references and reads the course code and module straight
 * from the wrapped CourseRef on each call.
 */
package com.lorlator.appl.filter;

import com.lorlator.appl.allocation.Module;
import com.lorlator.dao.ref.CourseRef;

import java.sql.Timestamp;

public class CourseReminderSchedule extends ReminderSchedule<CourseRef> {
	public CourseReminderSchedule(AssignmentType category, String title,
			CourseRef course, Timestamp startDate, Timestamp endDate,
			boolean enabled, int priority, int repeatDays, String audience) {
		super(category, title, course, startDate, endDate, enabled, priority,
				repeatDays, audience);
	}

	public final String getCourseCode() {
		// Reads from the source reference rather than from the inherited code field, which the
		// superclass set from source.getCode().
		return this.getSource().getCourseCode();
	}

	public final Module getCourseType() {
		return this.getSource().getModule();
	}

}
