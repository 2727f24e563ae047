-- Tables of the types helper p004b wrote for part 004_lorlator (MariaDB / MySQL).

-- Position bindings (appl.assessment.PositionBinding, stored by appl.ar.permissions.AssignmentDao):
-- a binding is known by label and version; its values are kept one a position, in order, signed.
CREATE TABLE IF NOT EXISTS position_bindings (
	label VARCHAR(255) NOT NULL,
	version INT NOT NULL,
	PRIMARY KEY (label, version)
);

CREATE TABLE IF NOT EXISTS position_binding_values (
	label VARCHAR(255) NOT NULL,
	version INT NOT NULL,
	sequence_no INT NOT NULL,
	position INT,
	value INT,
	last_updated_by VARCHAR(90),
	last_updated_date TIMESTAMP NULL,
	updater_legal_name VARCHAR(255),
	update_meaning VARCHAR(1024),
	PRIMARY KEY (label, version, sequence_no)
);
