package com.lorlator.util.file;

/**
 * The kinds of files the pages show an icon for, with the icon's path relative to the document root.
 */
public enum FileTypes {
	/**
	 * Paths start with "/", so they resolve against the document root, not the page.
	 */
	FT_PDF("/images/filetypes/pdf.png");

	private final String iconPath;

	FileTypes(final String iconPath) {
		this.iconPath = iconPath;
	}

	public String getIconPath() {
		return iconPath;
	}
}
