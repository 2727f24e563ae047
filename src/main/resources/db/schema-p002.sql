-- Tables of the types written for part 002_com (MariaDB / MySQL).

CREATE TABLE IF NOT EXISTS users (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY,
	login_name VARCHAR(90),
	first_name VARCHAR(90),
	middle_name VARCHAR(90),
	last_name VARCHAR(90),
	alternate_name VARCHAR(180),
	email VARCHAR(255),
	language_id VARCHAR(20),
	time_zone VARCHAR(60),
	date_format VARCHAR(30),
	primary_group VARCHAR(90),
	department VARCHAR(90),
	company VARCHAR(90),
	assignment_id VARCHAR(90),
	self_registered BOOLEAN NOT NULL DEFAULT FALSE,
	address_line1 VARCHAR(150),
	address_line2 VARCHAR(150),
	city VARCHAR(90),
	state VARCHAR(90),
	postal_code VARCHAR(20),
	country VARCHAR(90),
	age_group VARCHAR(30),
	marital_status VARCHAR(30),
	education VARCHAR(90),
	occupation VARCHAR(90),
	return_date DATETIME NULL,
	consultant VARCHAR(90),
	custom1 VARCHAR(255),
	custom2 VARCHAR(255),
	custom3 VARCHAR(255),
	custom4 VARCHAR(255),
	custom5 VARCHAR(255),
	custom6 VARCHAR(255),
	custom7 VARCHAR(255),
	custom8 VARCHAR(255),
	custom9 VARCHAR(255),
	custom10 VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS user_attributes (
	user_id VARCHAR(90) NOT NULL,
	attribute_key VARCHAR(90) NOT NULL,
	attribute_value VARCHAR(1000),
	PRIMARY KEY (user_id, attribute_key)
);

-- Question tables: one column a field of com.lorlator.dao.binders.QuestionColumn.

CREATE TABLE IF NOT EXISTS questions (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	question_text TEXT,
	question_values TEXT,
	question_choices TEXT
);

CREATE TABLE IF NOT EXISTS question_summaries (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	summary TEXT
);

CREATE TABLE IF NOT EXISTS question_choices (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	choice_1 TEXT,
	choice_2 TEXT,
	choice_3 TEXT,
	choice_4 TEXT
);

CREATE TABLE IF NOT EXISTS question_orders (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	order_1 TEXT,
	order_2 TEXT,
	order_3 TEXT,
	order_4 TEXT
);

CREATE TABLE IF NOT EXISTS question_points (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	points_1 TEXT,
	points_2 TEXT,
	points_3 TEXT,
	points_4 TEXT,
	points_5 TEXT,
	points_6 TEXT,
	points_7 TEXT,
	points_8 TEXT,
	points_9 TEXT,
	points_10 TEXT,
	points_11 TEXT,
	points_12 TEXT,
	points_13 TEXT,
	points_14 TEXT,
	points_15 TEXT,
	points_16 TEXT,
	points_17 TEXT,
	points_18 TEXT,
	points_19 TEXT,
	points_20 TEXT,
	points_21 TEXT,
	points_22 TEXT,
	points_23 TEXT,
	points_24 TEXT
);

CREATE TABLE IF NOT EXISTS question_rankings (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	ranking_1 TEXT,
	ranking_2 TEXT,
	ranking_3 TEXT,
	ranking_4 TEXT
);

CREATE TABLE IF NOT EXISTS question_blanks (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	blank_1 TEXT,
	blank_2 TEXT,
	blank_3 TEXT,
	blank_4 TEXT,
	blank_5 TEXT,
	blank_6 TEXT
);

CREATE TABLE IF NOT EXISTS question_timings (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	timing_1 TEXT,
	timing_2 TEXT,
	timing_3 TEXT,
	timing_4 TEXT,
	timing_5 TEXT
);

CREATE TABLE IF NOT EXISTS question_responses (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	response_1 TEXT,
	response_2 TEXT,
	response_3 TEXT,
	response_4 TEXT
);

CREATE TABLE IF NOT EXISTS question_matches (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	match_1 TEXT,
	match_2 TEXT,
	match_3 TEXT,
	match_4 TEXT,
	match_5 TEXT,
	match_6 TEXT,
	match_7 TEXT,
	match_8 TEXT,
	match_9 TEXT
);

CREATE TABLE IF NOT EXISTS question_ratings (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	rating_1 TEXT,
	rating_2 TEXT,
	rating_3 TEXT,
	rating_4 TEXT
);

CREATE TABLE IF NOT EXISTS question_scales (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	scale_1 TEXT,
	scale_2 TEXT,
	scale_3 TEXT,
	scale_4 TEXT
);

CREATE TABLE IF NOT EXISTS question_match_keys (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	match_10 TEXT
);

-- Courses of the catalog (com.lorlator.appl.Course).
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

CREATE TABLE IF NOT EXISTS course_users (
	course_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90),
	audience VARCHAR(90)
);

CREATE TABLE IF NOT EXISTS course_attributes (
	course_id VARCHAR(90) NOT NULL,
	attribute_key VARCHAR(90) NOT NULL,
	attribute_value VARCHAR(1000),
	PRIMARY KEY (course_id, attribute_key)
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
