-- h001c: the audit of signed withdrawals and the cross-listings of courses (EnrollWithdrawal);
-- then the columns it adds to transcripts and courses (created in schema-h002d/h004b/p002/p004,
-- which load after this file on a fresh database: the ALTERs stand last for that reason).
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
