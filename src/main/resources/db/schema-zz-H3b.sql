-- Schema of helper H3b's files.

-- The definitions of the certificates (dao.appl.certificate.CertificateDefinitionDao).
CREATE TABLE IF NOT EXISTS certificate_definitions (
	certificate_id VARCHAR(90) NOT NULL PRIMARY KEY,
	title VARCHAR(255),
	issued_by VARCHAR(255),
	award_link_enabled TINYINT(1) NOT NULL DEFAULT 0,
	grace_period_days INT NOT NULL DEFAULT 0
);

-- The certifications awarded to learners (dao.appl.assignment.AssignmentDao.findById).
CREATE TABLE IF NOT EXISTS certificate_awards (
	assignment_id VARCHAR(90) NOT NULL PRIMARY KEY,
	certificate_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	transcript_id VARCHAR(90),
	title VARCHAR(255),
	issued_on DATETIME,
	expiration_date DATETIME,
	comments VARCHAR(2000),
	self_awarded TINYINT(1) NOT NULL DEFAULT 0,
	latest TINYINT(1) NOT NULL DEFAULT 1,
	external_reference_id VARCHAR(90),
	external_reference_text VARCHAR(255),
	award_reference VARCHAR(255)
);

-- The values recorded with an award, by attribute (appl.certification.AwardDataLoader).
CREATE TABLE IF NOT EXISTS certificate_award_values (
	assignment_id VARCHAR(90) NOT NULL,
	attribute VARCHAR(90) NOT NULL,
	attribute_value VARCHAR(2000),
	PRIMARY KEY (assignment_id, attribute)
);

-- The objectives of a certificate, in order (appl.certification.AwardDataLoader).
CREATE TABLE IF NOT EXISTS certificate_objectives (
	certificate_id VARCHAR(90) NOT NULL,
	position INT NOT NULL,
	objective VARCHAR(255),
	PRIMARY KEY (certificate_id, position)
);

-- The catalog categories (core.ContextManager.getCategories).
CREATE TABLE IF NOT EXISTS catalog_categories (
	category_id VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255)
);
