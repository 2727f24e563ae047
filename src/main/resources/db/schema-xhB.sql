-- Series requests (core.enrollment.EnrollmentBuilder and its helpers, hB)
CREATE TABLE IF NOT EXISTS series_section_assignments (
	user_id VARCHAR(90) NOT NULL,
	request_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	section_key VARCHAR(90),
	assigned_date DATETIME,
	expiry_date DATETIME,
	KEY series_section_assignments_key (request_id, user_id)
);
CREATE TABLE IF NOT EXISTS series_request_assignments (
	request_id VARCHAR(90) NOT NULL,
	assignee_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (request_id, assignee_id)
);
CREATE TABLE IF NOT EXISTS series_request_updates (
	user_id VARCHAR(90) NOT NULL,
	request_id VARCHAR(90) NOT NULL,
	updated_by VARCHAR(90),
	updated_by_name VARCHAR(255),
	updated_at DATETIME,
	PRIMARY KEY (user_id, request_id)
);
CREATE TABLE IF NOT EXISTS series_completions (
	request_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	section_ids VARCHAR(2000),
	completion_date DATETIME,
	display_only TINYINT(1) NOT NULL DEFAULT 0,
	recorded_by VARCHAR(90),
	PRIMARY KEY (request_id, user_id)
);
