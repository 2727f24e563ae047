-- The attempt history of transcript entries (dao.attempt.AttemptStore, transcript.course.CourseAttemptState).
CREATE TABLE IF NOT EXISTS transcript_attempt_history (
	history_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	transcript_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90),
	course_id VARCHAR(90),
	status INT NULL,
	completed BOOLEAN NOT NULL DEFAULT FALSE,
	retake BOOLEAN NOT NULL DEFAULT FALSE,
	recorded_by VARCHAR(90),
	recorded_at DATETIME NULL,
	signed_by VARCHAR(90),
	KEY transcript_attempt_history_transcript (transcript_id)
);
