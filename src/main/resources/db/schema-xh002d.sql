-- Tables and columns of the types helper h002d wrote (MariaDB / MySQL).

-- Courses and their sessions (as in schema-p002.sql, which runs after this file): the start date,
-- location and language of a session (the course session search); the learning type, picture and
-- content of a course (the course session search, the learning record home page's course list).
CREATE TABLE IF NOT EXISTS courses (
	course_id VARCHAR(90) NOT NULL PRIMARY KEY,
	code VARCHAR(90),
	title VARCHAR(255),
	description TEXT,
	keywords VARCHAR(1000),
	category VARCHAR(90),
	language_id VARCHAR(20),
	version INT NOT NULL DEFAULT 0,
	revision INT NOT NULL DEFAULT 0,
	item_id VARCHAR(90),
	item_key VARCHAR(90),
	learning_id VARCHAR(90),
	parent_id VARCHAR(90),
	level INT NOT NULL DEFAULT 0,
	section_code VARCHAR(90),
	time_zone VARCHAR(60),
	module_settings TEXT,
	forum_enabled BOOLEAN NOT NULL DEFAULT FALSE,
	forum_category BOOLEAN NOT NULL DEFAULT FALSE,
	forum_id INT NOT NULL DEFAULT 0,
	wiki_space VARCHAR(255),
	date_comment_enabled BOOLEAN NOT NULL DEFAULT FALSE,
	editable BOOLEAN NOT NULL DEFAULT TRUE,
	esignature_required BOOLEAN NOT NULL DEFAULT FALSE,
	exam_mandatory BOOLEAN NOT NULL DEFAULT FALSE,
	evaluation_mandatory BOOLEAN NOT NULL DEFAULT FALSE,
	has_assigned_tests BOOLEAN NOT NULL DEFAULT FALSE,
	enrollment_start DATETIME NULL,
	enrollment_end DATETIME NULL,
	offering_start DATETIME NULL,
	offering_end DATETIME NULL,
	KEY courses_code (code)
);

CREATE TABLE IF NOT EXISTS course_sessions (
	session_id VARCHAR(90) NOT NULL PRIMARY KEY,
	course_id VARCHAR(90) NOT NULL,
	code VARCHAR(90),
	name VARCHAR(255),
	description TEXT,
	learning_id VARCHAR(90),
	external_code VARCHAR(90),
	passing_score FLOAT NOT NULL DEFAULT 0,
	time_zone VARCHAR(60),
	skipped BOOLEAN NOT NULL DEFAULT FALSE,
	status INT NOT NULL DEFAULT 1,
	KEY course_sessions_course (course_id)
);
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS start_date DATETIME NULL;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS location VARCHAR(255);
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS language_id VARCHAR(20);
ALTER TABLE courses ADD COLUMN IF NOT EXISTS learning_type VARCHAR(90);
ALTER TABLE courses ADD COLUMN IF NOT EXISTS logo VARCHAR(255);
ALTER TABLE courses ADD COLUMN IF NOT EXISTS knowledge_center_item BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE courses ADD COLUMN IF NOT EXISTS book_enabled BOOLEAN NOT NULL DEFAULT FALSE;

-- Transcript entries (as in schema-h004b.sql and schema-p004.sql, which run after this file): the
-- session of the course the entry is for.
CREATE TABLE IF NOT EXISTS transcripts (
	transcript_id VARCHAR(90) NOT NULL PRIMARY KEY,
	organization_id VARCHAR(90),
	term_code VARCHAR(90),
	status INT
);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS session_id VARCHAR(90);

-- The news editor (news.editing.EditNews): the news categories, the score calculators there are,
-- and the tests an article may have, each of an exam type (appl.quiz.ExamType id) and maybe a poll.
CREATE TABLE IF NOT EXISTS news_categories (
	category_id INT NOT NULL PRIMARY KEY,
	name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS score_calculators (
	calculator_id VARCHAR(90) NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS tests (
	test_id VARCHAR(90) NOT NULL PRIMARY KEY,
	exam_type INT NOT NULL DEFAULT 0,
	poll BOOLEAN NOT NULL DEFAULT FALSE
);

-- News articles (table made in schema-h002c.sql, which runs before this file): the data the news
-- editor reads (appl.article.ArticleManager).
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS teaser TEXT;
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS body TEXT;
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS article_type VARCHAR(30);
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS news_cat_id INT NOT NULL DEFAULT 0;
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS from_user_id VARCHAR(90);
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS expire_date DATETIME NULL;
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS test_id VARCHAR(90);
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS poll BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS primary_locale VARCHAR(20);

-- The session editor (catalog.EditSessionDetails): the launcher type of a course's content, and
-- the last access of each user to a course session (core.AssignmentService).
ALTER TABLE courses ADD COLUMN IF NOT EXISTS launcher_type INT NOT NULL DEFAULT 0;

CREATE TABLE IF NOT EXISTS course_access (
	user_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	session_id VARCHAR(90),
	course_name VARCHAR(255),
	revision INT NOT NULL DEFAULT 0,
	accessed_at DATETIME NOT NULL,
	PRIMARY KEY (user_id, course_id)
);

-- News article targets (dao.appl.article.TargetDao): each target of an article by its scope
-- (appl.article.ArticleScope code), when entered and until when; the permission mappings' names
-- (appl.permission.mapping.PermissionMapper).
CREATE TABLE IF NOT EXISTS news_article_targets (
	target_id VARCHAR(90) NOT NULL PRIMARY KEY,
	article_id VARCHAR(90) NOT NULL,
	scope INT NOT NULL,
	target VARCHAR(255),
	date_entered DATETIME NULL,
	expire_date DATETIME NULL,
	KEY news_article_targets_article (article_id)
);

CREATE TABLE IF NOT EXISTS permission_mappings (
	mapping_key VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255)
);
