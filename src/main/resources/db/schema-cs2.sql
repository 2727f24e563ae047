CREATE TABLE IF NOT EXISTS catalog_attribute_value (
	item_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	domain_name VARCHAR(90),
	attribute_name VARCHAR(90) NOT NULL,
	locale VARCHAR(20) NOT NULL DEFAULT '',
	attribute_value VARCHAR(1000),
	PRIMARY KEY (item_id, course_id, attribute_name, locale)
);

CREATE TABLE IF NOT EXISTS course_module_section (
	course_id VARCHAR(90) NOT NULL,
	session_id VARCHAR(90) NOT NULL,
	section_id VARCHAR(90) NOT NULL,
	section_name VARCHAR(255),
	subject_code VARCHAR(90),
	course_number VARCHAR(90),
	PRIMARY KEY (course_id, session_id, section_id)
);

CREATE TABLE IF NOT EXISTS catalog_link (
	item_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	catalog_id VARCHAR(90) NOT NULL,
	link_order INT NOT NULL DEFAULT 0,
	PRIMARY KEY (item_id, course_id, catalog_id)
);

CREATE TABLE IF NOT EXISTS catalog_title (
	catalog_id VARCHAR(90) NOT NULL,
	locale VARCHAR(20) NOT NULL,
	title VARCHAR(255),
	PRIMARY KEY (catalog_id, locale)
);

CREATE TABLE IF NOT EXISTS session_charge (
	item_id VARCHAR(90) NOT NULL,
	course_id VARCHAR(90) NOT NULL,
	alternate BOOLEAN NOT NULL DEFAULT FALSE,
	locale VARCHAR(20) NOT NULL,
	charge_type VARCHAR(40) NOT NULL,
	name VARCHAR(255),
	amount DOUBLE NOT NULL DEFAULT 0,
	currency CHAR(3),
	charge_value VARCHAR(255),
	description VARCHAR(1000),
	PRIMARY KEY (item_id, course_id, alternate, locale)
);
