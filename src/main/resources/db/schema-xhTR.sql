-- The class meetings of a course session (CoursesService.getSessionDto's class schedule).
CREATE TABLE IF NOT EXISTS course_session_classes (
	session_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	start_date DATETIME NOT NULL,
	end_date DATETIME NULL,
	location VARCHAR(255),
	KEY course_session_classes_key (session_id, course_id)
);
