package com.lorlator.report.columns;

import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.report.labels.LabelSource;
import com.lorlator.report.labels.NameCache;

import java.util.ResourceBundle;

/**
 * The columns of a session export that describe a session: its id, code and name, the title of the
 * module it is bound to, where it is held, and its primary and secondary person in the site's name
 * format (their user key where the person's name is not known).
 */
public enum SessionAttributes implements LabelSource<CourseSession, String> {

	/**
	 * The header strings are the column names of the export.
	 */
	SESSION_ID("sessionId") {
		@Override
		public String resolve(ContextManager context, ResourceBundle resources, CourseSession session, NameCache names) {
			return session.getSessionId();
		}
	},
	SESSION_CODE("sessionCode") {
		@Override
		public String resolve(ContextManager context, ResourceBundle resources, CourseSession session, NameCache names) {
			return session.getSessionCode();
		}
	},
	SESSION_NAME("sessionName") {
		@Override
		public String resolve(ContextManager context, ResourceBundle resources, CourseSession session, NameCache names) {
			return session.getDisplayName();
		}
	},
	/**
	 * Named sessionModuleTitle, so it differs from the module columns' moduleTitle header.
	 */
	MODULE_TITLE("sessionModuleTitle") {
		@Override
		public String resolve(ContextManager context, ResourceBundle resources, CourseSession session, NameCache names) {
			// A session with no container gives null rather than failing.
			return session.getContainer() == null ? null : session.getContainer().getTitle();
		}
	},
	VENUE("venue") {
		@Override
		public String resolve(ContextManager context, ResourceBundle resources, CourseSession session, NameCache names) {
			return session.getVenue();
		}
	},
	PRIMARY_PERSON("primaryPerson") {
		@Override
		public String resolve(ContextManager context, ResourceBundle resources, CourseSession session, NameCache names) {
			// When the primary user's name is not known, the column falls back to the user key.
			return person(context, session.getPrimaryUser(), session.getPrimaryUserKey());
		}
	},
	SECONDARY_PERSON("secondaryPerson") {
		@Override
		public String resolve(ContextManager context, ResourceBundle resources, CourseSession session, NameCache names) {
			return person(context, session.getSecondaryUser(), session.getSecondaryUserKey());
		}
	};

	private final String header;

	SessionAttributes(String header) {
		this.header = header;
	}

	@Override
	public String getHeader() {
		return header;
	}

	/** The value of the column for the session; null for none. */
	public abstract String resolve(ContextManager context, ResourceBundle resources, CourseSession session, NameCache names);

	/**
	 * Names are formatted with the context's name format. With no user the key is returned, and
	 * that key may itself be null.
	 */
	static String person(ContextManager context, UserName user, String userKey) {
		return user != null ? context.getNameFormat().formatName(user) : userKey;
	}
}
