-- Tables of the types helper p001 wrote for part 001_com (MariaDB / MySQL).

-- users and user_attributes are shared with User (schema-p002.sql, schema-p003a.sql):
-- whichever file runs first creates them; the columns only UserAssignment and PersonName use are
-- added here when missing.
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
