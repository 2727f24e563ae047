-- The certification paths (custom.porsche.transcript.TranscriptHelper): a path is a catalog whose
-- competency levels stand in a fixed order, each under the key of its place in the path.
CREATE TABLE IF NOT EXISTS certification_path_levels (
	catalog_id VARCHAR(90) NOT NULL,
	level_key VARCHAR(90) NOT NULL,
	competency_id VARCHAR(90) NOT NULL,
	name VARCHAR(255),
	level INT NOT NULL DEFAULT 0,
	position INT NOT NULL DEFAULT 0,
	PRIMARY KEY (catalog_id, level_key)
);

-- The learning items placed at each key of a path, in their order, and what each checks:
-- CERTIFICATION, RECERTIFICATION or CERT_OR_RECERT (NULL: neither).
CREATE TABLE IF NOT EXISTS certification_path_items (
	catalog_id VARCHAR(90) NOT NULL,
	level_key VARCHAR(90) NOT NULL,
	learning_id VARCHAR(90) NOT NULL,
	check_type VARCHAR(30),
	position INT NOT NULL DEFAULT 0,
	PRIMARY KEY (catalog_id, level_key, learning_id)
);
