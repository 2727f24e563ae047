-- Tables read by the types helper h003h wrote (dao.external: external training records).
CREATE TABLE IF NOT EXISTS external_training_record (
	record_id VARCHAR(90) NOT NULL PRIMARY KEY,
	user_id VARCHAR(90) NOT NULL,
	label VARCHAR(255),
	description VARCHAR(1024),
	subject VARCHAR(255),
	program_level VARCHAR(255),
	start_date DATETIME NULL,
	end_date DATETIME NULL,
	credits FLOAT NOT NULL DEFAULT 0,
	unit_code VARCHAR(20),
	kind_code VARCHAR(20),
	status VARCHAR(90),
	approval_status INT NOT NULL DEFAULT 0,
	issuer VARCHAR(255),
	active TINYINT(1) NOT NULL DEFAULT 1,
	INDEX external_training_record_user (user_id, start_date)
);
