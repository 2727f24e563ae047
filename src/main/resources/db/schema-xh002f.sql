-- MEKP host (mekp.host.handler, mekp.client.MekpClientSyncManager): when each user's client last
-- synchronised, when each node was activated, and the sync properties kept by key.
CREATE TABLE IF NOT EXISTS mekp_sync_times (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY,
	last_sync_time TIMESTAMP NULL
);

CREATE TABLE IF NOT EXISTS mekp_node_activations (
	activation_id VARCHAR(90) NOT NULL PRIMARY KEY,
	activation_time TIMESTAMP NULL
);

CREATE TABLE IF NOT EXISTS mekp_sync_properties (
	property_key VARCHAR(90) NOT NULL PRIMARY KEY,
	pending_count INT NOT NULL DEFAULT 0
);

-- When a news article was last changed, so that a client's news download takes only what changed.
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS updated_date DATETIME NULL;

-- The revisions of each course's content (dao.appl.course.CourseRevisionDao), by their key.
CREATE TABLE IF NOT EXISTS course_revisions (
	revision_key VARCHAR(90) NOT NULL PRIMARY KEY,
	course_id VARCHAR(90) NOT NULL,
	revision_id INT NOT NULL DEFAULT 0,
	organization_id VARCHAR(90),
	lesson_id VARCHAR(90),
	launcher_type VARCHAR(30),
	status_code VARCHAR(30),
	revision_date DATETIME NULL,
	approval_date DATETIME NULL
);

-- The ids MEKP clients know the host's records by (dao.appl.ApplicationDao, mekp.host.handler.MekpRevisionPatcher).
CREATE TABLE IF NOT EXISTS mekp_sync_id_mappings (
	mekp_id VARCHAR(90) NOT NULL PRIMARY KEY,
	host_id VARCHAR(90) NOT NULL,
	KEY mekp_sync_id_mappings_host (host_id)
);

-- The content packages the MEKP host offers to its nodes, each revision with the file it is sent from.
CREATE TABLE IF NOT EXISTS mekp_content_packages (
	package_name VARCHAR(255) NOT NULL,
	revision INT NOT NULL,
	file_path VARCHAR(1024) NOT NULL,
	PRIMARY KEY (package_name, revision)
);
