-- Tables of the 001 thales assessment export report (custom.thales.newreports.assessment.ExportReport).

-- The sections of an assessment (exam), by number (dao.appl.records.SectionDao.findByItem).
CREATE TABLE IF NOT EXISTS exam_sections (
	test_id VARCHAR(90) NOT NULL,
	section_no INT NOT NULL,
	title VARCHAR(255),
	PRIMARY KEY (test_id, section_no)
);

-- The answers of an assessment response, by section and item number: the value given and any text
-- written (appl.assessment.detail.ProductDetail, DetailLookup).
CREATE TABLE IF NOT EXISTS assessment_response_answers (
	response_id VARCHAR(90) NOT NULL,
	section_no INT NOT NULL,
	item_no INT NOT NULL,
	answer_value VARCHAR(255) NOT NULL DEFAULT '',
	answer_text TEXT,
	PRIMARY KEY (response_id, section_no, item_no)
);

-- The names chosen in a response's section, by item number (appl.assessment.detail.NameLookup).
CREATE TABLE IF NOT EXISTS assessment_response_names (
	response_id VARCHAR(90) NOT NULL,
	section_no INT NOT NULL,
	item_no INT NOT NULL,
	name VARCHAR(255),
	PRIMARY KEY (response_id, section_no, item_no)
);

-- The groups of assessments, by key, and the assessments of each (appl.catalog.group).
CREATE TABLE IF NOT EXISTS assessment_groups (
	group_key VARCHAR(255) NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS assessment_group_items (
	group_key VARCHAR(255) NOT NULL,
	item_id VARCHAR(90) NOT NULL,
	sequence INT NOT NULL DEFAULT 0,
	PRIMARY KEY (group_key, item_id)
);

-- A question's owner, author and when it was written (appl.model.CourseLookup, CatalogItem).
ALTER TABLE questions ADD COLUMN IF NOT EXISTS owner_id VARCHAR(90);
ALTER TABLE questions ADD COLUMN IF NOT EXISTS author_id VARCHAR(90);
ALTER TABLE questions ADD COLUMN IF NOT EXISTS created_on DATETIME NULL;
