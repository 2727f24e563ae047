package com.lorlator.model.competency;

import java.sql.Timestamp;
import java.util.Collection;

/**
 * A competency as a user's competency list shows it: its id and title, whether the user's job
 * requires it, when it is due, its status, when it expires, how far the user has completed it (a
 * percentage) and its learning modules.
 */
public class CompetencyStatus {

	public final String id;
	public final String title;
	public final boolean required;
	public final Timestamp dueDate;
	public final String status;
	public final Timestamp expiryDate;
	/**
	 * A percentage, so three quarters done is 75, not 0.75.
	 */
	public final float completion;
	/**
	 * The only field that can be replaced. The collection is held as given, not copied.
	 */
	public Collection<LearningModuleInfo> modules;

	public CompetencyStatus(String id, String title, boolean required, Timestamp dueDate, String status, Timestamp expiryDate,
			float completion, Collection<LearningModuleInfo> modules) {
		this.id = id;
		this.title = title;
		this.required = required;
		this.dueDate = dueDate;
		this.status = status;
		this.expiryDate = expiryDate;
		this.completion = completion;
		this.modules = modules;
	}
}
