-- H8c: tables of the transcript review access check (ReviewAccessChecker) and the progress pages.

CREATE TABLE IF NOT EXISTS organization_review_policy (
	org_id VARCHAR(90) NOT NULL PRIMARY KEY,
	enabled TINYINT(1) NOT NULL DEFAULT 0,
	top_status INT NOT NULL DEFAULT 0,
	bottom_status INT NOT NULL DEFAULT 0,
	default_status INT NOT NULL DEFAULT 0
);

-- users whose transcripts a reviewer sees without the organization's review policy
CREATE TABLE IF NOT EXISTS review_exempt_user (
	reviewer_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (reviewer_id, user_id)
);

-- the (organization, group) pairs whose learners a user reviews as student reviewer
CREATE TABLE IF NOT EXISTS reviewer_pair (
	reviewer_id VARCHAR(90) NOT NULL,
	org_key VARCHAR(90) NOT NULL,
	group_key VARCHAR(90) NOT NULL,
	PRIMARY KEY (reviewer_id, org_key, group_key)
);

-- the catalog date of each course, by course key (CatalogDao.indexCourses)
CREATE TABLE IF NOT EXISTS catalog_course_dates (
	course_key VARCHAR(90) NOT NULL PRIMARY KEY,
	course_date DATETIME NULL
);

-- the stored progress entries of a user (EntryStore)
CREATE TABLE IF NOT EXISTS progress_entries (
	user_id VARCHAR(90) NOT NULL,
	entry_id VARCHAR(90) NOT NULL,
	status VARCHAR(40),
	entry_date DATETIME NULL,
	last_date DATETIME NULL,
	due_date DATETIME NULL,
	lock_date DATETIME NULL,
	PRIMARY KEY (user_id, entry_id)
);
