-- The status policy of a course (appl.Course.isPassed/getPolicy, dao.appl.ApplicationDao.loadStatuses):
-- passed = the course completes with the status Passed; its regrade settings (appl.policy.RegradeParams).
CREATE TABLE IF NOT EXISTS course_status_policies (
	course_id VARCHAR(90) NOT NULL PRIMARY KEY,
	passed BOOLEAN NOT NULL DEFAULT FALSE,
	regrade_allowed BOOLEAN NOT NULL DEFAULT FALSE,
	max_regrades INT NOT NULL DEFAULT 0
);

-- The lookup attributes of an exam question (dao.exam.ExamStructureDao, appl.ar.assessment.Question).
CREATE TABLE IF NOT EXISTS question_attributes (
	question_code VARCHAR(90) NOT NULL,
	attribute_key VARCHAR(90) NOT NULL,
	attribute_value VARCHAR(1000),
	PRIMARY KEY (question_code, attribute_key)
);

-- The answer rows of an exam question by its name and position (dao.appl.signoff.answers.SignoffWriter).
CREATE TABLE IF NOT EXISTS question_answer_rows (
	question_name VARCHAR(255) NOT NULL,
	position INT NOT NULL,
	sequence INT NOT NULL,
	answer_key VARCHAR(90),
	indent INT NOT NULL DEFAULT 0,
	left_margin FLOAT NOT NULL DEFAULT 0,
	right_margin FLOAT NOT NULL DEFAULT 0,
	line_count INT NOT NULL DEFAULT 0,
	PRIMARY KEY (question_name, position, sequence)
);
