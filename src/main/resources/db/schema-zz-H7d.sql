-- Tables of the types written by helper H7d for the catalog's course pages (MariaDB / MySQL).

-- The labels (message keys) of the difficulty levels of courses (appl.registry.CatalogRegistry).
CREATE TABLE IF NOT EXISTS course_levels (
	level_no INT NOT NULL PRIMARY KEY,
	label_key VARCHAR(255) NOT NULL
);

-- The instructors of the catalog's courses as their pages show them (appl.registry.CatalogRegistry).
CREATE TABLE IF NOT EXISTS catalog_instructors (
	instructor_key VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255),
	image_url VARCHAR(1000)
);

-- Fixed prices of a course for numbers of seats bought together (appl.catalog.fees.FixedPriceSchedule).
CREATE TABLE IF NOT EXISTS course_price_schedules (
	course_id VARCHAR(90) NOT NULL,
	quantity INT NOT NULL,
	amount DOUBLE NOT NULL DEFAULT 0,
	PRIMARY KEY (course_id, quantity)
);

-- The price rules of an enrollment policy: the price per seat from a number of seats on (appl.catalog.policy.EnrollmentPolicy).
CREATE TABLE IF NOT EXISTS enrollment_policy_rules (
	policy_code VARCHAR(90) NOT NULL,
	quantity INT NOT NULL,
	price DOUBLE NOT NULL DEFAULT 0,
	PRIMARY KEY (policy_code, quantity)
);

-- The prerequisites of the sections of a module (dao.appl.catalog.PrerequisiteDao).
CREATE TABLE IF NOT EXISTS module_prerequisites (
	module_id VARCHAR(90) NOT NULL,
	section_id VARCHAR(90) NOT NULL DEFAULT '',
	prerequisite_key VARCHAR(90) NOT NULL,
	learning_id VARCHAR(90),
	title VARCHAR(255),
	check_type VARCHAR(10),
	business_logic VARCHAR(10),
	PRIMARY KEY (module_id, section_id, prerequisite_key)
);

-- The modules that replace a module (dao.appl.catalog.ReplacementDao).
CREATE TABLE IF NOT EXISTS module_replacements (
	module_id VARCHAR(90) NOT NULL,
	replacement_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (module_id, replacement_id)
);

-- The forums of the site, open or not (appl.forum.ForumAccess).
CREATE TABLE IF NOT EXISTS forums (
	forum_id INT NOT NULL PRIMARY KEY,
	name VARCHAR(255),
	enabled TINYINT(1) NOT NULL DEFAULT 1
);

-- The key the catalog's pages show modules under (appl.Enrollment.loadViewKey).
CREATE TABLE IF NOT EXISTS catalog_view_settings (
	setting_id VARCHAR(40) NOT NULL PRIMARY KEY,
	view_key VARCHAR(90)
);
