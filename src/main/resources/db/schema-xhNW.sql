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

-- The learners' certification records (custom.porsche.certificate.lookup.CertificateLookup,
-- dao.appl.certification.CertificationDao): each entry of a record key, whether it validated
-- against the transcript (VALID, INVALID), and the transcript record and competency it rests on.
CREATE TABLE IF NOT EXISTS certification_records (
	record_id INT NOT NULL PRIMARY KEY,
	record_key VARCHAR(90) NOT NULL,
	learning_id VARCHAR(90) NOT NULL,
	status VARCHAR(20) NOT NULL,
	transcript_id VARCHAR(90),
	completion_date DATETIME,
	competency_id VARCHAR(90),
	KEY certification_records_key (record_key)
);

-- The languages an object (e.g. a news article) has a language bundle in (dao.binding.LanguageBinding).
CREATE TABLE IF NOT EXISTS language_bindings (
	object_id VARCHAR(90) NOT NULL,
	language VARCHAR(20) NOT NULL,
	published BOOLEAN NOT NULL DEFAULT FALSE,
	PRIMARY KEY (object_id, language)
);

-- When a news article was entered and its place in the lists (dao.appl.news.ArticleDao).
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS date_entered DATETIME NULL;
ALTER TABLE news_article ADD COLUMN IF NOT EXISTS display_order INT NOT NULL DEFAULT 0;

-- The language bundles of news articles (dao.binding.NewsBindingDao): per article and language the
-- texts, whether it is shown where the reader's language has none (fallback), and whether it is published.
CREATE TABLE IF NOT EXISTS news_bundles (
	bundle_id VARCHAR(90) NOT NULL PRIMARY KEY,
	article_id VARCHAR(90) NOT NULL,
	language VARCHAR(20) NOT NULL,
	fallback BOOLEAN NOT NULL DEFAULT FALSE,
	title VARCHAR(255),
	teaser TEXT,
	body TEXT,
	picture VARCHAR(1024),
	download_url VARCHAR(1024),
	published BOOLEAN NOT NULL DEFAULT FALSE,
	KEY news_bundles_article (article_id)
);
