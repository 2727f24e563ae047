package com.lorlator.settings.system.display.theme;

/**
 * The display theme the system's pages are drawn in, by its name (the style class of the parts
 * that follow the theme).
 */
public class Theme {

	private final String name;

	/**
	 * The name is kept as given; UserContext passes "default" where no theme is set.
	 */
	public Theme(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
