-- Grade books of course sessions (dao.session.SessionLoader, cached by SessionInfoCache): one row a
-- book, by session and label, with the settings GradeBook holds.
CREATE TABLE IF NOT EXISTS session_grade_books (
	session_id VARCHAR(90) NOT NULL,
	label VARCHAR(90) NOT NULL,
	name VARCHAR(255),
	weighted TINYINT(1) NOT NULL DEFAULT 0,
	drop_lowest TINYINT(1) NOT NULL DEFAULT 0,
	enrollment_policy VARCHAR(40),
	hidden TINYINT(1) NOT NULL DEFAULT 0,
	locked TINYINT(1) NOT NULL DEFAULT 0,
	archived TINYINT(1) NOT NULL DEFAULT 0,
	extra_credit TINYINT(1) NOT NULL DEFAULT 0,
	weight FLOAT NOT NULL DEFAULT 0,
	score_precision INT NOT NULL DEFAULT 0,
	threshold FLOAT NOT NULL DEFAULT 0,
	scale_id VARCHAR(90),
	PRIMARY KEY (session_id, label)
);

-- The grades of a book: the section standing at a row and column of the book's table.
CREATE TABLE IF NOT EXISTS session_grade_book_cells (
	session_id VARCHAR(90) NOT NULL,
	label VARCHAR(90) NOT NULL,
	row_key VARCHAR(90) NOT NULL,
	column_key VARCHAR(90) NOT NULL,
	section_id VARCHAR(90) NOT NULL,
	section_name VARCHAR(255),
	subject_code VARCHAR(90),
	course_number VARCHAR(90),
	PRIMARY KEY (session_id, label, row_key, column_key)
);
