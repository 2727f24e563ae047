package com.lorlator.report.columns;

import com.lorlator.appl.enrollment.SessionRequirement;
import com.lorlator.report.labels.LabelSource;
import com.lorlator.report.labels.NameCache;
import com.lorlator.util.CalendarFactory;

/**
 * The columns of a session export that describe a module the session requires: the module's id and
 * the code of the session of it that is assigned.
 */
public enum ModuleAttributes implements LabelSource<SessionRequirement, String> {

	/**
	 * Unlike the module and session columns, resolve here takes a calendar factory rather than a
	 * context and resource bundle.
	 */
	ASSIGNED_MODULE_ID("assignedModuleId") {
		@Override
		public String resolve(CalendarFactory calendars, SessionRequirement requirement, NameCache names) {
			return requirement.getLearningObjectId();
		}
	},
	ASSIGNED_MODULE_SESSION_ID("assignedModuleSessionId") {
		@Override
		public String resolve(CalendarFactory calendars, SessionRequirement requirement, NameCache names) {
			// The assigned session is written by its code under this header.
			return requirement.getSessionCode();
		}
	};

	private final String header;

	ModuleAttributes(String header) {
		this.header = header;
	}

	@Override
	public String getHeader() {
		return header;
	}

	/** The value of the column for the requirement; null for none. */
	public abstract String resolve(CalendarFactory calendars, SessionRequirement requirement, NameCache names);
}
