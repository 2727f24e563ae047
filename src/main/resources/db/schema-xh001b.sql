-- Test results of the tcc weekly reports (custom.tcc.data.ReportQueries): a row a test a user took,
-- with the item and group the reports show it under (rows, columns), the user's organizations of
-- levels 2 to 4, its filter code, the week and year it counts for (week 0: the current results, not
-- yet in a week), the tests run, the detections, when recorded.
CREATE TABLE IF NOT EXISTS tcc_test_results (
	stat_week INT NOT NULL,
	stat_year INT NOT NULL,
	group_id VARCHAR(90),
	org_level2 VARCHAR(90),
	org_level3 VARCHAR(90),
	org_level4 VARCHAR(90),
	item_id VARCHAR(90),
	filter_code VARCHAR(90),
	test_count INT NOT NULL DEFAULT 0,
	detection_count INT NOT NULL DEFAULT 0,
	recorded_at TIMESTAMP NULL
);

-- Labels of the values of the numbered user attributes (appl.report.wizard.criteria.UserAttr):
-- the value stored in user_attributes and the label reports show for it.
CREATE TABLE IF NOT EXISTS user_attribute_values (
	attribute_number INT NOT NULL,
	value_id VARCHAR(90) NOT NULL,
	label VARCHAR(255),
	PRIMARY KEY (attribute_number, value_id)
);

-- Job profiles as the progress report weighs them (dao.competency.JobProfileDao): the code users'
-- records name a profile by, how many of its competencies a holder needs and whether all are needed;
-- the competencies of each profile, mandatory or not.
CREATE TABLE IF NOT EXISTS job_profiles (
	profile_id VARCHAR(90) NOT NULL PRIMARY KEY,
	code VARCHAR(90),
	required_count INT NOT NULL DEFAULT 0,
	all_required BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS job_profile_competencies (
	profile_id VARCHAR(90) NOT NULL,
	competency_id VARCHAR(90) NOT NULL,
	mandatory BOOLEAN NOT NULL DEFAULT FALSE,
	PRIMARY KEY (profile_id, competency_id)
);

-- How a competency is reached (dao.competency.CompetencyDao2): all its courses, or a number of them.
-- The table is shared with schema-h004b.sql: whichever file runs first creates it.
CREATE TABLE IF NOT EXISTS competencies (
	competency_id VARCHAR(90) NOT NULL PRIMARY KEY,
	default_level VARCHAR(90)
);
ALTER TABLE competencies ADD COLUMN IF NOT EXISTS uses_module_count BOOLEAN NOT NULL DEFAULT TRUE;
ALTER TABLE competencies ADD COLUMN IF NOT EXISTS target_count INT NOT NULL DEFAULT 0;
