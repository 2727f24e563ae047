-- Tables of the types helper q9core wrote (MariaDB / MySQL).

-- The roles users are given; role_right (schema-p001.sql) holds the levels of each.
CREATE TABLE IF NOT EXISTS roles (
	role_name VARCHAR(90) NOT NULL PRIMARY KEY,
	title VARCHAR(255)
);
