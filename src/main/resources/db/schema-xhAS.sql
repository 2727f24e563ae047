-- The sessions offered for enrollment (appl.enrollment.ActiveScheduleList): a session may be hidden,
-- and limited to the members of some user groups.
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS hidden BOOLEAN NOT NULL DEFAULT FALSE;

CREATE TABLE IF NOT EXISTS course_session_groups (
	session_id VARCHAR(90) NOT NULL,
	group_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (session_id, group_id)
);
