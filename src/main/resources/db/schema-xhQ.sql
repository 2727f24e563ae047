-- hQ (parked with 004 appl.course.EnrollmentProcessor): tables its enrollment path writes.
CREATE TABLE IF NOT EXISTS enrollment_signatures (
	user_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	session_id VARCHAR(90),
	signed_by VARCHAR(90),
	signed_at DATETIME NULL,
	KEY enrollment_signatures_user (user_id, course_id)
);
CREATE TABLE IF NOT EXISTS user_token_balances (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY,
	balance DOUBLE NOT NULL DEFAULT 0,
	updated_by VARCHAR(90)
);
-- The modules of a program's session (dao.appl.course.CourseItemDao.findModules), in their sequence.
CREATE TABLE IF NOT EXISTS program_modules (
	program_id VARCHAR(90) NOT NULL,
	program_session_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	session_id VARCHAR(90),
	sequence INT NOT NULL DEFAULT 0,
	offset_days INT NOT NULL DEFAULT 0,
	fixed_date DATETIME NULL,
	module_order VARCHAR(40),
	due_date DATETIME NULL,
	due_days INT NOT NULL DEFAULT 0,
	KEY program_modules_program (program_id, program_session_id)
);
