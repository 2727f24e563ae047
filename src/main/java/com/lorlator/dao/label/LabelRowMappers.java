package com.lorlator.dao.label;

import com.lorlator.dao.binding.LearningObject;
import com.lorlator.db.RowMapper;

/** Maps rows of language bundle texts (object id, language, title) to bundles. */
public final class LabelRowMappers {

	/** A course's language bundle: its code the object id, in its language, with its title. */
	public static final RowMapper<LearningObject> COURSE_LABEL = rs -> {
		// Column 1 fills the first two arguments alike, the course code serving as the object id.
		// Column 2 is the language.
		final LearningObject bundle = new LearningObject(rs.getString(1), rs.getString(1), rs.getString(2), false, null, null);
		bundle.setTitle(rs.getString(3));
		return bundle;
	};

	private LabelRowMappers() {
	}
}
