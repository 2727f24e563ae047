-- The logical domains and news articles that the selectors (tx/util) offer.
CREATE TABLE IF NOT EXISTS logical_domain (
	domain_id VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS news_article (
	article_id VARCHAR(90) NOT NULL PRIMARY KEY,
	title VARCHAR(255)
);

-- The test pools, each made for a DI number, and the slots a test pool is linked into (tx.question.SetTP).
CREATE TABLE IF NOT EXISTS test_pool (
	pool_id INT NOT NULL PRIMARY KEY,
	di_number VARCHAR(90) NOT NULL UNIQUE
);

CREATE TABLE IF NOT EXISTS test_pool_slot (
	slot INT NOT NULL PRIMARY KEY,
	tp_number VARCHAR(90) NOT NULL
);

-- The registered DI numbers and the folders they are enrolled under.
CREATE TABLE IF NOT EXISTS di_enrollment (
	di_number VARCHAR(90) NOT NULL PRIMARY KEY,
	folder_id VARCHAR(90),
	pending BOOLEAN NOT NULL DEFAULT FALSE,
	KEY (folder_id)
);

-- The scores recorded under a folder, with the test pool they count for.
CREATE TABLE IF NOT EXISTS test_score (
	folder_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	tp_number VARCHAR(90),
	score FLOAT,
	PRIMARY KEY (folder_id, user_id)
);

-- Where the content deposited under a DI number lies.
CREATE TABLE IF NOT EXISTS repository_entry (
	di_number VARCHAR(90) NOT NULL PRIMARY KEY,
	path VARCHAR(1024) NOT NULL
);

-- The questions of a survey, a column each in the survey report (custom.huthwaite SurveyReportGenerator).
CREATE TABLE IF NOT EXISTS survey_question (
	survey_id VARCHAR(90) NOT NULL,
	question_set INT NOT NULL,
	question_number INT NOT NULL,
	question_key VARCHAR(255) NOT NULL,
	title VARCHAR(255),
	PRIMARY KEY (survey_id, question_set, question_number)
);

-- The items a question offers to choose, by the question's text key.
CREATE TABLE IF NOT EXISTS question_item (
	question_key VARCHAR(255) NOT NULL,
	item_id VARCHAR(90) NOT NULL,
	label VARCHAR(255),
	sort_order INT NOT NULL DEFAULT 0,
	PRIMARY KEY (question_key, item_id)
);

-- The choices selected in an attempt's answer, and the two values of an answer to a question of pairs.
CREATE TABLE IF NOT EXISTS response_choice (
	attempt_id VARCHAR(90) NOT NULL,
	question_set INT NOT NULL,
	question_number INT NOT NULL,
	item_id VARCHAR(90) NOT NULL,
	choice_value VARCHAR(255),
	detail VARCHAR(1024),
	PRIMARY KEY (attempt_id, question_set, question_number, item_id)
);

CREATE TABLE IF NOT EXISTS response_pair (
	attempt_id VARCHAR(90) NOT NULL,
	question_set INT NOT NULL,
	question_number INT NOT NULL,
	first_value VARCHAR(255),
	second_value VARCHAR(255),
	PRIMARY KEY (attempt_id, question_set, question_number)
);
