-- Tables of the types written by helper n002 for part 002_com (MariaDB / MySQL).

-- Course catalogs (com.lorlator.appl.catalog.Catalog).
CREATE TABLE IF NOT EXISTS catalogs (
	catalog_id VARCHAR(90) NOT NULL PRIMARY KEY,
	parent_id VARCHAR(90),
	name VARCHAR(255),
	title VARCHAR(255),
	description TEXT,
	sort_rank INT NOT NULL DEFAULT 0,
	item_count INT NOT NULL DEFAULT 0
);

-- Holidays of the holiday calendars (com.lorlator.appl.holiday.HolidayLookup).
CREATE TABLE IF NOT EXISTS holidays (
	calendar_name VARCHAR(90) NOT NULL,
	holiday_date DATE NOT NULL,
	name VARCHAR(255),
	PRIMARY KEY (calendar_name, holiday_date)
);
