-- Tables read by the types helper t003a2 wrote.

CREATE TABLE IF NOT EXISTS course_mail_message (
  item_key VARCHAR(90) NOT NULL,
  course_id VARCHAR(90) NOT NULL,
  message_type VARCHAR(90) NOT NULL,
  locale VARCHAR(20) NOT NULL,
  subject VARCHAR(255),
  body TEXT,
  address VARCHAR(255),
  level_id VARCHAR(90),
  priority INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS repository_entry (
  entry_id VARCHAR(90) NOT NULL PRIMARY KEY,
  name VARCHAR(255),
  location VARCHAR(1024),
  entry_kind VARCHAR(90),
  owner_id VARCHAR(90),
  content_path VARCHAR(1024),
  archived TINYINT(1) NOT NULL DEFAULT 0,
  source_name VARCHAR(255),
  last_modified TIMESTAMP NULL
);
