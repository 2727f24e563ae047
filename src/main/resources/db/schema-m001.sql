-- Tables of the types helper m001 wrote (MariaDB / MySQL).

-- PageSelectionDao: the pages selected for a document, one row a page in selection order,
-- with the electronic signature of the insert when one was given.
CREATE TABLE IF NOT EXISTS document_page_selections (
	document_name VARCHAR(255) NOT NULL,
	document_id INT NOT NULL,
	sequence_no INT NOT NULL,
	page_number INT NOT NULL,
	page_index INT NOT NULL,
	last_updated_by VARCHAR(90),
	last_updated_date TIMESTAMP NULL,
	updater_legal_name VARCHAR(255),
	update_meaning VARCHAR(1024),
	PRIMARY KEY (document_name, document_id, sequence_no)
);
