-- Tables of helper nsrc (transaction dispatch).

CREATE TABLE IF NOT EXISTS audit_log (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	user_id VARCHAR(90),
	category VARCHAR(40) NOT NULL,
	operation VARCHAR(40) NOT NULL,
	object_id VARCHAR(255),
	parameters TEXT,
	origin VARCHAR(255),
	logged_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);
