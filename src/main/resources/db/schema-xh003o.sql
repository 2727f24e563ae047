-- The attachments of a user's assignment (dao.assignment.AssignmentQuery).
CREATE TABLE IF NOT EXISTS assignment_attachments (
	attachment_id VARCHAR(90) NOT NULL PRIMARY KEY,
	user_id VARCHAR(90) NOT NULL,
	created_at DATETIME
);

-- The sessions that read a news article on the Home page (dao.appl.news.NewsDao.countHits).
CREATE TABLE IF NOT EXISTS news_article_hits (
	article_id VARCHAR(90) NOT NULL,
	session_id VARCHAR(90) NOT NULL,
	PRIMARY KEY (article_id, session_id)
);
