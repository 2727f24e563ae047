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
-- Tables read and written by 003 appl.enrollment.CourseSession (deleting a session's data, saving
-- its fields), by session id and course id.
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS deadline TIMESTAMP NULL;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS requirements_changed BOOLEAN NOT NULL DEFAULT FALSE;
CREATE TABLE IF NOT EXISTS session_data (session_id VARCHAR(90) NOT NULL, course_id VARCHAR(90) NOT NULL, KEY session_data_key (session_id, course_id));
CREATE TABLE IF NOT EXISTS session_coupons (session_id VARCHAR(90) NOT NULL, course_id VARCHAR(90) NOT NULL, coupon_code VARCHAR(90), KEY session_coupons_key (session_id, course_id));
CREATE TABLE IF NOT EXISTS app_multimap (session_id VARCHAR(90) NOT NULL, course_id VARCHAR(90) NOT NULL, KEY app_multimap_key (session_id, course_id));
CREATE TABLE IF NOT EXISTS catalog_sessions (session_id VARCHAR(90) NOT NULL, course_id VARCHAR(90) NOT NULL, catalog_id VARCHAR(90), KEY catalog_sessions_key (session_id, course_id));
CREATE TABLE IF NOT EXISTS catalog_entry_links (session_id VARCHAR(90) NOT NULL, course_id VARCHAR(90) NOT NULL, entry_key VARCHAR(90), KEY catalog_entry_links_key (session_id, course_id));
CREATE TABLE IF NOT EXISTS course_enrollments (session_id VARCHAR(90) NOT NULL, course_id VARCHAR(90) NOT NULL, user_id VARCHAR(90), KEY course_enrollments_key (session_id, course_id));
CREATE TABLE IF NOT EXISTS session_details (session_id VARCHAR(90) NOT NULL, course_id VARCHAR(90) NOT NULL, KEY session_details_key (session_id, course_id));
CREATE TABLE IF NOT EXISTS session_links (session_id VARCHAR(90) NOT NULL, course_id VARCHAR(90) NOT NULL, KEY session_links_key (session_id, course_id));
CREATE TABLE IF NOT EXISTS session_items (session_id VARCHAR(90) NOT NULL, course_id VARCHAR(90) NOT NULL, item_id VARCHAR(90), KEY session_items_key (session_id, course_id));
CREATE TABLE IF NOT EXISTS course_notices (course_id VARCHAR(90) NOT NULL, enrolled_only BOOLEAN NOT NULL DEFAULT FALSE, message TEXT, excluded_users TEXT, created_at TIMESTAMP NULL, KEY course_notices_course (course_id));
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS details TEXT;
