-- Tables of the com.lorlator.appl types written for 002_com (session 3).

CREATE TABLE IF NOT EXISTS id_order_set (
	set_name VARCHAR(255) NOT NULL,
	set_version INT NOT NULL,
	PRIMARY KEY (set_name, set_version)
);

CREATE TABLE IF NOT EXISTS id_order_set_item (
	set_name VARCHAR(255) NOT NULL,
	set_version INT NOT NULL,
	position INT NOT NULL,
	item_id INT,
	item_order INT,
	last_updated_by VARCHAR(64),
	last_updated_date TIMESTAMP NULL,
	PRIMARY KEY (set_name, set_version, position)
);
