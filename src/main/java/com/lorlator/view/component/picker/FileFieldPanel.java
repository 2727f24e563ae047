package com.lorlator.view.component.picker;

/**
 * The picker of a file of a certificate (its template or its signature): the path of the file as
 * chosen, the name of the person it belongs to, and the window the file is uploaded in.
 */
public class FileFieldPanel {

	private final String formName;
	private final String fieldName;
	private final String filePath;
	private final String ownerName;
	private final String title;
	private final String baseUrl;

	public FileFieldPanel(String formName, String fieldName, String filePath, String ownerName, String title, String baseUrl) {
		this.formName = formName;
		this.fieldName = fieldName;
		this.filePath = filePath;
		this.ownerName = ownerName;
		this.title = title;
		this.baseUrl = baseUrl;
	}

	public String generate() {
		// Without a path the owner's name is shown, while the chosen value stays the path, empty
		// or null.
		final String text = filePath == null || filePath.isEmpty() ? ownerName : filePath;
		// The upload window is told the field name, e.g. base?upload=fieldName.
		return PickerMarkup.generate(formName, fieldName, filePath, text, title,
				PickerMarkup.openScript(baseUrl + "?upload=" + fieldName, formName, fieldName));
	}
}
