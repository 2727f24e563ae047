package com.lorlator.dao.binding;

/**
 * The course a question points to, over a Query2: its code, name, note and link, written at the store's scope.
 */
public class CourseEntry {

	final Query2 store;

	public CourseEntry(final Query2 s) {
		store = s;
	}

	public void setCourseCode(String courseCode) {
		// Each setter reads the store's scope at call time, so values follow any scope change made
		// between calls.
		this.store.setValue(FieldKey.COURSE_CODE, courseCode, store.getScope());
	}

	public void setCourseName(String courseName) {
		this.store.setValue(FieldKey.COURSE_NAME, courseName, store.getScope());
	}

	public void setCourseNote(String courseNote) {
		this.store.setValue(FieldKey.COURSE_NOTE, courseNote, store.getScope());
	}

	public void setCourseUrl(String courseUrl) {
		this.store.setValue(FieldKey.COURSE_URL, courseUrl, store.getScope());
	}
}
