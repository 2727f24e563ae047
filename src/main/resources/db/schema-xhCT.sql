-- hCT: the learner course tree (002 appl.course.CourseItemTree): entries locked in a tree's scope, and object mappings of a scope.
CREATE TABLE IF NOT EXISTS course_tree_locks (
	scope_id VARCHAR(90) NOT NULL,
	transcript_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (scope_id, transcript_id)
);
CREATE TABLE IF NOT EXISTS object_mappings (
	scope_id VARCHAR(90) NOT NULL,
	object_key VARCHAR(90) NOT NULL,
	target_key VARCHAR(90) NOT NULL,
	mapping_type VARCHAR(40),
	PRIMARY KEY (scope_id, object_key, target_key)
);
