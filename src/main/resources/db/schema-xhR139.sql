-- Values of the dynamic attributes of objects other than courses and enrollments (modules, job
-- profiles, competencies, a user's assignment to a job profile), by owner (the object's id; for an
-- assignment the user id followed by the job profile id) and attribute.
CREATE TABLE IF NOT EXISTS dynamic_attribute_values (
	owner_id VARCHAR(180) NOT NULL,
	attribute_id VARCHAR(90) NOT NULL,
	attribute_value VARCHAR(1000),
	PRIMARY KEY (owner_id, attribute_id)
);
