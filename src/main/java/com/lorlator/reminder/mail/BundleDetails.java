package com.lorlator.reminder.mail;

import com.lorlator.appl.language.LocalizedEntity;
import com.lorlator.dao.binding.Competency;
import com.lorlator.dao.content.CompetencyContent;
import com.lorlator.model.competency.LearningPlanRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A competency with its texts in each language: a language bundle a language.
 */
public class BundleDetails extends LocalizedEntity<Competency> {

	private final String code;

	/** The bundles of the competency record (none where there is no record). */
	public BundleDetails(LearningPlanRecord record) {
		// A null record leaves the code null and the bundle list empty.
		this.code = record == null ? null : record.getCode();
		final List<Competency> bundles = new ArrayList<>();
		if (record != null) {
			for (Map.Entry<String, CompetencyContent> entry : record.getBundles().entrySet()) {
				// Every bundle carries the record's code, with the map key as its second argument.
				final Competency bundle = new Competency(code, entry.getKey(), entry.getValue().getTitle(), false, null);
				bundle.setTitle(entry.getValue().getTitle());
				bundle.setDescription(entry.getValue().getSummary());
				bundles.add(bundle);
			}
		}
		// Always called, so a null record still gets an empty list.
		setLanguageBundles(bundles);
	}

	@Override
	public String getId() {
		return code;
	}
}
