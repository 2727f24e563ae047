-- The kind of a question (its type code, as the question list sorts them: tx.test.manage.CreateQList).
ALTER TABLE questions ADD COLUMN IF NOT EXISTS question_type INT NOT NULL DEFAULT 1;

-- The four lines of details kept for a question (dao.question.DetailsStore).
CREATE TABLE IF NOT EXISTS question_details (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255),
	school VARCHAR(255),
	email VARCHAR(255),
	feedback VARCHAR(255)
);

-- The questions an exam holds (appl.attributes.PoolIdLookup.findExamQuestions).
CREATE TABLE IF NOT EXISTS test_question_items (
	test_id VARCHAR(90) NOT NULL,
	question_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (test_id, question_id)
);

-- The courses (by code) a course needs finished first (appl.course.PrerequisiteChecker).
CREATE TABLE IF NOT EXISTS course_prerequisites (
	course_code VARCHAR(90) NOT NULL,
	required_code VARCHAR(90) NOT NULL,
	PRIMARY KEY (course_code, required_code)
);

-- The result of a test attempt as recorded (PASSED, FAILED; null while not decided) (appl.exam.result.SubmissionDao).
ALTER TABLE assessment_attempts ADD COLUMN IF NOT EXISTS outcome VARCHAR(20);

-- The sections of a test attempt with their counts, scores and times (appl.assessment.result.ItemRecord).
CREATE TABLE IF NOT EXISTS attempt_sections (
	attempt_id VARCHAR(90) NOT NULL,
	section_no INT NOT NULL,
	title VARCHAR(255),
	question_count INT NOT NULL DEFAULT 0,
	correct_count INT NOT NULL DEFAULT 0,
	score FLOAT NOT NULL DEFAULT 0,
	max_score FLOAT NOT NULL DEFAULT 0,
	duration BIGINT NOT NULL DEFAULT 0,
	start_time BIGINT NOT NULL DEFAULT 0,
	end_time BIGINT NOT NULL DEFAULT 0,
	pass_mark FLOAT NOT NULL DEFAULT 0,
	percentage_scored BOOLEAN NOT NULL DEFAULT FALSE,
	PRIMARY KEY (attempt_id, section_no)
);

-- The items of a score group, whose scores an attempt holds in test_item_scores (appl.assessment.ItemList).
CREATE TABLE IF NOT EXISTS score_group_items (
	group_id BIGINT NOT NULL,
	item_no INT NOT NULL,
	title VARCHAR(255),
	link VARCHAR(1000),
	max_score DOUBLE NOT NULL DEFAULT 0,
	PRIMARY KEY (group_id, item_no)
);
