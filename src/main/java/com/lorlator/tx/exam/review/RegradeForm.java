/*
 * Holds the regrade page's request values in one mutable object. Static accessors read and write
 * it, each taking the form as its first argument. Only the value string is set by the constructor;
 * the three keys stay null, and the item and group numbers stay 0, until their setters run.
 */
package com.lorlator.tx.exam.review;

/**
 * The request values of the regrade page: the course (cohort), section and exam keys, the
 * selected value, and the item and group numbers.
 */
final class RegradeForm {

	private String courseKey;
	private String sectionKey;
	private String examKey;
	private String valueString;
	/**
	 * Both numbers stay 0 until their setters run.
	 */
	private int itemNumber;
	private int groupNumber;

	RegradeForm(String valueString) {
		this.valueString = valueString;
	}

	static String getCourseKey(RegradeForm form) {
		return form.courseKey;
	}

	static void setCourseKey(RegradeForm form, String courseKey) {
		form.courseKey = courseKey;
	}

	static String getSectionKey(RegradeForm form) {
		return form.sectionKey;
	}

	static void setSectionKey(RegradeForm form, String sectionKey) {
		form.sectionKey = sectionKey;
	}

	static String getExamKey(RegradeForm form) {
		return form.examKey;
	}

	static void setExamKey(RegradeForm form, String examKey) {
		form.examKey = examKey;
	}

	/**
	 * Returns the value string, either the one given at construction or the last one passed to
	 * setValueString.
	 */
	static String getParamValue(RegradeForm form) {
		return form.valueString;
	}

	static void setValueString(RegradeForm form, String valueString) {
		form.valueString = valueString;
	}

	static int getItemNumber(RegradeForm form) {
		return form.itemNumber;
	}

	static void setItemNumber(RegradeForm form, int itemNumber) {
		form.itemNumber = itemNumber;
	}

	static int getGroupNumber(RegradeForm form) {
		return form.groupNumber;
	}

	static void setGroupNumber(RegradeForm form, int groupNumber) {
		form.groupNumber = groupNumber;
	}
}
