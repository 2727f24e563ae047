/*
 * Loads one course's appraisal and, only when it counts as active, the scoring it names and a
 * stored loaded flag, keeping all three as state for the getters. Callers run load before reading
 * them, since the getters return null or false until then and again after reset. Because load sets
 * the appraisal first, an inactive result leaves scoring and the loaded flag holding whatever an
 * earlier load set.
 */
package com.lorlator.custom.appraisal;

import com.lorlator.appl.Scoring;
import com.lorlator.appl.ScoringProvider;
import com.lorlator.appl.course.Appraisal;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.EntryStatus;
import com.lorlator.core.User;
import com.lorlator.dao.appl.course.AppraisalDAO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ResourceBundle;

public final class AppraisalLoader {
	private final Course course;
	private Appraisal appraisal;
	private Scoring scoring;
	private boolean loaded;
	
	public AppraisalLoader(Course course) {
		this.course = course;
	}
	
	public final void load(Appraisal appl, Connection c, User user, ResourceBundle labels) throws SQLException {
		appraisal = appl.load(c, course, labels);
		// The appraisal counts as inactive when it is null or its status is an administrative
		// entry or an approval denial.
		if(!isActive()) return;
		
		// Without a user the default provider is used
		ScoringProvider provider;
		if(user == null)
			provider = Scoring.DEFAULT_PROVIDER;
		else
			provider = user.getContext().getScoringProvider();
		scoring = provider.getScoring(c, appraisal.getScoringKey());
		// This flag is looked up for this appraisal and this course's id.
		loaded = AppraisalDAO.isLoaded(c, appraisal, course.getCourseId());
	}
	
	public final boolean isActive() {
		return appraisal != null
			&& appraisal.getStatus() != EntryStatus.ADMINISTRATIVE_ENTRY
			&& appraisal.getStatus() != EntryStatus.APPROVAL_DENIED;
	}
	
	public final Appraisal getAppraisal() {
		return appraisal;
	}
	
	public final void reset() {
		appraisal = null;
		scoring = null;
		loaded = false;
	}
	
	public final Scoring getScoring() {
		return scoring;
	}
	
	public final boolean isLoaded() {
		return loaded;
	}
}
