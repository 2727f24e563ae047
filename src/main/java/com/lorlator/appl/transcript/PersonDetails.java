package com.lorlator.appl.transcript;

/**
 * The person an enrollment was assigned to: the assignment's id, the user and the id the person
 * has as a student.
 */
public class PersonDetails {

	/**
	 * The constructor accepts nulls; nothing is checked.
	 */
	public final String assignmentId;
	public final String userId;
	public final String studentId;

	public PersonDetails(String assignmentId, String userId, String studentId) {
		this.assignmentId = assignmentId;
		this.userId = userId;
		this.studentId = studentId;
	}
}
