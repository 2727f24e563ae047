-- H3c: the job profile REST service (api.rest.jobprofile.service.JobProfilesService): who assigned a profile to a
-- user, when, from what source and as what kind of assignment (dao.competency.GroupDao); the catalog and the
-- texts of a profile; the catalogs of profiles (dao.competency.CatalogQueries).
CREATE TABLE IF NOT EXISTS user_job_profiles (
	user_id VARCHAR(90) NOT NULL,
	profile_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (user_id, profile_id)
);
ALTER TABLE user_job_profiles ADD COLUMN IF NOT EXISTS assigned_by VARCHAR(90);
ALTER TABLE user_job_profiles ADD COLUMN IF NOT EXISTS assigned_date DATETIME;
ALTER TABLE user_job_profiles ADD COLUMN IF NOT EXISTS source VARCHAR(90);
ALTER TABLE user_job_profiles ADD COLUMN IF NOT EXISTS assignment_code VARCHAR(90);
ALTER TABLE user_job_profiles ADD COLUMN IF NOT EXISTS assignment_title VARCHAR(255);

CREATE TABLE IF NOT EXISTS job_profile_catalogs (
	catalog_id INT NOT NULL PRIMARY KEY,
	title VARCHAR(255)
);

-- The job profile search (core.index.field.IndexSearcher): title, hidden flag ('Y'/'N') and catalog of a profile.
ALTER TABLE job_profiles ADD COLUMN IF NOT EXISTS title VARCHAR(255);
ALTER TABLE job_profiles ADD COLUMN IF NOT EXISTS hidden CHAR(1) NOT NULL DEFAULT 'N';
ALTER TABLE job_profiles ADD COLUMN IF NOT EXISTS catalog_id INT;
ALTER TABLE users ADD COLUMN IF NOT EXISTS image_path VARCHAR(255);
