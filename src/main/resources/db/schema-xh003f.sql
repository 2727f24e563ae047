-- Tables and columns read by the transcript loader (appl.transcript.TranscriptLoader and the DAOs it
-- calls) and the training history handler (S.api.ListTrainingHistoryHandler).

-- Transcript records (table made in schema-h002d.sql): when the record runs, its score and grade,
-- notes, the code of the learning path it counts toward, its credits and place, its registration
-- id, whether it is archived, its instructor and when it was signed.
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS start_date DATETIME;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS end_date DATETIME;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS score DOUBLE;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS grade VARCHAR(90);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS notes VARCHAR(255);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS master_code VARCHAR(90);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS credits INT NOT NULL DEFAULT 0;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS display_order INT NOT NULL DEFAULT 0;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS registration_id VARCHAR(90);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS archived BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS instructor VARCHAR(255);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS signature_date DATETIME;

-- Courses left out of a user's transcript (appl.exclusion.ExcludedCourses).
CREATE TABLE IF NOT EXISTS excluded_courses (
	user_id VARCHAR(90) NOT NULL,
	course_code VARCHAR(90) NOT NULL,
	PRIMARY KEY (user_id, course_code)
);

-- AICC course descriptors (aicc.data.course.descriptor.AiccCourseLoader): the description of a course.
CREATE TABLE IF NOT EXISTS aicc_courses (
	course_id VARCHAR(90) NOT NULL PRIMARY KEY,
	description TEXT
);

-- Attempts made at a course record (dao.appl.course.CourseAttemptDao): whether each was passed.
CREATE TABLE IF NOT EXISTS course_attempts (
	attempt_id VARCHAR(90) NOT NULL PRIMARY KEY,
	transcript_id VARCHAR(90) NOT NULL,
	passed BOOLEAN NOT NULL DEFAULT FALSE
);
