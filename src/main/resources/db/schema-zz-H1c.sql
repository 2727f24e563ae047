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
-- H1c: the competency models (dao.competency.ModelDao): a model may sit under a parent model.
CREATE TABLE IF NOT EXISTS competency_models (
  model_id INT NOT NULL PRIMARY KEY,
  name VARCHAR(255),
  parent_model_id INT NULL
);
-- H1c: the other names a competency is found by (dao.competency.CodeDao.getAliases).
CREATE TABLE IF NOT EXISTS competency_aliases (
  competency_id VARCHAR(90) NOT NULL,
  alias VARCHAR(255) NOT NULL,
  PRIMARY KEY (competency_id, alias)
);
