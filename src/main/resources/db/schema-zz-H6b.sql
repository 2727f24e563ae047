-- Tables of the pages brought in by H6b.

-- How a learning module is launched from a course list (appl.Enrollment.getCatalogItem().getLaunchSettings()).
CREATE TABLE IF NOT EXISTS module_launch_settings (
	module_id VARCHAR(90) NOT NULL PRIMARY KEY,
	direct_launch BOOLEAN NOT NULL DEFAULT FALSE
);

-- The courses a user has flagged (dao.appl.course.CourseEnrollmentDao.isFlagged).
CREATE TABLE IF NOT EXISTS course_flags (
	course_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (course_id, user_id)
);

-- The goals users set (appl.goal.Goal, dao.appl.goal.GoalDAO); scope is a GoalScope name.
CREATE TABLE IF NOT EXISTS goals (
	goal_id VARCHAR(90) NOT NULL PRIMARY KEY,
	user_id VARCHAR(90) NOT NULL,
	scope VARCHAR(30) NOT NULL,
	title VARCHAR(255),
	status VARCHAR(30),
	KEY goals_user (user_id, scope)
);

-- The ratings of goals in appraisals (appl.goal.GoalObjective).
CREATE TABLE IF NOT EXISTS appraisal_goal_ratings (
	appraisal_id INT NOT NULL,
	goal_id VARCHAR(90) NOT NULL,
	rating INT NOT NULL DEFAULT 0,
	self_rating INT NOT NULL DEFAULT 0,
	comments TEXT,
	PRIMARY KEY (appraisal_id, goal_id)
);
