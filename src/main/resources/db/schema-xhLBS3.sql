-- hLBS3: content items of resource courses (appl.content.ContentItem) and the catalogs a course's language bundle is listed in (dao.appl.course.CatalogItemDao).
CREATE TABLE IF NOT EXISTS content_items (
	item_id VARCHAR(90) NOT NULL PRIMARY KEY,
	title VARCHAR(255),
	href VARCHAR(1024),
	run_time_environment VARCHAR(40),
	test_id VARCHAR(90),
	view_name VARCHAR(255),
	created_by VARCHAR(90)
);
CREATE TABLE IF NOT EXISTS course_bundle_catalogs (
	course_id VARCHAR(90) NOT NULL,
	bundle_id VARCHAR(90) NOT NULL,
	catalog_id VARCHAR(90) NOT NULL,
	active TINYINT(1) NOT NULL DEFAULT 1,
	PRIMARY KEY (course_id, bundle_id, catalog_id)
);
-- The launch settings of the content a course revision plays (CourseRevisionDao.updateRevisions) and the bundle a learner's item record is in (dao.appl.course.TranscriptItem.hasProgress).
ALTER TABLE course_revisions ADD COLUMN IF NOT EXISTS content_id VARCHAR(90);
ALTER TABLE course_revisions ADD COLUMN IF NOT EXISTS launch_format VARCHAR(255);
ALTER TABLE course_revisions ADD COLUMN IF NOT EXISTS launch_path VARCHAR(1024);
ALTER TABLE course_revisions ADD COLUMN IF NOT EXISTS launch_parameters TEXT;
ALTER TABLE course_revisions ADD COLUMN IF NOT EXISTS content_version VARCHAR(30);
ALTER TABLE transcript_items ADD COLUMN IF NOT EXISTS bundle_id VARCHAR(64);
