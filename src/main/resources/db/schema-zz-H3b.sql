-- Schema of helper H3b's files.

-- The definitions of the certificates (dao.appl.certificate.CertificateDefinitionDao).
CREATE TABLE IF NOT EXISTS certificate_definitions (
	certificate_id VARCHAR(90) NOT NULL PRIMARY KEY,
	title VARCHAR(255),
	issued_by VARCHAR(255),
	award_link_enabled TINYINT(1) NOT NULL DEFAULT 0,
	grace_period_days INT NOT NULL DEFAULT 0
);

-- The certifications awarded to learners (dao.appl.assignment.AssignmentDao.findById).
CREATE TABLE IF NOT EXISTS certificate_awards (
	assignment_id VARCHAR(90) NOT NULL PRIMARY KEY,
	certificate_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	transcript_id VARCHAR(90),
	title VARCHAR(255),
	issued_on DATETIME,
	expiration_date DATETIME,
	comments VARCHAR(2000),
	self_awarded TINYINT(1) NOT NULL DEFAULT 0,
	latest TINYINT(1) NOT NULL DEFAULT 1,
	external_reference_id VARCHAR(90),
	external_reference_text VARCHAR(255),
	award_reference VARCHAR(255)
);

-- The values recorded with an award, by attribute (appl.certification.AwardDataLoader).
CREATE TABLE IF NOT EXISTS certificate_award_values (
	assignment_id VARCHAR(90) NOT NULL,
	attribute VARCHAR(90) NOT NULL,
	attribute_value VARCHAR(2000),
	PRIMARY KEY (assignment_id, attribute)
);

-- The objectives of a certificate, in order (appl.certification.AwardDataLoader).
CREATE TABLE IF NOT EXISTS certificate_objectives (
	certificate_id VARCHAR(90) NOT NULL,
	position INT NOT NULL,
	objective VARCHAR(255),
	PRIMARY KEY (certificate_id, position)
);

-- The catalog categories (core.ContextManager.getCategories).
CREATE TABLE IF NOT EXISTS catalog_categories (
	category_id VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255)
);

-- The body of an email template (tx.emailtemplate.EmailTemplateHelper).
ALTER TABLE email_templates ADD COLUMN IF NOT EXISTS body TEXT;

-- The roles an email template has versions for (tx.emailtemplate.DisplayEmailTemplate).
CREATE TABLE IF NOT EXISTS email_template_roles (
	template_id VARCHAR(90) NOT NULL,
	role_id INT NOT NULL,
	label VARCHAR(255),
	PRIMARY KEY (template_id, role_id)
);

-- The rights of a user on the email templates (report.store.ReportSaver).
CREATE TABLE IF NOT EXISTS email_template_rights (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY,
	can_create TINYINT(1) NOT NULL DEFAULT 0,
	can_modify TINYINT(1) NOT NULL DEFAULT 0
);

-- The notification templates of courses, by session (template.lookup.ResourceLookup).
CREATE TABLE IF NOT EXISTS course_notification_templates (
	course_id VARCHAR(90) NOT NULL,
	session_name VARCHAR(255),
	template_key VARCHAR(90) NOT NULL,
	KEY course_notification_templates_course (course_id)
);

-- The courses outside services (Drillster) know by their own ids (dao.appl.ApplicationDao.resolve).
CREATE TABLE IF NOT EXISTS external_course_references (
	external_id VARCHAR(90) NOT NULL PRIMARY KEY,
	course_id VARCHAR(90) NOT NULL
);

-- The module items of a program session: their course, place, the status that satisfies them and their score
-- (appl.enrollment2.EnrollmentQueries.findSession).
CREATE TABLE IF NOT EXISTS program_session_items (
	session_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	sequence INT NOT NULL DEFAULT 0,
	satisfied_status INT,
	score FLOAT NOT NULL DEFAULT 0,
	PRIMARY KEY (session_id, course_id)
);

-- The dynamic attribute values of a session, by the action they were entered for (dao.appl.catalog.SessionValueDao).
CREATE TABLE IF NOT EXISTS session_attribute_values (
	owner_id VARCHAR(90) NOT NULL,
	action_type VARCHAR(90) NOT NULL,
	attribute_id VARCHAR(90) NOT NULL,
	attribute_value VARCHAR(2000),
	PRIMARY KEY (owner_id, action_type, attribute_id)
);

-- The search filters users saved (dao.appl.catalog.SearchFilterService).
CREATE TABLE IF NOT EXISTS search_filters (
	filter_id VARCHAR(90) NOT NULL PRIMARY KEY,
	search_type VARCHAR(90) NOT NULL,
	user_id VARCHAR(90),
	name VARCHAR(255),
	criteria TEXT,
	is_default TINYINT(1) NOT NULL DEFAULT 0,
	last_applied DATETIME
);

-- The column presets users saved for their lists (dao.appl.preset.ColumnPresetDao).
CREATE TABLE IF NOT EXISTS column_presets (
	user_id VARCHAR(90) NOT NULL,
	preset_type VARCHAR(30) NOT NULL,
	name VARCHAR(255) NOT NULL,
	PRIMARY KEY (user_id, preset_type, name)
);
