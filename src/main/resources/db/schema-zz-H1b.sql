-- H1b: the access modes each privilege set grants on a parent resource and on the resources below one
-- (AccessRecord.accessFor; AccessChecker rejects a set that grants more than one).
CREATE TABLE IF NOT EXISTS privilege_set_access (
	privilege_set VARCHAR(90) NOT NULL,
	parent_resource BOOLEAN NOT NULL,
	access_mode VARCHAR(40) NOT NULL,
	PRIMARY KEY (privilege_set, parent_resource, access_mode)
);

-- H1b: the range the scores of each grade type span, signed (SubmissionDao.record).
CREATE TABLE IF NOT EXISTS grade_score_ranges (
	grade_type VARCHAR(90) NOT NULL PRIMARY KEY,
	lowest_score FLOAT,
	highest_score FLOAT,
	last_updated_by VARCHAR(90),
	last_updated_date TIMESTAMP NULL,
	updater_legal_name VARCHAR(255)
);

-- H1b: the transcript of an assessment, a row per participant: attempts handed in, the last one (ArTranscriptWriter).
CREATE TABLE IF NOT EXISTS assessment_transcripts (
	assessment_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	attempts INT NOT NULL DEFAULT 0,
	last_finished DATETIME NULL,
	PRIMARY KEY (assessment_id, user_id)
);

