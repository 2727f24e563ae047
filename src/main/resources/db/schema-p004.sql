-- Tables of the types helper p004 wrote for part 004_lorlator (MariaDB / MySQL).

-- The course sections of transcript deliveries (appl.transcriptdelivery.CourseSection).
CREATE TABLE IF NOT EXISTS delivery_course_sections (
	section_id VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255)
);

-- Transcript records, as far as the approval queries read them (dao.transcript.ApprovalDao);
-- status holds the code of a CourseStatus.
CREATE TABLE IF NOT EXISTS transcripts (
	transcript_id VARCHAR(90) NOT NULL PRIMARY KEY,
	organization_id VARCHAR(90),
	term_code VARCHAR(90),
	status INT
);

-- The sections of a delivered transcript (appl.transcriptdelivery.TranscriptSection) and their items
-- (TranscriptItem): an item refers to a certification where its type is empty, else to a course section.
CREATE TABLE IF NOT EXISTS delivery_transcript_sections (
	section_id VARCHAR(90) NOT NULL PRIMARY KEY,
	course_section_id VARCHAR(90) NOT NULL,
	name VARCHAR(255),
	position INT NOT NULL DEFAULT 0,
	hidden BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS delivery_transcript_items (
	item_id VARCHAR(90) NOT NULL PRIMARY KEY,
	transcript_section_id VARCHAR(90) NOT NULL,
	item_type VARCHAR(30),
	ref_id VARCHAR(90),
	position INT NOT NULL DEFAULT 0
);

-- Certifications, as far as transcript items name them (appl.transcriptdelivery.Certification).
CREATE TABLE IF NOT EXISTS certifications (
	certification_id INT NOT NULL PRIMARY KEY,
	label VARCHAR(255)
);

-- Course reports of the content provider and the courses each lists (dao.skillsoft.ReportDao).
CREATE TABLE IF NOT EXISTS skillsoft_reports (
	report_id INT NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS skillsoft_report_courses (
	report_key VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	position INT NOT NULL DEFAULT 0
);
