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

