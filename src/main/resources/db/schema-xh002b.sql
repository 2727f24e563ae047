-- Tables of the 002_com jobs brought in by h002b.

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
