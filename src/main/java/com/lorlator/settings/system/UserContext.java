package com.lorlator.settings.system;

import com.lorlator.config.context.ContextSettings;
import com.lorlator.settings.system.display.theme.Theme;

/**
 * The system settings the users' pages are drawn with, read from the application's settings.
 */
public class UserContext {

	private final ContextSettings settings;

	private UserContext(ContextSettings settings) {
		this.settings = settings;
	}

	/** The settings of the installed application. */
	public static UserContext getInstance() {
		return new UserContext(ContextSettings.current());
	}

	public ThemeSettings getThemeSettings() {
		return new ThemeSettings(settings.getProperty("theme", "default"));
	}

	/** The theme settings: the theme chosen (setting "theme", "default" where none is set). */
	public static final class ThemeSettings {
		private final String themeName;

		ThemeSettings(String themeName) {
			this.themeName = themeName;
		}

		public Theme getTheme() {
			return new Theme(themeName);
		}
	}

	/** The question pool settings: a permission on a pool covers the pools below it unless "questionPoolAncestorPermission" is false. */
	public QuestionPoolSettings getQuestionPoolSettings() {
		return new QuestionPoolSettings(!"false".equals(settings.getProperty("questionPoolAncestorPermission", "true")));
	}

	public static final class QuestionPoolSettings {
		private final boolean ancestorPermissionEnabled;

		QuestionPoolSettings(boolean ancestorPermissionEnabled) {
			this.ancestorPermissionEnabled = ancestorPermissionEnabled;
		}

		public boolean isAncestorPermissionEnabled() {
			return ancestorPermissionEnabled;
		}
	}
}
