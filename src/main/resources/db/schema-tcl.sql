-- Entries of catalogs held for an owner (com.lorlator.dao.appl.catalog.CatalogDao).
CREATE TABLE IF NOT EXISTS catalog_entries (
	entry_key VARCHAR(90) NOT NULL PRIMARY KEY,
	catalog_id VARCHAR(90),
	owner_id VARCHAR(90),
	completion_date TIMESTAMP NULL,
	expiry_date TIMESTAMP NULL,
	KEY catalog_entries_owner (owner_id)
);
