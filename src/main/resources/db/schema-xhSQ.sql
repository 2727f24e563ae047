-- The changes of records (competencies on approval) that their dependents are to follow
-- (appl.transcript.delivery.TranscriptDelivery, dao.competency.RecordUpdater, dao.appl.course.CourseDao).
CREATE TABLE IF NOT EXISTS record_changes (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	updater VARCHAR(40) NOT NULL,
	record_kind VARCHAR(40) NOT NULL,
	record_code VARCHAR(90) NOT NULL,
	changed_at TIMESTAMP NULL
);
