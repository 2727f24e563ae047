-- Tables of the com.lorlator.appl types written for 002_com.

CREATE TABLE IF NOT EXISTS system_language (
	language_id VARCHAR(20) NOT NULL PRIMARY KEY
);
