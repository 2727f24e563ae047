package com.lorlator.appl.assessment.launch;

import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.dao.content.TestContent;

/**
 * What an exam is launched with: the course content bundle shown around it, the test bundle
 * selected, and the language chosen for it.
 */
public class ExamArguments {

	/**
	 * A mutable holder. Every field is null until its setter runs, and nothing checks that all
	 * three are set.
	 */
	private LearningObjectContent courseBundle;
	private TestContent testBundle;
	private String languageId;

	public LearningObjectContent getCourseBundle() {
		return courseBundle;
	}

	public void setCourseBundle(LearningObjectContent courseBundle) {
		this.courseBundle = courseBundle;
	}

	public TestContent getTestBundle() {
		return testBundle;
	}

	public void setTestBundle(TestContent testBundle) {
		this.testBundle = testBundle;
	}

	public String getLanguageId() {
		return languageId;
	}

	public void setLanguageId(String languageId) {
		this.languageId = languageId;
	}
}
