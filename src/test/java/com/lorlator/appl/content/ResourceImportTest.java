/*
 * Imports a generic resource into course rit-course through its importable form, once as revision
 * 3 and once as an attempt's content, over the configured database. It then reads the
 * course_revisions rows back in revision order to check the ids, the date, the launch path and the
 * launcher type. Every rit-course revision is deleted before and after the test.
 */
package com.lorlator.appl.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.appl.course.CourseAttempt;
import com.lorlator.appl.course.completion.CompletionRequest;
import com.lorlator.appl.course.completion.ContentPathBuilder;
import com.lorlator.appl.course.completion.CourseQuery;
import com.lorlator.util.ChoiceItem;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The content object of a course document, imported as the course's resource (what the course document importers
 * do): as a revision of the request's course with its id and date, and as the content of an attempt; either way the
 * course launches it from the resource's address (course_revisions.launch_path).
 */
class ResourceImportTest {

	private Connection connection;

	@BeforeEach
	void connect() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		// Clears revisions left by an earlier run, so only this test's two rows are read back.
		cleanUp();
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM course_revisions WHERE course_id = 'rit-course'")) {
			ps.executeUpdate();
		}
	}

	@Test
	void importsTheResourceAsRevisionAndAsAttemptContent() throws Exception {
		Timestamp date = Timestamp.valueOf("2024-05-01 10:00:00");
		ContentPathBuilder content = new Resource("/repository/u1.zip", RunTimeEnvironment.GENERIC, null, null)
				.asImportable(null, connection);
		// The ChoiceItem value "rit-course" is the course id that both imports write under.
		CompletionRequest request = new CompletionRequest(null, connection, null, null, "u1", new ChoiceItem("Course", "rit-course"),
				null, null, Collections.<String>emptyList(), Collections.<String>emptyList(), null, null, null, null,
				CourseQuery.NOT_COMPLETED_RE_ENROLL_COMPLETED_INCLUDE_PROGRAMS, null, null);

		// Revision 3 is written with the given date, and the import is expected to queue no
		// follow-up tasks.
		assertTrue(content.importRevision(request, 3, date).tasks.isEmpty());
		// The attempt carries revision 1, which gives the first of the two rows read back.
		content.importAttempt(request, null, new CourseAttempt("rit-course", 1, "u1", 0, date, date));

		// Ordered by revision_id, so the attempt's row (1) comes before the imported revision (3).
		try (PreparedStatement ps = connection.prepareStatement("SELECT revision_id, revision_date, launch_path, launcher_type"
				+ " FROM course_revisions WHERE course_id = 'rit-course' ORDER BY revision_id")) {
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				assertEquals(1, rs.getInt(1));
				assertEquals("/repository/u1.zip", rs.getString(3));
				assertTrue(rs.next());
				assertEquals(3, rs.getInt(1));
				// The date and launcher type are checked only on revision 3. Both rows must launch
				// from the resource's path.
				assertEquals(date, rs.getTimestamp(2));
				assertEquals("/repository/u1.zip", rs.getString(3));
				assertEquals("GENERIC", rs.getString(4));
			}
		}
	}
}
