-- Columns of users that User reads and writes beside those of schema-p002.sql and schema-p003a.sql:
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
