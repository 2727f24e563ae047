package com.lorlator.appl;

/**
 * The kinds of session a learner takes part in.
 */
public final class SessionTypes {

	private SessionTypes() {
	}

	/** How a learner takes part in a session. */
	public enum Mode {
		guestMode;

		/** The name the mode is stored under. */
		public String getName() {
			return name();
		}

		/** Whether sessions taken this way are held at set times. */
		public boolean isScheduled() {
			// With guestMode the only mode, this is always false for now; any mode added will
			// count as scheduled.
			return this != guestMode;
		}

		/** The icon of the mode, titled with the given text (the mode's name where it is empty). */
		public org.apache.ecs.html.Span getIcon(final java.util.Locale locale, final String title, final boolean large) {
			final org.apache.ecs.html.Span icon = new org.apache.ecs.html.Span();
			// Gives CSS classes such as "mode-icon mode-guestMode large".
			icon.setClass("mode-icon mode-" + name() + (large ? " large" : ""));
			// A null or empty title falls back to the mode's name.
			icon.setTitle(title == null || title.isEmpty() ? getName() : title);
			return icon;
		}

		/** The path of an image of the skin: the skin, the image's folder and its file. */
		public static String getImagePath(final String skin, final String folder, final String file) {
			// Joined as given, with no check for extra slashes: ("skin1", "img", "a.png") gives
			// "/skin1/img/a.png".
			return "/" + skin + "/" + folder + "/" + file;
		}
	}
}
