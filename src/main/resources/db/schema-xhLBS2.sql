-- hLBS2: the options and fields of courses (dao.appl.OptionDao / FieldDao) and the text entries that hold
-- their labels (dao.content.TextEntryDao).
CREATE TABLE IF NOT EXISTS course_options (
	course_id VARCHAR(64) NOT NULL,
	position INT NOT NULL,
	text_key VARCHAR(64),
	PRIMARY KEY (course_id, position)
);

CREATE TABLE IF NOT EXISTS course_fields (
	course_id VARCHAR(64) NOT NULL,
	position INT NOT NULL,
	field_key VARCHAR(100),
	text_key VARCHAR(64),
	PRIMARY KEY (course_id, position)
);

CREATE TABLE IF NOT EXISTS text_entries (
	text_key VARCHAR(64) NOT NULL PRIMARY KEY,
	object_type VARCHAR(40),
	value TEXT
);

-- The course record of a language bundle (dao.content.CourseQuery / LanguageRecord): its content and how it is
-- launched; the settings_* columns hold its launch settings (export.ExportRecord).
CREATE TABLE IF NOT EXISTS course_bundle_records (
	bundle_id VARCHAR(64) NOT NULL PRIMARY KEY,
	course_id VARCHAR(64),
	content_id VARCHAR(90),
	version VARCHAR(40),
	level INT NOT NULL DEFAULT 0,
	alt_level INT,
	attempt_limit INT NOT NULL DEFAULT 0,
	availability_limit INT NOT NULL DEFAULT 0,
	review_enabled BOOLEAN,
	published BOOLEAN,
	launch_type VARCHAR(40),
	content_format VARCHAR(40),
	track_completion BOOLEAN,
	track_score BOOLEAN,
	window_width INT,
	window_height INT,
	window_options VARCHAR(255),
	settings_title VARCHAR(255),
	settings_author VARCHAR(255),
	settings_published BOOLEAN,
	settings_hidden BOOLEAN,
	settings_format VARCHAR(255),
	settings_locked BOOLEAN,
	settings_path VARCHAR(255),
	settings_owner VARCHAR(255),
	settings_page_count INT,
	settings_version INT
);
