-- Access lists of the permission manager (h004c): the members of user groups (a member may be a
-- group itself), the numbered roles of users, and the terms each user accepted.
CREATE TABLE IF NOT EXISTS user_group_members (
	group_id VARCHAR(90) NOT NULL,
	member_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (group_id, member_id)
);

CREATE TABLE IF NOT EXISTS user_roles (
	user_id VARCHAR(90) NOT NULL,
	role_id INT NOT NULL,
	PRIMARY KEY (user_id, role_id)
);

CREATE TABLE IF NOT EXISTS user_terms (
	user_id VARCHAR(90) NOT NULL PRIMARY KEY,
	accepted_terms VARCHAR(255)
);
