package com.lorlator.util;

import com.lorlator.core.Info;

import java.io.File;
import java.util.Enumeration;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.Script;

/**
 * Writes the common pieces of an HTML page into a buffer: the document frame,
 * script and block tags.
 */
public final class HtmlBuffer
{
	private HtmlBuffer()
	{
	}

	public static void appendDocumentStart(StringBuilder buffer)
	{
		// This opens the head, and appendBodyStart closes it, so anything meant for the head must
		// be appended between the two calls.
		buffer.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n");
	}

	public static void appendBodyStart(StringBuilder buffer)
	{
		buffer.append("</head>\n<body>\n");
	}

	/** Starts a document, up to its head's content. */
	public static void start(StringBuilder buffer)
	{
		// Unlike begin, this leaves the head open, so styles, includes and scripts can still be
		// appended.
		appendDocumentStart(buffer);
	}

	/** Links the application's style sheet. */
	public static void appendStyles(StringBuilder buffer)
	{
		buffer.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"css/lms.css\">\n");
	}

	/** Links the site's extra header include script. */
	public static void appendIncludes(StringBuilder buffer)
	{
		buffer.append(scriptInclude("js/includes.js"));
	}

	/** Links the site's extra header scripts. */
	public static void appendScripts(StringBuilder buffer)
	{
		buffer.append(scriptInclude("js/scripts.js"));
	}

	/** Starts a form that posts back to the page. */
	public static void openForm(StringBuilder buffer)
	{
		buffer.append("<form method=\"post\">\n");
	}

	public static void closeForm(StringBuilder buffer)
	{
		buffer.append("</form>\n");
	}

	/** Loads a script of the application's resources with the texts of the bundle it reads. */
	public static void includeScript(StringBuilder buffer, String fileName, ResourceBundle bundle, Info info)
	{
		appendScript(buffer, fileName, bundle, info);
	}

	/** Writes the bundle's text of the given key, escaped. */
	public static void appendMessage(StringBuilder buffer, String key, ResourceBundle bundle, Info info)
	{
		buffer.append(StringEscapeUtils.escapeHtml4(bundle.getString(key)));
	}

	public static void write(StringBuilder buffer, String key, ResourceBundle bundle, Info info)
	{
		appendMessage(buffer, key, bundle, info);
	}

	/**
	 * Loads a script of the application's resources, with the texts of the
	 * bundle it reads (see {@link #bundleScript(File, ResourceBundle)}).
	 */
	public static void appendScript(StringBuilder buffer, String fileName, ResourceBundle bundle, Info info)
	{
		// The same relative path serves both the file on disk and the URL the browser loads. For
		// example, resource path "res" and file "menu.js" give "res/js/menu.js".
		String path = info.getResourcePath() + "/js/" + fileName;
		// The texts object is written before the script that loads the file, so the object already
		// exists when the file runs.
		buffer.append(bundleScript(new File(info.getRootDirectory(false), path), bundle)).append('\n');
		buffer.append(script(info.getContextPrefix() + path)).append('\n');
	}

	/** Starts a whole document, up to its body. */
	public static void begin(StringBuilder buffer)
	{
		appendDocumentStart(buffer);
		appendBodyStart(buffer);
	}

	/** Ends the document begun by {@link #begin(StringBuilder)}. */
	public static void end(StringBuilder buffer)
	{
		buffer.append("</body>\n</html>\n");
	}

	public static void openScript(StringBuilder buffer)
	{
		buffer.append("<script type=\"text/javascript\">\n");
	}

	public static void closeScript(StringBuilder buffer)
	{
		buffer.append("\n</script>\n");
	}

	public static void beginScript(StringBuilder buffer)
	{
		openScript(buffer);
	}

	public static void endScript(StringBuilder buffer)
	{
		closeScript(buffer);
	}

	public static void openBlock(StringBuilder buffer)
	{
		buffer.append("<div>\n");
	}

	public static void closeBlock(StringBuilder buffer)
	{
		buffer.append("</div>\n");
	}

	public static void beginBlock(StringBuilder buffer)
	{
		openBlock(buffer);
	}

	public static void endBlock(StringBuilder buffer)
	{
		closeBlock(buffer);
	}

	/**
	 * Writes a section heading, escaped: a bold line in the legacy layout, an h2 element
	 * otherwise.
	 */
	public static void appendHeading(StringBuilder buffer, String text, boolean legacyMode)
	{
		String escaped = encode(text);
		if (legacyMode)
			buffer.append("<b>").append(escaped).append("</b><br>\n");
		else
			buffer.append("<h2>").append(escaped).append("</h2>\n");
	}

	/** The text with the HTML special characters escaped; null gives an empty text. */
	public static String encode(String text)
	{
		return text == null ? "" : StringEscapeUtils.escapeHtml4(text);
	}

	/** The markup of a script element that loads the script at the given URL. */
	public static String scriptInclude(String url)
	{
		return script(url).toString() + "\n";
	}

	/** The text with its white space runs made single spaces and trimmed; null stays null. */
	public static String normalize(String text)
	{
		// Trimming comes first, so leading and trailing runs vanish instead of becoming single
		// spaces. For example, "  a \n b " gives "a b".
		return text == null ? null : text.trim().replaceAll("\\s+", " ");
	}

	/** A script element holding the given code. */
	public static Script createScript(String code)
	{
		return new Script().setType("text/javascript").addElement(new StringElement(code));
	}

	/** A script element that loads the script at the given URL. */
	public static Element script(String url)
	{
		return new Script().setType("text/javascript").setSrc(url);
	}

	/**
	 * A script element that hands a script file its texts: the entries of the
	 * bundle whose keys start with the file's name (without extension), as a
	 * JavaScript object named after the file.
	 */
	public static Element bundleScript(File scriptFile, ResourceBundle bundle)
	{
		String name = scriptFile.getName();
		// A dot at index 0 is not taken as an extension, so ".menu" keeps its whole name.
		// "menu.js" becomes "menu".
		int dot = name.lastIndexOf('.');
		if (dot > 0)
			name = name.substring(0, dot);
		// Characters outside letters, digits and underscore become underscores. For example,
		// "my-menu" gives the variable "my_menuTexts".
		String variable = name.replaceAll("[^A-Za-z0-9_]", "_") + "Texts";
		StringBuilder code = new StringBuilder("var ").append(variable).append(" = {");
		boolean first = true;
		// Entries follow the bundle's key order, and getKeys also yields the keys of parent
		// bundles.
		for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			// Only keys of the form "<name>.<rest>" are taken; a key equal to the name alone is
			// not.
			if (!key.startsWith(name + "."))
				continue;
			// The comma is written before every entry but the first, so the object has no trailing
			// comma.
			if (!first)
				code.append(',');
			first = false;
			// The name and its dot are cut off the key, so "menu.save" becomes "save". Keys and
			// texts are escaped for double-quoted JavaScript strings.
			code.append("\n\"").append(StringEscapeUtils.escapeEcmaScript(key.substring(name.length() + 1))).append("\": \"")
				.append(StringEscapeUtils.escapeEcmaScript(bundle.getString(key))).append('"');
		}
		code.append("\n};");
		return createScript(code.toString());
	}
}
