package com.lorlator.appl.appraisal;

import com.lorlator.view.form.SelectField;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * A choice of one participant of an appraisal chain: one option a participant, by key, named by
 * the participant's name.
 */
public class ChainSelector {

	private final AppraisalChain chain;

	public ChainSelector(AppraisalChain chain) {
		this.chain = chain;
	}

	/**
	 * The field: labelled with the bundle's text for the label key (the key itself where the bundle
	 * lacks it), posted under the name, the selected participant chosen, disabled where asked.
	 */
	public SelectField build(ResourceBundle bundle, String labelKey, String name, Participant selected,
			boolean disabled) {
		Map<String, String> options = new LinkedHashMap<String, String>();
		// Options follow the chain's step order. Steps with the same key collapse into one option
		// at the first step's place, named by the later step.
		for (Participant step : chain.getSteps()) {
			options.put(step.getKey(), step.getName());
		}
		// A null bundle also falls back to the key.
		String label = bundle != null && bundle.containsKey(labelKey) ? bundle.getString(labelKey) : labelKey;
		SelectField field = new SelectField(name, label, name, options, selected == null ? null : selected.getKey());
		field.setDisabled(disabled);
		return field;
	}
}
