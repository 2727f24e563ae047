-- The course document importers (custom.fresenius ...CourseDocumentImporter): repository folders and files they
-- create (appl.repository.EntryCreator, EntryOwner), the content revisions they import (appl.content.Resource).
ALTER TABLE repository_entry ADD COLUMN IF NOT EXISTS parent_id VARCHAR(90);
ALTER TABLE repository_entry ADD COLUMN IF NOT EXISTS description VARCHAR(1024);
ALTER TABLE repository_entry ADD COLUMN IF NOT EXISTS revision_id INT;
ALTER TABLE repository_entry ADD COLUMN IF NOT EXISTS session_id VARCHAR(90);
ALTER TABLE repository_entry ADD COLUMN IF NOT EXISTS created_by VARCHAR(90);
ALTER TABLE course_attempts ADD COLUMN IF NOT EXISTS course_id VARCHAR(90);
ALTER TABLE course_attempts ADD COLUMN IF NOT EXISTS attempt_number INT NOT NULL DEFAULT 0;
ALTER TABLE course_attempts ADD COLUMN IF NOT EXISTS user_id VARCHAR(90);
ALTER TABLE course_attempts ADD COLUMN IF NOT EXISTS flags INT NOT NULL DEFAULT 0;
ALTER TABLE course_attempts ADD COLUMN IF NOT EXISTS start_time DATETIME NULL;
ALTER TABLE course_attempts ADD COLUMN IF NOT EXISTS end_time DATETIME NULL;
ALTER TABLE course_attempts ADD COLUMN IF NOT EXISTS course_query VARCHAR(60);
ALTER TABLE course_attempts ADD COLUMN IF NOT EXISTS signed_by VARCHAR(255);
