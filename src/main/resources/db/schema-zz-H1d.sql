-- The pages found missing a name (appl.attributes.PageLookup.handleMissing, through MissingNameInserter).
CREATE TABLE IF NOT EXISTS missing_page_names (
	page_id VARCHAR(90) NOT NULL PRIMARY KEY
);

-- The site's skins (core.IdProvider: their ids, for the skin permissions).
CREATE TABLE IF NOT EXISTS skins (
	skin_id INT NOT NULL PRIMARY KEY,
	name VARCHAR(255)
);
