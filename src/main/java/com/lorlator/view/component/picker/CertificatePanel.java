package com.lorlator.view.component.picker;

import com.lorlator.selection.SelectionSettings;

/**
 * The picker of the assessment that awards a certificate: its code (the chosen value) and name,
 * and the selection window (by the key of its settings) it is chosen in.
 */
public class CertificatePanel {

	private final String formName;
	private final String fieldName;
	private final String value;
	private final String name;
	private final String title;
	private final String baseUrl;
	private final SelectionSettings selectionSettings;

	public CertificatePanel(String formName, String fieldName, String value, String name, String title, String baseUrl,
			String selectionKey) {
		this.formName = formName;
		this.fieldName = fieldName;
		this.value = value;
		this.name = name;
		this.title = title;
		this.baseUrl = baseUrl;
		// Built from the given key, so the key in the window's URL matches the one the settings
		// are kept under.
		this.selectionSettings = new SelectionSettings(selectionKey);
	}

	/** The settings of its selection window, to be kept in the session under their key. */
	public SelectionSettings getSelectionSettings() {
		return selectionSettings;
	}

	public String generate() {
		// The window opens at the base URL with selection set to the key, e.g. base?selection=key.
		return PickerMarkup.generate(formName, fieldName, value, name, title,
				PickerMarkup.openScript(baseUrl + "?selection=" + selectionSettings.getKey(), formName, fieldName));
	}
}
