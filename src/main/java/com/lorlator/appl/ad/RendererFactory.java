package com.lorlator.appl.ad;

/**
 * How questions are shown in reports: the name of a question's type and the display form of a
 * stored value.
 */
public final class RendererFactory {

	/** The names of the question types 1 to 8, in the order of their codes. */
	private static final String[] TYPE_NAMES = { "Choice", "Flag", "Score", "Full text", "Header", "Basic", "Options", "Details" };

	private RendererFactory() {
	}

	/** The name of the question type with that code; the code itself for an unknown one. */
	public static String getTypeName(final int type) {
		// Example: 4 gives "Full text", while 0 or 9 give "0" or "9".
		return type >= 1 && type <= TYPE_NAMES.length ? TYPE_NAMES[type - 1] : Integer.toString(type);
	}

	/** The stored value as shown: blank for none, else without surrounding blanks. */
	public static String formatValue(final String value) {
		// Never returns null, so callers can concatenate the result directly.
		return value == null ? "" : value.trim();
	}

	/** The renderer that draws questions with the template of that id. */
	public static com.lorlator.appl.ad.render.Renderer forTemplate(final int templateId) {
		// Each call makes a new renderer; nothing is cached.
		return new com.lorlator.appl.ad.render.Renderer(templateId);
	}
}
