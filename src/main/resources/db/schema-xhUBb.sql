-- Tables of helper hUBb.

-- The correct answer of a question (dao.appl.assessment.RegradeParams); several valid answers are joined by the
-- grading delimiter.
CREATE TABLE IF NOT EXISTS question_answer_keys (
	answer_key VARCHAR(90) NOT NULL PRIMARY KEY,
	correct_answer TEXT
);

-- The answer given under a key (the student's) to a question of an assessment, and its grade.
CREATE TABLE IF NOT EXISTS assessment_answers (
	answer_key VARCHAR(90) NOT NULL,
	assessment_id INT NOT NULL,
	question_number INT NOT NULL,
	answer TEXT,
	grade FLOAT,
	grade_status INT,
	graded_by VARCHAR(90),
	graded_at TIMESTAMP NULL,
	PRIMARY KEY (answer_key, assessment_id, question_number)
);
