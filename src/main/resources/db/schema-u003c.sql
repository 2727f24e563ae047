-- OAuth 1.0 clients and their tokens (com.lorlator.oauth.responses).
CREATE TABLE IF NOT EXISTS oauth_consumer (
  consumer_key VARCHAR(255) NOT NULL PRIMARY KEY,
  consumer_secret VARCHAR(255) NOT NULL
);

-- A temporary token (is_access 0) until a user authorizes it (user_id and verifier set) and the
-- client exchanges it for an access token (is_access 1).
CREATE TABLE IF NOT EXISTS oauth_token (
  token VARCHAR(64) NOT NULL PRIMARY KEY,
  token_secret VARCHAR(64) NOT NULL,
  consumer_key VARCHAR(255) NOT NULL,
  callback VARCHAR(1024),
  verifier VARCHAR(64),
  user_id VARCHAR(255),
  is_access TINYINT NOT NULL DEFAULT 0
);
