package com.lorlator.dao.appl.course;

/**
 * An exam assigned in a course enrollment: the exam, the learning object it belongs to and the
 * title shown for it.
 */
public class CourseExam {

	private String examId;
	private String learningObjectId;
	private String examPrimaryTitle;

	public String getExamId() {
		return examId;
	}

	public String getLearningObjectId() {
		return learningObjectId;
	}

	/**
	 * The title is the only field set from outside; neither id has a setter here.
	 */
	public void setExamPrimaryTitle(String examPrimaryTitle) {
		this.examPrimaryTitle = examPrimaryTitle;
	}
}
