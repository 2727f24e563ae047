-- H1b: the access modes each privilege set grants on a parent resource and on the resources below one
-- (AccessRecord.accessFor; AccessChecker rejects a set that grants more than one).
CREATE TABLE IF NOT EXISTS privilege_set_access (
	privilege_set VARCHAR(90) NOT NULL,
	parent_resource BOOLEAN NOT NULL,
	access_mode VARCHAR(40) NOT NULL,
	PRIMARY KEY (privilege_set, parent_resource, access_mode)
);
