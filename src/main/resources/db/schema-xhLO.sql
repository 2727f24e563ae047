-- Teach reviews (tx.instructor.TeachReview): a review of the teaching of instructors, and the
-- score its reviewer gave each instructor for an activity taught.
CREATE TABLE IF NOT EXISTS teach_reviews (
	review_id VARCHAR(90) NOT NULL PRIMARY KEY,
	reviewer_id VARCHAR(90),
	title VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS teach_review_scores (
	reviewer_id VARCHAR(90) NOT NULL,
	user_id VARCHAR(90) NOT NULL,
	activity_id VARCHAR(90) NOT NULL,
	score INT NOT NULL,
	PRIMARY KEY (reviewer_id, user_id, activity_id)
);
