-- Names the report name caches (report/labels/NameCache) read.
CREATE TABLE IF NOT EXISTS certificate_titles (
	title_id INT NOT NULL PRIMARY KEY,
	user_id VARCHAR(90) NOT NULL,
	title VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS history_plain_names (
	value_key VARCHAR(255) NOT NULL PRIMARY KEY,
	plain_name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS catalog_translations (
	header VARCHAR(255) NOT NULL PRIMARY KEY,
	translation VARCHAR(255)
);
