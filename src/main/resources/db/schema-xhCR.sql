-- Tags users put on catalog items (dao.appl.TranscriptDao.loadTags, for the catalog viewer's item details).
CREATE TABLE IF NOT EXISTS catalog_item_tags (
	user_id VARCHAR(90) NOT NULL,
	item_id VARCHAR(90) NOT NULL,
	tag VARCHAR(255) NOT NULL,
	PRIMARY KEY (user_id, item_id, tag)
);
