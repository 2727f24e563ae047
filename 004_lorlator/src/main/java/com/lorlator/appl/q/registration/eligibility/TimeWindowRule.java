/*
 * Matches only completed non-program records whose completion date the window contains; program
 * records never match, whatever their dates.
 */
package com.lorlator.appl.q.registration.eligibility;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment4.NodeContext;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.dao.progress.EnrollmentRecord;
import com.lorlator.util.DateRange;

import java.sql.Timestamp;

public class TimeWindowRule implements EligibilityRule {

	private DateRange<Timestamp> window;
	
	public TimeWindowRule(DateRange<Timestamp> window) {
		this.window = window;
	}
	
	@Override
	public boolean matches(EnrollmentRecord rec, NodeContext context) {
		
		if (rec.isProgram()) {
			return false;
		}
		
		TranscriptEntry3 entry = rec.getEntry();
		return CourseStatus.isCompleted(entry.getStatus()) && this.window.contains(entry.getCompletionDate());
	}
	
}
