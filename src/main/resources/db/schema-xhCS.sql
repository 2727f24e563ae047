-- Tables of the members written for 003 appl.enrollment.CourseSession (helper hCS).
-- The learners' enrollments in a session (appl.Enrollment.deleteEnrollments).
CREATE TABLE IF NOT EXISTS session_enrollments (
	session_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	KEY session_enrollments_session (session_id, course_id)
);
-- The credits a learning module gives, by credit type (appl.Enrollment.getCredits).
CREATE TABLE IF NOT EXISTS module_credits (
	module_id VARCHAR(90) NOT NULL,
	credit_type VARCHAR(60) NOT NULL,
	credits FLOAT NOT NULL DEFAULT 0,
	PRIMARY KEY (module_id, credit_type)
);
-- Changes of a session that its transcript records show (dao.transcript.TranscriptDao.log).
CREATE TABLE IF NOT EXISTS transcript_changes (
	course_id VARCHAR(90) NOT NULL,
	session_code VARCHAR(90),
	source VARCHAR(30) NOT NULL,
	changed_by VARCHAR(90),
	changed_at TIMESTAMP NULL,
	KEY transcript_changes_session (course_id, session_code)
);
-- The completion status of a transcript entry (dao.transcript.ApprovalDao.findTranscripts).
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS completion_status VARCHAR(30);
