package com.lorlator.dao.binding;

import com.lorlator.dao.content.BundleDao;
import com.lorlator.dao.content.CompetencyContent;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;

/**
 * The language bundles of competencies, kept in the language bundle texts: a bundle's name is the
 * competency id, its key and description the language.
 */
public class CompetencyBindingDao extends BundleDao<CompetencyContent> {

	public CompetencyBindingDao(Connection connection) {
		super(connection);
	}

	@Override
	protected ObjectType getObjectType() {
		return ObjectType.COMPETENCY;
	}

	@Override
	protected CompetencyContent newBundle(String objectId, String language, boolean parent, Integer position) {
		// The language is passed as both key and description; the given position is not passed on,
		// null goes in its place.
		return new CompetencyContent(objectId, language, language, parent, null);
	}
}
