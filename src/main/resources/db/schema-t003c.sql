-- Tables and columns read by the types helper t003c wrote or extended (appl.Enrollment's language).

ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS language_id VARCHAR(90);
