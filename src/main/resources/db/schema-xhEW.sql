-- hEW: enrollment policies (names, settings, covered modules, text fragments, links) and the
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
