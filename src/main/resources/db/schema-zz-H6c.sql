-- Saved answers of appraisal sections (LinkDaoAlt): the response chosen for each question.
CREATE TABLE IF NOT EXISTS appraisal_section_answers (
  appraisal_id VARCHAR(64) NOT NULL,
  page_key VARCHAR(64) NOT NULL,
  question_id VARCHAR(64) NOT NULL,
  response_id VARCHAR(64),
  PRIMARY KEY (appraisal_id, page_key, question_id)
);

-- The learner's course list (CourseCache.getCourses): the persona assignment an enrollment was made
-- under, whether it is required and how it is taken (SessionTypes.Mode name).
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS assignment_id VARCHAR(90);
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS required BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE transcripts ADD COLUMN IF NOT EXISTS delivery_mode VARCHAR(30);

-- The persons of persona assignments (PersonaDetailsBatchQuery).
CREATE TABLE IF NOT EXISTS persona_assignments (
  assignment_id VARCHAR(90) NOT NULL PRIMARY KEY,
  user_id VARCHAR(90),
  student_id VARCHAR(90)
);
