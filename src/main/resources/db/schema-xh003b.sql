-- Exchange server accounts (SetExchangeServer, ExchangeServerDao). Password accounts: type is the
-- Exchange version, password encrypted, caption the web service address. OAuth2 accounts: tenant,
-- client id and client secret of the Azure application.
CREATE TABLE IF NOT EXISTS exchange_servers (
  id VARCHAR(90) NOT NULL PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  type VARCHAR(90) NOT NULL,
  email VARCHAR(255),
  password VARCHAR(1024),
  caption VARCHAR(1024),
  tenant_id VARCHAR(255),
  client_id VARCHAR(255),
  client_secret VARCHAR(1024),
  created_by VARCHAR(90),
  created_on DATETIME,
  updated_by VARCHAR(90),
  updated_on DATETIME
);

-- Assessment attempts (appl.assessment.StudentRepository, TestTimer): a user's attempt is open
-- until finished is set; time_limit in minutes, 0 for none.
CREATE TABLE IF NOT EXISTS assessment_attempts (
  attempt_id VARCHAR(90) NOT NULL PRIMARY KEY,
  assessment_id VARCHAR(90) NOT NULL,
  user_id VARCHAR(90) NOT NULL,
  started DATETIME NOT NULL,
  time_limit INT NOT NULL DEFAULT 0,
  finished DATETIME
);
