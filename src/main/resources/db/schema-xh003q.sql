-- The widget page templates of the Home page (dao.page.WidgetPageTemplateDao): their rows, the rows' columns,
-- the widgets placed in the columns; and the template each group is given (dao.appl.template.TemplateDao).
CREATE TABLE IF NOT EXISTS widget_page_templates (
	template_id VARCHAR(90) NOT NULL PRIMARY KEY,
	template_name VARCHAR(255),
	total_rows INT NOT NULL DEFAULT 0,
	creator_user_id VARCHAR(90),
	created_date DATETIME,
	last_updated_user_id VARCHAR(90),
	last_updated_date DATETIME
);

CREATE TABLE IF NOT EXISTS widget_page_template_rows (
	row_id VARCHAR(90) NOT NULL PRIMARY KEY,
	template_id VARCHAR(90) NOT NULL,
	row_index INT NOT NULL
);

CREATE TABLE IF NOT EXISTS widget_page_template_columns (
	column_id VARCHAR(90) NOT NULL PRIMARY KEY,
	row_id VARCHAR(90) NOT NULL,
	column_index INT NOT NULL
);

CREATE TABLE IF NOT EXISTS widget_page_template_widgets (
	id VARCHAR(90) NOT NULL PRIMARY KEY,
	column_id VARCHAR(90) NOT NULL,
	widget_index INT NOT NULL,
	widget_id VARCHAR(90) NOT NULL
);

CREATE TABLE IF NOT EXISTS group_widget_templates (
	group_id VARCHAR(90) NOT NULL PRIMARY KEY,
	template_id VARCHAR(90) NOT NULL
);
