-- h004d: the approval state of questions (ApproveQuestion) and the notes and reviews written on them.
CREATE TABLE IF NOT EXISTS question_approvals (
  question_id varchar(90) NOT NULL PRIMARY KEY,
  status int NOT NULL DEFAULT 0,
  approved tinyint(1) NULL,
  status_comment text NULL,
  updated_by varchar(90) NULL,
  updated_on datetime NULL
);

CREATE TABLE IF NOT EXISTS question_approval_notes (
  note_id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  question_id varchar(90) NOT NULL,
  entry_type varchar(10) NOT NULL,
  user_id varchar(90) NULL,
  note text NULL,
  signed_by varchar(90) NULL,
  signed_on datetime NULL
);

-- the dynamic attributes defined for each kind of object (AttributeLoader)
CREATE TABLE IF NOT EXISTS dynamic_attributes (
  attribute_id varchar(90) NOT NULL PRIMARY KEY,
  scope varchar(40) NOT NULL,
  code varchar(90) NOT NULL,
  attribute_type varchar(40) NULL,
  active tinyint(1) NOT NULL DEFAULT 1,
  sort_order int NOT NULL DEFAULT 0
);
