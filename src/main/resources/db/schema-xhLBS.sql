-- hLBS: the texts of the language bundles of an object (course, job profile, competency, news ...),
-- one row per object, language and field.
CREATE TABLE IF NOT EXISTS language_bundle_text (
	object_type VARCHAR(40) NOT NULL,
	object_id VARCHAR(64) NOT NULL,
	language_id VARCHAR(20) NOT NULL,
	field_name VARCHAR(100) NOT NULL,
	field_value TEXT,
	parent_flag TINYINT(1) NOT NULL DEFAULT 0,
	position INT,
	PRIMARY KEY (object_type, object_id, language_id, field_name)
);

-- hLBS2: the language bundle a course revision belongs to (CourseRevisionDao.findRevisions / deleteRevisions).
ALTER TABLE course_revisions ADD COLUMN IF NOT EXISTS bundle_id VARCHAR(64);
