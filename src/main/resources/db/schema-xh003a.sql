-- Tables of the types helper h003a wrote for part 003_com (MariaDB / MySQL).

-- The instructors of a course (appl.course.delivery.ContactListPage).
CREATE TABLE IF NOT EXISTS course_instructors (
	course_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (course_id, user_id)
);

-- The learning groups of a course, a row a member (appl.course.delivery.ContactListPage).
CREATE TABLE IF NOT EXISTS course_learning_groups (
	group_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (group_id, course_id, user_id)
);

-- Requests to enroll in a course and the reviewer's decision on each (appl.manager.RequestAction).
CREATE TABLE IF NOT EXISTS enrollment_requests (
	request_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	user_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	reviewer_id VARCHAR(90),
	status VARCHAR(30),
	request_date DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	decision_date DATETIME NULL,
	KEY enrollment_requests_reviewer (reviewer_id)
);

-- What an instructor is booked for, from when to when (appl.instructor.InstructorCalendarPage).
CREATE TABLE IF NOT EXISTS instructor_calendar_entries (
	entry_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	instructor_id VARCHAR(90) NOT NULL,
	title VARCHAR(255),
	start_time DATETIME NOT NULL,
	end_time DATETIME NOT NULL,
	KEY instructor_calendar_entries_instructor (instructor_id)
);

-- The participants of the certification program (custom.porsche.award.ParticipantOperation).
CREATE TABLE IF NOT EXISTS zpt_participants (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY,
	added_by VARCHAR(90),
	added_on DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- The news of a course, shown in its learning space from their publication on (appl.course.delivery.NewsPage).
CREATE TABLE IF NOT EXISTS course_news (
	news_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	course_id VARCHAR(90) NOT NULL,
	title VARCHAR(255),
	body TEXT,
	published_on DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY course_news_course (course_id)
);
