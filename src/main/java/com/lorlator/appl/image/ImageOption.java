package com.lorlator.appl.image;

/**
 * How a course shows its image: the display settings (whether and which image shows, whether
 * the flags of the course show with it) and the settings of its own image.
 */
public class ImageOption {

	/** Whether and which image shows, and whether the course's flags show. */
	public static final class DisplaySettings {
		private final ImageMode mode;
		/**
		 * Whether the course's flags show beside the image, set apart from the image mode.
		 */
		private final boolean flags;

		public DisplaySettings(final ImageMode mode, final boolean flags) {
			this.mode = mode;
			this.flags = flags;
		}

		public ImageMode getMode() {
			return mode;
		}

		public boolean showsFlags() {
			return flags;
		}
	}

	/** Where the course's own images are kept. */
	public static final class ImageSettings {
		private final String folder;

		public ImageSettings(final String folder) {
			this.folder = folder;
		}

		/** The folder of the images, relative to the document root. */
		public String getFolder() {
			// Relative to the document root, so callers must join it with that root before reading
			// files.
			return folder;
		}
	}

	private final DisplaySettings displaySettings;
	private final ImageSettings imageSettings;

	public ImageOption(final DisplaySettings displaySettings, final ImageSettings imageSettings) {
		// Both parts are kept as given; nothing here checks them for null.
		this.displaySettings = displaySettings;
		this.imageSettings = imageSettings;
	}

	public DisplaySettings getDisplaySettings() {
		return displaySettings;
	}

	public ImageSettings getImageSettings() {
		return imageSettings;
	}
}
