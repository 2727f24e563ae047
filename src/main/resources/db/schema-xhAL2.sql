-- helper hAL2: catalog renderer (003 view.catalogviewer.AbstractCatalogRenderer) and its seat status.
-- Whether enrollments in a module wait for approval (appl.Enrollment.requiresApproval).
ALTER TABLE learning_module ADD COLUMN IF NOT EXISTS requires_approval BOOLEAN NOT NULL DEFAULT FALSE;
-- Whether members may buy courses on the organization's account (appl.organization.Organization3.isPurchaseEnabled).
ALTER TABLE organizations ADD COLUMN IF NOT EXISTS purchase_enabled BOOLEAN NOT NULL DEFAULT FALSE;
-- How each user pays for courses: a ChargeType name (dao.appl.charge.ChargeTypeDao).
CREATE TABLE IF NOT EXISTS user_charge_types (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY,
	charge_type VARCHAR(40) NOT NULL
);
