-- hRW: the report wizard's definitions (appl.report.wizard.ReportWizardManager) and the parts of a
-- saved wizard report: its columns (ReportColumn), criteria (ReportCriteriaValue) and summaries (AggregateItem).
CREATE TABLE IF NOT EXISTS report_wizard_type (
	type_name VARCHAR(90) NOT NULL PRIMARY KEY,
	is_default TINYINT(1) NOT NULL DEFAULT 0,
	default_criteria TINYINT(1) NOT NULL DEFAULT 0,
	user_scoped TINYINT(1) NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS report_wizard_column (
	column_name VARCHAR(90) NOT NULL PRIMARY KEY,
	group_name VARCHAR(90),
	data_type VARCHAR(40),
	hidden TINYINT(1) NOT NULL DEFAULT 0,
	attribute_scope VARCHAR(40) NULL,
	user_filtered TINYINT(1) NOT NULL DEFAULT 0,
	table_id VARCHAR(90) NULL,
	aggregate_type VARCHAR(40) NULL
);
CREATE TABLE IF NOT EXISTS report_wizard_type_column (
	type_name VARCHAR(90) NOT NULL,
	column_name VARCHAR(90) NOT NULL,
	position INT NOT NULL DEFAULT 0,
	PRIMARY KEY (type_name, column_name)
);
CREATE TABLE IF NOT EXISTS report_wizard_table (
	table_id VARCHAR(90) NOT NULL PRIMARY KEY,
	table_name VARCHAR(90) NOT NULL,
	alias VARCHAR(30),
	selectable TINYINT(1) NOT NULL DEFAULT 1,
	is_primary TINYINT(1) NOT NULL DEFAULT 0,
	distinct_column VARCHAR(90),
	attribute_scope VARCHAR(40) NULL,
	unbindable TINYINT(1) NOT NULL DEFAULT 0,
	label VARCHAR(255),
	optional TINYINT(1) NOT NULL DEFAULT 0,
	schema_name VARCHAR(90) NULL,
	comments VARCHAR(255) NULL
);
CREATE TABLE IF NOT EXISTS report_wizard_table_column (
	table_id VARCHAR(90) NOT NULL,
	column_key VARCHAR(90) NOT NULL,
	definition VARCHAR(1000) NOT NULL,
	PRIMARY KEY (table_id, column_key)
);
CREATE TABLE IF NOT EXISTS report_wizard_report_column (
	report_id VARCHAR(90) NOT NULL,
	column_name VARCHAR(90) NOT NULL,
	position INT NULL,
	sort_position INT NULL,
	PRIMARY KEY (report_id, column_name)
);
CREATE TABLE IF NOT EXISTS report_wizard_criteria (
	report_id VARCHAR(90) NOT NULL,
	position INT NOT NULL,
	column_name VARCHAR(90),
	criteria_type VARCHAR(40),
	criteria_values TEXT,
	label VARCHAR(255),
	PRIMARY KEY (report_id, position)
);
CREATE TABLE IF NOT EXISTS report_wizard_aggregate (
	report_id VARCHAR(90) NOT NULL,
	column_name VARCHAR(90) NOT NULL,
	is_sum TINYINT(1) NOT NULL DEFAULT 0,
	is_average TINYINT(1) NOT NULL DEFAULT 0,
	is_max TINYINT(1) NOT NULL DEFAULT 0,
	is_min TINYINT(1) NOT NULL DEFAULT 0,
	is_count TINYINT(1) NOT NULL DEFAULT 0,
	is_distinct TINYINT(1) NOT NULL DEFAULT 0,
	is_grouping TINYINT(1) NOT NULL DEFAULT 0,
	PRIMARY KEY (report_id, column_name)
);
-- the organizations a wizard report keeps out of its rows (ReportWizardHiddenOrgSettings)
CREATE TABLE IF NOT EXISTS report_wizard_hidden_org (
	report_id VARCHAR(90) NOT NULL,
	org_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (report_id, org_id)
);
-- the reports placed on users' dashboards (tx.dashboard.DashboardSupport)
CREATE TABLE IF NOT EXISTS dashboard_report (
	user_id VARCHAR(90) NOT NULL,
	report_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (user_id, report_id)
);
-- the approvers copied on a user's mails (appl.approval.ApprovalWorkflow)
CREATE TABLE IF NOT EXISTS user_approval_workflow (
	user_id VARCHAR(90) NOT NULL,
	approver_email VARCHAR(255) NOT NULL,
	PRIMARY KEY (user_id, approver_email)
);
-- the report options kept for scheduled reports (core.indexing.ReportOptionsStore)
CREATE TABLE IF NOT EXISTS report_schedule_option (
	schedule_id VARCHAR(90) NOT NULL,
	option_key VARCHAR(90) NOT NULL,
	option_value VARCHAR(1000),
	PRIMARY KEY (schedule_id, option_key)
);
-- where a report's file is delivered after it is written (dao.report.record.ReportRecordDAO)
CREATE TABLE IF NOT EXISTS report_delivery (
	report_id VARCHAR(90) NOT NULL PRIMARY KEY,
	location VARCHAR(1000) NOT NULL
);
