-- Course reviews of the REST API (appl.Comment, dao.appl.CommentDao, tx.comment.SetPeerComm):
-- the reviews learners leave on courses, and the summary of each course's reviews.
CREATE TABLE IF NOT EXISTS peer_comment (
	comment_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	course_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	comment_text TEXT,
	rating INT NOT NULL DEFAULT 0,
	comment_date DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	useful_count INT NOT NULL DEFAULT 0,
	vote_count INT NOT NULL DEFAULT 0,
	deleted_by VARCHAR(90) NULL,
	deleted_date DATETIME NULL,
	KEY peer_comment_course (course_id)
);

CREATE TABLE IF NOT EXISTS peer_comment_summary (
	course_id VARCHAR(90) NOT NULL PRIMARY KEY,
	comment_count INT NOT NULL DEFAULT 0,
	rating_total INT NOT NULL DEFAULT 0
);
