-- Tables of the types written for 002_com appl (c002).

CREATE TABLE IF NOT EXISTS test_language (
	test_id VARCHAR(50) NOT NULL,
	language_id VARCHAR(20) NOT NULL,
	title VARCHAR(255),
	PRIMARY KEY (test_id, language_id)
);
