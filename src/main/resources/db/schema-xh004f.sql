-- h004f: the milestone dates of a session and the names of the learning types (report R210C)
CREATE TABLE IF NOT EXISTS session_milestones (
	session_id VARCHAR(90) NOT NULL,
	start_date TIMESTAMP NULL,
	end_date TIMESTAMP NULL,
	KEY (session_id)
);
CREATE TABLE IF NOT EXISTS learning_types (
	type_id VARCHAR(90) NOT NULL PRIMARY KEY,
	name VARCHAR(255)
);
