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
