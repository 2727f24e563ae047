/*
 * Checks against the configured database that Course3.validate reports ALREADY_ENROLLED when a
 * transcript already links the learner to the course. This holds even though the new enrollment
 * would get a different transcript id and has no session.
 */
package com.lorlator.appl.course;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.user.User;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The check before an enrollment is recorded: a learner already enrolled in the course is not
 * enrolled again.
 */
class Course3Test {

	private Connection connection;

	@BeforeEach
	void data() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		// Removes any transcript left by a failed run before inserting the existing enrollment.
		cleanUp();
		try (Statement statement = connection.createStatement()) {
			// The earlier enrollment: learner c3t-u1 in course c3t-k1.
			statement.executeUpdate("INSERT INTO transcripts (transcript_id, user_id, course_id) VALUES ('c3t-t1', 'c3t-u1', 'c3t-k1')");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM transcripts WHERE transcript_id = 'c3t-t1'");
		}
	}

	@Test
	void enrollmentWithoutSessionFindsTheExistingOne() {
		// The supplier would give the new transcript the id c3t-t2, which differs from the
		// existing c3t-t1, so the match has to come from the learner and the course.
		final CourseEnrollment enrollment = new CourseEnrollment(new User("c3t-u1"), new Enrollment(), null, null, () -> "c3t-t2", null);
		enrollment.setCourseId("c3t-k1");
		// Returns a status instead of throwing. The session and the last argument are both null.
		assertEquals(EnrollmentStatus.ALREADY_ENROLLED, new Course3("c3t-o").validate(enrollment, connection, null, null));
	}
}
