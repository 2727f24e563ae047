package com.lorlator.view.component.picker;

import com.lorlator.selection.SelectionSettings;

/**
 * The picker of the owner of a certificate: the owner as chosen (name and address), the name of
 * the assignment it is kept for, and the user selection window (by the key of its settings).
 */
public class OwnerPanel {

	private final String formName;
	private final String fieldName;
	private final String owner;
	private final String assignmentName;
	private final String title;
	private final String baseUrl;
	private final SelectionSettings selectionSettings;

	public OwnerPanel(String formName, String fieldName, String owner, String assignmentName, String title, String baseUrl,
			String selectionKey) {
		this.formName = formName;
		this.fieldName = fieldName;
		this.owner = owner;
		this.assignmentName = assignmentName;
		this.title = title;
		this.baseUrl = baseUrl;
		// The settings are made once per panel. So the key in the opening address is the same key
		// that getSelectionSettings hands out to be kept in the session.
		this.selectionSettings = new SelectionSettings(selectionKey);
	}

	/** The settings of its selection window, to be kept in the session under their key. */
	public SelectionSettings getSelectionSettings() {
		return selectionSettings;
	}

	/**
	 * The text shown is the assignment name, or the owner itself when the assignment name is null
	 * or empty. The hidden field always holds the owner.
	 */
	public String generate() {
		return PickerMarkup.generate(formName, fieldName, owner, assignmentName == null || assignmentName.isEmpty() ? owner : assignmentName,
				title, PickerMarkup.openScript(baseUrl + "?selection=" + selectionSettings.getKey(), formName, fieldName));
	}
}
