-- h002g: the login adapter type of each user (UserRecord.find; blank: the database adapter), and the failed
-- logins FailedLoginTracker records.
ALTER TABLE users ADD COLUMN IF NOT EXISTS auth_method VARCHAR(90);
CREATE TABLE IF NOT EXISTS failed_logins (
	user_id VARCHAR(90) NOT NULL,
	failed_at DATETIME NOT NULL
);
