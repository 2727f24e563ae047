-- Enrollment requests of users in the modules of a program (tx.helper.ContextResponder): a request
-- waits (PENDING) until an approver approves (APPROVED) or declines (DECLINED) it.
CREATE TABLE IF NOT EXISTS program_module_enrollments (
	enrollment_id VARCHAR(90) NOT NULL PRIMARY KEY,
	program_id VARCHAR(90) NOT NULL,
	module_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	status VARCHAR(20) NOT NULL DEFAULT 'PENDING',
	decided_by VARCHAR(90),
	decided_on DATETIME
);

-- The certification history of the participants of the certification program
-- (custom.porsche.conditions.ConditionTerm, ConditionEvaluator): each change of a participant's
-- certification, its new status, when and by whom it was made.
CREATE TABLE IF NOT EXISTS porsche_certification_history (
	user_id VARCHAR(90) NOT NULL,
	certification_id INT NOT NULL,
	status VARCHAR(30) NOT NULL,
	changed_on DATETIME NOT NULL,
	changed_by VARCHAR(90),
	KEY porsche_certification_history_user (user_id)
);

-- The statuses a transcript record can have, as the catalog configuration lists and edits them
-- (appl.catalog.handler.CatalogService, RuleAction): code, label, order and whether it counts as
-- completed.
CREATE TABLE IF NOT EXISTS transcript_statuses (
	status_code VARCHAR(30) NOT NULL PRIMARY KEY,
	label VARCHAR(255) NOT NULL,
	position INT NOT NULL DEFAULT 0,
	completed BOOLEAN NOT NULL DEFAULT FALSE
);

-- The resources recommended to the learners of a class (appl.catalog.recommend): title and
-- address, in their order.
CREATE TABLE IF NOT EXISTS class_resource_recommendations (
	session_id VARCHAR(90) NOT NULL,
	resource_id VARCHAR(90) NOT NULL,
	title VARCHAR(255) NOT NULL,
	url VARCHAR(1024),
	position INT NOT NULL DEFAULT 0,
	PRIMARY KEY (session_id, resource_id)
);

-- The items the tabs of a course's learning space list (appl.course.learningspace): the tab
-- (FORUM, FILE_SHARE, NOTEBOOK, RESOURCE, TRANSCRIPT, CERTIFICATION, ASSESSMENT_WORKFLOW), whose
-- item it is, its title, status, address and date.
CREATE TABLE IF NOT EXISTS learning_space_items (
	item_id VARCHAR(90) NOT NULL PRIMARY KEY,
	course_id VARCHAR(90) NOT NULL,
	tab VARCHAR(30) NOT NULL,
	owner_id VARCHAR(90),
	title VARCHAR(255) NOT NULL,
	status VARCHAR(30),
	url VARCHAR(1024),
	created_on DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY learning_space_items_course (course_id, tab)
);
