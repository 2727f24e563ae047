-- The meetings of the sessions of courses on the meeting server, and the server accounts of the
-- courses (the virtual classroom session requests).
CREATE TABLE IF NOT EXISTS webex_sessions (
  course_id VARCHAR(64) NOT NULL,
  session_id VARCHAR(64) NOT NULL,
  session_key VARCHAR(64),
  password VARCHAR(128),
  status VARCHAR(64),
  host_id VARCHAR(64),
  title VARCHAR(255),
  revision INT NOT NULL DEFAULT 0,
  PRIMARY KEY (course_id, session_id)
);

CREATE TABLE IF NOT EXISTS webex_accounts (
  course_id VARCHAR(64) NOT NULL PRIMARY KEY,
  site_name VARCHAR(128) NOT NULL,
  webex_id VARCHAR(128),
  password VARCHAR(128)
);
