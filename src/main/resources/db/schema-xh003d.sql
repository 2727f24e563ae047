-- Appraisals of users (com.lorlator.appl.copy.DefaultAppraisalHandler).
CREATE TABLE IF NOT EXISTS appraisals (
	appraisal_id VARCHAR(90) NOT NULL PRIMARY KEY,
	user_id VARCHAR(90) NOT NULL,
	effective_year VARCHAR(20),
	rating INT NOT NULL DEFAULT 0,
	status INT NOT NULL DEFAULT 0,
	reviewer VARCHAR(90),
	other_achievements TEXT,
	date_entered TIMESTAMP NULL,
	last_updated TIMESTAMP NULL,
	KEY appraisals_user (user_id)
);

-- Subjects of courses (com.lorlator.appl.cache.SubjectCache).
CREATE TABLE IF NOT EXISTS subjects (
	subject_id VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255)
);

-- The courses of a learning path, by group (com.lorlator.appl.enrollment.CourseContainer).
CREATE TABLE IF NOT EXISTS learning_path_items (
	module_id VARCHAR(90) NOT NULL,
	group_id VARCHAR(90) NOT NULL,
	item_order INT NOT NULL DEFAULT 0,
	course_id VARCHAR(90) NOT NULL,
	session_id VARCHAR(90),
	PRIMARY KEY (module_id, group_id, item_order)
);

-- Facilities where sessions are held (com.lorlator.appl.facility.Facility).
CREATE TABLE IF NOT EXISTS facilities (
	facility_id VARCHAR(90) NOT NULL PRIMARY KEY,
	code VARCHAR(90),
	title VARCHAR(255),
	active BOOLEAN NOT NULL DEFAULT TRUE
);

-- Calendar data of course sessions (com.lorlator.dao.appl.course.CourseEventDao): their dates, enrollment
-- period, seats, registered users, learning type code and location.
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS start_date TIMESTAMP NULL;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS end_date TIMESTAMP NULL;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS enroll_start_date TIMESTAMP NULL;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS enroll_end_date TIMESTAMP NULL;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS seats_limit INT NOT NULL DEFAULT 0;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS registered_users INT NOT NULL DEFAULT 0;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS learning_type VARCHAR(90);
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS location VARCHAR(255);
