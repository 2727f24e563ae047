-- The question pools a user last chose in the pool tree, one a level (core.CacheRefresher).
CREATE TABLE IF NOT EXISTS user_pool_path (
	user_id VARCHAR(90) NOT NULL,
	pool_level INT NOT NULL,
	pool_id INT NOT NULL,
	PRIMARY KEY (user_id, pool_level)
);

-- The question categories an exam version's criteria admit (dao.access.AccessDao).
CREATE TABLE IF NOT EXISTS test_criteria (
	test_id VARCHAR(90) NOT NULL,
	test_version INT NOT NULL,
	category VARCHAR(90) NOT NULL,
	PRIMARY KEY (test_id, test_version, category)
);

-- What the random selection of an exam counts of a question (dao.question.QuestionCountDao).
ALTER TABLE questions ADD COLUMN IF NOT EXISTS language_id VARCHAR(20);
ALTER TABLE questions ADD COLUMN IF NOT EXISTS status VARCHAR(30);
ALTER TABLE questions ADD COLUMN IF NOT EXISTS category VARCHAR(90);
ALTER TABLE questions ADD COLUMN IF NOT EXISTS expires DATETIME NULL;
