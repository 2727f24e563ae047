-- The job profiles assigned to each user (dao.competency.JobProfileDao.listProfilesByName, read by
-- the assigned job profiles gadget).
CREATE TABLE IF NOT EXISTS user_job_profiles (
	user_id VARCHAR(90) NOT NULL,
	profile_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (user_id, profile_id)
);
