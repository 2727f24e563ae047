-- Question pool settings a pool's rotation policy saves (exam.question.SetPoolDefaults, appl.attributes.PoolNodeDao).
ALTER TABLE question_pools ADD COLUMN IF NOT EXISTS label VARCHAR(255);
ALTER TABLE question_pools ADD COLUMN IF NOT EXISTS scale_x FLOAT NOT NULL DEFAULT 1;
ALTER TABLE question_pools ADD COLUMN IF NOT EXISTS scale_y FLOAT NOT NULL DEFAULT 1;
ALTER TABLE question_pools ADD COLUMN IF NOT EXISTS max_count INT NOT NULL DEFAULT 999999;
ALTER TABLE question_pools ADD COLUMN IF NOT EXISTS period VARCHAR(30);
-- The entries of a pool's policy: under its code, the item (by code) of an enrollment the pool draws from.
CREATE TABLE IF NOT EXISTS question_pool_entries (
	code VARCHAR(90) NOT NULL PRIMARY KEY,
	pool_id INT NOT NULL,
	enrollment_id VARCHAR(90) NOT NULL,
	item_code VARCHAR(90) NOT NULL,
	KEY question_pool_entries_pool (pool_id)
);
-- The recipients of a pool's notices.
CREATE TABLE IF NOT EXISTS question_pool_members (
	member_id VARCHAR(90) NOT NULL PRIMARY KEY,
	pool_id INT NOT NULL,
	recipient_id VARCHAR(90) NOT NULL,
	KEY question_pool_members_pool (pool_id)
);
-- The items a pool's policy assigned, each under the code of the entry it came from.
CREATE TABLE IF NOT EXISTS question_pool_policy_items (
	item_id INT NOT NULL PRIMARY KEY,
	pool_id INT NOT NULL,
	entry_code VARCHAR(90) NOT NULL,
	title VARCHAR(255),
	KEY question_pool_policy_items_pool (pool_id)
);
-- The counters of the code sequences (core.SequenceManager).
CREATE TABLE IF NOT EXISTS sequence_counters (
	name VARCHAR(60) NOT NULL PRIMARY KEY,
	counter BIGINT NOT NULL DEFAULT 0
);
