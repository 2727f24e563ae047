-- Tables of the types helper q004c wrote for part 004_lorlator (MariaDB / MySQL).

-- Task records (dao.TaskRecordDao): the last run of each task, one a scope and task key.
CREATE TABLE IF NOT EXISTS sync_task_records (
	scope_id VARCHAR(255) NOT NULL,
	task_group VARCHAR(255) NOT NULL,
	object_id VARCHAR(255) NOT NULL,
	state VARCHAR(20) NOT NULL,
	done_units INT NOT NULL,
	total_units INT NOT NULL,
	message VARCHAR(1024),
	submit_time TIMESTAMP NULL,
	start_time TIMESTAMP NULL,
	PRIMARY KEY (scope_id, task_group, object_id)
);

-- Weekly statistics staging (custom.tcc.staging.RecordArchiver): the records of a week of a year,
-- written by the weekly statistics task under their stage;
-- the yearly cleanup moves the records of past years into the archive table of the same shape.
CREATE TABLE IF NOT EXISTS tcc_weekly_statistics (
	stat_week INT NOT NULL,
	stat_year INT NOT NULL,
	usage_stage INT,
	url VARCHAR(1024),
	title VARCHAR(1024),
	isbn VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS tcc_weekly_statistics_archive (
	stat_week INT NOT NULL,
	stat_year INT NOT NULL,
	usage_stage INT,
	url VARCHAR(1024),
	title VARCHAR(1024),
	isbn VARCHAR(255)
);

-- Staging tables of a weekly statistics run (custom.tcc.staging.RecordArchiver empties them when
-- a run starts; custom.tcc.staging.ResultRecorder writes the results): for a record's title, the
-- two values found for it and whether a match was found.
CREATE TABLE IF NOT EXISTS tcc_staging_records (
	title VARCHAR(1024),
	first_value VARCHAR(1024),
	second_value VARCHAR(1024),
	matched BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS tcc_staging_results (
	title VARCHAR(1024),
	first_value VARCHAR(1024),
	second_value VARCHAR(1024),
	matched BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS tcc_staging_matches (
	title VARCHAR(1024),
	first_value VARCHAR(1024),
	second_value VARCHAR(1024),
	matched BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS tcc_staging_summary (
	title VARCHAR(1024),
	first_value VARCHAR(1024),
	second_value VARCHAR(1024),
	matched BOOLEAN NOT NULL DEFAULT FALSE
);

-- Task logs (dao.tasklog.TaskLogWriter): the entries a task of the preload queue writes, one a
-- position, with the server that wrote them.
CREATE TABLE IF NOT EXISTS task_log (
	server_id VARCHAR(255),
	task_id VARCHAR(255) NOT NULL,
	position INT NOT NULL,
	text MEDIUMTEXT,
	PRIMARY KEY (task_id, position)
);
