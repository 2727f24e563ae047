-- Exams (appl.quiz.Exam): the questions of an exam, the roles it is offered to or kept from,
-- its version, and the total weight kept on the exam (dao.appl.records.SectionDao, ReviewContext).
CREATE TABLE IF NOT EXISTS test_questions (
	test_id VARCHAR(90) NOT NULL,
	question_no INT NOT NULL,
	label VARCHAR(255),
	weight FLOAT NOT NULL DEFAULT 0,
	time_limit VARCHAR(20) NOT NULL DEFAULT 'NOT_APPLY',
	complete BOOLEAN NOT NULL DEFAULT TRUE,
	PRIMARY KEY (test_id, question_no)
);

CREATE TABLE IF NOT EXISTS test_roles (
	test_id VARCHAR(90) NOT NULL,
	role_id VARCHAR(90) NOT NULL,
	excluded BOOLEAN NOT NULL DEFAULT FALSE,
	PRIMARY KEY (test_id, role_id, excluded)
);

CREATE TABLE IF NOT EXISTS test_versions (
	test_id VARCHAR(90) NOT NULL PRIMARY KEY,
	version INT NOT NULL
);

ALTER TABLE tests ADD COLUMN IF NOT EXISTS weight FLOAT NOT NULL DEFAULT 0;
ALTER TABLE tests ADD COLUMN IF NOT EXISTS updated_by VARCHAR(90);
ALTER TABLE tests ADD COLUMN IF NOT EXISTS updated_at DATETIME NULL;

-- The pool sections of an exam and when their questions expire (dao.appl.records.SectionInserter).
CREATE TABLE IF NOT EXISTS test_sections (
	test_id VARCHAR(90) NOT NULL,
	section_key VARCHAR(90) NOT NULL,
	pool_type INT NOT NULL DEFAULT 0,
	expires DATETIME NULL,
	PRIMARY KEY (test_id, section_key)
);

-- Regrading exams (tx.exam.review.ExamRegrade): the title and assessment type of a test, its
-- cohorts, the scores of a submission's questions and its totals and grade set by hand.
ALTER TABLE tests ADD COLUMN IF NOT EXISTS title VARCHAR(255);
ALTER TABLE tests ADD COLUMN IF NOT EXISTS assessment_type INT NOT NULL DEFAULT 0;

CREATE TABLE IF NOT EXISTS cohorts (
	cohort_id VARCHAR(90) NOT NULL PRIMARY KEY,
	criterion TEXT
);

CREATE TABLE IF NOT EXISTS test_item_scores (
	attempt_id VARCHAR(90) NOT NULL,
	item_no INT NOT NULL,
	group_no INT NOT NULL,
	score DOUBLE NOT NULL DEFAULT 0,
	PRIMARY KEY (attempt_id, item_no, group_no)
);

ALTER TABLE assessment_attempts ADD COLUMN IF NOT EXISTS score DOUBLE NOT NULL DEFAULT 0;
ALTER TABLE assessment_attempts ADD COLUMN IF NOT EXISTS max_score DOUBLE NOT NULL DEFAULT 0;
ALTER TABLE assessment_attempts ADD COLUMN IF NOT EXISTS grade_override VARCHAR(30);

-- The links of a menu section, each to a transaction (util.page.ListBuilder, the exam manager's page).
CREATE TABLE IF NOT EXISTS menu_links (
	section INT NOT NULL,
	position INT NOT NULL,
	label_key VARCHAR(255) NOT NULL,
	description_key VARCHAR(255),
	tx_name VARCHAR(255) NOT NULL,
	PRIMARY KEY (section, position)
);
