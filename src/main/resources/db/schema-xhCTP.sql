-- The transcript processing of course versions (appl.course.CourseTranscriptProcessor) and the content
-- organizations it reads (appl.content.ContentOrganization and its nodes).

-- Which version (course_revisions.revision_id) an entry is on, who last changed it, its item record.
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS revision_id INT NULL;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS last_updated_by VARCHAR(90);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS item_record_id VARCHAR(90);

-- Which entries a new version of the course starts again (appl.course.CourseRecord.load).
ALTER TABLE courses ADD COLUMN IF NOT EXISTS reset_status INT NULL;
ALTER TABLE courses ADD COLUMN IF NOT EXISTS reset_level INT NOT NULL DEFAULT 0;
ALTER TABLE courses ADD COLUMN IF NOT EXISTS reset_mode VARCHAR(30);
ALTER TABLE courses ADD COLUMN IF NOT EXISTS reset_scope VARCHAR(30);

-- A learner's record of a content item (aicc.runtime.data.item.AiccItemUpdater, StructuredContentLauncher).
CREATE TABLE IF NOT EXISTS transcript_items (
	record_id VARCHAR(90) NOT NULL PRIMARY KEY,
	course_id VARCHAR(90),
	item_id VARCHAR(90),
	user_id VARCHAR(90),
	created_by VARCHAR(90),
	transcript_id VARCHAR(90),
	lesson_status VARCHAR(30),
	score VARCHAR(30),
	KEY transcript_items_transcript (transcript_id),
	KEY transcript_items_user (user_id)
);

-- The content nodes recorded for an entry (appl.transcript.TranscriptDao), its cluster links
-- (ClusterRecorder) and its targets with their nodes (dao.content.CourseDataAccess).
CREATE TABLE IF NOT EXISTS transcript_nodes (
	record_id VARCHAR(90) NOT NULL,
	node_id VARCHAR(90) NOT NULL,
	transcript_id VARCHAR(90) NOT NULL,
	KEY transcript_nodes_transcript (transcript_id)
);
CREATE TABLE IF NOT EXISTS transcript_links (
	transcript_id VARCHAR(90) NOT NULL,
	node_id VARCHAR(90) NOT NULL,
	position INT NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS transcript_targets (
	transcript_id VARCHAR(90) NOT NULL,
	target_id VARCHAR(90) NOT NULL,
	position INT NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS transcript_target_nodes (
	target_id VARCHAR(90) NOT NULL,
	transcript_id VARCHAR(90) NOT NULL,
	node_id VARCHAR(90) NOT NULL
);

-- The assessment results kept for entries (appl.ar.writer.ArTranscriptWriter).
CREATE TABLE IF NOT EXISTS ar_transcripts (
	transcript_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90),
	result VARCHAR(255)
);

-- Content organizations: their nodes, objectives and keywords, the sequencing definitions written for
-- published content, the learners' content sessions and results, the player templates' frames.
CREATE TABLE IF NOT EXISTS content_organization_nodes (
	organization_id VARCHAR(90) NOT NULL,
	node_id VARCHAR(90) NOT NULL,
	parent_node_id VARCHAR(90),
	position INT NOT NULL DEFAULT 0,
	title VARCHAR(255),
	item_id VARCHAR(90),
	sequencing TEXT,
	PRIMARY KEY (organization_id, node_id)
);
CREATE TABLE IF NOT EXISTS content_organization_objectives (
	organization_id VARCHAR(90) NOT NULL,
	position INT NOT NULL DEFAULT 0,
	objective VARCHAR(1000),
	updated_by VARCHAR(90)
);
CREATE TABLE IF NOT EXISTS organization_content_keywords (
	organization_id VARCHAR(90) NOT NULL,
	content_id VARCHAR(90) NOT NULL,
	keyword_id VARCHAR(90) NOT NULL,
	keyword_type VARCHAR(30)
);
CREATE TABLE IF NOT EXISTS sequencing_definitions (
	sequencing_id VARCHAR(90) NOT NULL PRIMARY KEY,
	definition TEXT
);
CREATE TABLE IF NOT EXISTS content_sessions (
	session_id VARCHAR(90) NOT NULL PRIMARY KEY,
	node_id VARCHAR(90),
	item_id VARCHAR(90),
	user_id VARCHAR(90),
	user_name VARCHAR(255),
	created_by VARCHAR(90),
	start_time DATETIME NULL
);
CREATE TABLE IF NOT EXISTS aicc_results (
	course_key VARCHAR(90) NOT NULL,
	item_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90),
	lesson_status VARCHAR(30),
	score VARCHAR(30),
	recorded DATETIME NULL,
	signed_by VARCHAR(90)
);
CREATE TABLE IF NOT EXISTS course_template_frames (
	template_id VARCHAR(90) NOT NULL,
	frame_type VARCHAR(30) NOT NULL,
	frame_length INT NOT NULL DEFAULT 0,
	PRIMARY KEY (template_id, frame_type)
);
