/*
 * A BasicPage coded "learning", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The learning page.
 */
final class LearningPage extends BasicPage {

	private static final long serialVersionUID = 1L;

	LearningPage() {
		super("learning");
	}
}
