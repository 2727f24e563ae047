/*
 * Holds the values of one competency prepared for indexing: bundle id, aliases, model name and
 * ids, active flag and code, plus its per-language Competency records kept by the LocalizedEntity
 * base. Field handlers read it through the accessors, and fromRecord assembles one from an
 * Assignment using database lookups.
 */
package com.lorlator.core.index.fields;

import com.lorlator.appl.language.LocalizedEntity;
import com.lorlator.core.index.IndexedEntity;
import com.lorlator.dao.binding.Competency;
import com.lorlator.dao.competency.CodeDao;
import com.lorlator.dao.competency.CompetencyDao;
import com.lorlator.dao.competency.ModelDao;
import com.lorlator.reminder.mail.Assignment;
import com.lorlator.reminder.mail.BundleDetails;

import java.sql.Connection;
import java.util.List;

public class IndexedCompetency extends LocalizedEntity<Competency> implements IndexedEntity {
	private final String bundleId;
	private final List<String> aliases;
	private final String modelName;
	private final int modelId;
	private final int rootModelId;
	private final boolean active;
	private final String code;

	/**
	 * Parameters map by position, not by name: id becomes bundleId, parentAssnLabels the aliases,
	 * modelTypeCatLabel the model name and modelTypeId the model id. The alias list is kept as
	 * passed.
	 */
	public IndexedCompetency(final String id, final List<String> parentAssnLabels, final String modelTypeCatLabel, final int modelTypeId,
			int rootModelId, boolean active, String code, final List<Competency> setDescs) {
		this.bundleId = id;
		this.aliases = parentAssnLabels;
		this.modelName = modelTypeCatLabel;
		this.modelId = modelTypeId;
		this.rootModelId = rootModelId;
		this.active = active;
		this.code = code;
		setLanguageBundles(setDescs);
	}

	@Override
	public String getId() {
		return this.bundleId;
	}

	@Override
	public String getName() {
		// Any caller of getName gets UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	public List<String> aliases() {
		return this.aliases;
	}

	public int rootModelId() {
		return rootModelId;
	}

	public String modelName() {
		return this.modelName;
	}

	public int modelId() {
		return modelId;
	}

	public String code() {
		return code;
	}

	/**
	 * Makes three lookups on the same connection: CompetencyDao loads the competency whose
	 * language bundles are used, CodeDao supplies the aliases, and ModelDao fetches the model to
	 * read its root model id. The remaining values come straight from the assignment.
	 */
	public static IndexedCompetency fromRecord(final Assignment assignment, final Connection connection) {
		BundleDetails details = new BundleDetails(CompetencyDao.loadCompetency(connection, assignment.getId()));
		return new IndexedCompetency(assignment.getId(), new CodeDao(connection).getAliases(assignment.getId()), assignment.getModelName(),
				assignment.getModelId(), new ModelDao(connection).getModel(assignment.getModelId()).getRootModelId(), assignment.isActive(),
				assignment.getCode(), details.getLanguageBundles());
	}

	public boolean active() {
		return active;
	}
}
