-- Tables of the course-session code (appl.enrollment.CourseSession and its DAOs).

CREATE TABLE IF NOT EXISTS session_requirements (
	learning_object_id VARCHAR(90) NOT NULL,
	session_code VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	item_id VARCHAR(90),
	enrollment_id VARCHAR(90),
	credit_type VARCHAR(60),
	credits FLOAT NOT NULL DEFAULT 0,
	mandatory BOOLEAN NOT NULL DEFAULT FALSE,
	waitlisted BOOLEAN NOT NULL DEFAULT FALSE,
	updated_by VARCHAR(90),
	updated_at TIMESTAMP NULL,
	PRIMARY KEY (learning_object_id, session_code, course_id)
);
