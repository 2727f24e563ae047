-- hE: who owns, created and approved each question (dao.binders.QuestionDetailDao), and the media
-- file a question shows (tx.question.SetMedia).
CREATE TABLE IF NOT EXISTS question_owners (
	id VARCHAR(90) NOT NULL PRIMARY KEY,
	question_id VARCHAR(90),
	owner_id VARCHAR(90),
	creator_id VARCHAR(90),
	approver_id VARCHAR(90),
	deleted BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS question_media (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	question_type INT NOT NULL,
	file_name VARCHAR(255),
	content_type VARCHAR(90),
	updated_by VARCHAR(90)
);
