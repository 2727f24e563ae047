-- The sections (questions) of an assessment, by number, with their layout, scoring and time limit
-- (appl.assessment.AssessmentRepository, dao.appl.signoff.QuestionRepository: appl.ar.assessment.Question).
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS code VARCHAR(90);
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS legacy_label VARCHAR(255);
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS row_count INT NOT NULL DEFAULT 0;
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS column_count INT NOT NULL DEFAULT 0;
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS score_limit INT NOT NULL DEFAULT 0;
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS enabled BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS weight FLOAT NOT NULL DEFAULT 0;
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS score FLOAT NOT NULL DEFAULT 0;
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS scoring VARCHAR(30) NOT NULL DEFAULT 'POINTS';
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS sequence INT NOT NULL DEFAULT 0;
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS required BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS weight_mode VARCHAR(30) NOT NULL DEFAULT 'QUESTION_WEIGHT';
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS time_limit INT NOT NULL DEFAULT 0;
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS time_limit_mode VARCHAR(30) NOT NULL DEFAULT 'NO_TIME_LIMIT';

-- The points a pool question is worth when it is drawn into an exam (appl.assessment.AnswerLoader).
ALTER TABLE questions ADD COLUMN IF NOT EXISTS points FLOAT NOT NULL DEFAULT 1;

-- The step sequence of an assessment: a number for each step, in order
-- (appl.assessment.store.SequencingControl).
CREATE TABLE IF NOT EXISTS assessment_steps (
	test_id VARCHAR(90) NOT NULL,
	step_no INT NOT NULL,
	value INT NOT NULL,
	PRIMARY KEY (test_id, step_no)
);

-- The access code and the total of points of an assessment (dao.appl.assessment.exam.ExamDao).
ALTER TABLE tests ADD COLUMN IF NOT EXISTS random_code VARCHAR(20);
ALTER TABLE tests ADD COLUMN IF NOT EXISTS max_score FLOAT NOT NULL DEFAULT 0;

-- The resources an assessment links to (appl.assessment.store.ExamResources) and whether its reports print the
-- answer entries (dao.appl.assessment.exam.AnswersDao).
CREATE TABLE IF NOT EXISTS exam_resources (
	test_id VARCHAR(90) NOT NULL,
	resource_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (test_id, resource_id)
);

CREATE TABLE IF NOT EXISTS assessment_answer_settings (
	test_id VARCHAR(90) NOT NULL PRIMARY KEY,
	show_entries BOOLEAN NOT NULL DEFAULT FALSE,
	updated_by VARCHAR(90),
	updated_at DATETIME NULL
);

-- The heading of an assessment in a language and the titles and descriptions of its pages
-- (appl.language.LocalizedTitles).
ALTER TABLE test_language ADD COLUMN IF NOT EXISTS heading VARCHAR(255);

CREATE TABLE IF NOT EXISTS test_language_pages (
	test_id VARCHAR(90) NOT NULL,
	language_id VARCHAR(20) NOT NULL,
	page_no INT NOT NULL,
	title VARCHAR(255),
	description TEXT,
	PRIMARY KEY (test_id, language_id, page_no)
);

-- The language an assessment was saved in (appl.assessment.ExamManager).
ALTER TABLE tests ADD COLUMN IF NOT EXISTS language_id VARCHAR(20);

-- The question templates, by the question's key (appl.ad.TemplateUtil), and the template records of the
-- questions of a program, one a language (appl.language.ArchiveBundle); the program a licence grants
-- (core.ContextManager.getProgram).
CREATE TABLE IF NOT EXISTS question_templates (
	question_key VARCHAR(90) NOT NULL PRIMARY KEY,
	template_id INT NOT NULL
);

CREATE TABLE IF NOT EXISTS question_template_records (
	program_id VARCHAR(90) NOT NULL,
	question_key VARCHAR(90) NOT NULL,
	language_id VARCHAR(20) NOT NULL,
	content TEXT,
	width FLOAT NOT NULL DEFAULT 0,
	height FLOAT NOT NULL DEFAULT 0,
	offset_x FLOAT NOT NULL DEFAULT 0,
	offset_y FLOAT NOT NULL DEFAULT 0,
	PRIMARY KEY (program_id, question_key, language_id)
);

CREATE TABLE IF NOT EXISTS license_programs (
	license_number VARCHAR(90) NOT NULL PRIMARY KEY,
	program_id VARCHAR(90) NOT NULL
);

-- The pages of a template shown to learners (appl.ad.TemplateUtil.Recorder), the pages of the sections of an
-- attempt (appl.assessment.PageItem), the time spent on an assessment (appl.assessment.permissions.TimeSpentStore)
-- and the success status kept for a learner (appl.assessment.permissions.StudentRecord).
CREATE TABLE IF NOT EXISTS question_page_views (
	user_id VARCHAR(90) NOT NULL,
	question_key VARCHAR(90) NOT NULL,
	section_number INT NOT NULL,
	page_number INT NOT NULL,
	viewed_at DATETIME NOT NULL
);

CREATE TABLE IF NOT EXISTS attempt_pages (
	exam_id VARCHAR(90) NOT NULL,
	section_number INT NOT NULL,
	page_number INT NOT NULL,
	item_id VARCHAR(90) NOT NULL,
	item_type INT NOT NULL,
	weight FLOAT NOT NULL DEFAULT 0,
	answer_count INT NOT NULL DEFAULT 0,
	practice BOOLEAN NOT NULL DEFAULT FALSE,
	saved_by VARCHAR(90)
);

CREATE TABLE IF NOT EXISTS assessment_time_spent (
	user_id VARCHAR(90) NOT NULL,
	assessment_code INT NOT NULL,
	time_spent BIGINT NOT NULL DEFAULT 0,
	updated_by VARCHAR(90),
	PRIMARY KEY (user_id, assessment_code)
);

CREATE TABLE IF NOT EXISTS student_records (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY,
	success_status VARCHAR(20)
);
