-- The client's history of transcript synchronization with its MEKP host (mekp.client.TranscriptSyncHistoryManager).
CREATE TABLE IF NOT EXISTS mekp_transcript_sync_history (
	history_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	transcript_id VARCHAR(90) NOT NULL,
	request_id VARCHAR(90),
	sync_time DATETIME NOT NULL,
	sync_type VARCHAR(40) NOT NULL,
	response_code VARCHAR(40) NOT NULL,
	KEY mekp_transcript_sync_history_transcript (transcript_id)
);

-- The licence a MEKP node's host issued its installation, and when it was last updated (mekp.common.configuration).
CREATE TABLE IF NOT EXISTS mekp_license_properties (
	installation_id VARCHAR(90) NOT NULL PRIMARY KEY,
	license_id VARCHAR(90),
	license_version VARCHAR(40)
);

CREATE TABLE IF NOT EXISTS mekp_license_state (
	installation_id VARCHAR(90) NOT NULL PRIMARY KEY,
	last_updated DATETIME NOT NULL
);
