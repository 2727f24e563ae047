-- Tables of the application's start: the interface's access tokens and the access log.

CREATE TABLE IF NOT EXISTS api_tokens (
  token_hash CHAR(64) NOT NULL PRIMARY KEY,
  user_id VARCHAR(100) NOT NULL,
  expires_at TIMESTAMP NULL
);

CREATE TABLE IF NOT EXISTS access_log (
  user_id VARCHAR(100),
  access_path VARCHAR(1000),
  assignment_id VARCHAR(100),
  accessed_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);
