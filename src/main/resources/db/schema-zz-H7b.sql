-- H7b: resources (af.resource.Resource2 and resourcedata.ResourceItem through dao.content.resource.ResourceDao)
CREATE TABLE IF NOT EXISTS resources (
	code VARCHAR(100) NOT NULL PRIMARY KEY,
	name VARCHAR(255),
	label VARCHAR(255),
	description TEXT,
	type VARCHAR(50),
	parent_id VARCHAR(100),
	parent_name VARCHAR(255),
	position INT NOT NULL DEFAULT 0,
	path VARCHAR(1000),
	url VARCHAR(1000),
	width INT NOT NULL DEFAULT 0,
	height INT NOT NULL DEFAULT 0,
	content TEXT,
	location VARCHAR(255),
	owner VARCHAR(255),
	item_count INT NOT NULL DEFAULT 0,
	category VARCHAR(255),
	remark TEXT,
	priority INT NOT NULL DEFAULT 0,
	weight INT NOT NULL DEFAULT 0,
	tag VARCHAR(255),
	inserted_at DATETIME NULL,
	updated_at DATETIME NULL,
	INDEX resources_name (name)
);

-- H7b: the learning-space parts a course turns on (appl.settings.CourseSettingsSource)
CREATE TABLE IF NOT EXISTS course_learning_space_parts (
	course_id VARCHAR(90) NOT NULL,
	contact_type VARCHAR(40) NOT NULL,
	PRIMARY KEY (course_id, contact_type)
);
