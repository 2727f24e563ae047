-- Tables and columns read by the types helper t003c wrote or extended (appl.Enrollment's language).

ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS language_id VARCHAR(90);

-- Course descriptions (com.lorlator.appl.Enrollment; helper h003d): objectives (one a line), subject, additional
-- information and learning type code.
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS objectives TEXT;
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS subject_id VARCHAR(90);
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS additional_info TEXT;
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS learning_type VARCHAR(90);
