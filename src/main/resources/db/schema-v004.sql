-- The timestamp stored for a user assignment (dao.appl.timestamp.TimestampDao, read by the top frame
-- transaction tx.screen.TextTop): none stored shows as a missing timestamp.
CREATE TABLE IF NOT EXISTS assignment_timestamps (
	assignment_id VARCHAR(90) NOT NULL PRIMARY KEY,
	stamp TIMESTAMP NULL
);
