package com.lorlator.core.extract;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The kinds of uploaded file known by their file name's extension, and whether text can be read out
 * of each for the search index: documents, sheets, slides and web pages can; pictures, sound, video
 * and archives cannot.
 */
public enum MimeChecker {
	PDF(true, "pdf"),
	WORD(true, "doc", "dot"),
	WORD_XML(true, "docx", "dotx"),
	EXCEL(true, "xls", "xlt"),
	EXCEL_XML(true, "xlsx", "xltx"),
	POWERPOINT(true, "ppt", "pps", "pot"),
	POWERPOINT_XML(true, "pptx", "ppsx", "potx"),
	OPEN_DOCUMENT_TEXT(true, "odt"),
	OPEN_DOCUMENT_SHEET(true, "ods"),
	OPEN_DOCUMENT_SLIDES(true, "odp"),
	RTF(true, "rtf"),
	TEXT(true, "txt", "text", "log"),
	CSV(true, "csv"),
	HTML(true, "htm", "html", "xhtml"),
	XML(true, "xml"),
	IMAGE(false, "jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff", "svg"),
	AUDIO(false, "mp3", "wav", "wma", "ogg", "m4a"),
	VIDEO(false, "mp4", "avi", "mov", "wmv", "flv", "mpg", "mpeg"),
	ARCHIVE(false, "zip", "rar", "7z", "gz", "tar", "jar");

	/**
	 * Keys are stored as listed, so extensions must be lowercase to match the lowercased lookup.
	 */
	private static final Map<String, MimeChecker> BY_EXTENSION = new HashMap<String, MimeChecker>();

	static {
		for (MimeChecker checker : values()) {
			for (String extension : checker.extensions) {
				// A later kind would replace an earlier one for a shared extension; the lists
				// currently share none.
				BY_EXTENSION.put(extension, checker);
			}
		}
	}

	/** Flags held for the extraction; none are set. */
	private static int[] flags;

	private final boolean supported;
	private final String[] extensions;

	MimeChecker(boolean supported, String... extensions) {
		this.supported = supported;
		this.extensions = extensions;
	}

	/** The kind of file the name's extension tells, or null where the name has no known extension. */
	public static MimeChecker forFileName(String fileName) {
		if (fileName == null) {
			return null;
		}
		// Only the last extension counts, so "report.tar.gz" is ARCHIVE by "gz", and ".pdf" is
		// PDF.
		int dot = fileName.lastIndexOf('.');
		// No dot, or a trailing dot as in "notes.", gives null.
		if (dot < 0 || dot == fileName.length() - 1) {
			return null;
		}
		// Locale.ENGLISH keeps lowercasing independent of the default locale, such as Turkish
		// dotless i.
		return BY_EXTENSION.get(fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH));
	}

	static int[] getFlags() {
		return flags;
	}

	/** Whether text can be read out of files of this kind. */
	public boolean isSupported() {
		return supported;
	}
}
