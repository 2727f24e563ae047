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
