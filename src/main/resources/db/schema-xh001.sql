-- Tables read by the types helper h001 wrote.

-- synd.FeedHistoryRenderer: the RSS and ATOM channels the site reads, and the entries kept from them.
CREATE TABLE IF NOT EXISTS feed_channels (
  channel_id INT NOT NULL AUTO_INCREMENT,
  title VARCHAR(255) NOT NULL,
  url VARCHAR(1024) NOT NULL,
  PRIMARY KEY (channel_id)
);

CREATE TABLE IF NOT EXISTS feed_entries (
  entry_id INT NOT NULL AUTO_INCREMENT,
  channel_id INT NOT NULL,
  title VARCHAR(1024) NOT NULL,
  link VARCHAR(1024),
  summary TEXT,
  published DATETIME NOT NULL,
  PRIMARY KEY (entry_id),
  KEY feed_entries_channel (channel_id, published)
);

-- custom.huthwaite.newreports.results.ReportColumns: the items of an assessment, one column each in
-- the survey answer report, in their order; an item is named by its type and id and answered on the
-- grid of its template.
CREATE TABLE IF NOT EXISTS assessment_items (
  assessment_id VARCHAR(90) NOT NULL,
  position INT NOT NULL,
  item_type INT NOT NULL,
  item_id INT NOT NULL,
  config_template VARCHAR(90) NOT NULL,
  label VARCHAR(1024),
  PRIMARY KEY (assessment_id, position)
);

-- dao.appl.layout.grid.column.ColumnLabelDao: the labelled columns of a grid template, in their order.
CREATE TABLE IF NOT EXISTS grid_template_columns (
  template VARCHAR(90) NOT NULL,
  position INT NOT NULL,
  column_key VARCHAR(90) NOT NULL,
  label VARCHAR(255),
  PRIMARY KEY (template, position)
);

-- appl.assessment.query.RoleQueryDao: the values an answer gave an item, one a grid column.
CREATE TABLE IF NOT EXISTS answer_grid_values (
  answer_id VARCHAR(90) NOT NULL,
  item_type INT NOT NULL,
  item_id INT NOT NULL,
  column_key VARCHAR(90) NOT NULL,
  row_index INT NOT NULL DEFAULT 0,
  column_index INT NOT NULL DEFAULT 0,
  answer_value VARCHAR(1024),
  detail TEXT,
  PRIMARY KEY (answer_id, item_type, item_id, column_key)
);

-- appl.assessment.query.PairQueryDao: the pair of values an answer gave a matching item.
CREATE TABLE IF NOT EXISTS answer_pairs (
  answer_id VARCHAR(90) NOT NULL,
  item_type INT NOT NULL,
  item_id INT NOT NULL,
  first_value VARCHAR(1024),
  second_value VARCHAR(1024),
  PRIMARY KEY (answer_id, item_type, item_id)
);
