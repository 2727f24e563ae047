-- The assignments of users' transcript entries (appl.assignment.AssignmentRef, read by
-- dao.appl.assignment.AssignmentDao.findAssignments for the training records endpoint).
CREATE TABLE IF NOT EXISTS transcript_assignments (
	transcript_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	due_date DATETIME NULL,
	strict_deadline BOOLEAN NOT NULL DEFAULT FALSE,
	PRIMARY KEY (transcript_id, user_id)
);

-- The approval workflows set for the courses of a catalog, by kind (appl.course.AssignmentStatus name):
-- a session transfer of a course in a catalog with a SESSION_TRANSFER row goes through approval
-- (appl.course.AssignmentRecord.isApplicable).
CREATE TABLE IF NOT EXISTS catalog_workflows (
	catalog_id VARCHAR(90) NOT NULL,
	assignment_status VARCHAR(30) NOT NULL,
	PRIMARY KEY (catalog_id, assignment_status)
);
