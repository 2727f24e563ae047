-- The question pools form a tree: each names its parent pool (-1 at the top), as the exam manager's level choices read them.
ALTER TABLE question_pools ADD COLUMN IF NOT EXISTS parent_id INT NOT NULL DEFAULT -1;

-- The question pools each question is filed in (appl.attributes.PoolIdLookup).
CREATE TABLE IF NOT EXISTS question_pool_items (
	question_id VARCHAR(90) NOT NULL,
	pool_id INT NOT NULL,
	PRIMARY KEY (question_id, pool_id)
);
