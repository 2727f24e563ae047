package com.lorlator.report.labels;

import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.core.ContextManager;
import com.lorlator.report.NameJoiner;

import java.util.ResourceBundle;

/**
 * The columns of a course export that describe a session of the module: its id, code and name, and
 * its instructors and approvers in the site's name format.
 */
public enum PermissionProvider implements LabelSource<CourseSession, String> {

	SESSION_ID("sessionId") {
		@Override
		public String getValue(ContextManager context, ResourceBundle resources, CourseSession session, NameCache names) {
			return session.getSessionId();
		}
	},
	SESSION_CODE("sessionCode") {
		@Override
		public String getValue(ContextManager context, ResourceBundle resources, CourseSession session, NameCache names) {
			return session.getSessionCode();
		}
	},
	SESSION_NAME("sessionName") {
		@Override
		public String getValue(ContextManager context, ResourceBundle resources, CourseSession session, NameCache names) {
			return session.getDisplayName();
		}
	},
	INSTRUCTORS("instructors") {
		@Override
		public String getValue(ContextManager context, ResourceBundle resources, CourseSession session, NameCache names) {
			// The format comes from the context rather than from the caller, so these columns
			// follow the site's setting. KeyedBean's columns instead take the format they are
			// given.
			return NameJoiner.join(context.getNameFormat(), session.getInstructors());
		}
	},
	APPROVERS("approvers") {
		@Override
		public String getValue(ContextManager context, ResourceBundle resources, CourseSession session, NameCache names) {
			return NameJoiner.join(context.getNameFormat(), session.getApprovers());
		}
	};

	private final String header;

	PermissionProvider(String header) {
		this.header = header;
	}

	@Override
	public String getHeader() {
		return header;
	}

	/** The value of the column for the session; null for none. */
	public abstract String getValue(ContextManager context, ResourceBundle resources, CourseSession session, NameCache names);
}
