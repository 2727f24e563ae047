-- Tables and columns of the types helper h004b wrote for part 004_lorlator (MariaDB / MySQL).

-- Transcript entries (also in schema-p004.sql, which runs after this file): the user and the
-- course (module) of an entry, the comments given with its status (appl.assessment.StatusUpdater),
-- when it was completed and when the completion expires (core.maintenance.EnrollmentService).
CREATE TABLE IF NOT EXISTS transcripts (
	transcript_id VARCHAR(90) NOT NULL PRIMARY KEY,
	organization_id VARCHAR(90),
	term_code VARCHAR(90),
	status INT
);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS user_id VARCHAR(90);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS course_id VARCHAR(90);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS comments VARCHAR(255);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS completion_date DATETIME;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS expiry_date DATETIME;

-- Competencies granted to users (selection.GrantEntry, core.maintenance.GrantRecord): the
-- proficiency granted, when, for how long (0: without end) or until when, whether the grant is
-- temporary or may expire, and what made it: its source, the table and key of the record it came
-- from and the revision of it; a revoked grant is kept, marked.
CREATE TABLE IF NOT EXISTS competency_grants (
	grant_id VARCHAR(90) NOT NULL PRIMARY KEY,
	competency_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	grant_value VARCHAR(90),
	grant_date DATETIME,
	validity INT NOT NULL DEFAULT 0,
	validity_unit VARCHAR(20),
	expiry_date DATETIME,
	valid_until DATETIME,
	expirable BOOLEAN NOT NULL DEFAULT FALSE,
	temporary BOOLEAN NOT NULL DEFAULT FALSE,
	source VARCHAR(90),
	source_table VARCHAR(90),
	source_key VARCHAR(90),
	revision VARCHAR(90),
	revoked BOOLEAN NOT NULL DEFAULT FALSE
);

-- Competencies and the proficiency granted where no other is known (dao.competency.TargetDao).
CREATE TABLE IF NOT EXISTS competencies (
	competency_id VARCHAR(90) NOT NULL PRIMARY KEY,
	default_level VARCHAR(90)
);

-- The competencies completing a course grants, and at which proficiency (core.maintenance.EnrollmentService).
CREATE TABLE IF NOT EXISTS competency_sources (
	competency_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	grant_value VARCHAR(90),
	PRIMARY KEY (competency_id, course_id)
);

-- Equivalency rules (dao.appl.catalog.cache.CacheUtils): completing the courses of a rule counts as
-- completing its target course.
CREATE TABLE IF NOT EXISTS equivalency_rules (
	rule_id VARCHAR(90) NOT NULL PRIMARY KEY,
	target_course_id VARCHAR(90) NOT NULL
);
CREATE TABLE IF NOT EXISTS equivalency_rule_courses (
	rule_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	position INT NOT NULL DEFAULT 0,
	PRIMARY KEY (rule_id, course_id)
);

-- Tasks queued for the preload queue (util.cache.TaskScheduler): type, who asked, JSON data.
CREATE TABLE IF NOT EXISTS preload_tasks (
	task_id VARCHAR(255) NOT NULL PRIMARY KEY,
	task_type VARCHAR(90) NOT NULL,
	requestor_user_id VARCHAR(90),
	config MEDIUMTEXT,
	async BOOLEAN NOT NULL DEFAULT TRUE
);

-- Permissions on objects and the templates that keep permissions of the same criteria once
-- (dao.appl.permission.PermissionDao, dao.access.ObjectPermissionDao, dao.access.template.TemplateDao,
-- dao.link.TemplateLinkDao): an object's own permission, or a template's for objects of a type and level.
CREATE TABLE IF NOT EXISTS permissions (
	object_type VARCHAR(64) NOT NULL,
	object_id VARCHAR(255) NOT NULL,
	access_level INT NOT NULL,
	criteria VARCHAR(1024),
	template_id VARCHAR(90),
	kind VARCHAR(40),
	PRIMARY KEY (object_type, object_id, access_level)
);
CREATE TABLE IF NOT EXISTS permission_templates (
	template_id VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255),
	code VARCHAR(90),
	active BOOLEAN NOT NULL DEFAULT TRUE,
	criteria_hash INT,
	deleted BOOLEAN NOT NULL DEFAULT FALSE
);
CREATE TABLE IF NOT EXISTS object_permission_templates (
	object_type VARCHAR(64) NOT NULL,
	object_id VARCHAR(255) NOT NULL,
	access_level INT NOT NULL,
	template_id VARCHAR(90) NOT NULL,
	kind VARCHAR(40),
	PRIMARY KEY (object_type, object_id, access_level)
);
CREATE TABLE IF NOT EXISTS permission_links (
	link_key VARCHAR(255) NOT NULL PRIMARY KEY
);

-- Who signed the last change of an equivalency rule (PermissionsTX)
ALTER TABLE equivalency_rules ADD COLUMN IF NOT EXISTS last_updated_by VARCHAR(90) NULL;
ALTER TABLE equivalency_rules ADD COLUMN IF NOT EXISTS last_updated_date TIMESTAMP NULL;
ALTER TABLE equivalency_rules ADD COLUMN IF NOT EXISTS updater_legal_name VARCHAR(255) NULL;
ALTER TABLE equivalency_rules ADD COLUMN IF NOT EXISTS update_meaning VARCHAR(255) NULL;
