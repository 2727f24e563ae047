-- Tables of 003 appl.ChargeChecker and appl.enrollment.CourseSession (helper hCS2).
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
-- Tables of the parked thales report types (hCS2, not applied yet).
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
