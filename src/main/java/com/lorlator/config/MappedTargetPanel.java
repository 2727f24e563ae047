package com.lorlator.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The options of the lookup window that chooses mapped targets: the chosen ones by key, with their names.
 */
public class MappedTargetPanel extends BaseConfig {

	private static final long serialVersionUID = 1L;

	private Map<String, String> selectedNames = new LinkedHashMap<String, String>();

	public MappedTargetPanel(int id) {
		super(id);
	}

	public Map<String, String> getSelectedNames() {
		return selectedNames;
	}

	public void setSelected(Map<String, String> selected) {
		// The copy keeps the map's order, and the base id list gets the same keys, so ids and
		// names stay in step.
		selectedNames = new LinkedHashMap<String, String>(selected);
		setSelected(new ArrayList<String>(selected.keySet()));
	}
}
