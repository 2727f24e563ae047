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
