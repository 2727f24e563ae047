-- H1c: name records and their entries (core.jdbc NameRecordTask, UpdateTask)
CREATE TABLE IF NOT EXISTS name_records (
  code VARCHAR(90) NOT NULL PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  description VARCHAR(1000),
  category VARCHAR(90)
);
CREATE TABLE IF NOT EXISTS name_record_entries (
  record_code VARCHAR(90) NOT NULL,
  entry_key VARCHAR(255) NOT NULL,
  entry_value VARCHAR(1000),
  PRIMARY KEY (record_code, entry_key)
);
