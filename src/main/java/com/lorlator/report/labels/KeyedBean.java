package com.lorlator.report.labels;

import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.classroom.model.AppEntry;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.report.NameJoiner;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a course export that describe a class of a session: its id, code and title, where
 * it is held, and its instructors in the name format given.
 */
public enum KeyedBean implements LabelSource<Course, String> {

	CLASS_ID("classId") {
		@Override
		public String getValue(NameFormat format, Course course, NameCache names) {
			return course.getId();
		}
	},
	CLASS_CODE("classCode") {
		@Override
		public String getValue(NameFormat format, Course course, NameCache names) {
			return course.getCode();
		}
	},
	CLASS_TITLE("classTitle") {
		@Override
		public String getValue(NameFormat format, Course course, NameCache names) {
			return course.getTitle();
		}
	},
	FACILITY("facility") {
		@Override
		public String getValue(NameFormat format, Course course, NameCache names) {
			return course.getFacilityTitle();
		}
	},
	CLASS_INSTRUCTORS("classInstructors") {
		@Override
		public String getValue(NameFormat format, Course course, NameCache names) {
			// The names are collected in the order the course gives its instructors, so all of
			// them are joined in the one format passed in.
			List<UserName> instructors = new ArrayList<UserName>();
			for (AppEntry entry : course.getInstructors()) {
				instructors.add(entry.getUserName());
			}
			// With no instructors the list is empty and the result is whatever NameJoiner gives
			// for no names.
			return NameJoiner.join(format, instructors);
		}
	};

	private final String header;

	KeyedBean(String header) {
		this.header = header;
	}

	@Override
	public String getHeader() {
		return header;
	}

	/** The value of the column for the class; null for none. */
	public abstract String getValue(NameFormat format, Course course, NameCache names);
}
