-- The title of each test in each language.

CREATE TABLE IF NOT EXISTS test_language (
	test_id VARCHAR(50) NOT NULL,
	language_id VARCHAR(20) NOT NULL,
	title VARCHAR(255),
	PRIMARY KEY (test_id, language_id)
);

-- Tables of the course-session code (appl.enrollment.CourseSession and its DAOs).

CREATE TABLE IF NOT EXISTS session_requirements (
	learning_object_id VARCHAR(90) NOT NULL,
	session_code VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	item_id VARCHAR(90),
	enrollment_id VARCHAR(90),
	credit_type VARCHAR(60),
	credits FLOAT NOT NULL DEFAULT 0,
	mandatory BOOLEAN NOT NULL DEFAULT FALSE,
	waitlisted BOOLEAN NOT NULL DEFAULT FALSE,
	updated_by VARCHAR(90),
	updated_at TIMESTAMP NULL,
	PRIMARY KEY (learning_object_id, session_code, course_id)
);

-- Catalog items: their attribute values by locale, their links to catalogs, the sections of course
-- modules, the titles of catalogs by locale, and the charges of sessions.
CREATE TABLE IF NOT EXISTS catalog_attribute_value (
	item_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	domain_name VARCHAR(90),
	attribute_name VARCHAR(90) NOT NULL,
	locale VARCHAR(20) NOT NULL DEFAULT '',
	attribute_value VARCHAR(1000),
	PRIMARY KEY (item_id, course_id, attribute_name, locale)
);

CREATE TABLE IF NOT EXISTS course_module_section (
	course_id VARCHAR(90) NOT NULL,
	session_id VARCHAR(90) NOT NULL,
	section_id VARCHAR(90) NOT NULL,
	section_name VARCHAR(255),
	subject_code VARCHAR(90),
	course_number VARCHAR(90),
	PRIMARY KEY (course_id, session_id, section_id)
);

CREATE TABLE IF NOT EXISTS catalog_link (
	item_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	catalog_id VARCHAR(90) NOT NULL,
	link_order INT NOT NULL DEFAULT 0,
	PRIMARY KEY (item_id, course_id, catalog_id)
);

CREATE TABLE IF NOT EXISTS catalog_title (
	catalog_id VARCHAR(90) NOT NULL,
	locale VARCHAR(20) NOT NULL,
	title VARCHAR(255),
	PRIMARY KEY (catalog_id, locale)
);

CREATE TABLE IF NOT EXISTS session_charge (
	item_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	alternate BOOLEAN NOT NULL DEFAULT FALSE,
	locale VARCHAR(20) NOT NULL,
	charge_type VARCHAR(40) NOT NULL,
	name VARCHAR(255),
	amount DOUBLE NOT NULL DEFAULT 0,
	currency CHAR(3),
	charge_value VARCHAR(255),
	description VARCHAR(1000),
	PRIMARY KEY (item_id, course_id, alternate, locale)
);

-- PageSelectionDao: the pages selected for a document, one row a page in selection order,
-- with the electronic signature of the insert when one was given.
CREATE TABLE IF NOT EXISTS document_page_selections (
	document_name VARCHAR(255) NOT NULL,
	document_id INT NOT NULL,
	sequence_no INT NOT NULL,
	page_number INT NOT NULL,
	page_index INT NOT NULL,
	last_updated_by VARCHAR(90),
	last_updated_date TIMESTAMP NULL,
	updater_legal_name VARCHAR(255),
	update_meaning VARCHAR(1024),
	PRIMARY KEY (document_name, document_id, sequence_no)
);

-- Course catalogs and holiday calendars.

-- Course catalogs (com.lorlator.appl.catalog.Catalog).
CREATE TABLE IF NOT EXISTS catalogs (
	catalog_id VARCHAR(90) NOT NULL PRIMARY KEY,
	parent_id VARCHAR(90),
	name VARCHAR(255),
	title VARCHAR(255),
	description TEXT,
	sort_rank INT NOT NULL DEFAULT 0,
	item_count INT NOT NULL DEFAULT 0
);

-- Holidays of the holiday calendars (com.lorlator.appl.holiday.HolidayLookup).
CREATE TABLE IF NOT EXISTS holidays (
	calendar_name VARCHAR(90) NOT NULL,
	holiday_date DATE NOT NULL,
	name VARCHAR(255),
	PRIMARY KEY (calendar_name, holiday_date)
);

-- The audit log of transaction dispatch.

CREATE TABLE IF NOT EXISTS audit_log (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	user_id VARCHAR(90),
	category VARCHAR(40) NOT NULL,
	operation VARCHAR(40) NOT NULL,
	object_id VARCHAR(255),
	parameters TEXT,
	origin VARCHAR(255),
	logged_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- Users and their attributes, the audit of user accounts, the database version, the rights of
-- roles and the organization tree.

-- users and user_attributes are shared with User, whose CREATE TABLEs further below find them made
-- here; the columns only UserAssignment and PersonName use are added when missing.
CREATE TABLE IF NOT EXISTS users (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY
);

ALTER TABLE users ADD COLUMN IF NOT EXISTS login_name VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS domain_name VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS first_name VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS middle_name VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS last_name VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS alias VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS alternate_name VARCHAR(180);
ALTER TABLE users ADD COLUMN IF NOT EXISTS email VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS display_email VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS address_line1 VARCHAR(150);
ALTER TABLE users ADD COLUMN IF NOT EXISTS fax VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS role_name VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS secondary_roles VARCHAR(1024);
ALTER TABLE users ADD COLUMN IF NOT EXISTS language_id VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS time_zone VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS assignment_id VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS employee_id VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS self_registered BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE users ADD COLUMN IF NOT EXISTS closed BOOLEAN NOT NULL DEFAULT FALSE;

CREATE TABLE IF NOT EXISTS user_attributes (
	user_id VARCHAR(90) NOT NULL,
	attribute_key VARCHAR(90) NOT NULL,
	attribute_value VARCHAR(1000),
	PRIMARY KEY (user_id, attribute_key)
);

CREATE TABLE IF NOT EXISTS user_account_audit (
	user_id VARCHAR(90) NOT NULL,
	changed_at TIMESTAMP NOT NULL
);

CREATE TABLE IF NOT EXISTS db_version (
	version VARCHAR(32) NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS role_right (
	role_name VARCHAR(90) NOT NULL,
	right_id INT NOT NULL,
	access_level INT NOT NULL DEFAULT 0,
	PRIMARY KEY (role_name, right_id)
);

CREATE TABLE IF NOT EXISTS organization (
	org_id VARCHAR(90) NOT NULL PRIMARY KEY,
	parent_id VARCHAR(90),
	code VARCHAR(90),
	name VARCHAR(255),
	description VARCHAR(1024),
	owner_id VARCHAR(90),
	path VARCHAR(2048) NOT NULL,
	INDEX organization_parent (parent_id)
);

-- Users and their attributes, questions, and the courses of the catalog with their users,
-- attributes and sessions.

CREATE TABLE IF NOT EXISTS users (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY,
	login_name VARCHAR(90),
	first_name VARCHAR(90),
	middle_name VARCHAR(90),
	last_name VARCHAR(90),
	alternate_name VARCHAR(180),
	email VARCHAR(255),
	language_id VARCHAR(20),
	time_zone VARCHAR(60),
	date_format VARCHAR(30),
	primary_group VARCHAR(90),
	department VARCHAR(90),
	company VARCHAR(90),
	assignment_id VARCHAR(90),
	self_registered BOOLEAN NOT NULL DEFAULT FALSE,
	address_line1 VARCHAR(150),
	address_line2 VARCHAR(150),
	city VARCHAR(90),
	state VARCHAR(90),
	postal_code VARCHAR(20),
	country VARCHAR(90),
	age_group VARCHAR(30),
	marital_status VARCHAR(30),
	education VARCHAR(90),
	occupation VARCHAR(90),
	return_date DATETIME NULL,
	consultant VARCHAR(90),
	custom1 VARCHAR(255),
	custom2 VARCHAR(255),
	custom3 VARCHAR(255),
	custom4 VARCHAR(255),
	custom5 VARCHAR(255),
	custom6 VARCHAR(255),
	custom7 VARCHAR(255),
	custom8 VARCHAR(255),
	custom9 VARCHAR(255),
	custom10 VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS user_attributes (
	user_id VARCHAR(90) NOT NULL,
	attribute_key VARCHAR(90) NOT NULL,
	attribute_value VARCHAR(1000),
	PRIMARY KEY (user_id, attribute_key)
);

-- Question tables: one column a field of com.lorlator.dao.binders.QuestionColumn.

CREATE TABLE IF NOT EXISTS questions (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	question_text TEXT,
	question_values TEXT,
	question_choices TEXT
);

CREATE TABLE IF NOT EXISTS question_summaries (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	summary TEXT
);

CREATE TABLE IF NOT EXISTS question_choices (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	choice_1 TEXT,
	choice_2 TEXT,
	choice_3 TEXT,
	choice_4 TEXT
);

CREATE TABLE IF NOT EXISTS question_orders (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	order_1 TEXT,
	order_2 TEXT,
	order_3 TEXT,
	order_4 TEXT
);

CREATE TABLE IF NOT EXISTS question_points (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	points_1 TEXT,
	points_2 TEXT,
	points_3 TEXT,
	points_4 TEXT,
	points_5 TEXT,
	points_6 TEXT,
	points_7 TEXT,
	points_8 TEXT,
	points_9 TEXT,
	points_10 TEXT,
	points_11 TEXT,
	points_12 TEXT,
	points_13 TEXT,
	points_14 TEXT,
	points_15 TEXT,
	points_16 TEXT,
	points_17 TEXT,
	points_18 TEXT,
	points_19 TEXT,
	points_20 TEXT,
	points_21 TEXT,
	points_22 TEXT,
	points_23 TEXT,
	points_24 TEXT
);

CREATE TABLE IF NOT EXISTS question_rankings (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	ranking_1 TEXT,
	ranking_2 TEXT,
	ranking_3 TEXT,
	ranking_4 TEXT
);

CREATE TABLE IF NOT EXISTS question_blanks (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	blank_1 TEXT,
	blank_2 TEXT,
	blank_3 TEXT,
	blank_4 TEXT,
	blank_5 TEXT,
	blank_6 TEXT
);

CREATE TABLE IF NOT EXISTS question_timings (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	timing_1 TEXT,
	timing_2 TEXT,
	timing_3 TEXT,
	timing_4 TEXT,
	timing_5 TEXT
);

CREATE TABLE IF NOT EXISTS question_responses (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	response_1 TEXT,
	response_2 TEXT,
	response_3 TEXT,
	response_4 TEXT
);

CREATE TABLE IF NOT EXISTS question_matches (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	match_1 TEXT,
	match_2 TEXT,
	match_3 TEXT,
	match_4 TEXT,
	match_5 TEXT,
	match_6 TEXT,
	match_7 TEXT,
	match_8 TEXT,
	match_9 TEXT
);

CREATE TABLE IF NOT EXISTS question_ratings (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	rating_1 TEXT,
	rating_2 TEXT,
	rating_3 TEXT,
	rating_4 TEXT
);

CREATE TABLE IF NOT EXISTS question_scales (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	scale_1 TEXT,
	scale_2 TEXT,
	scale_3 TEXT,
	scale_4 TEXT
);

CREATE TABLE IF NOT EXISTS question_match_keys (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	match_10 TEXT
);

-- Courses of the catalog (com.lorlator.appl.Course).
CREATE TABLE IF NOT EXISTS courses (
	course_id VARCHAR(90) NOT NULL PRIMARY KEY,
	code VARCHAR(90),
	title VARCHAR(255),
	description TEXT,
	keywords VARCHAR(1000),
	category VARCHAR(90),
	language_id VARCHAR(20),
	version INT NOT NULL DEFAULT 0,
	revision INT NOT NULL DEFAULT 0,
	item_id VARCHAR(90),
	item_key VARCHAR(90),
	learning_id VARCHAR(90),
	parent_id VARCHAR(90),
	level INT NOT NULL DEFAULT 0,
	section_code VARCHAR(90),
	time_zone VARCHAR(60),
	module_settings TEXT,
	forum_enabled BOOLEAN NOT NULL DEFAULT FALSE,
	forum_category BOOLEAN NOT NULL DEFAULT FALSE,
	forum_id INT NOT NULL DEFAULT 0,
	wiki_space VARCHAR(255),
	date_comment_enabled BOOLEAN NOT NULL DEFAULT FALSE,
	editable BOOLEAN NOT NULL DEFAULT TRUE,
	esignature_required BOOLEAN NOT NULL DEFAULT FALSE,
	exam_mandatory BOOLEAN NOT NULL DEFAULT FALSE,
	evaluation_mandatory BOOLEAN NOT NULL DEFAULT FALSE,
	has_assigned_tests BOOLEAN NOT NULL DEFAULT FALSE,
	enrollment_start DATETIME NULL,
	enrollment_end DATETIME NULL,
	offering_start DATETIME NULL,
	offering_end DATETIME NULL,
	KEY courses_code (code)
);

CREATE TABLE IF NOT EXISTS course_users (
	course_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90),
	audience VARCHAR(90)
);

CREATE TABLE IF NOT EXISTS course_attributes (
	course_id VARCHAR(90) NOT NULL,
	attribute_key VARCHAR(90) NOT NULL,
	attribute_value VARCHAR(1000),
	PRIMARY KEY (course_id, attribute_key)
);

CREATE TABLE IF NOT EXISTS course_sessions (
	session_id VARCHAR(90) NOT NULL PRIMARY KEY,
	course_id VARCHAR(90) NOT NULL,
	code VARCHAR(90),
	name VARCHAR(255),
	description TEXT,
	learning_id VARCHAR(90),
	external_code VARCHAR(90),
	passing_score FLOAT NOT NULL DEFAULT 0,
	time_zone VARCHAR(60),
	skipped BOOLEAN NOT NULL DEFAULT FALSE,
	status INT NOT NULL DEFAULT 1,
	KEY course_sessions_course (course_id)
);

-- The languages of the system.

CREATE TABLE IF NOT EXISTS system_language (
	language_id VARCHAR(20) NOT NULL PRIMARY KEY
);

-- Tables read and written by the com.lorlator.appl types: user details, permitted objects,
-- organizations, learning modules, schedule assignments and signature placements.

-- users is shared with User: the same table, created above; the columns only User uses are added
-- here when missing.
CREATE TABLE IF NOT EXISTS users (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY
);

ALTER TABLE users ADD COLUMN IF NOT EXISTS login_name VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS first_name VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS middle_name VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS last_name VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS alternate_name VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS email VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS alternative_email VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS phone VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS phone_extension VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS home_phone VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS work_phone VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS initials VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS job_title VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS department VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS division VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS location VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS employee_id VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS company VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS employment_type VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS business_unit VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS cost_center VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS team VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS position VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS salutation VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS manager_id VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS manager_name VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS manager_email VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS supervisor_name VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS supervisor_email VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS appraiser_id VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS appraiser_email VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS hr_manager VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS hr_manager_email VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS organization_id VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS role_name VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS primary_role VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS secondary_roles VARCHAR(1024);
ALTER TABLE users ADD COLUMN IF NOT EXISTS user_type VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS access_level INT NOT NULL DEFAULT 0;
ALTER TABLE users ADD COLUMN IF NOT EXISTS language_id VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS time_zone VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS date_format VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS password VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS status INT NOT NULL DEFAULT 0;
ALTER TABLE users ADD COLUMN IF NOT EXISTS birth_date DATETIME NULL;
ALTER TABLE users ADD COLUMN IF NOT EXISTS hire_date DATETIME NULL;
ALTER TABLE users ADD COLUMN IF NOT EXISTS start_date DATETIME NULL;
ALTER TABLE users ADD COLUMN IF NOT EXISTS last_login DATETIME NULL;
ALTER TABLE users ADD COLUMN IF NOT EXISTS password_changed_at DATETIME NULL;
ALTER TABLE users ADD COLUMN IF NOT EXISTS created DATETIME NULL;
ALTER TABLE users ADD COLUMN IF NOT EXISTS mailbox VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS exchange_server VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS exchange_user_name VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS custom1 VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS custom2 VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS custom3 VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS custom4 VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS custom5 VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS org1 VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS org2 VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS org3 VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS org4 VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS org5 VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS updated_by VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS program_id VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS alias VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS code VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS address_line1 VARCHAR(150);
ALTER TABLE users ADD COLUMN IF NOT EXISTS address_line2 VARCHAR(150);
ALTER TABLE users ADD COLUMN IF NOT EXISTS city VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS state VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS postal_code VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS country VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS fax VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS website VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS region VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS mobile_phone VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS return_date DATETIME NULL;
ALTER TABLE users ADD COLUMN IF NOT EXISTS consultant VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS tax_location VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS full_or_part VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS regular_or_temp VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS employment_status VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS hr_language VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS end_date DATETIME NULL;
ALTER TABLE users ADD COLUMN IF NOT EXISTS self_registered BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE users ADD COLUMN IF NOT EXISTS contact_method VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS contact_date DATETIME NULL;

CREATE TABLE IF NOT EXISTS permitted_object (
	user_id VARCHAR(64) NOT NULL,
	object_type VARCHAR(64) NOT NULL,
	object_id VARCHAR(255) NOT NULL,
	editable BOOLEAN NOT NULL DEFAULT FALSE,
	direct BOOLEAN NOT NULL DEFAULT TRUE,
	template BOOLEAN NOT NULL DEFAULT FALSE,
	PRIMARY KEY (user_id, object_type, object_id)
);

CREATE TABLE IF NOT EXISTS organizations (
	org_id VARCHAR(90) NOT NULL PRIMARY KEY,
	parent_id VARCHAR(90),
	code VARCHAR(90),
	name VARCHAR(255),
	path VARCHAR(1024),
	contact VARCHAR(90),
	description VARCHAR(1024),
	email VARCHAR(255),
	phone VARCHAR(90),
	external_id VARCHAR(90),
	status VARCHAR(30),
	KEY organizations_parent (parent_id),
	KEY organizations_code (code)
);

CREATE TABLE IF NOT EXISTS learning_module (
	module_id VARCHAR(90) NOT NULL PRIMARY KEY,
	code VARCHAR(90),
	title VARCHAR(255),
	description TEXT,
	kind CHAR(1),
	course_id VARCHAR(90),
	version VARCHAR(30),
	display_id VARCHAR(90),
	level INT NOT NULL DEFAULT 0,
	attempts INT NOT NULL DEFAULT 0,
	esignature_enabled BOOLEAN NOT NULL DEFAULT FALSE,
	KEY learning_module_code (code)
);

-- Schedule assignments of sessions (com.lorlator.appl.allocation.AssignmentLoader).
CREATE TABLE IF NOT EXISTS course_assignments (
	assignment_id VARCHAR(90) NOT NULL PRIMARY KEY,
	session_id VARCHAR(90) NOT NULL,
	group_key VARCHAR(90),
	catalog_key VARCHAR(90),
	code VARCHAR(90),
	title VARCHAR(255),
	facility_id VARCHAR(90),
	facility_code VARCHAR(90),
	facility_title VARCHAR(255),
	source_type VARCHAR(30),
	start_date DATETIME NULL,
	end_date DATETIME NULL,
	optional_start DATETIME NULL,
	optional_end DATETIME NULL,
	created_at DATETIME NULL,
	updated_at DATETIME NULL,
	INDEX course_assignments_session (session_id),
	INDEX course_assignments_code (code)
);

-- Signature placements of appl.ap.dao.Allocation: per label and type, the page and offset of each
-- signature in order, with the electronic signature of who placed it.
CREATE TABLE IF NOT EXISTS signature_placements (
	label VARCHAR(255) NOT NULL,
	placement_type INT NOT NULL,
	sequence_no INT NOT NULL,
	page_number INT NOT NULL,
	page_offset INT NOT NULL,
	updated_by VARCHAR(90),
	updated_on TIMESTAMP NULL,
	legal_name VARCHAR(255),
	meaning VARCHAR(255),
	PRIMARY KEY (label, placement_type, sequence_no)
);

-- Transcript deliveries and their sections, transcript records, certifications, and the course reports
-- of the content provider.

-- The course sections of transcript deliveries (appl.transcriptdelivery.CourseSection).
CREATE TABLE IF NOT EXISTS delivery_course_sections (
	section_id VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255)
);

-- Transcript records, as far as the approval queries read them (dao.transcript.ApprovalDao);
-- status holds the code of a CourseStatus.
CREATE TABLE IF NOT EXISTS transcripts (
	transcript_id VARCHAR(90) NOT NULL PRIMARY KEY,
	organization_id VARCHAR(90),
	term_code VARCHAR(90),
	status INT
);

-- The sections of a delivered transcript (appl.transcriptdelivery.TranscriptSection) and their items
-- (TranscriptItem): an item refers to a certification where its type is empty, else to a course section.
CREATE TABLE IF NOT EXISTS delivery_transcript_sections (
	section_id VARCHAR(90) NOT NULL PRIMARY KEY,
	course_section_id VARCHAR(90) NOT NULL,
	name VARCHAR(255),
	position INT NOT NULL DEFAULT 0,
	hidden BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS delivery_transcript_items (
	item_id VARCHAR(90) NOT NULL PRIMARY KEY,
	transcript_section_id VARCHAR(90) NOT NULL,
	item_type VARCHAR(30),
	ref_id VARCHAR(90),
	position INT NOT NULL DEFAULT 0
);

-- Certifications, as far as transcript items name them (appl.transcriptdelivery.Certification).
CREATE TABLE IF NOT EXISTS certifications (
	certification_id INT NOT NULL PRIMARY KEY,
	label VARCHAR(255)
);

-- Course reports of the content provider and the courses each lists (dao.skillsoft.ReportDao).
CREATE TABLE IF NOT EXISTS skillsoft_reports (
	report_id INT NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS skillsoft_report_courses (
	report_key VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	position INT NOT NULL DEFAULT 0
);

-- Position bindings (appl.assessment.PositionBinding, stored by appl.ar.permissions.AssignmentDao):
-- a binding is known by label and version; its values are kept one a position, in order, signed.
CREATE TABLE IF NOT EXISTS position_bindings (
	label VARCHAR(255) NOT NULL,
	version INT NOT NULL,
	PRIMARY KEY (label, version)
);

CREATE TABLE IF NOT EXISTS position_binding_values (
	label VARCHAR(255) NOT NULL,
	version INT NOT NULL,
	sequence_no INT NOT NULL,
	position INT,
	value INT,
	last_updated_by VARCHAR(90),
	last_updated_date TIMESTAMP NULL,
	updater_legal_name VARCHAR(255),
	update_meaning VARCHAR(1024),
	PRIMARY KEY (label, version, sequence_no)
);

-- Id order sets (appl.assessment.IdOrderSetDao): a named, versioned list of ids, each with its order,
-- kept by position.

CREATE TABLE IF NOT EXISTS id_order_set (
	set_name VARCHAR(255) NOT NULL,
	set_version INT NOT NULL,
	PRIMARY KEY (set_name, set_version)
);

CREATE TABLE IF NOT EXISTS id_order_set_item (
	set_name VARCHAR(255) NOT NULL,
	set_version INT NOT NULL,
	position INT NOT NULL,
	item_id INT,
	item_order INT,
	last_updated_by VARCHAR(64),
	last_updated_date TIMESTAMP NULL,
	PRIMARY KEY (set_name, set_version, position)
);

-- Tables and columns read by the export of external data (external.export) and dao.entries: users,
-- organizations and super appraisers.

CREATE TABLE IF NOT EXISTS users (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY
);

ALTER TABLE users ADD COLUMN IF NOT EXISTS login_name VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS first_name VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS last_name VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS salutation VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS email VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS phone VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS mobile_phone VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS status INT NOT NULL DEFAULT 0;
ALTER TABLE users ADD COLUMN IF NOT EXISTS created DATETIME NULL;
ALTER TABLE users ADD COLUMN IF NOT EXISTS org1 VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS org2 VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS org3 VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS location VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS cost_center VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS manager_name VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS updated_by VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS tax_location VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS employee_id VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS language_id VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS date_format VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS time_zone VARCHAR(90);

CREATE TABLE IF NOT EXISTS organizations (
	org_id VARCHAR(90) NOT NULL PRIMARY KEY,
	parent_id VARCHAR(90),
	code VARCHAR(90),
	name VARCHAR(255),
	path VARCHAR(1024),
	description VARCHAR(1024)
);

-- The super appraisers of each appraisal template, in their order (dao.entries.SuperAppraiserDAO).
CREATE TABLE IF NOT EXISTS super_appraisers (
	template_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	user_name VARCHAR(255),
	position INT NOT NULL DEFAULT 0,
	PRIMARY KEY (template_id, user_id)
);

-- Task records, the staging of the weekly statistics, and task logs.

-- Task records (dao.TaskRecordDao): the last run of each task, one a scope and task key.
CREATE TABLE IF NOT EXISTS sync_task_records (
	scope_id VARCHAR(255) NOT NULL,
	task_group VARCHAR(255) NOT NULL,
	object_id VARCHAR(255) NOT NULL,
	state VARCHAR(20) NOT NULL,
	done_units INT NOT NULL,
	total_units INT NOT NULL,
	message VARCHAR(1024),
	submit_time TIMESTAMP NULL,
	start_time TIMESTAMP NULL,
	PRIMARY KEY (scope_id, task_group, object_id)
);

-- Weekly statistics staging (custom.tcc.staging.RecordArchiver): the records of a week of a year,
-- written by the weekly statistics task under their stage;
-- the yearly cleanup moves the records of past years into the archive table of the same shape.
CREATE TABLE IF NOT EXISTS tcc_weekly_statistics (
	stat_week INT NOT NULL,
	stat_year INT NOT NULL,
	usage_stage INT,
	url VARCHAR(1024),
	title VARCHAR(1024),
	isbn VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS tcc_weekly_statistics_archive (
	stat_week INT NOT NULL,
	stat_year INT NOT NULL,
	usage_stage INT,
	url VARCHAR(1024),
	title VARCHAR(1024),
	isbn VARCHAR(255)
);

-- Staging tables of a weekly statistics run (custom.tcc.staging.RecordArchiver empties them when
-- a run starts; custom.tcc.staging.ResultRecorder writes the results): for a record's title, the
-- two values found for it and whether a match was found.
CREATE TABLE IF NOT EXISTS tcc_staging_records (
	title VARCHAR(1024),
	first_value VARCHAR(1024),
	second_value VARCHAR(1024),
	matched BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS tcc_staging_results (
	title VARCHAR(1024),
	first_value VARCHAR(1024),
	second_value VARCHAR(1024),
	matched BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS tcc_staging_matches (
	title VARCHAR(1024),
	first_value VARCHAR(1024),
	second_value VARCHAR(1024),
	matched BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS tcc_staging_summary (
	title VARCHAR(1024),
	first_value VARCHAR(1024),
	second_value VARCHAR(1024),
	matched BOOLEAN NOT NULL DEFAULT FALSE
);

-- Task logs (dao.tasklog.TaskLogWriter): the entries a task of the preload queue writes, one a
-- position, with the server that wrote them.
CREATE TABLE IF NOT EXISTS task_log (
	server_id VARCHAR(255),
	task_id VARCHAR(255) NOT NULL,
	position INT NOT NULL,
	text MEDIUMTEXT,
	PRIMARY KEY (task_id, position)
);

-- The roles users are given; role_right (above) holds the levels of each.
CREATE TABLE IF NOT EXISTS roles (
	role_name VARCHAR(90) NOT NULL PRIMARY KEY,
	title VARCHAR(255)
);

-- Question pools as the pool registry lists them.
CREATE TABLE IF NOT EXISTS question_pools (
	pool_id INT NOT NULL PRIMARY KEY,
	title VARCHAR(255),
	status VARCHAR(20)
);

-- Course reviews of the REST API (appl.Comment, dao.appl.CommentDao, tx.comment.SetPeerComm):
-- the reviews learners leave on courses, and the summary of each course's reviews.
CREATE TABLE IF NOT EXISTS peer_comment (
	comment_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	course_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	comment_text TEXT,
	rating INT NOT NULL DEFAULT 0,
	comment_date DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	useful_count INT NOT NULL DEFAULT 0,
	vote_count INT NOT NULL DEFAULT 0,
	deleted_by VARCHAR(90) NULL,
	deleted_date DATETIME NULL,
	KEY peer_comment_course (course_id)
);

CREATE TABLE IF NOT EXISTS peer_comment_summary (
	course_id VARCHAR(90) NOT NULL PRIMARY KEY,
	comment_count INT NOT NULL DEFAULT 0,
	rating_total INT NOT NULL DEFAULT 0
);

-- Tables of the application's start: the interface's access tokens and the access log.

CREATE TABLE IF NOT EXISTS api_tokens (
  token_hash CHAR(64) NOT NULL PRIMARY KEY,
  user_id VARCHAR(100) NOT NULL,
  expires_at TIMESTAMP NULL
);

CREATE TABLE IF NOT EXISTS access_log (
  user_id VARCHAR(100),
  access_path VARCHAR(1000),
  assignment_id VARCHAR(100),
  accessed_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- The mail messages of courses and the entries of the content repository.

CREATE TABLE IF NOT EXISTS course_mail_message (
  item_key VARCHAR(90) NOT NULL,
  course_id VARCHAR(90) NOT NULL,
  message_type VARCHAR(90) NOT NULL,
  locale VARCHAR(20) NOT NULL,
  subject VARCHAR(255),
  body TEXT,
  address VARCHAR(255),
  level_id VARCHAR(90),
  priority INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS repository_entry (
  entry_id VARCHAR(90) NOT NULL PRIMARY KEY,
  name VARCHAR(255),
  location VARCHAR(1024),
  entry_kind VARCHAR(90),
  owner_id VARCHAR(90),
  content_path VARCHAR(1024),
  archived TINYINT(1) NOT NULL DEFAULT 0,
  source_name VARCHAR(255),
  last_modified TIMESTAMP NULL
);

-- Columns of learning modules that appl.Enrollment reads: its language.

ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS language_id VARCHAR(90);

-- Course descriptions (com.lorlator.appl.Enrollment): objectives (one a line), subject, additional
-- information and learning type code.
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS objectives TEXT;
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS subject_id VARCHAR(90);
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS additional_info TEXT;
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS learning_type VARCHAR(90);

-- Entries of catalogs held for an owner (com.lorlator.dao.appl.catalog.CatalogDao).
CREATE TABLE IF NOT EXISTS catalog_entries (
	entry_key VARCHAR(90) NOT NULL PRIMARY KEY,
	catalog_id VARCHAR(90),
	owner_id VARCHAR(90),
	completion_date TIMESTAMP NULL,
	expiry_date TIMESTAMP NULL,
	KEY catalog_entries_owner (owner_id)
);

-- The menus configured for a layout (screen.Navigation).

CREATE TABLE IF NOT EXISTS layout_navigation (
  layout VARCHAR(255) NOT NULL,
  position INT NOT NULL,
  label VARCHAR(255) NOT NULL,
  url VARCHAR(1024) NOT NULL,
  access_right INT NOT NULL DEFAULT 0,
  PRIMARY KEY (layout, position)
);

-- Columns of users that User reads and writes beside those given it above:
-- the group, assignment and registration details User2 kept before both became User.
CREATE TABLE IF NOT EXISTS users (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY
);

ALTER TABLE users ADD COLUMN IF NOT EXISTS primary_group VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS assignment_id VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS age_group VARCHAR(30);
ALTER TABLE users ADD COLUMN IF NOT EXISTS marital_status VARCHAR(30);
ALTER TABLE users ADD COLUMN IF NOT EXISTS education VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS occupation VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS gender VARCHAR(30);
ALTER TABLE users ADD COLUMN IF NOT EXISTS industry VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS income VARCHAR(30);
ALTER TABLE users ADD COLUMN IF NOT EXISTS interest VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS referral_source VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS home_region VARCHAR(90);

-- OAuth 1.0 clients and their tokens (com.lorlator.oauth.responses).
CREATE TABLE IF NOT EXISTS oauth_consumer (
  consumer_key VARCHAR(255) NOT NULL PRIMARY KEY,
  consumer_secret VARCHAR(255) NOT NULL
);

-- A temporary token (is_access 0) until a user authorizes it (user_id and verifier set) and the
-- client exchanges it for an access token (is_access 1).
CREATE TABLE IF NOT EXISTS oauth_token (
  token VARCHAR(64) NOT NULL PRIMARY KEY,
  token_secret VARCHAR(64) NOT NULL,
  consumer_key VARCHAR(255) NOT NULL,
  callback VARCHAR(1024),
  verifier VARCHAR(64),
  user_id VARCHAR(255),
  is_access TINYINT NOT NULL DEFAULT 0
);

-- The timestamp stored for a user assignment (dao.appl.timestamp.TimestampDao, read by the top frame
-- transaction tx.screen.TextTop): none stored shows as a missing timestamp.
CREATE TABLE IF NOT EXISTS assignment_timestamps (
	assignment_id VARCHAR(90) NOT NULL PRIMARY KEY,
	stamp TIMESTAMP NULL
);

-- News feeds, and the items, grid columns and answers of assessments.

-- synd.FeedHistoryRenderer: the RSS and ATOM channels the site reads, and the entries kept from them.
CREATE TABLE IF NOT EXISTS feed_channels (
  channel_id INT NOT NULL AUTO_INCREMENT,
  title VARCHAR(255) NOT NULL,
  url VARCHAR(1024) NOT NULL,
  PRIMARY KEY (channel_id)
);

CREATE TABLE IF NOT EXISTS feed_entries (
  entry_id INT NOT NULL AUTO_INCREMENT,
  channel_id INT NOT NULL,
  title VARCHAR(1024) NOT NULL,
  link VARCHAR(1024),
  summary TEXT,
  published DATETIME NOT NULL,
  PRIMARY KEY (entry_id),
  KEY feed_entries_channel (channel_id, published)
);

-- custom.huthwaite.newreports.results.ReportColumns: the items of an assessment, one column each in
-- the survey answer report, in their order; an item is named by its type and id and answered on the
-- grid of its template.
CREATE TABLE IF NOT EXISTS assessment_items (
  assessment_id VARCHAR(90) NOT NULL,
  position INT NOT NULL,
  item_type INT NOT NULL,
  item_id INT NOT NULL,
  config_template VARCHAR(90) NOT NULL,
  label VARCHAR(1024),
  PRIMARY KEY (assessment_id, position)
);

-- dao.appl.layout.grid.column.ColumnLabelDao: the labelled columns of a grid template, in their order.
CREATE TABLE IF NOT EXISTS grid_template_columns (
  template VARCHAR(90) NOT NULL,
  position INT NOT NULL,
  column_key VARCHAR(90) NOT NULL,
  label VARCHAR(255),
  PRIMARY KEY (template, position)
);

-- appl.assessment.query.RoleQueryDao: the values an answer gave an item, one a grid column.
CREATE TABLE IF NOT EXISTS answer_grid_values (
  answer_id VARCHAR(90) NOT NULL,
  item_type INT NOT NULL,
  item_id INT NOT NULL,
  column_key VARCHAR(90) NOT NULL,
  row_index INT NOT NULL DEFAULT 0,
  column_index INT NOT NULL DEFAULT 0,
  answer_value VARCHAR(1024),
  detail TEXT,
  PRIMARY KEY (answer_id, item_type, item_id, column_key)
);

-- appl.assessment.query.PairQueryDao: the pair of values an answer gave a matching item.
CREATE TABLE IF NOT EXISTS answer_pairs (
  answer_id VARCHAR(90) NOT NULL,
  item_type INT NOT NULL,
  item_id INT NOT NULL,
  first_value VARCHAR(1024),
  second_value VARCHAR(1024),
  PRIMARY KEY (answer_id, item_type, item_id)
);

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
-- The table is shared with the competencies further below (dao.competency.TargetDao), whose CREATE
-- TABLE finds it made here.
CREATE TABLE IF NOT EXISTS competencies (
	competency_id VARCHAR(90) NOT NULL PRIMARY KEY,
	default_level VARCHAR(90)
);
ALTER TABLE competencies ADD COLUMN IF NOT EXISTS uses_module_count BOOLEAN NOT NULL DEFAULT TRUE;
ALTER TABLE competencies ADD COLUMN IF NOT EXISTS target_count INT NOT NULL DEFAULT 0;

-- The audit of signed withdrawals and the cross-listings of courses (EnrollWithdrawal);
-- then the columns these add to transcripts and courses, both created above.
CREATE TABLE IF NOT EXISTS enrollment_audits (
  audit_id VARCHAR(90) NOT NULL PRIMARY KEY,
  user_id VARCHAR(90),
  enrollment_id VARCHAR(90),
  purpose VARCHAR(255),
  meaning VARCHAR(255),
  legal_name VARCHAR(255),
  audit_date DATETIME
);
CREATE TABLE IF NOT EXISTS course_cross_listings (
  primary_course_id VARCHAR(90) NOT NULL,
  primary_course_type VARCHAR(90),
  course_id VARCHAR(90) NOT NULL,
  active BOOLEAN NOT NULL DEFAULT TRUE,
  PRIMARY KEY (primary_course_id, course_id)
);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS primary_course_id VARCHAR(90) NULL;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS primary_course_type VARCHAR(90) NULL;
ALTER TABLE courses ADD COLUMN IF NOT EXISTS withdrawal_immediate BOOLEAN NOT NULL DEFAULT FALSE;

-- Enrollment requests of users in the modules of a program (tx.helper.ContextResponder): a request
-- waits (PENDING) until an approver approves (APPROVED) or declines (DECLINED) it.
CREATE TABLE IF NOT EXISTS program_module_enrollments (
	enrollment_id VARCHAR(90) NOT NULL PRIMARY KEY,
	program_id VARCHAR(90) NOT NULL,
	module_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	status VARCHAR(20) NOT NULL DEFAULT 'PENDING',
	decided_by VARCHAR(90),
	decided_on DATETIME
);

-- The certification history of the participants of the certification program
-- (custom.porsche.conditions.ConditionTerm, ConditionEvaluator): each change of a participant's
-- certification, its new status, when and by whom it was made.
CREATE TABLE IF NOT EXISTS porsche_certification_history (
	user_id VARCHAR(90) NOT NULL,
	certification_id INT NOT NULL,
	status VARCHAR(30) NOT NULL,
	changed_on DATETIME NOT NULL,
	changed_by VARCHAR(90),
	KEY porsche_certification_history_user (user_id)
);

-- The statuses a transcript record can have, as the catalog configuration lists and edits them
-- (appl.catalog.handler.CatalogService, RuleAction): code, label, order and whether it counts as
-- completed.
CREATE TABLE IF NOT EXISTS transcript_statuses (
	status_code VARCHAR(30) NOT NULL PRIMARY KEY,
	label VARCHAR(255) NOT NULL,
	position INT NOT NULL DEFAULT 0,
	completed BOOLEAN NOT NULL DEFAULT FALSE
);

-- The resources recommended to the learners of a class (appl.catalog.recommend): title and
-- address, in their order.
CREATE TABLE IF NOT EXISTS class_resource_recommendations (
	session_id VARCHAR(90) NOT NULL,
	resource_id VARCHAR(90) NOT NULL,
	title VARCHAR(255) NOT NULL,
	url VARCHAR(1024),
	position INT NOT NULL DEFAULT 0,
	PRIMARY KEY (session_id, resource_id)
);

-- The items the tabs of a course's learning space list (appl.course.learningspace): the tab
-- (FORUM, FILE_SHARE, NOTEBOOK, RESOURCE, TRANSCRIPT, CERTIFICATION, ASSESSMENT_WORKFLOW), whose
-- item it is, its title, status, address and date.
CREATE TABLE IF NOT EXISTS learning_space_items (
	item_id VARCHAR(90) NOT NULL PRIMARY KEY,
	course_id VARCHAR(90) NOT NULL,
	tab VARCHAR(30) NOT NULL,
	owner_id VARCHAR(90),
	title VARCHAR(255) NOT NULL,
	status VARCHAR(30),
	url VARCHAR(1024),
	created_on DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY learning_space_items_course (course_id, tab)
);

-- Tin Can statements and email templates, as their browsers list them.

-- The Tin Can statements the LRS stored, as the statement log browsers list them (appl.tincan.TincanLogBrowser).
CREATE TABLE IF NOT EXISTS tincan_statements (
	statement_id VARCHAR(90) NOT NULL PRIMARY KEY,
	user_id VARCHAR(90) NOT NULL,
	verb VARCHAR(255),
	object_id VARCHAR(1024),
	stored TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY (user_id)
);

-- The email templates, as the email template browser lists them (tx.emailtemplate.BrowserExecution).
CREATE TABLE IF NOT EXISTS email_templates (
	template_id VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255) NOT NULL,
	subject VARCHAR(1024)
);

-- The logical domains and news articles that the selectors (tx/util) offer.
CREATE TABLE IF NOT EXISTS logical_domain (
	domain_id VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS news_article (
	article_id VARCHAR(90) NOT NULL PRIMARY KEY,
	title VARCHAR(255)
);

-- The test pools, each made for a DI number, and the slots a test pool is linked into (tx.question.SetTP).
CREATE TABLE IF NOT EXISTS test_pool (
	pool_id INT NOT NULL PRIMARY KEY,
	di_number VARCHAR(90) NOT NULL UNIQUE
);

CREATE TABLE IF NOT EXISTS test_pool_slot (
	slot INT NOT NULL PRIMARY KEY,
	tp_number VARCHAR(90) NOT NULL
);

-- The registered DI numbers and the folders they are enrolled under.
CREATE TABLE IF NOT EXISTS di_enrollment (
	di_number VARCHAR(90) NOT NULL PRIMARY KEY,
	folder_id VARCHAR(90),
	pending BOOLEAN NOT NULL DEFAULT FALSE,
	KEY (folder_id)
);

-- The scores recorded under a folder, with the test pool they count for.
CREATE TABLE IF NOT EXISTS test_score (
	folder_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	tp_number VARCHAR(90),
	score FLOAT,
	PRIMARY KEY (folder_id, user_id)
);

-- Where the content deposited under a DI number lies.
CREATE TABLE IF NOT EXISTS repository_entry (
	di_number VARCHAR(90) NOT NULL PRIMARY KEY,
	path VARCHAR(1024) NOT NULL
);

-- The questions of a survey, a column each in the survey report (custom.huthwaite SurveyReportGenerator).
CREATE TABLE IF NOT EXISTS survey_question (
	survey_id VARCHAR(90) NOT NULL,
	question_set INT NOT NULL,
	question_number INT NOT NULL,
	question_key VARCHAR(255) NOT NULL,
	title VARCHAR(255),
	PRIMARY KEY (survey_id, question_set, question_number)
);

-- The items a question offers to choose, by the question's text key.
CREATE TABLE IF NOT EXISTS question_item (
	question_key VARCHAR(255) NOT NULL,
	item_id VARCHAR(90) NOT NULL,
	label VARCHAR(255),
	sort_order INT NOT NULL DEFAULT 0,
	PRIMARY KEY (question_key, item_id)
);

-- The choices selected in an attempt's answer, and the two values of an answer to a question of pairs.
CREATE TABLE IF NOT EXISTS response_choice (
	attempt_id VARCHAR(90) NOT NULL,
	question_set INT NOT NULL,
	question_number INT NOT NULL,
	item_id VARCHAR(90) NOT NULL,
	choice_value VARCHAR(255),
	detail VARCHAR(1024),
	PRIMARY KEY (attempt_id, question_set, question_number, item_id)
);

CREATE TABLE IF NOT EXISTS response_pair (
	attempt_id VARCHAR(90) NOT NULL,
	question_set INT NOT NULL,
	question_number INT NOT NULL,
	first_value VARCHAR(255),
	second_value VARCHAR(255),
	PRIMARY KEY (attempt_id, question_set, question_number)
);

-- Tables and columns of the course session search, the news editor and the session editor.

-- Courses and their sessions (as created above): the start date, location and language of a session
-- (the course session search); the learning type, picture and content of a course (the course session
-- search, the learning record home page's course list).
CREATE TABLE IF NOT EXISTS courses (
	course_id VARCHAR(90) NOT NULL PRIMARY KEY,
	code VARCHAR(90),
	title VARCHAR(255),
	description TEXT,
	keywords VARCHAR(1000),
	category VARCHAR(90),
	language_id VARCHAR(20),
	version INT NOT NULL DEFAULT 0,
	revision INT NOT NULL DEFAULT 0,
	item_id VARCHAR(90),
	item_key VARCHAR(90),
	learning_id VARCHAR(90),
	parent_id VARCHAR(90),
	level INT NOT NULL DEFAULT 0,
	section_code VARCHAR(90),
	time_zone VARCHAR(60),
	module_settings TEXT,
	forum_enabled BOOLEAN NOT NULL DEFAULT FALSE,
	forum_category BOOLEAN NOT NULL DEFAULT FALSE,
	forum_id INT NOT NULL DEFAULT 0,
	wiki_space VARCHAR(255),
	date_comment_enabled BOOLEAN NOT NULL DEFAULT FALSE,
	editable BOOLEAN NOT NULL DEFAULT TRUE,
	esignature_required BOOLEAN NOT NULL DEFAULT FALSE,
	exam_mandatory BOOLEAN NOT NULL DEFAULT FALSE,
	evaluation_mandatory BOOLEAN NOT NULL DEFAULT FALSE,
	has_assigned_tests BOOLEAN NOT NULL DEFAULT FALSE,
	enrollment_start DATETIME NULL,
	enrollment_end DATETIME NULL,
	offering_start DATETIME NULL,
	offering_end DATETIME NULL,
	KEY courses_code (code)
);

CREATE TABLE IF NOT EXISTS course_sessions (
	session_id VARCHAR(90) NOT NULL PRIMARY KEY,
	course_id VARCHAR(90) NOT NULL,
	code VARCHAR(90),
	name VARCHAR(255),
	description TEXT,
	learning_id VARCHAR(90),
	external_code VARCHAR(90),
	passing_score FLOAT NOT NULL DEFAULT 0,
	time_zone VARCHAR(60),
	skipped BOOLEAN NOT NULL DEFAULT FALSE,
	status INT NOT NULL DEFAULT 1,
	KEY course_sessions_course (course_id)
);
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS start_date DATETIME NULL;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS location VARCHAR(255);
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS language_id VARCHAR(20);
ALTER TABLE courses ADD COLUMN IF NOT EXISTS learning_type VARCHAR(90);
ALTER TABLE courses ADD COLUMN IF NOT EXISTS logo VARCHAR(255);
ALTER TABLE courses ADD COLUMN IF NOT EXISTS knowledge_center_item BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE courses ADD COLUMN IF NOT EXISTS book_enabled BOOLEAN NOT NULL DEFAULT FALSE;

-- Transcript entries (as created above, and again further below): the session of the course the
-- entry is for.
CREATE TABLE IF NOT EXISTS transcripts (
	transcript_id VARCHAR(90) NOT NULL PRIMARY KEY,
	organization_id VARCHAR(90),
	term_code VARCHAR(90),
	status INT
);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS session_id VARCHAR(90);

-- The news editor (news.editing.EditNews): the news categories, the score calculators there are,
-- and the tests an article may have, each of an exam type (appl.quiz.ExamType id) and maybe a poll.
CREATE TABLE IF NOT EXISTS news_categories (
	category_id INT NOT NULL PRIMARY KEY,
	name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS score_calculators (
	calculator_id VARCHAR(90) NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS tests (
	test_id VARCHAR(90) NOT NULL PRIMARY KEY,
	exam_type INT NOT NULL DEFAULT 0,
	poll BOOLEAN NOT NULL DEFAULT FALSE
);

-- News articles (table made above): the data the news editor reads (appl.article.ArticleManager).
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS teaser TEXT;
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS body TEXT;
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS article_type VARCHAR(30);
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS news_cat_id INT NOT NULL DEFAULT 0;
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS from_user_id VARCHAR(90);
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS expire_date DATETIME NULL;
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS test_id VARCHAR(90);
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS poll BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS primary_locale VARCHAR(20);

-- The session editor (catalog.EditSessionDetails): the launcher type of a course's content, and
-- the last access of each user to a course session (core.AssignmentService).
ALTER TABLE courses ADD COLUMN IF NOT EXISTS launcher_type INT NOT NULL DEFAULT 0;

CREATE TABLE IF NOT EXISTS course_access (
	user_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	session_id VARCHAR(90),
	course_name VARCHAR(255),
	revision INT NOT NULL DEFAULT 0,
	accessed_at DATETIME NOT NULL,
	PRIMARY KEY (user_id, course_id)
);

-- News article targets (dao.appl.article.TargetDao): each target of an article by its scope
-- (appl.article.ArticleScope code), when entered and until when; the permission mappings' names
-- (appl.permission.mapping.PermissionMapper).
CREATE TABLE IF NOT EXISTS news_article_targets (
	target_id VARCHAR(90) NOT NULL PRIMARY KEY,
	article_id VARCHAR(90) NOT NULL,
	scope INT NOT NULL,
	target VARCHAR(255),
	date_entered DATETIME NULL,
	expire_date DATETIME NULL,
	KEY news_article_targets_article (article_id)
);

CREATE TABLE IF NOT EXISTS permission_mappings (
	mapping_key VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255)
);

-- The e-signature settings of organizations (AccessibleIdCollector): one status column a setting
-- (ESignatureConfig.getColumnName), holding a SignatureStatus code.
CREATE TABLE IF NOT EXISTS organization_esignature (
	org_id VARCHAR(90) NOT NULL PRIMARY KEY,
	esig_catalog_editor VARCHAR(20),
	esig_catalog_editor_transcript VARCHAR(20),
	esig_certification_award_delete VARCHAR(20),
	esig_certification_update_delete VARCHAR(20),
	esig_course_csv_loader VARCHAR(20),
	esig_course_finish VARCHAR(20),
	esig_course_launch VARCHAR(20),
	esig_course_mark_as_completed VARCHAR(20),
	esig_equivalency VARCHAR(20),
	esig_exam_launch VARCHAR(20),
	esig_external_training_record VARCHAR(20),
	esig_manual_grading_of_answer VARCHAR(20),
	esig_program_csv_loader VARCHAR(20),
	esig_question_importer VARCHAR(20),
	esig_question_status_change VARCHAR(20),
	esig_structured_course_importer VARCHAR(20),
	esig_transcript_attendance_details VARCHAR(20),
	esig_transcript_modification VARCHAR(20),
	esig_transcript_wizard VARCHAR(20),
	esig_withdraw_course VARCHAR(20)
);

-- MEKP host (mekp.host.handler, mekp.client.MekpClientSyncManager): when each user's client last
-- synchronised, when each node was activated, and the sync properties kept by key.
CREATE TABLE IF NOT EXISTS mekp_sync_times (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY,
	last_sync_time TIMESTAMP NULL
);

CREATE TABLE IF NOT EXISTS mekp_node_activations (
	activation_id VARCHAR(90) NOT NULL PRIMARY KEY,
	activation_time TIMESTAMP NULL
);

CREATE TABLE IF NOT EXISTS mekp_sync_properties (
	property_key VARCHAR(90) NOT NULL PRIMARY KEY,
	pending_count INT NOT NULL DEFAULT 0
);

-- When a news article was last changed, so that a client's news download takes only what changed.
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS updated_date DATETIME NULL;

-- The revisions of each course's content (dao.appl.course.CourseRevisionDao), by their key.
CREATE TABLE IF NOT EXISTS course_revisions (
	revision_key VARCHAR(90) NOT NULL PRIMARY KEY,
	course_id VARCHAR(90) NOT NULL,
	revision_id INT NOT NULL DEFAULT 0,
	organization_id VARCHAR(90),
	lesson_id VARCHAR(90),
	launcher_type VARCHAR(30),
	status_code VARCHAR(30),
	revision_date DATETIME NULL,
	approval_date DATETIME NULL
);

-- The ids MEKP clients know the host's records by (dao.appl.ApplicationDao, mekp.host.handler.MekpRevisionPatcher).
CREATE TABLE IF NOT EXISTS mekp_sync_id_mappings (
	mekp_id VARCHAR(90) NOT NULL PRIMARY KEY,
	host_id VARCHAR(90) NOT NULL,
	KEY mekp_sync_id_mappings_host (host_id)
);

-- The content packages the MEKP host offers to its nodes, each revision with the file it is sent from.
CREATE TABLE IF NOT EXISTS mekp_content_packages (
	package_name VARCHAR(255) NOT NULL,
	revision INT NOT NULL,
	file_path VARCHAR(1024) NOT NULL,
	PRIMARY KEY (package_name, revision)
);

-- The login adapter type of each user (UserRecord.find; blank: the database adapter), and the failed
-- logins FailedLoginTracker records.
ALTER TABLE users ADD COLUMN IF NOT EXISTS auth_method VARCHAR(90);
CREATE TABLE IF NOT EXISTS failed_logins (
	user_id VARCHAR(90) NOT NULL,
	failed_at DATETIME NOT NULL
);

-- The question pools a user last chose in the pool tree, one a level (core.CacheRefresher).
CREATE TABLE IF NOT EXISTS user_pool_path (
	user_id VARCHAR(90) NOT NULL,
	pool_level INT NOT NULL,
	pool_id INT NOT NULL,
	PRIMARY KEY (user_id, pool_level)
);

-- The question categories an exam version's criteria admit (dao.access.AccessDao).
CREATE TABLE IF NOT EXISTS test_criteria (
	test_id VARCHAR(90) NOT NULL,
	test_version INT NOT NULL,
	category VARCHAR(90) NOT NULL,
	PRIMARY KEY (test_id, test_version, category)
);

-- What the random selection of an exam counts of a question (dao.question.QuestionCountDao).
ALTER TABLE questions ADD COLUMN IF NOT EXISTS language_id VARCHAR(20);
ALTER TABLE questions ADD COLUMN IF NOT EXISTS status VARCHAR(30);
ALTER TABLE questions ADD COLUMN IF NOT EXISTS category VARCHAR(90);
ALTER TABLE questions ADD COLUMN IF NOT EXISTS expires DATETIME NULL;

-- Course instructors and learning groups, enrollment requests, instructor calendars, the participants
-- of the certification program, and course news.

-- The instructors of a course (appl.course.delivery.ContactListPage).
CREATE TABLE IF NOT EXISTS course_instructors (
	course_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (course_id, user_id)
);

-- The learning groups of a course, a row a member (appl.course.delivery.ContactListPage).
CREATE TABLE IF NOT EXISTS course_learning_groups (
	group_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (group_id, course_id, user_id)
);

-- Requests to enroll in a course and the reviewer's decision on each (appl.manager.RequestAction).
CREATE TABLE IF NOT EXISTS enrollment_requests (
	request_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	user_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	reviewer_id VARCHAR(90),
	status VARCHAR(30),
	request_date DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	decision_date DATETIME NULL,
	KEY enrollment_requests_reviewer (reviewer_id)
);

-- What an instructor is booked for, from when to when (appl.instructor.InstructorCalendarPage).
CREATE TABLE IF NOT EXISTS instructor_calendar_entries (
	entry_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	instructor_id VARCHAR(90) NOT NULL,
	title VARCHAR(255),
	start_time DATETIME NOT NULL,
	end_time DATETIME NOT NULL,
	KEY instructor_calendar_entries_instructor (instructor_id)
);

-- The participants of the certification program (custom.porsche.award.ParticipantOperation).
CREATE TABLE IF NOT EXISTS zpt_participants (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY,
	added_by VARCHAR(90),
	added_on DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- The news of a course, shown in its learning space from their publication on (appl.course.delivery.NewsPage).
CREATE TABLE IF NOT EXISTS course_news (
	news_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	course_id VARCHAR(90) NOT NULL,
	title VARCHAR(255),
	body TEXT,
	published_on DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY course_news_course (course_id)
);

-- Exchange server accounts (SetExchangeServer, ExchangeServerDao). Password accounts: type is the
-- Exchange version, password encrypted, caption the web service address. OAuth2 accounts: tenant,
-- client id and client secret of the Azure application.
CREATE TABLE IF NOT EXISTS exchange_servers (
  id VARCHAR(90) NOT NULL PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  type VARCHAR(90) NOT NULL,
  email VARCHAR(255),
  password VARCHAR(1024),
  caption VARCHAR(1024),
  tenant_id VARCHAR(255),
  client_id VARCHAR(255),
  client_secret VARCHAR(1024),
  created_by VARCHAR(90),
  created_on DATETIME,
  updated_by VARCHAR(90),
  updated_on DATETIME
);

-- Assessment attempts (appl.assessment.StudentRepository, TestTimer): a user's attempt is open
-- until finished is set; time_limit in minutes, 0 for none.
CREATE TABLE IF NOT EXISTS assessment_attempts (
  attempt_id VARCHAR(90) NOT NULL PRIMARY KEY,
  assessment_id VARCHAR(90) NOT NULL,
  user_id VARCHAR(90) NOT NULL,
  started DATETIME NOT NULL,
  time_limit INT NOT NULL DEFAULT 0,
  finished DATETIME
);

-- Appraisals of users (com.lorlator.appl.copy.DefaultAppraisalHandler).
CREATE TABLE IF NOT EXISTS appraisals (
	appraisal_id VARCHAR(90) NOT NULL PRIMARY KEY,
	user_id VARCHAR(90) NOT NULL,
	effective_year VARCHAR(20),
	rating INT NOT NULL DEFAULT 0,
	status INT NOT NULL DEFAULT 0,
	reviewer VARCHAR(90),
	other_achievements TEXT,
	date_entered TIMESTAMP NULL,
	last_updated TIMESTAMP NULL,
	KEY appraisals_user (user_id)
);

-- Subjects of courses (com.lorlator.appl.cache.SubjectCache).
CREATE TABLE IF NOT EXISTS subjects (
	subject_id VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255)
);

-- The courses of a learning path, by group (com.lorlator.appl.enrollment.CourseContainer).
CREATE TABLE IF NOT EXISTS learning_path_items (
	module_id VARCHAR(90) NOT NULL,
	group_id VARCHAR(90) NOT NULL,
	item_order INT NOT NULL DEFAULT 0,
	course_id VARCHAR(90) NOT NULL,
	session_id VARCHAR(90),
	PRIMARY KEY (module_id, group_id, item_order)
);

-- Facilities where sessions are held (com.lorlator.appl.facility.Facility).
CREATE TABLE IF NOT EXISTS facilities (
	facility_id VARCHAR(90) NOT NULL PRIMARY KEY,
	code VARCHAR(90),
	title VARCHAR(255),
	active BOOLEAN NOT NULL DEFAULT TRUE
);

-- Calendar data of course sessions (com.lorlator.dao.appl.course.CourseEventDao): their dates, enrollment
-- period, seats, registered users, learning type code and location.
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS start_date TIMESTAMP NULL;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS end_date TIMESTAMP NULL;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS enroll_start_date TIMESTAMP NULL;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS enroll_end_date TIMESTAMP NULL;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS seats_limit INT NOT NULL DEFAULT 0;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS registered_users INT NOT NULL DEFAULT 0;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS learning_type VARCHAR(90);
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS location VARCHAR(255);

-- Tables and columns read by the transcript loader (appl.transcript.TranscriptLoader and the DAOs it
-- calls) and the training history handler (S.api.ListTrainingHistoryHandler).

-- Transcript records (table made above): when the record runs, its score and grade, notes, the code
-- of the learning path it counts toward, its credits and place, its registration id, whether it is
-- archived, its instructor and when it was signed.
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS start_date DATETIME;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS end_date DATETIME;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS score DOUBLE;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS grade VARCHAR(90);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS notes VARCHAR(255);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS master_code VARCHAR(90);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS credits INT NOT NULL DEFAULT 0;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS display_order INT NOT NULL DEFAULT 0;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS registration_id VARCHAR(90);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS archived BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS instructor VARCHAR(255);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS signature_date DATETIME;

-- Courses left out of a user's transcript (appl.exclusion.ExcludedCourses).
CREATE TABLE IF NOT EXISTS excluded_courses (
	user_id VARCHAR(90) NOT NULL,
	course_code VARCHAR(90) NOT NULL,
	PRIMARY KEY (user_id, course_code)
);

-- AICC course descriptors (aicc.data.course.descriptor.AiccCourseLoader): the description of a course.
CREATE TABLE IF NOT EXISTS aicc_courses (
	course_id VARCHAR(90) NOT NULL PRIMARY KEY,
	description TEXT
);

-- Attempts made at a course record (dao.appl.course.CourseAttemptDao): whether each was passed.
CREATE TABLE IF NOT EXISTS course_attempts (
	attempt_id VARCHAR(90) NOT NULL PRIMARY KEY,
	transcript_id VARCHAR(90) NOT NULL,
	passed BOOLEAN NOT NULL DEFAULT FALSE
);

-- External training records (dao.external).
CREATE TABLE IF NOT EXISTS external_training_record (
	record_id VARCHAR(90) NOT NULL PRIMARY KEY,
	user_id VARCHAR(90) NOT NULL,
	label VARCHAR(255),
	description VARCHAR(1024),
	subject VARCHAR(255),
	program_level VARCHAR(255),
	start_date DATETIME NULL,
	end_date DATETIME NULL,
	credits FLOAT NOT NULL DEFAULT 0,
	unit_code VARCHAR(20),
	kind_code VARCHAR(20),
	status VARCHAR(90),
	approval_status INT NOT NULL DEFAULT 0,
	issuer VARCHAR(255),
	active TINYINT(1) NOT NULL DEFAULT 1,
	INDEX external_training_record_user (user_id, start_date)
);

-- Exams (appl.quiz.Exam): the questions of an exam, the roles it is offered to or kept from,
-- its version, and the total weight kept on the exam (dao.appl.records.SectionDao, ReviewContext).
CREATE TABLE IF NOT EXISTS test_questions (
	test_id VARCHAR(90) NOT NULL,
	question_no INT NOT NULL,
	label VARCHAR(255),
	weight FLOAT NOT NULL DEFAULT 0,
	time_limit VARCHAR(20) NOT NULL DEFAULT 'NOT_APPLY',
	complete BOOLEAN NOT NULL DEFAULT TRUE,
	PRIMARY KEY (test_id, question_no)
);

CREATE TABLE IF NOT EXISTS test_roles (
	test_id VARCHAR(90) NOT NULL,
	role_id VARCHAR(90) NOT NULL,
	excluded BOOLEAN NOT NULL DEFAULT FALSE,
	PRIMARY KEY (test_id, role_id, excluded)
);

CREATE TABLE IF NOT EXISTS test_versions (
	test_id VARCHAR(90) NOT NULL PRIMARY KEY,
	version INT NOT NULL
);

ALTER TABLE tests ADD COLUMN IF NOT EXISTS weight FLOAT NOT NULL DEFAULT 0;
ALTER TABLE tests ADD COLUMN IF NOT EXISTS updated_by VARCHAR(90);
ALTER TABLE tests ADD COLUMN IF NOT EXISTS updated_at DATETIME NULL;

-- The pool sections of an exam and when their questions expire (dao.appl.records.SectionInserter).
CREATE TABLE IF NOT EXISTS test_sections (
	test_id VARCHAR(90) NOT NULL,
	section_key VARCHAR(90) NOT NULL,
	pool_type INT NOT NULL DEFAULT 0,
	expires DATETIME NULL,
	PRIMARY KEY (test_id, section_key)
);

-- Regrading exams (tx.exam.review.ExamRegrade): the title and assessment type of a test, its
-- cohorts, the scores of a submission's questions and its totals and grade set by hand.
ALTER TABLE tests ADD COLUMN IF NOT EXISTS title VARCHAR(255);
ALTER TABLE tests ADD COLUMN IF NOT EXISTS assessment_type INT NOT NULL DEFAULT 0;

CREATE TABLE IF NOT EXISTS cohorts (
	cohort_id VARCHAR(90) NOT NULL PRIMARY KEY,
	criterion TEXT
);

CREATE TABLE IF NOT EXISTS test_item_scores (
	attempt_id VARCHAR(90) NOT NULL,
	item_no INT NOT NULL,
	group_no INT NOT NULL,
	score DOUBLE NOT NULL DEFAULT 0,
	PRIMARY KEY (attempt_id, item_no, group_no)
);

ALTER TABLE assessment_attempts ADD COLUMN IF NOT EXISTS score DOUBLE NOT NULL DEFAULT 0;
ALTER TABLE assessment_attempts ADD COLUMN IF NOT EXISTS max_score DOUBLE NOT NULL DEFAULT 0;
ALTER TABLE assessment_attempts ADD COLUMN IF NOT EXISTS grade_override VARCHAR(30);

-- The links of a menu section, each to a transaction (util.page.ListBuilder, the exam manager's page).
CREATE TABLE IF NOT EXISTS menu_links (
	section INT NOT NULL,
	position INT NOT NULL,
	label_key VARCHAR(255) NOT NULL,
	description_key VARCHAR(255),
	tx_name VARCHAR(255) NOT NULL,
	PRIMARY KEY (section, position)
);

-- The client's history of transcript synchronization with its MEKP host (mekp.client.TranscriptSyncHistoryManager).
CREATE TABLE IF NOT EXISTS mekp_transcript_sync_history (
	history_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	transcript_id VARCHAR(90) NOT NULL,
	request_id VARCHAR(90),
	sync_time DATETIME NOT NULL,
	sync_type VARCHAR(40) NOT NULL,
	response_code VARCHAR(40) NOT NULL,
	KEY mekp_transcript_sync_history_transcript (transcript_id)
);

-- The licence a MEKP node's host issued its installation, and when it was last updated (mekp.common.configuration).
CREATE TABLE IF NOT EXISTS mekp_license_properties (
	installation_id VARCHAR(90) NOT NULL PRIMARY KEY,
	license_id VARCHAR(90),
	license_version VARCHAR(40)
);

CREATE TABLE IF NOT EXISTS mekp_license_state (
	installation_id VARCHAR(90) NOT NULL PRIMARY KEY,
	last_updated DATETIME NOT NULL
);

-- The question pools form a tree: each names its parent pool (-1 at the top), as the exam manager's level choices read them.
ALTER TABLE question_pools ADD COLUMN IF NOT EXISTS parent_id INT NOT NULL DEFAULT -1;

-- The question pools each question is filed in (appl.attributes.PoolIdLookup).
CREATE TABLE IF NOT EXISTS question_pool_items (
	question_id VARCHAR(90) NOT NULL,
	pool_id INT NOT NULL,
	PRIMARY KEY (question_id, pool_id)
);

-- The attachments of a user's assignment (dao.assignment.AssignmentQuery).
CREATE TABLE IF NOT EXISTS assignment_attachments (
	attachment_id VARCHAR(90) NOT NULL PRIMARY KEY,
	user_id VARCHAR(90) NOT NULL,
	created_at DATETIME
);

-- The sessions that read a news article on the Home page (dao.appl.news.NewsDao.countHits).
CREATE TABLE IF NOT EXISTS news_article_hits (
	article_id VARCHAR(90) NOT NULL,
	session_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (article_id, session_id)
);

-- The widget page templates of the Home page (dao.page.WidgetPageTemplateDao): their rows, the rows' columns,
-- the widgets placed in the columns; and the template each group is given (dao.appl.template.TemplateDao).
CREATE TABLE IF NOT EXISTS widget_page_templates (
	template_id VARCHAR(90) NOT NULL PRIMARY KEY,
	template_name VARCHAR(255),
	total_rows INT NOT NULL DEFAULT 0,
	creator_user_id VARCHAR(90),
	created_date DATETIME,
	last_updated_user_id VARCHAR(90),
	last_updated_date DATETIME
);

CREATE TABLE IF NOT EXISTS widget_page_template_rows (
	row_id VARCHAR(90) NOT NULL PRIMARY KEY,
	template_id VARCHAR(90) NOT NULL,
	row_index INT NOT NULL
);

CREATE TABLE IF NOT EXISTS widget_page_template_columns (
	column_id VARCHAR(90) NOT NULL PRIMARY KEY,
	row_id VARCHAR(90) NOT NULL,
	column_index INT NOT NULL
);

CREATE TABLE IF NOT EXISTS widget_page_template_widgets (
	id VARCHAR(90) NOT NULL PRIMARY KEY,
	column_id VARCHAR(90) NOT NULL,
	widget_index INT NOT NULL,
	widget_id VARCHAR(90) NOT NULL
);

CREATE TABLE IF NOT EXISTS group_widget_templates (
	group_id VARCHAR(90) NOT NULL PRIMARY KEY,
	template_id VARCHAR(90) NOT NULL
);

-- Question pool settings a pool's rotation policy saves (exam.question.SetPoolDefaults, appl.attributes.PoolNodeDao).
ALTER TABLE question_pools ADD COLUMN IF NOT EXISTS label VARCHAR(255);
ALTER TABLE question_pools ADD COLUMN IF NOT EXISTS scale_x FLOAT NOT NULL DEFAULT 1;
ALTER TABLE question_pools ADD COLUMN IF NOT EXISTS scale_y FLOAT NOT NULL DEFAULT 1;
ALTER TABLE question_pools ADD COLUMN IF NOT EXISTS max_count INT NOT NULL DEFAULT 999999;
ALTER TABLE question_pools ADD COLUMN IF NOT EXISTS period VARCHAR(30);
-- The entries of a pool's policy: under its code, the item (by code) of an enrollment the pool draws from.
CREATE TABLE IF NOT EXISTS question_pool_entries (
	code VARCHAR(90) NOT NULL PRIMARY KEY,
	pool_id INT NOT NULL,
	enrollment_id VARCHAR(90) NOT NULL,
	item_code VARCHAR(90) NOT NULL,
	KEY question_pool_entries_pool (pool_id)
);
-- The recipients of a pool's notices.
CREATE TABLE IF NOT EXISTS question_pool_members (
	member_id VARCHAR(90) NOT NULL PRIMARY KEY,
	pool_id INT NOT NULL,
	recipient_id VARCHAR(90) NOT NULL,
	KEY question_pool_members_pool (pool_id)
);
-- The items a pool's policy assigned, each under the code of the entry it came from.
CREATE TABLE IF NOT EXISTS question_pool_policy_items (
	item_id INT NOT NULL PRIMARY KEY,
	pool_id INT NOT NULL,
	entry_code VARCHAR(90) NOT NULL,
	title VARCHAR(255),
	KEY question_pool_policy_items_pool (pool_id)
);
-- The counters of the code sequences (core.SequenceManager).
CREATE TABLE IF NOT EXISTS sequence_counters (
	name VARCHAR(60) NOT NULL PRIMARY KEY,
	counter BIGINT NOT NULL DEFAULT 0
);

-- Transcript entries, competency grants, equivalency rules, preload tasks and permissions.

-- Transcript entries (also created above): the user and the course (module) of an entry, the comments
-- given with its status (appl.assessment.StatusUpdater), when it was completed and when the completion
-- expires (core.maintenance.EnrollmentService).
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

-- Access lists of the permission manager: the members of user groups (a member may be a
-- group itself), the numbered roles of users, and the terms each user accepted.
CREATE TABLE IF NOT EXISTS user_group_members (
	group_id VARCHAR(90) NOT NULL,
	member_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (group_id, member_id)
);

CREATE TABLE IF NOT EXISTS user_roles (
	user_id VARCHAR(90) NOT NULL,
	role_id INT NOT NULL,
	PRIMARY KEY (user_id, role_id)
);

CREATE TABLE IF NOT EXISTS user_terms (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY,
	accepted_terms VARCHAR(255)
);

-- The approval state of questions (ApproveQuestion) and the notes and reviews written on them.
CREATE TABLE IF NOT EXISTS question_approvals (
  question_id varchar(90) NOT NULL PRIMARY KEY,
  status int NOT NULL DEFAULT 0,
  approved tinyint(1) NULL,
  status_comment text NULL,
  updated_by varchar(90) NULL,
  updated_on datetime NULL
);

CREATE TABLE IF NOT EXISTS question_approval_notes (
  note_id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  question_id varchar(90) NOT NULL,
  entry_type varchar(10) NOT NULL,
  user_id varchar(90) NULL,
  note text NULL,
  signed_by varchar(90) NULL,
  signed_on datetime NULL
);

-- the dynamic attributes defined for each kind of object (AttributeLoader)
CREATE TABLE IF NOT EXISTS dynamic_attributes (
  attribute_id varchar(90) NOT NULL PRIMARY KEY,
  scope varchar(40) NOT NULL,
  code varchar(90) NOT NULL,
  attribute_type varchar(40) NULL,
  active tinyint(1) NOT NULL DEFAULT 1,
  sort_order int NOT NULL DEFAULT 0
);

-- The milestone dates of a session and the names of the learning types (report R210C)
CREATE TABLE IF NOT EXISTS session_milestones (
	session_id VARCHAR(90) NOT NULL,
	start_date TIMESTAMP NULL,
	end_date TIMESTAMP NULL,
	KEY (session_id)
);
CREATE TABLE IF NOT EXISTS learning_types (
	type_id VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255)
);

-- Seat state of sessions read by com.lorlator.appl.allocation.SlotStatusQuery (for SlotAllocator):
-- whether seats are counted, how (FIXED: against seats_limit; DYNAMIC: against the places of the
-- facilities the session is held in), whether enrollment is closed, and the spare (waiting list) seats.
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS seats_limit INT NOT NULL DEFAULT 0;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS registered_users INT NOT NULL DEFAULT 0;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS seat_control BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS allocation_mode VARCHAR(20);
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS seats_locked BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS seats_spare INT NOT NULL DEFAULT 0;

-- Places of a facility (com.lorlator.dao.appl.catalog.CatalogLookup: dynamic seat allocation).
ALTER TABLE facilities ADD COLUMN IF NOT EXISTS capacity INT NOT NULL DEFAULT 0;

-- The catalog renderer (view.catalogviewer.AbstractCatalogRenderer) and its seat status.
-- Whether enrollments in a module wait for approval (appl.Enrollment.requiresApproval).
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS requires_approval BOOLEAN NOT NULL DEFAULT FALSE;
-- Whether members may buy courses on the organization's account (appl.organization.Organization3.isPurchaseEnabled).
ALTER TABLE organizations ADD COLUMN IF NOT EXISTS purchase_enabled BOOLEAN NOT NULL DEFAULT FALSE;
-- How each user pays for courses: a ChargeType name (dao.appl.charge.ChargeTypeDao).
CREATE TABLE IF NOT EXISTS user_charge_types (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY,
	charge_type VARCHAR(40) NOT NULL
);

-- The sessions offered for enrollment (appl.enrollment.ActiveScheduleList): a session may be hidden,
-- and limited to the members of some user groups.
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS hidden BOOLEAN NOT NULL DEFAULT FALSE;

CREATE TABLE IF NOT EXISTS course_session_groups (
	session_id VARCHAR(90) NOT NULL,
	group_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (session_id, group_id)
);

-- Series requests (core.enrollment.EnrollmentBuilder and the classes it uses)
CREATE TABLE IF NOT EXISTS series_section_assignments (
	user_id VARCHAR(90) NOT NULL,
	request_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	section_key VARCHAR(90),
	assigned_date DATETIME,
	expiry_date DATETIME,
	KEY series_section_assignments_key (request_id, user_id)
);
CREATE TABLE IF NOT EXISTS series_request_assignments (
	request_id VARCHAR(90) NOT NULL,
	assignee_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (request_id, assignee_id)
);
CREATE TABLE IF NOT EXISTS series_request_updates (
	user_id VARCHAR(90) NOT NULL,
	request_id VARCHAR(90) NOT NULL,
	updated_by VARCHAR(90),
	updated_by_name VARCHAR(255),
	updated_at DATETIME,
	PRIMARY KEY (user_id, request_id)
);
CREATE TABLE IF NOT EXISTS series_completions (
	request_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	section_ids VARCHAR(2000),
	completion_date DATETIME,
	display_only TINYINT(1) NOT NULL DEFAULT 0,
	recorded_by VARCHAR(90),
	PRIMARY KEY (request_id, user_id)
);

-- The attempt history of transcript entries (dao.attempt.AttemptStore, transcript.course.CourseAttemptState).
CREATE TABLE IF NOT EXISTS transcript_attempt_history (
	history_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	transcript_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90),
	course_id VARCHAR(90),
	status INT NULL,
	completed BOOLEAN NOT NULL DEFAULT FALSE,
	retake BOOLEAN NOT NULL DEFAULT FALSE,
	recorded_by VARCHAR(90),
	recorded_at DATETIME NULL,
	signed_by VARCHAR(90),
	KEY transcript_attempt_history_transcript (transcript_id)
);

-- Tags users put on catalog items (dao.appl.TranscriptDao.loadTags, for the catalog viewer's item details).
CREATE TABLE IF NOT EXISTS catalog_item_tags (
	user_id VARCHAR(90) NOT NULL,
	item_id VARCHAR(90) NOT NULL,
	tag VARCHAR(255) NOT NULL,
	PRIMARY KEY (user_id, item_id, tag)
);

-- Tables of the members of appl.enrollment.CourseSession.
-- The learners' enrollments in a session (appl.Enrollment.deleteEnrollments).
CREATE TABLE IF NOT EXISTS session_enrollments (
	session_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	KEY session_enrollments_session (session_id, course_id)
);
-- The credits a learning module gives, by credit type (appl.Enrollment.getCredits).
CREATE TABLE IF NOT EXISTS module_credits (
	module_id VARCHAR(90) NOT NULL,
	credit_type VARCHAR(60) NOT NULL,
	credits FLOAT NOT NULL DEFAULT 0,
	PRIMARY KEY (module_id, credit_type)
);
-- Changes of a session that its transcript records show (dao.transcript.TranscriptDao.log).
CREATE TABLE IF NOT EXISTS transcript_changes (
	course_id VARCHAR(90) NOT NULL,
	session_code VARCHAR(90),
	source VARCHAR(30) NOT NULL,
	changed_by VARCHAR(90),
	changed_at TIMESTAMP NULL,
	KEY transcript_changes_session (course_id, session_code)
);
-- The completion status of a transcript entry (dao.transcript.ApprovalDao.findTranscripts).
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS completion_status VARCHAR(30);
-- Tables read and written by appl.enrollment.CourseSession (deleting a session's data, saving
-- its fields), by session id and course id.
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS deadline TIMESTAMP NULL;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS requirements_changed BOOLEAN NOT NULL DEFAULT FALSE;
CREATE TABLE IF NOT EXISTS session_data (session_id VARCHAR(90) NOT NULL, course_id VARCHAR(90) NOT NULL, KEY session_data_key (session_id, course_id));
CREATE TABLE IF NOT EXISTS session_coupons (session_id VARCHAR(90) NOT NULL, course_id VARCHAR(90) NOT NULL, coupon_code VARCHAR(90), KEY session_coupons_key (session_id, course_id));
CREATE TABLE IF NOT EXISTS app_multimap (session_id VARCHAR(90) NOT NULL, course_id VARCHAR(90) NOT NULL, KEY app_multimap_key (session_id, course_id));
CREATE TABLE IF NOT EXISTS catalog_sessions (session_id VARCHAR(90) NOT NULL, course_id VARCHAR(90) NOT NULL, catalog_id VARCHAR(90), KEY catalog_sessions_key (session_id, course_id));
CREATE TABLE IF NOT EXISTS catalog_entry_links (session_id VARCHAR(90) NOT NULL, course_id VARCHAR(90) NOT NULL, entry_key VARCHAR(90), KEY catalog_entry_links_key (session_id, course_id));
CREATE TABLE IF NOT EXISTS course_enrollments (session_id VARCHAR(90) NOT NULL, course_id VARCHAR(90) NOT NULL, user_id VARCHAR(90), KEY course_enrollments_key (session_id, course_id));
CREATE TABLE IF NOT EXISTS session_details (session_id VARCHAR(90) NOT NULL, course_id VARCHAR(90) NOT NULL, KEY session_details_key (session_id, course_id));
CREATE TABLE IF NOT EXISTS session_links (session_id VARCHAR(90) NOT NULL, course_id VARCHAR(90) NOT NULL, KEY session_links_key (session_id, course_id));
CREATE TABLE IF NOT EXISTS session_items (session_id VARCHAR(90) NOT NULL, course_id VARCHAR(90) NOT NULL, item_id VARCHAR(90), KEY session_items_key (session_id, course_id));
CREATE TABLE IF NOT EXISTS course_notices (course_id VARCHAR(90) NOT NULL, enrolled_only BOOLEAN NOT NULL DEFAULT FALSE, message TEXT, excluded_users TEXT, created_at TIMESTAMP NULL, KEY course_notices_course (course_id));
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS details TEXT;

-- Tables of appl.ChargeChecker and appl.enrollment.CourseSession.
-- Whether a session's registration charge is paid (appl.allocation.ConnectionCourseSource.findByCourseCode).
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS paid BOOLEAN NOT NULL DEFAULT FALSE;
-- The items an item of a module requires, by module and item code (dao.appl.course.CourseModuleDao.getRequirements).
CREATE TABLE IF NOT EXISTS module_item_requirements (
	module_code VARCHAR(90) NOT NULL,
	item_code VARCHAR(90) NOT NULL,
	required_module_code VARCHAR(90) NOT NULL,
	required_item_code VARCHAR(90) NOT NULL,
	inactive BOOLEAN NOT NULL DEFAULT FALSE,
	PRIMARY KEY (module_code, item_code, required_module_code, required_item_code)
);
-- The language bundles of a session: its title and description a language (dao.appl.course.CourseSessionDao.saveBundle).
CREATE TABLE IF NOT EXISTS session_bundles (
	session_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	language_tag VARCHAR(20) NOT NULL,
	title VARCHAR(255),
	description TEXT,
	PRIMARY KEY (session_id, course_id, language_tag)
);
-- Tables of the parked thales report types (not applied yet).
-- The users' attributes a rule selects by are in user_attributes (dao.appl.RuleDao, appl.user.AttributeHelper).
-- The roles of each type of assessment: the item (assessment) and who appraises (dao.appraisal.assessment.*).
CREATE TABLE IF NOT EXISTS assessment_roles (
	assessment_type VARCHAR(90) NOT NULL,
	item_id VARCHAR(90) NOT NULL,
	appraiser_type VARCHAR(30) NOT NULL,
	PRIMARY KEY (assessment_type, item_id)
);
-- The labels of transaction type codes (appl.data.ReportData).
CREATE TABLE IF NOT EXISTS transaction_types (
	code VARCHAR(90) NOT NULL PRIMARY KEY,
	label VARCHAR(255)
);
-- The state of an assessor's assessment (appl.item.mapping.ItemMapping).
CREATE TABLE IF NOT EXISTS item_mappings (
	mapping_id VARCHAR(90) NOT NULL PRIMARY KEY,
	status INT NOT NULL DEFAULT 0,
	mapping_date TIMESTAMP NULL
);
-- The organizations' property values, the cost centre among them (appl.organization.Organization2.getCostCentre).
CREATE TABLE IF NOT EXISTS organization_properties (
	org_id VARCHAR(90) NOT NULL,
	property_id INT NOT NULL,
	property_value VARCHAR(255),
	PRIMARY KEY (org_id, property_id)
);

-- The learner course tree (appl.course.CourseItemTree): entries locked in a tree's scope, and object mappings of a scope.
CREATE TABLE IF NOT EXISTS course_tree_locks (
	scope_id VARCHAR(90) NOT NULL,
	transcript_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (scope_id, transcript_id)
);
CREATE TABLE IF NOT EXISTS object_mappings (
	scope_id VARCHAR(90) NOT NULL,
	object_key VARCHAR(90) NOT NULL,
	target_key VARCHAR(90) NOT NULL,
	mapping_type VARCHAR(40),
	PRIMARY KEY (scope_id, object_key, target_key)
);

-- The transcript processing of course versions (appl.course.CourseTranscriptProcessor) and the content
-- organizations it reads (appl.content.ContentOrganization and its nodes).

-- Which version (course_revisions.revision_id) an entry is on, who last changed it, its item record.
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS revision_id INT NULL;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS last_updated_by VARCHAR(90);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS item_record_id VARCHAR(90);

-- Which entries a new version of the course starts again (appl.course.CourseRecord.load).
ALTER TABLE courses ADD COLUMN IF NOT EXISTS reset_status INT NULL;
ALTER TABLE courses ADD COLUMN IF NOT EXISTS reset_level INT NOT NULL DEFAULT 0;
ALTER TABLE courses ADD COLUMN IF NOT EXISTS reset_mode VARCHAR(30);
ALTER TABLE courses ADD COLUMN IF NOT EXISTS reset_scope VARCHAR(30);

-- A learner's record of a content item (aicc.runtime.data.item.AiccItemUpdater, StructuredContentLauncher).
CREATE TABLE IF NOT EXISTS transcript_items (
	record_id VARCHAR(90) NOT NULL PRIMARY KEY,
	course_id VARCHAR(90),
	item_id VARCHAR(90),
	user_id VARCHAR(90),
	created_by VARCHAR(90),
	transcript_id VARCHAR(90),
	lesson_status VARCHAR(30),
	score VARCHAR(30),
	KEY transcript_items_transcript (transcript_id),
	KEY transcript_items_user (user_id)
);

-- The content nodes recorded for an entry (appl.transcript.TranscriptDao), its cluster links
-- (ClusterRecorder) and its targets with their nodes (dao.content.CourseDataAccess).
CREATE TABLE IF NOT EXISTS transcript_nodes (
	record_id VARCHAR(90) NOT NULL,
	node_id VARCHAR(90) NOT NULL,
	transcript_id VARCHAR(90) NOT NULL,
	KEY transcript_nodes_transcript (transcript_id)
);
CREATE TABLE IF NOT EXISTS transcript_links (
	transcript_id VARCHAR(90) NOT NULL,
	node_id VARCHAR(90) NOT NULL,
	position INT NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS transcript_targets (
	transcript_id VARCHAR(90) NOT NULL,
	target_id VARCHAR(90) NOT NULL,
	position INT NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS transcript_target_nodes (
	target_id VARCHAR(90) NOT NULL,
	transcript_id VARCHAR(90) NOT NULL,
	node_id VARCHAR(90) NOT NULL
);

-- The assessment results kept for entries (appl.ar.writer.ArTranscriptWriter).
CREATE TABLE IF NOT EXISTS ar_transcripts (
	transcript_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90),
	result VARCHAR(255)
);

-- Content organizations: their nodes, objectives and keywords, the sequencing definitions written for
-- published content, the learners' content sessions and results, the player templates' frames.
CREATE TABLE IF NOT EXISTS content_organization_nodes (
	organization_id VARCHAR(90) NOT NULL,
	node_id VARCHAR(90) NOT NULL,
	parent_node_id VARCHAR(90),
	position INT NOT NULL DEFAULT 0,
	title VARCHAR(255),
	item_id VARCHAR(90),
	sequencing TEXT,
	PRIMARY KEY (organization_id, node_id)
);
CREATE TABLE IF NOT EXISTS content_organization_objectives (
	organization_id VARCHAR(90) NOT NULL,
	position INT NOT NULL DEFAULT 0,
	objective VARCHAR(1000),
	updated_by VARCHAR(90)
);
CREATE TABLE IF NOT EXISTS organization_content_keywords (
	organization_id VARCHAR(90) NOT NULL,
	content_id VARCHAR(90) NOT NULL,
	keyword_id VARCHAR(90) NOT NULL,
	keyword_type VARCHAR(30)
);
CREATE TABLE IF NOT EXISTS sequencing_definitions (
	sequencing_id VARCHAR(90) NOT NULL PRIMARY KEY,
	definition TEXT
);
CREATE TABLE IF NOT EXISTS content_sessions (
	session_id VARCHAR(90) NOT NULL PRIMARY KEY,
	node_id VARCHAR(90),
	item_id VARCHAR(90),
	user_id VARCHAR(90),
	user_name VARCHAR(255),
	created_by VARCHAR(90),
	start_time DATETIME NULL
);
CREATE TABLE IF NOT EXISTS aicc_results (
	course_key VARCHAR(90) NOT NULL,
	item_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90),
	lesson_status VARCHAR(30),
	score VARCHAR(30),
	recorded DATETIME NULL,
	signed_by VARCHAR(90)
);
CREATE TABLE IF NOT EXISTS course_template_frames (
	template_id VARCHAR(90) NOT NULL,
	frame_type VARCHAR(30) NOT NULL,
	frame_length INT NOT NULL DEFAULT 0,
	PRIMARY KEY (template_id, frame_type)
);

-- Who owns, created and approved each question (dao.binders.QuestionDetailDao), and the media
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

-- Enrollment policies (names, settings, covered modules, text fragments, links) and the
-- additional enrollment attributes of the catalog forms and of enrollments
CREATE TABLE IF NOT EXISTS enrollment_policy (
	policy_code VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS enrollment_policy_settings (
	policy_code VARCHAR(90) NOT NULL PRIMARY KEY,
	satisfied BOOLEAN NOT NULL DEFAULT FALSE
);
CREATE TABLE IF NOT EXISTS enrollment_policy_entry (
	policy_code VARCHAR(90) NOT NULL,
	module_id VARCHAR(90) NOT NULL,
	approval_limit INT NOT NULL DEFAULT 0,
	PRIMARY KEY (policy_code, module_id),
	KEY (module_id)
);
CREATE TABLE IF NOT EXISTS enrollment_policy_fragment (
	policy_code VARCHAR(90) NOT NULL,
	fragment_id VARCHAR(90) NOT NULL,
	fragment_text TEXT,
	sort_order INT NOT NULL DEFAULT 0,
	PRIMARY KEY (policy_code, fragment_id)
);
CREATE TABLE IF NOT EXISTS enrollment_policy_link (
	owner_id VARCHAR(90) NOT NULL,
	target_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (owner_id, target_id)
);
CREATE TABLE IF NOT EXISTS catalog_form_attribute (
	form_id VARCHAR(90) NOT NULL,
	attribute_id VARCHAR(90) NOT NULL,
	attribute_value VARCHAR(1000),
	enabled BOOLEAN NOT NULL DEFAULT FALSE,
	required BOOLEAN NOT NULL DEFAULT FALSE,
	updated_by VARCHAR(90),
	PRIMARY KEY (form_id, attribute_id)
);
CREATE TABLE IF NOT EXISTS enrollment_attribute_value (
	enrollment_id VARCHAR(90) NOT NULL,
	attribute_id VARCHAR(90) NOT NULL,
	attribute_value VARCHAR(1000),
	last_updated_by VARCHAR(90),
	last_updated_date TIMESTAMP NULL,
	update_meaning VARCHAR(255),
	updater_legal_name VARCHAR(255),
	PRIMARY KEY (enrollment_id, attribute_id)
);

-- Tables of the thales assessment export report (custom.thales.newreports.assessment.ExportReport).

-- The sections of an assessment (exam), by number (dao.appl.records.SectionDao.findByItem).
CREATE TABLE IF NOT EXISTS exam_sections (
	test_id VARCHAR(90) NOT NULL,
	section_no INT NOT NULL,
	title VARCHAR(255),
	PRIMARY KEY (test_id, section_no)
);

-- The answers of an assessment response, by section and item number: the value given and any text
-- written (appl.assessment.detail.ProductDetail, DetailLookup).
CREATE TABLE IF NOT EXISTS assessment_response_answers (
	response_id VARCHAR(90) NOT NULL,
	section_no INT NOT NULL,
	item_no INT NOT NULL,
	answer_value VARCHAR(255) NOT NULL DEFAULT '',
	answer_text TEXT,
	PRIMARY KEY (response_id, section_no, item_no)
);

-- The names chosen in a response's section, by item number (appl.assessment.detail.NameLookup).
CREATE TABLE IF NOT EXISTS assessment_response_names (
	response_id VARCHAR(90) NOT NULL,
	section_no INT NOT NULL,
	item_no INT NOT NULL,
	name VARCHAR(255),
	PRIMARY KEY (response_id, section_no, item_no)
);

-- The groups of assessments, by key, and the assessments of each (appl.catalog.group).
CREATE TABLE IF NOT EXISTS assessment_groups (
	group_key VARCHAR(255) NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS assessment_group_items (
	group_key VARCHAR(255) NOT NULL,
	item_id VARCHAR(90) NOT NULL,
	sequence INT NOT NULL DEFAULT 0,
	PRIMARY KEY (group_key, item_id)
);

-- A question's owner, author and when it was written (appl.model.CourseLookup, CatalogItem).
ALTER TABLE questions ADD COLUMN IF NOT EXISTS owner_id VARCHAR(90);
ALTER TABLE questions ADD COLUMN IF NOT EXISTS author_id VARCHAR(90);
ALTER TABLE questions ADD COLUMN IF NOT EXISTS created_on DATETIME NULL;

-- The job profiles assigned to each user (dao.competency.JobProfileDao.listProfilesByName, read by
-- the assigned job profiles gadget).
CREATE TABLE IF NOT EXISTS user_job_profiles (
	user_id VARCHAR(90) NOT NULL,
	profile_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (user_id, profile_id)
);

-- The sections (questions) of an assessment, by number, with their layout, scoring and time limit
-- (appl.assessment.AssessmentRepository, dao.appl.signoff.QuestionRepository: appl.ar.assessment.Question).
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS code VARCHAR(90);
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS legacy_label VARCHAR(255);
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS row_count INT NOT NULL DEFAULT 0;
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS column_count INT NOT NULL DEFAULT 0;
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS score_limit INT NOT NULL DEFAULT 0;
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS enabled BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS weight FLOAT NOT NULL DEFAULT 0;
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS score FLOAT NOT NULL DEFAULT 0;
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS scoring VARCHAR(30) NOT NULL DEFAULT 'POINTS';
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS sequence INT NOT NULL DEFAULT 0;
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS required BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS weight_mode VARCHAR(30) NOT NULL DEFAULT 'QUESTION_WEIGHT';
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS time_limit INT NOT NULL DEFAULT 0;
ALTER TABLE exam_sections ADD COLUMN IF NOT EXISTS time_limit_mode VARCHAR(30) NOT NULL DEFAULT 'NO_TIME_LIMIT';

-- The points a pool question is worth when it is drawn into an exam (appl.assessment.AnswerLoader).
ALTER TABLE questions ADD COLUMN IF NOT EXISTS points FLOAT NOT NULL DEFAULT 1;

-- The step sequence of an assessment: a number for each step, in order
-- (appl.assessment.store.SequencingControl).
CREATE TABLE IF NOT EXISTS assessment_steps (
	test_id VARCHAR(90) NOT NULL,
	step_no INT NOT NULL,
	value INT NOT NULL,
	PRIMARY KEY (test_id, step_no)
);

-- The access code and the total of points of an assessment (dao.appl.assessment.exam.ExamDao).
ALTER TABLE tests ADD COLUMN IF NOT EXISTS random_code VARCHAR(20);
ALTER TABLE tests ADD COLUMN IF NOT EXISTS max_score FLOAT NOT NULL DEFAULT 0;

-- The resources an assessment links to (appl.assessment.store.ExamResources) and whether its reports print the
-- answer entries (dao.appl.assessment.exam.AnswersDao).
CREATE TABLE IF NOT EXISTS exam_resources (
	test_id VARCHAR(90) NOT NULL,
	resource_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (test_id, resource_id)
);

CREATE TABLE IF NOT EXISTS assessment_answer_settings (
	test_id VARCHAR(90) NOT NULL PRIMARY KEY,
	show_entries BOOLEAN NOT NULL DEFAULT FALSE,
	updated_by VARCHAR(90),
	updated_at DATETIME NULL
);

-- The heading of an assessment in a language and the titles and descriptions of its pages
-- (appl.language.LocalizedTitles).
ALTER TABLE test_language ADD COLUMN IF NOT EXISTS heading VARCHAR(255);

CREATE TABLE IF NOT EXISTS test_language_pages (
	test_id VARCHAR(90) NOT NULL,
	language_id VARCHAR(20) NOT NULL,
	page_no INT NOT NULL,
	title VARCHAR(255),
	description TEXT,
	PRIMARY KEY (test_id, language_id, page_no)
);

-- The language an assessment was saved in (appl.assessment.ExamManager).
ALTER TABLE tests ADD COLUMN IF NOT EXISTS language_id VARCHAR(20);

-- The question templates, by the question's key (appl.ad.TemplateUtil), and the template records of the
-- questions of a program, one a language (appl.language.ArchiveBundle); the program a licence grants
-- (core.ContextManager.getProgram).
CREATE TABLE IF NOT EXISTS question_templates (
	question_key VARCHAR(90) NOT NULL PRIMARY KEY,
	template_id INT NOT NULL
);

CREATE TABLE IF NOT EXISTS question_template_records (
	program_id VARCHAR(90) NOT NULL,
	question_key VARCHAR(90) NOT NULL,
	language_id VARCHAR(20) NOT NULL,
	content TEXT,
	width FLOAT NOT NULL DEFAULT 0,
	height FLOAT NOT NULL DEFAULT 0,
	offset_x FLOAT NOT NULL DEFAULT 0,
	offset_y FLOAT NOT NULL DEFAULT 0,
	PRIMARY KEY (program_id, question_key, language_id)
);

CREATE TABLE IF NOT EXISTS license_programs (
	license_number VARCHAR(90) NOT NULL PRIMARY KEY,
	program_id VARCHAR(90) NOT NULL
);

-- The pages of a template shown to learners (appl.ad.TemplateUtil.Recorder), the pages of the sections of an
-- attempt (appl.assessment.PageItem), the time spent on an assessment (appl.assessment.permissions.TimeSpentStore)
-- and the success status kept for a learner (appl.assessment.permissions.StudentRecord).
CREATE TABLE IF NOT EXISTS question_page_views (
	user_id VARCHAR(90) NOT NULL,
	question_key VARCHAR(90) NOT NULL,
	section_number INT NOT NULL,
	page_number INT NOT NULL,
	viewed_at DATETIME NOT NULL
);

CREATE TABLE IF NOT EXISTS attempt_pages (
	exam_id VARCHAR(90) NOT NULL,
	section_number INT NOT NULL,
	page_number INT NOT NULL,
	item_id VARCHAR(90) NOT NULL,
	item_type INT NOT NULL,
	weight FLOAT NOT NULL DEFAULT 0,
	answer_count INT NOT NULL DEFAULT 0,
	practice BOOLEAN NOT NULL DEFAULT FALSE,
	saved_by VARCHAR(90)
);

CREATE TABLE IF NOT EXISTS assessment_time_spent (
	user_id VARCHAR(90) NOT NULL,
	assessment_code INT NOT NULL,
	time_spent BIGINT NOT NULL DEFAULT 0,
	updated_by VARCHAR(90),
	PRIMARY KEY (user_id, assessment_code)
);

CREATE TABLE IF NOT EXISTS student_records (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY,
	success_status VARCHAR(20)
);

-- Job profiles (dao.competency.JobProfileDao): their texts and flags, their language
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

-- Themes an organization can be given, and the organizations of each permission group
-- (appl/organization/OrganizationManager).
CREATE TABLE IF NOT EXISTS themes (
	theme_id VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS permission_group_organizations (
	group_id VARCHAR(90) NOT NULL,
	org_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (group_id, org_id)
);

-- The details of an organization that OrganizationManager saves.
ALTER TABLE organization ADD COLUMN IF NOT EXISTS type_id VARCHAR(90);
ALTER TABLE organization ADD COLUMN IF NOT EXISTS is_private BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE organization ADD COLUMN IF NOT EXISTS locale_id VARCHAR(20);
ALTER TABLE organization ADD COLUMN IF NOT EXISTS notification_template_id VARCHAR(90);
ALTER TABLE organization ADD COLUMN IF NOT EXISTS theme_id VARCHAR(90);
ALTER TABLE organization ADD COLUMN IF NOT EXISTS time_zone VARCHAR(64);
ALTER TABLE organization ADD COLUMN IF NOT EXISTS manager_ids VARCHAR(2048);
ALTER TABLE organization ADD COLUMN IF NOT EXISTS administrator_ids VARCHAR(2048);
ALTER TABLE organization ADD COLUMN IF NOT EXISTS approver_ids VARCHAR(2048);
ALTER TABLE organization ADD COLUMN IF NOT EXISTS contact_ids VARCHAR(2048);
ALTER TABLE organization ADD COLUMN IF NOT EXISTS email_sender VARCHAR(255);
ALTER TABLE organization ADD COLUMN IF NOT EXISTS email_reply_to VARCHAR(255);
ALTER TABLE organization ADD COLUMN IF NOT EXISTS address VARCHAR(255);
ALTER TABLE organization ADD COLUMN IF NOT EXISTS city VARCHAR(90);
ALTER TABLE organization ADD COLUMN IF NOT EXISTS country VARCHAR(90);
ALTER TABLE organization ADD COLUMN IF NOT EXISTS phone VARCHAR(40);
ALTER TABLE organization ADD COLUMN IF NOT EXISTS email VARCHAR(255);
ALTER TABLE organization ADD COLUMN IF NOT EXISTS active BOOLEAN NOT NULL DEFAULT TRUE;
ALTER TABLE organization ADD COLUMN IF NOT EXISTS external_id VARCHAR(90);

-- The texts of the language bundles of an object (course, job profile, competency, news ...),
-- one row per object, language and field.
CREATE TABLE IF NOT EXISTS language_bundle_text (
	object_type VARCHAR(40) NOT NULL,
	object_id VARCHAR(64) NOT NULL,
	language_id VARCHAR(20) NOT NULL,
	field_name VARCHAR(100) NOT NULL,
	field_value TEXT,
	parent_flag TINYINT(1) NOT NULL DEFAULT 0,
	position INT,
	PRIMARY KEY (object_type, object_id, language_id, field_name)
);

-- The language bundle a course revision belongs to (CourseRevisionDao.findRevisions / deleteRevisions).
ALTER TABLE course_revisions ADD COLUMN IF NOT EXISTS bundle_id VARCHAR(64);

-- The options and fields of courses (dao.appl.OptionDao / FieldDao) and the text entries that hold
-- their labels (dao.content.TextEntryDao).
CREATE TABLE IF NOT EXISTS course_options (
	course_id VARCHAR(64) NOT NULL,
	position INT NOT NULL,
	text_key VARCHAR(64),
	PRIMARY KEY (course_id, position)
);

CREATE TABLE IF NOT EXISTS course_fields (
	course_id VARCHAR(64) NOT NULL,
	position INT NOT NULL,
	field_key VARCHAR(100),
	text_key VARCHAR(64),
	PRIMARY KEY (course_id, position)
);

CREATE TABLE IF NOT EXISTS text_entries (
	text_key VARCHAR(64) NOT NULL PRIMARY KEY,
	object_type VARCHAR(40),
	value TEXT
);

-- The course record of a language bundle (dao.content.CourseQuery / LanguageRecord): its content and how it is
-- launched; the settings_* columns hold its launch settings (export.ExportRecord).
CREATE TABLE IF NOT EXISTS course_bundle_records (
	bundle_id VARCHAR(64) NOT NULL PRIMARY KEY,
	course_id VARCHAR(64),
	content_id VARCHAR(90),
	version VARCHAR(40),
	level INT NOT NULL DEFAULT 0,
	alt_level INT,
	attempt_limit INT NOT NULL DEFAULT 0,
	availability_limit INT NOT NULL DEFAULT 0,
	review_enabled BOOLEAN,
	published BOOLEAN,
	launch_type VARCHAR(40),
	content_format VARCHAR(40),
	track_completion BOOLEAN,
	track_score BOOLEAN,
	window_width INT,
	window_height INT,
	window_options VARCHAR(255),
	settings_title VARCHAR(255),
	settings_author VARCHAR(255),
	settings_published BOOLEAN,
	settings_hidden BOOLEAN,
	settings_format VARCHAR(255),
	settings_locked BOOLEAN,
	settings_path VARCHAR(255),
	settings_owner VARCHAR(255),
	settings_page_count INT,
	settings_version INT
);

-- Content items of resource courses (appl.content.ContentItem) and the catalogs a course's language bundle is listed in (dao.appl.course.CatalogItemDao).
CREATE TABLE IF NOT EXISTS content_items (
	item_id VARCHAR(90) NOT NULL PRIMARY KEY,
	title VARCHAR(255),
	href VARCHAR(1024),
	run_time_environment VARCHAR(40),
	test_id VARCHAR(90),
	view_name VARCHAR(255),
	created_by VARCHAR(90)
);
CREATE TABLE IF NOT EXISTS course_bundle_catalogs (
	course_id VARCHAR(90) NOT NULL,
	bundle_id VARCHAR(90) NOT NULL,
	catalog_id VARCHAR(90) NOT NULL,
	active TINYINT(1) NOT NULL DEFAULT 1,
	PRIMARY KEY (course_id, bundle_id, catalog_id)
);
-- The launch settings of the content a course revision plays (CourseRevisionDao.updateRevisions) and the bundle a learner's item record is in (dao.appl.course.TranscriptItem.hasProgress).
ALTER TABLE course_revisions ADD COLUMN IF NOT EXISTS content_id VARCHAR(90);
ALTER TABLE course_revisions ADD COLUMN IF NOT EXISTS launch_format VARCHAR(255);
ALTER TABLE course_revisions ADD COLUMN IF NOT EXISTS launch_path VARCHAR(1024);
ALTER TABLE course_revisions ADD COLUMN IF NOT EXISTS launch_parameters TEXT;
ALTER TABLE course_revisions ADD COLUMN IF NOT EXISTS content_version VARCHAR(30);
ALTER TABLE transcript_items ADD COLUMN IF NOT EXISTS bundle_id VARCHAR(64);

-- The items (proficiency levels) of competency codes (dao.competency.CodeDao): an item's key pairs
-- the items of two codes; level and weight as the competency's levels count them.
CREATE TABLE IF NOT EXISTS competency_levels (
	competency_id VARCHAR(90) NOT NULL,
	item_id VARCHAR(90) NOT NULL,
	item_key VARCHAR(90) NOT NULL,
	level_id VARCHAR(90),
	weight INT NOT NULL DEFAULT 0,
	PRIMARY KEY (competency_id, item_id)
);

-- Teach reviews (tx.instructor.TeachReview): a review of the teaching of instructors, and the
-- score its reviewer gave each instructor for an activity taught.
CREATE TABLE IF NOT EXISTS teach_reviews (
	review_id VARCHAR(90) NOT NULL PRIMARY KEY,
	reviewer_id VARCHAR(90),
	title VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS teach_review_scores (
	reviewer_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	activity_id VARCHAR(90) NOT NULL,
	score INT NOT NULL,
	PRIMARY KEY (reviewer_id, user_id, activity_id)
);

-- The certification paths (custom.porsche.transcript.TranscriptHelper): a path is a catalog whose
-- competency levels stand in a fixed order, each under the key of its place in the path.
CREATE TABLE IF NOT EXISTS certification_path_levels (
	catalog_id VARCHAR(90) NOT NULL,
	level_key VARCHAR(90) NOT NULL,
	competency_id VARCHAR(90) NOT NULL,
	name VARCHAR(255),
	level INT NOT NULL DEFAULT 0,
	position INT NOT NULL DEFAULT 0,
	PRIMARY KEY (catalog_id, level_key)
);

-- The learning items placed at each key of a path, in their order, and what each checks:
-- CERTIFICATION, RECERTIFICATION or CERT_OR_RECERT (NULL: neither).
CREATE TABLE IF NOT EXISTS certification_path_items (
	catalog_id VARCHAR(90) NOT NULL,
	level_key VARCHAR(90) NOT NULL,
	learning_id VARCHAR(90) NOT NULL,
	check_type VARCHAR(30),
	position INT NOT NULL DEFAULT 0,
	PRIMARY KEY (catalog_id, level_key, learning_id)
);

-- The learners' certification records (custom.porsche.certificate.lookup.CertificateLookup,
-- dao.appl.certification.CertificationDao): each entry of a record key, whether it validated
-- against the transcript (VALID, INVALID), and the transcript record and competency it rests on.
CREATE TABLE IF NOT EXISTS certification_records (
	record_id INT NOT NULL PRIMARY KEY,
	record_key VARCHAR(90) NOT NULL,
	learning_id VARCHAR(90) NOT NULL,
	status VARCHAR(20) NOT NULL,
	transcript_id VARCHAR(90),
	completion_date DATETIME,
	competency_id VARCHAR(90),
	KEY certification_records_key (record_key)
);

-- The languages an object (e.g. a news article) has a language bundle in (dao.binding.LanguageBinding).
CREATE TABLE IF NOT EXISTS language_bindings (
	object_id VARCHAR(90) NOT NULL,
	language VARCHAR(20) NOT NULL,
	published BOOLEAN NOT NULL DEFAULT FALSE,
	PRIMARY KEY (object_id, language)
);

-- When a news article was entered and its place in the lists (dao.appl.news.ArticleDao).
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS date_entered DATETIME NULL;
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS display_order INT NOT NULL DEFAULT 0;

-- The language bundles of news articles (dao.binding.NewsBindingDao): per article and language the
-- texts, whether it is shown where the reader's language has none (fallback), and whether it is published.
CREATE TABLE IF NOT EXISTS news_bundles (
	bundle_id VARCHAR(90) NOT NULL PRIMARY KEY,
	article_id VARCHAR(90) NOT NULL,
	language VARCHAR(20) NOT NULL,
	fallback BOOLEAN NOT NULL DEFAULT FALSE,
	title VARCHAR(255),
	teaser TEXT,
	body TEXT,
	picture VARCHAR(1024),
	download_url VARCHAR(1024),
	published BOOLEAN NOT NULL DEFAULT FALSE,
	KEY news_bundles_article (article_id)
);

-- Tables the enrollment path of appl.course.EnrollmentProcessor writes (parked with it).
CREATE TABLE IF NOT EXISTS enrollment_signatures (
	user_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	session_id VARCHAR(90),
	signed_by VARCHAR(90),
	signed_at DATETIME NULL,
	KEY enrollment_signatures_user (user_id, course_id)
);
CREATE TABLE IF NOT EXISTS user_token_balances (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY,
	balance DOUBLE NOT NULL DEFAULT 0,
	updated_by VARCHAR(90)
);
-- The modules of a program's session (dao.appl.course.CourseItemDao.findModules), in their sequence.
CREATE TABLE IF NOT EXISTS program_modules (
	program_id VARCHAR(90) NOT NULL,
	program_session_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	session_id VARCHAR(90),
	sequence INT NOT NULL DEFAULT 0,
	offset_days INT NOT NULL DEFAULT 0,
	fixed_date DATETIME NULL,
	module_order VARCHAR(40),
	due_date DATETIME NULL,
	due_days INT NOT NULL DEFAULT 0,
	KEY program_modules_program (program_id, program_session_id)
);

-- The kind of a question (its type code, as the question list sorts them: tx.test.manage.CreateQList).
ALTER TABLE questions ADD COLUMN IF NOT EXISTS question_type INT NOT NULL DEFAULT 1;

-- The four lines of details kept for a question (dao.question.DetailsStore).
CREATE TABLE IF NOT EXISTS question_details (
	question_id VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255),
	school VARCHAR(255),
	email VARCHAR(255),
	feedback VARCHAR(255)
);

-- The questions an exam holds (appl.attributes.PoolIdLookup.findExamQuestions).
CREATE TABLE IF NOT EXISTS test_question_items (
	test_id VARCHAR(90) NOT NULL,
	question_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (test_id, question_id)
);

-- The courses (by code) a course needs finished first (appl.course.PrerequisiteChecker).
CREATE TABLE IF NOT EXISTS course_prerequisites (
	course_code VARCHAR(90) NOT NULL,
	required_code VARCHAR(90) NOT NULL,
	PRIMARY KEY (course_code, required_code)
);

-- The result of a test attempt as recorded (PASSED, FAILED; null while not decided) (appl.exam.result.SubmissionDao).
ALTER TABLE assessment_attempts ADD COLUMN IF NOT EXISTS outcome VARCHAR(20);

-- The sections of a test attempt with their counts, scores and times (appl.assessment.result.ItemRecord).
CREATE TABLE IF NOT EXISTS attempt_sections (
	attempt_id VARCHAR(90) NOT NULL,
	section_no INT NOT NULL,
	title VARCHAR(255),
	question_count INT NOT NULL DEFAULT 0,
	correct_count INT NOT NULL DEFAULT 0,
	score FLOAT NOT NULL DEFAULT 0,
	max_score FLOAT NOT NULL DEFAULT 0,
	duration BIGINT NOT NULL DEFAULT 0,
	start_time BIGINT NOT NULL DEFAULT 0,
	end_time BIGINT NOT NULL DEFAULT 0,
	pass_mark FLOAT NOT NULL DEFAULT 0,
	percentage_scored BOOLEAN NOT NULL DEFAULT FALSE,
	PRIMARY KEY (attempt_id, section_no)
);

-- The items of a score group, whose scores an attempt holds in test_item_scores (appl.assessment.ItemList).
CREATE TABLE IF NOT EXISTS score_group_items (
	group_id BIGINT NOT NULL,
	item_no INT NOT NULL,
	title VARCHAR(255),
	link VARCHAR(1000),
	max_score DOUBLE NOT NULL DEFAULT 0,
	PRIMARY KEY (group_id, item_no)
);

-- Values of the dynamic attributes of objects other than courses and enrollments (modules, job
-- profiles, competencies, a user's assignment to a job profile), by owner (the object's id; for an
-- assignment the user id followed by the job profile id) and attribute.
CREATE TABLE IF NOT EXISTS dynamic_attribute_values (
	owner_id VARCHAR(180) NOT NULL,
	attribute_id VARCHAR(90) NOT NULL,
	attribute_value VARCHAR(1000),
	PRIMARY KEY (owner_id, attribute_id)
);

-- The report wizard's definitions (appl.report.wizard.ReportWizardManager) and the parts of a
-- saved wizard report: its columns (ReportColumn), criteria (ReportCriteriaValue) and summaries (AggregateItem).
CREATE TABLE IF NOT EXISTS report_wizard_type (
	type_name VARCHAR(90) NOT NULL PRIMARY KEY,
	is_default TINYINT(1) NOT NULL DEFAULT 0,
	default_criteria TINYINT(1) NOT NULL DEFAULT 0,
	user_scoped TINYINT(1) NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS report_wizard_column (
	column_name VARCHAR(90) NOT NULL PRIMARY KEY,
	group_name VARCHAR(90),
	data_type VARCHAR(40),
	hidden TINYINT(1) NOT NULL DEFAULT 0,
	attribute_scope VARCHAR(40) NULL,
	user_filtered TINYINT(1) NOT NULL DEFAULT 0,
	table_id VARCHAR(90) NULL,
	aggregate_type VARCHAR(40) NULL
);
CREATE TABLE IF NOT EXISTS report_wizard_type_column (
	type_name VARCHAR(90) NOT NULL,
	column_name VARCHAR(90) NOT NULL,
	position INT NOT NULL DEFAULT 0,
	PRIMARY KEY (type_name, column_name)
);
CREATE TABLE IF NOT EXISTS report_wizard_table (
	table_id VARCHAR(90) NOT NULL PRIMARY KEY,
	table_name VARCHAR(90) NOT NULL,
	alias VARCHAR(30),
	selectable TINYINT(1) NOT NULL DEFAULT 1,
	is_primary TINYINT(1) NOT NULL DEFAULT 0,
	distinct_column VARCHAR(90),
	attribute_scope VARCHAR(40) NULL,
	unbindable TINYINT(1) NOT NULL DEFAULT 0,
	label VARCHAR(255),
	optional TINYINT(1) NOT NULL DEFAULT 0,
	schema_name VARCHAR(90) NULL,
	comments VARCHAR(255) NULL
);
CREATE TABLE IF NOT EXISTS report_wizard_table_column (
	table_id VARCHAR(90) NOT NULL,
	column_key VARCHAR(90) NOT NULL,
	definition VARCHAR(1000) NOT NULL,
	PRIMARY KEY (table_id, column_key)
);
CREATE TABLE IF NOT EXISTS report_wizard_report_column (
	report_id VARCHAR(90) NOT NULL,
	column_name VARCHAR(90) NOT NULL,
	position INT NULL,
	sort_position INT NULL,
	PRIMARY KEY (report_id, column_name)
);
CREATE TABLE IF NOT EXISTS report_wizard_criteria (
	report_id VARCHAR(90) NOT NULL,
	position INT NOT NULL,
	column_name VARCHAR(90),
	criteria_type VARCHAR(40),
	criteria_values TEXT,
	label VARCHAR(255),
	PRIMARY KEY (report_id, position)
);
CREATE TABLE IF NOT EXISTS report_wizard_aggregate (
	report_id VARCHAR(90) NOT NULL,
	column_name VARCHAR(90) NOT NULL,
	is_sum TINYINT(1) NOT NULL DEFAULT 0,
	is_average TINYINT(1) NOT NULL DEFAULT 0,
	is_max TINYINT(1) NOT NULL DEFAULT 0,
	is_min TINYINT(1) NOT NULL DEFAULT 0,
	is_count TINYINT(1) NOT NULL DEFAULT 0,
	is_distinct TINYINT(1) NOT NULL DEFAULT 0,
	is_grouping TINYINT(1) NOT NULL DEFAULT 0,
	PRIMARY KEY (report_id, column_name)
);
-- the organizations a wizard report keeps out of its rows (ReportWizardHiddenOrgSettings)
CREATE TABLE IF NOT EXISTS report_wizard_hidden_org (
	report_id VARCHAR(90) NOT NULL,
	org_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (report_id, org_id)
);
-- the reports placed on users' dashboards (tx.dashboard.DashboardSupport)
CREATE TABLE IF NOT EXISTS dashboard_report (
	user_id VARCHAR(90) NOT NULL,
	report_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (user_id, report_id)
);
-- the approvers copied on a user's mails (appl.approval.ApprovalWorkflow)
CREATE TABLE IF NOT EXISTS user_approval_workflow (
	user_id VARCHAR(90) NOT NULL,
	approver_email VARCHAR(255) NOT NULL,
	PRIMARY KEY (user_id, approver_email)
);
-- the report options kept for scheduled reports (core.indexing.ReportOptionsStore)
CREATE TABLE IF NOT EXISTS report_schedule_option (
	schedule_id VARCHAR(90) NOT NULL,
	option_key VARCHAR(90) NOT NULL,
	option_value VARCHAR(1000),
	PRIMARY KEY (schedule_id, option_key)
);
-- where a report's file is delivered after it is written (dao.report.record.ReportRecordDAO)
CREATE TABLE IF NOT EXISTS report_delivery (
	report_id VARCHAR(90) NOT NULL PRIMARY KEY,
	location VARCHAR(1000) NOT NULL
);

-- The changes of records (competencies on approval) that their dependents are to follow
-- (appl.transcript.delivery.TranscriptDelivery, dao.competency.RecordUpdater, dao.appl.course.CourseDao).
CREATE TABLE IF NOT EXISTS record_changes (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	updater VARCHAR(40) NOT NULL,
	record_kind VARCHAR(40) NOT NULL,
	record_code VARCHAR(90) NOT NULL,
	changed_at TIMESTAMP NULL
);

-- Profile columns of the users table that UserAssignment reads and writes and the base schema lacks
-- (self-registration: SetSelfRegistrationTX and its form).
ALTER TABLE users ADD COLUMN IF NOT EXISTS secondary_email VARCHAR(255);
ALTER TABLE users ADD COLUMN IF NOT EXISTS county VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS suite VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS company_suite VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS organization_name VARCHAR(180);
ALTER TABLE users ADD COLUMN IF NOT EXISTS privileges_until DATETIME;
ALTER TABLE users ADD COLUMN IF NOT EXISTS requested_by VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS org8 VARCHAR(90);
ALTER TABLE users ADD COLUMN IF NOT EXISTS registered_at DATETIME;
ALTER TABLE users ADD COLUMN IF NOT EXISTS registration_org_count INT NOT NULL DEFAULT 0;

-- The organizations each user belongs to, in order, the first his primary one (appl.organization.OrgDefinition).
CREATE TABLE IF NOT EXISTS user_organizations (
	user_id VARCHAR(90) NOT NULL,
	org_id VARCHAR(90) NOT NULL,
	position INT NOT NULL DEFAULT 0,
	PRIMARY KEY (user_id, org_id)
);

-- When each user's attributes were first set and last changed (dao.appl.user.UserAttributesDao).
CREATE TABLE IF NOT EXISTS user_attribute_times (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY,
	created_at DATETIME,
	modified_at DATETIME
);

-- The class meetings of a course session (CoursesService.getSessionDto's class schedule).
CREATE TABLE IF NOT EXISTS course_session_classes (
	session_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	start_date DATETIME NOT NULL,
	end_date DATETIME NULL,
	location VARCHAR(255),
	KEY course_session_classes_key (session_id, course_id)
);

-- The assignments of users' transcript entries (appl.assignment.AssignmentRef, read by
-- dao.appl.assignment.AssignmentDao.findAssignments for the training records endpoint).
CREATE TABLE IF NOT EXISTS transcript_assignments (
	transcript_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	due_date DATETIME NULL,
	strict_deadline BOOLEAN NOT NULL DEFAULT FALSE,
	PRIMARY KEY (transcript_id, user_id)
);

-- The approval workflows set for the courses of a catalog, by kind (appl.course.AssignmentStatus name):
-- a session transfer of a course in a catalog with a SESSION_TRANSFER row goes through approval
-- (appl.course.AssignmentRecord.isApplicable).
CREATE TABLE IF NOT EXISTS catalog_workflows (
	catalog_id VARCHAR(90) NOT NULL,
	assignment_status VARCHAR(30) NOT NULL,
	PRIMARY KEY (catalog_id, assignment_status)
);

-- Grade books of course sessions (dao.session.SessionLoader, cached by SessionInfoCache): one row a
-- book, by session and label, with the settings GradeBook holds.
CREATE TABLE IF NOT EXISTS session_grade_books (
	session_id VARCHAR(90) NOT NULL,
	label VARCHAR(90) NOT NULL,
	name VARCHAR(255),
	weighted TINYINT(1) NOT NULL DEFAULT 0,
	drop_lowest TINYINT(1) NOT NULL DEFAULT 0,
	enrollment_policy VARCHAR(40),
	hidden TINYINT(1) NOT NULL DEFAULT 0,
	locked TINYINT(1) NOT NULL DEFAULT 0,
	archived TINYINT(1) NOT NULL DEFAULT 0,
	extra_credit TINYINT(1) NOT NULL DEFAULT 0,
	weight FLOAT NOT NULL DEFAULT 0,
	score_precision INT NOT NULL DEFAULT 0,
	threshold FLOAT NOT NULL DEFAULT 0,
	scale_id VARCHAR(90),
	PRIMARY KEY (session_id, label)
);

-- The grades of a book: the section standing at a row and column of the book's table.
CREATE TABLE IF NOT EXISTS session_grade_book_cells (
	session_id VARCHAR(90) NOT NULL,
	label VARCHAR(90) NOT NULL,
	row_key VARCHAR(90) NOT NULL,
	column_key VARCHAR(90) NOT NULL,
	section_id VARCHAR(90) NOT NULL,
	section_name VARCHAR(255),
	subject_code VARCHAR(90),
	course_number VARCHAR(90),
	PRIMARY KEY (session_id, label, row_key, column_key)
);

-- The answer keys of questions and the answers given in assessments.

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

-- The status policy of a course (appl.Course.isPassed/getPolicy, dao.appl.ApplicationDao.loadStatuses):
-- passed = the course completes with the status Passed; its regrade settings (appl.policy.RegradeParams).
CREATE TABLE IF NOT EXISTS course_status_policies (
	course_id VARCHAR(90) NOT NULL PRIMARY KEY,
	passed BOOLEAN NOT NULL DEFAULT FALSE,
	regrade_allowed BOOLEAN NOT NULL DEFAULT FALSE,
	max_regrades INT NOT NULL DEFAULT 0
);

-- The lookup attributes of an exam question (dao.exam.ExamStructureDao, appl.ar.assessment.Question).
CREATE TABLE IF NOT EXISTS question_attributes (
	question_code VARCHAR(90) NOT NULL,
	attribute_key VARCHAR(90) NOT NULL,
	attribute_value VARCHAR(1000),
	PRIMARY KEY (question_code, attribute_key)
);

-- The answer rows of an exam question by its name and position (dao.appl.signoff.answers.SignoffWriter).
CREATE TABLE IF NOT EXISTS question_answer_rows (
	question_name VARCHAR(255) NOT NULL,
	position INT NOT NULL,
	sequence INT NOT NULL,
	answer_key VARCHAR(90),
	indent INT NOT NULL DEFAULT 0,
	left_margin FLOAT NOT NULL DEFAULT 0,
	right_margin FLOAT NOT NULL DEFAULT 0,
	line_count INT NOT NULL DEFAULT 0,
	PRIMARY KEY (question_name, position, sequence)
);

-- the access modes each privilege set grants on a parent resource and on the resources below one
-- (AccessRecord.accessFor; AccessChecker rejects a set that grants more than one).
CREATE TABLE IF NOT EXISTS privilege_set_access (
	privilege_set VARCHAR(90) NOT NULL,
	parent_resource BOOLEAN NOT NULL,
	access_mode VARCHAR(40) NOT NULL,
	PRIMARY KEY (privilege_set, parent_resource, access_mode)
);

-- the range the scores of each grade type span, signed (SubmissionDao.record).
CREATE TABLE IF NOT EXISTS grade_score_ranges (
	grade_type VARCHAR(90) NOT NULL PRIMARY KEY,
	lowest_score FLOAT,
	highest_score FLOAT,
	last_updated_by VARCHAR(90),
	last_updated_date TIMESTAMP NULL,
	updater_legal_name VARCHAR(255)
);

-- the transcript of an assessment, a row per participant: attempts handed in, the last one (ArTranscriptWriter).
CREATE TABLE IF NOT EXISTS assessment_transcripts (
	assessment_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	attempts INT NOT NULL DEFAULT 0,
	last_finished DATETIME NULL,
	PRIMARY KEY (assessment_id, user_id)
);


-- name records and their entries (core.jdbc NameRecordTask, UpdateTask)
CREATE TABLE IF NOT EXISTS name_records (
  code VARCHAR(90) NOT NULL PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  description VARCHAR(1000),
  category VARCHAR(90)
);
CREATE TABLE IF NOT EXISTS name_record_entries (
  record_code VARCHAR(90) NOT NULL,
  entry_key VARCHAR(255) NOT NULL,
  entry_value VARCHAR(1000),
  PRIMARY KEY (record_code, entry_key)
);
-- the competency models (dao.competency.ModelDao): a model may sit under a parent model.
CREATE TABLE IF NOT EXISTS competency_models (
  model_id INT NOT NULL PRIMARY KEY,
  name VARCHAR(255),
  parent_model_id INT NULL
);
-- the other names a competency is found by (dao.competency.CodeDao.getAliases).
CREATE TABLE IF NOT EXISTS competency_aliases (
  competency_id VARCHAR(90) NOT NULL,
  alias VARCHAR(255) NOT NULL,
  PRIMARY KEY (competency_id, alias)
);

-- The pages found missing a name (appl.attributes.PageLookup.handleMissing, through MissingNameInserter).
CREATE TABLE IF NOT EXISTS missing_page_names (
	page_id VARCHAR(90) NOT NULL PRIMARY KEY
);

-- The site's skins (core.IdProvider: their ids, for the skin permissions).
CREATE TABLE IF NOT EXISTS skins (
	skin_id INT NOT NULL PRIMARY KEY,
	name VARCHAR(255)
);

-- The meetings of the sessions of courses on the meeting server, and the server accounts of the
-- courses (the virtual classroom session requests).
CREATE TABLE IF NOT EXISTS webex_sessions (
  course_id VARCHAR(64) NOT NULL,
  session_id VARCHAR(64) NOT NULL,
  session_key VARCHAR(64),
  password VARCHAR(128),
  status VARCHAR(64),
  host_id VARCHAR(64),
  title VARCHAR(255),
  revision INT NOT NULL DEFAULT 0,
  PRIMARY KEY (course_id, session_id)
);

CREATE TABLE IF NOT EXISTS webex_accounts (
  course_id VARCHAR(64) NOT NULL PRIMARY KEY,
  site_name VARCHAR(128) NOT NULL,
  webex_id VARCHAR(128),
  password VARCHAR(128)
);

-- The course document importers (custom.fresenius ...CourseDocumentImporter): repository folders and files they
-- create (appl.repository.EntryCreator, EntryOwner), the content revisions they import (appl.content.Resource).
ALTER TABLE repository_entry ADD COLUMN IF NOT EXISTS parent_id VARCHAR(90);
ALTER TABLE repository_entry ADD COLUMN IF NOT EXISTS description VARCHAR(1024);
ALTER TABLE repository_entry ADD COLUMN IF NOT EXISTS revision_id INT;
ALTER TABLE repository_entry ADD COLUMN IF NOT EXISTS session_id VARCHAR(90);
ALTER TABLE repository_entry ADD COLUMN IF NOT EXISTS created_by VARCHAR(90);
ALTER TABLE course_attempts ADD COLUMN IF NOT EXISTS course_id VARCHAR(90);
ALTER TABLE course_attempts ADD COLUMN IF NOT EXISTS attempt_number INT NOT NULL DEFAULT 0;
ALTER TABLE course_attempts ADD COLUMN IF NOT EXISTS user_id VARCHAR(90);
ALTER TABLE course_attempts ADD COLUMN IF NOT EXISTS flags INT NOT NULL DEFAULT 0;
ALTER TABLE course_attempts ADD COLUMN IF NOT EXISTS start_time DATETIME NULL;
ALTER TABLE course_attempts ADD COLUMN IF NOT EXISTS end_time DATETIME NULL;
ALTER TABLE course_attempts ADD COLUMN IF NOT EXISTS course_query VARCHAR(60);
ALTER TABLE course_attempts ADD COLUMN IF NOT EXISTS signed_by VARCHAR(255);

-- Token packages (appl.billing.Subscription, dao.appl.subscription.SubscriptionDao): what a learner can buy, by name.
CREATE TABLE IF NOT EXISTS token_packages (
	name VARCHAR(90) NOT NULL PRIMARY KEY,
	description VARCHAR(1000),
	reference VARCHAR(255),
	start_date DATETIME NULL,
	status VARCHAR(20) NOT NULL DEFAULT 'ACTIVE',
	amount DECIMAL(19,4),
	currency VARCHAR(3),
	rate DECIMAL(19,4),
	end_date DATETIME NULL,
	period_count INT NOT NULL DEFAULT 0,
	period_unit VARCHAR(20) NOT NULL DEFAULT 'DAYS',
	total DECIMAL(19,4)
);
-- Token transactions (dao.appl.receivable.AssignmentDao): the lines a paid order assigned to a user.
CREATE TABLE IF NOT EXISTS token_transactions (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	session_key VARCHAR(255),
	user_id VARCHAR(90) NOT NULL,
	source VARCHAR(2) NOT NULL,
	payment_id INT,
	code VARCHAR(90),
	amount DECIMAL(19,4),
	transaction_date DATETIME NULL,
	fee DECIMAL(19,4),
	rate DECIMAL(19,4),
	KEY token_transactions_user (user_id)
);
-- Settled payments (payment.PaymentService): the payments the provider reported paid, by code and user.
CREATE TABLE IF NOT EXISTS payment_settlements (
	payment_code VARCHAR(255) NOT NULL,
	user_id VARCHAR(90),
	settled_at DATETIME NOT NULL,
	KEY payment_settlements_code (payment_code)
);

-- The REST services: certifications awarded, Drillster, module manager; the email template transaction.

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

-- the job profile REST service (api.rest.jobprofile.service.JobProfilesService): who assigned a profile to a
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

-- the date a user completed a transcript item, which the job profile requirements report
-- (dao.competency.CompetencyStatusDao.findRecords) reads.
ALTER TABLE transcript_items ADD COLUMN IF NOT EXISTS completed_on DATETIME;

-- Names the report name caches (report/labels/NameCache) read.
CREATE TABLE IF NOT EXISTS certificate_titles (
	title_id INT NOT NULL PRIMARY KEY,
	user_id VARCHAR(90) NOT NULL,
	title VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS history_plain_names (
	value_key VARCHAR(255) NOT NULL PRIMARY KEY,
	plain_name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS catalog_translations (
	header VARCHAR(255) NOT NULL PRIMARY KEY,
	translation VARCHAR(255)
);

-- Tables of the course sync, dashboard, goal review and course list pages.

-- How a learning module is launched from a course list (appl.Enrollment.getCatalogItem().getLaunchSettings()).
CREATE TABLE IF NOT EXISTS module_launch_settings (
	module_id VARCHAR(90) NOT NULL PRIMARY KEY,
	direct_launch BOOLEAN NOT NULL DEFAULT FALSE
);

-- The courses a user has flagged (dao.appl.course.CourseEnrollmentDao.isFlagged).
CREATE TABLE IF NOT EXISTS course_flags (
	course_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (course_id, user_id)
);

-- The goals users set (appl.goal.Goal, dao.appl.goal.GoalDAO); scope is a GoalScope name.
CREATE TABLE IF NOT EXISTS goals (
	goal_id VARCHAR(90) NOT NULL PRIMARY KEY,
	user_id VARCHAR(90) NOT NULL,
	scope VARCHAR(30) NOT NULL,
	title VARCHAR(255),
	status VARCHAR(30),
	KEY goals_user (user_id, scope)
);

-- The ratings of goals in appraisals (appl.goal.GoalObjective).
CREATE TABLE IF NOT EXISTS appraisal_goal_ratings (
	appraisal_id INT NOT NULL,
	goal_id VARCHAR(90) NOT NULL,
	rating INT NOT NULL DEFAULT 0,
	self_rating INT NOT NULL DEFAULT 0,
	comments TEXT,
	PRIMARY KEY (appraisal_id, goal_id)
);

-- Saved answers of appraisal sections (LinkDaoAlt): the response chosen for each question.
CREATE TABLE IF NOT EXISTS appraisal_section_answers (
  appraisal_id VARCHAR(64) NOT NULL,
  page_key VARCHAR(64) NOT NULL,
  question_id VARCHAR(64) NOT NULL,
  response_id VARCHAR(64),
  PRIMARY KEY (appraisal_id, page_key, question_id)
);

-- The learner's course list (CourseCache.getCourses): the persona assignment an enrollment was made
-- under, whether it is required and how it is taken (SessionTypes.Mode name).
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS assignment_id VARCHAR(90);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS required BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS delivery_mode VARCHAR(30);

-- The persons of persona assignments (PersonaDetailsBatchQuery).
CREATE TABLE IF NOT EXISTS persona_assignments (
  assignment_id VARCHAR(90) NOT NULL PRIMARY KEY,
  user_id VARCHAR(90),
  student_id VARCHAR(90)
);

-- resources (af.resource.Resource2 and resourcedata.ResourceItem through dao.content.resource.ResourceDao)
CREATE TABLE IF NOT EXISTS resources (
	code VARCHAR(100) NOT NULL PRIMARY KEY,
	name VARCHAR(255),
	label VARCHAR(255),
	description TEXT,
	type VARCHAR(50),
	parent_id VARCHAR(100),
	parent_name VARCHAR(255),
	position INT NOT NULL DEFAULT 0,
	path VARCHAR(1000),
	url VARCHAR(1000),
	width INT NOT NULL DEFAULT 0,
	height INT NOT NULL DEFAULT 0,
	content TEXT,
	location VARCHAR(255),
	owner VARCHAR(255),
	item_count INT NOT NULL DEFAULT 0,
	category VARCHAR(255),
	remark TEXT,
	priority INT NOT NULL DEFAULT 0,
	weight INT NOT NULL DEFAULT 0,
	tag VARCHAR(255),
	inserted_at DATETIME NULL,
	updated_at DATETIME NULL,
	INDEX resources_name (name)
);

-- the learning-space parts a course turns on (appl.settings.CourseSettingsSource)
CREATE TABLE IF NOT EXISTS course_learning_space_parts (
	course_id VARCHAR(90) NOT NULL,
	contact_type VARCHAR(40) NOT NULL,
	PRIMARY KEY (course_id, contact_type)
);

-- the enrollment policy of a module (appl.Enrollment, read by its loader; shown by view.catalog.EnrollmentPolicyPage and CatalogEditPage)
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS public_enrollment BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS policy_id VARCHAR(100);
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS access_controlled BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS seat_limit BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS seats INT NOT NULL DEFAULT 0;
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS waitlist_unlimited BOOLEAN NOT NULL DEFAULT TRUE;
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS max_waitlist INT NOT NULL DEFAULT 0;

-- Tables of the catalog's course detail pages.

-- The labels (message keys) of the difficulty levels of courses (appl.registry.CatalogRegistry).
CREATE TABLE IF NOT EXISTS course_levels (
	level_no INT NOT NULL PRIMARY KEY,
	label_key VARCHAR(255) NOT NULL
);

-- The instructors of the catalog's courses as their pages show them (appl.registry.CatalogRegistry).
CREATE TABLE IF NOT EXISTS catalog_instructors (
	instructor_key VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255),
	image_url VARCHAR(1000)
);

-- Fixed prices of a course for numbers of seats bought together (appl.catalog.fees.FixedPriceSchedule).
CREATE TABLE IF NOT EXISTS course_price_schedules (
	course_id VARCHAR(90) NOT NULL,
	quantity INT NOT NULL,
	amount DOUBLE NOT NULL DEFAULT 0,
	PRIMARY KEY (course_id, quantity)
);

-- The price rules of an enrollment policy: the price per seat from a number of seats on (appl.catalog.policy.EnrollmentPolicy).
CREATE TABLE IF NOT EXISTS enrollment_policy_rules (
	policy_code VARCHAR(90) NOT NULL,
	quantity INT NOT NULL,
	price DOUBLE NOT NULL DEFAULT 0,
	PRIMARY KEY (policy_code, quantity)
);

-- The prerequisites of the sections of a module (dao.appl.catalog.PrerequisiteDao).
CREATE TABLE IF NOT EXISTS module_prerequisites (
	module_id VARCHAR(90) NOT NULL,
	section_id VARCHAR(90) NOT NULL DEFAULT '',
	prerequisite_key VARCHAR(90) NOT NULL,
	learning_id VARCHAR(90),
	title VARCHAR(255),
	check_type VARCHAR(10),
	business_logic VARCHAR(10),
	PRIMARY KEY (module_id, section_id, prerequisite_key)
);

-- The modules that replace a module (dao.appl.catalog.ReplacementDao).
CREATE TABLE IF NOT EXISTS module_replacements (
	module_id VARCHAR(90) NOT NULL,
	replacement_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (module_id, replacement_id)
);

-- The forums of the site, open or not (appl.forum.ForumAccess).
CREATE TABLE IF NOT EXISTS forums (
	forum_id INT NOT NULL PRIMARY KEY,
	name VARCHAR(255),
	enabled TINYINT(1) NOT NULL DEFAULT 1
);

-- The key the catalog's pages show modules under (appl.Enrollment.loadViewKey).
CREATE TABLE IF NOT EXISTS catalog_view_settings (
	setting_id VARCHAR(40) NOT NULL PRIMARY KEY,
	view_key VARCHAR(90)
);

-- Catalog registration page (view/catalog/page/CatalogPageView) and the types written for it.
CREATE TABLE IF NOT EXISTS catalog_enrollments (
	enrollment_id VARCHAR(90) NOT NULL PRIMARY KEY,
	course_id VARCHAR(90),
	course_code VARCHAR(90),
	term_code VARCHAR(90),
	mode_code VARCHAR(90),
	session_id VARCHAR(90),
	user_name VARCHAR(90),
	cancel_url VARCHAR(500),
	cancellable BOOLEAN NOT NULL DEFAULT FALSE,
	origin VARCHAR(40),
	outcome VARCHAR(60),
	item_id VARCHAR(90),
	catalog_entry_id VARCHAR(90),
	guest_catalog_entry_id VARCHAR(90),
	approver_id VARCHAR(90),
	selected_approver_id VARCHAR(90)
);
CREATE TABLE IF NOT EXISTS catalog_offerings (
	entry_id VARCHAR(90) NOT NULL PRIMARY KEY,
	entry_key VARCHAR(90),
	code VARCHAR(90),
	course_id VARCHAR(90),
	title VARCHAR(255),
	description TEXT,
	status INT NOT NULL DEFAULT 1,
	time_zone VARCHAR(60),
	start_date TIMESTAMP NULL,
	end_date TIMESTAMP NULL,
	charge_type VARCHAR(40)
);
CREATE TABLE IF NOT EXISTS catalog_offering_prices (
	entry_id VARCHAR(90) NOT NULL,
	price_code VARCHAR(90) NOT NULL,
	amount DOUBLE NOT NULL DEFAULT 0,
	currency VARCHAR(10),
	PRIMARY KEY (entry_id, price_code)
);
CREATE TABLE IF NOT EXISTS order_sellable_items (
	catalog_code VARCHAR(90) NOT NULL PRIMARY KEY,
	sellable_code VARCHAR(90)
);
CREATE TABLE IF NOT EXISTS external_registrations (
	user_id VARCHAR(90) NOT NULL,
	source_tag VARCHAR(90) NOT NULL,
	enrollment_id VARCHAR(90) NOT NULL,
	external_id VARCHAR(255),
	PRIMARY KEY (user_id, source_tag, enrollment_id)
);
CREATE TABLE IF NOT EXISTS source_tags (
	tag VARCHAR(90) NOT NULL,
	enrollment_id VARCHAR(90) NULL,
	type_value VARCHAR(255),
	flag_value VARCHAR(255),
	url VARCHAR(500),
	KEY source_tags_tag (tag)
);
CREATE TABLE IF NOT EXISTS attribute_fields (
	attribute_id VARCHAR(90) NOT NULL,
	catalog_code VARCHAR(90) NOT NULL,
	course_code VARCHAR(90) NOT NULL,
	field_id VARCHAR(90),
	shown BOOLEAN NOT NULL DEFAULT TRUE,
	enabled BOOLEAN NOT NULL DEFAULT TRUE,
	PRIMARY KEY (attribute_id, catalog_code, course_code)
);
CREATE TABLE IF NOT EXISTS attribute_access (
	user_id VARCHAR(90) NOT NULL,
	place VARCHAR(60) NOT NULL,
	attribute_code VARCHAR(90) NOT NULL,
	PRIMARY KEY (user_id, place, attribute_code)
);

-- tables of the transcript review access check (ReviewAccessChecker) and the progress pages.

CREATE TABLE IF NOT EXISTS organization_review_policy (
	org_id VARCHAR(90) NOT NULL PRIMARY KEY,
	enabled TINYINT(1) NOT NULL DEFAULT 0,
	top_status INT NOT NULL DEFAULT 0,
	bottom_status INT NOT NULL DEFAULT 0,
	default_status INT NOT NULL DEFAULT 0
);

-- users whose transcripts a reviewer sees without the organization's review policy
CREATE TABLE IF NOT EXISTS review_exempt_user (
	reviewer_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (reviewer_id, user_id)
);

-- the (organization, group) pairs whose learners a user reviews as student reviewer
CREATE TABLE IF NOT EXISTS reviewer_pair (
	reviewer_id VARCHAR(90) NOT NULL,
	org_key VARCHAR(90) NOT NULL,
	group_key VARCHAR(90) NOT NULL,
	PRIMARY KEY (reviewer_id, org_key, group_key)
);

-- the catalog date of each course, by course key (CatalogDao.indexCourses)
CREATE TABLE IF NOT EXISTS catalog_course_dates (
	course_key VARCHAR(90) NOT NULL PRIMARY KEY,
	course_date DATETIME NULL
);

-- the stored progress entries of a user (EntryStore)
CREATE TABLE IF NOT EXISTS progress_entries (
	user_id VARCHAR(90) NOT NULL,
	entry_id VARCHAR(90) NOT NULL,
	status VARCHAR(40),
	entry_date DATETIME NULL,
	last_date DATETIME NULL,
	due_date DATETIME NULL,
	lock_date DATETIME NULL,
	PRIMARY KEY (user_id, entry_id)
);

-- The enrollment wizard (enrollment.EnrollmentAction): approval requests of enrollments that wait
-- for approval (appl.course.approval.CourseScheduleFactory), orders placed from the cart
-- (cart.CourseSelectionItem), and the transcript columns its enrollments write.
CREATE TABLE IF NOT EXISTS enrollment_approval_requests (
	request_id VARCHAR(90),
	enrollment_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90),
	course_id VARCHAR(90),
	approval_path VARCHAR(255),
	approver_id VARCHAR(90),
	requested DATETIME,
	KEY enrollment_approval_requests_enrollment (enrollment_id)
);

CREATE TABLE IF NOT EXISTS cart_orders (
	user_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90),
	session_code VARCHAR(90),
	paid BOOLEAN NOT NULL DEFAULT FALSE
);

ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS user_id VARCHAR(90);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS course_id VARCHAR(90);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS session_id VARCHAR(90);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS organization_id VARCHAR(90);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS start_date DATETIME;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS end_date DATETIME;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS notes VARCHAR(255);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS primary_course_id VARCHAR(90) NULL;
