-- Job profiles (dao.competency.JobProfileDao, 004's copy): their texts and flags, their language
-- bundles, and the learning items each holds (for a competency, or directly).
ALTER TABLE job_profiles ADD COLUMN IF NOT EXISTS title VARCHAR(255);
ALTER TABLE job_profiles ADD COLUMN IF NOT EXISTS description TEXT;
ALTER TABLE job_profiles ADD COLUMN IF NOT EXISTS profile_type VARCHAR(90);
ALTER TABLE job_profiles ADD COLUMN IF NOT EXISTS profile_level VARCHAR(90);
ALTER TABLE job_profiles ADD COLUMN IF NOT EXISTS category VARCHAR(90);
ALTER TABLE job_profiles ADD COLUMN IF NOT EXISTS inactive CHAR(1) NOT NULL DEFAULT 'N';
ALTER TABLE job_profiles ADD COLUMN IF NOT EXISTS hidden CHAR(1) NOT NULL DEFAULT 'N';

CREATE TABLE IF NOT EXISTS job_profile_bundles (
	profile_code VARCHAR(90) NOT NULL,
	language_id VARCHAR(20) NOT NULL,
	title VARCHAR(255),
	description TEXT,
	PRIMARY KEY (profile_code, language_id)
);

CREATE TABLE IF NOT EXISTS job_profile_learnings (
	profile_id VARCHAR(90) NOT NULL,
	learning_id VARCHAR(90) NOT NULL,
	learning_type VARCHAR(90),
	restricted CHAR(1) NOT NULL DEFAULT 'N',
	level VARCHAR(90),
	remarks VARCHAR(1000),
	competency_id VARCHAR(90),
	PRIMARY KEY (profile_id, learning_id)
);
