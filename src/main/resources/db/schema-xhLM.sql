-- hLM: the items (proficiency levels) of competency codes (dao.competency.CodeDao): an item's key pairs
-- the items of two codes; level and weight as the competency's levels count them.
CREATE TABLE IF NOT EXISTS competency_levels (
	competency_id VARCHAR(90) NOT NULL,
	item_id VARCHAR(90) NOT NULL,
	item_key VARCHAR(90) NOT NULL,
	level_id VARCHAR(90),
	weight INT NOT NULL DEFAULT 0,
	PRIMARY KEY (competency_id, item_id)
);
