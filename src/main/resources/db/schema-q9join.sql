-- Question pools as the pool registry lists them.
CREATE TABLE IF NOT EXISTS question_pools (
	pool_id INT NOT NULL PRIMARY KEY,
	title VARCHAR(255),
	status VARCHAR(20)
);
