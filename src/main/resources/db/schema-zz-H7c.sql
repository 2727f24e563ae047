-- H7c: the enrollment policy of a module (appl.Enrollment, read by its loader; shown by view.catalog.EnrollmentPolicyPage and CatalogEditPage)
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS public_enrollment BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS policy_id VARCHAR(100);
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS access_controlled BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS seat_limit BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS seats INT NOT NULL DEFAULT 0;
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS waitlist_unlimited BOOLEAN NOT NULL DEFAULT TRUE;
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS max_waitlist INT NOT NULL DEFAULT 0;
