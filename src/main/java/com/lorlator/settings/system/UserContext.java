package com.lorlator.settings.system;

import com.lorlator.config.context.ContextSettings;
import com.lorlator.settings.system.display.theme.Theme;

/**
 * The system settings the users' pages are drawn with, read from the application's settings.
 */
public class UserContext {

	/**
	 * Only the settings source is kept; every getter reads it again when called, so results follow
	 * the settings at call time.
	 */
	private final ContextSettings settings;

	private UserContext(ContextSettings settings) {
		this.settings = settings;
	}

	/** The settings of the installed application. */
	public static UserContext getInstance() {
		// Each call builds a new context over the current settings; nothing is cached here.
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
		// Only the exact text "false" turns this off; "False", "no" or any other value leaves it
		// on.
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

	/** Whether pages add the site's extra header resources to their head (setting "extraHeaderEnabled", off where none is set). */
	public boolean isExtraHeaderEnabled() {
		// Only the exact text "true" turns this on; "TRUE" or "yes" leave it off.
		return "true".equals(settings.getProperty("extraHeaderEnabled", "false"));
	}

	/** Whether pages are protected by the encryption key service (setting "eksEnabled", off where none is set). */
	public boolean isEksEnabled() {
		return "true".equals(settings.getProperty("eksEnabled", "false"));
	}

	public AssessmentSettings getAssessmentSettings() {
		// Unset gives 3; a value that isn't a plain whole number, such as "3 " with a space, makes
		// parseInt throw NumberFormatException.
		return new AssessmentSettings(Integer.parseInt(settings.getProperty("defaultMaxAttempts", "3")));
	}

	public ScoreSettings getScoreSettings() {
		// The pass mark object is kept, and its values are asked for on each getter call.
		return new ScoreSettings(settings.getPassMark());
	}

	/** The assessment settings: the number of attempts a new exam allows. */
	public static final class AssessmentSettings {
		private final int defaultMaxAttempts;

		AssessmentSettings(int defaultMaxAttempts) {
			this.defaultMaxAttempts = defaultMaxAttempts;
		}

		public int getDefaultMaxAttempts() {
			return defaultMaxAttempts;
		}
	}

	/** The score settings: the pass score of a new exam, as set and as the default. */
	public static final class ScoreSettings {
		private final ContextSettings.PassMark passMark;

		ScoreSettings(ContextSettings.PassMark passMark) {
			this.passMark = passMark;
		}

		public String getPassScore() {
			return passMark.getValue();
		}

		public String getFallbackPassScore() {
			return passMark.getDefaultValue();
		}
	}
}
