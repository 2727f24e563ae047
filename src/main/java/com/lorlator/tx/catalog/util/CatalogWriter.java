package com.lorlator.tx.catalog.util;

import com.lorlator.screen.Layout;

import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Writes the parts of the catalog editor pages: the tool bar with its tabs, the menu of the
 * edited item's sections, and the titled sections of a form.
 */
public final class CatalogWriter
{
	private CatalogWriter()
	{
	}

	private static String escape(String text)
	{
		// Every label and URL passes through here. Null becomes empty text, so callers need no
		// check.
		return StringEscapeUtils.escapeHtml4(text == null ? "" : text);
	}

	/**
	 * Opens the editor's tool bar; {@code height} is the height of its images in pixels.
	 */
	public static void appendMenu(StringBuilder buffer, Layout layout, int height)
	{
		// Leaves the table row open. Every appendMenu needs one appendMenuEnd after its tabs.
		buffer.append("<table class=\"editorToolbar\" cellspacing=\"0\" cellpadding=\"0\"><tr>");
		buffer.append("<td><img src=\"").append(layout.getEditorImage("toolbar-left.gif")).append("\" height=\"")
			.append(height).append("\" alt=\"\"></td>\n");
	}

	public static void appendMenuEnd(StringBuilder buffer)
	{
		buffer.append("</tr></table>\n");
	}

	/**
	 * A tab of the tool bar that opens {@code url}.
	 */
	public static void appendTab(StringBuilder buffer, Layout layout, String label, String url)
	{
		// Escaped for the attribute. For example, "a?x=1&y=2" is written with "&amp;", which the
		// browser reads back as "&".
		buffer.append("<td class=\"editorTab\"><a href=\"").append(escape(url)).append("\">").append(escape(label))
			.append("</a></td>\n");
	}

	/**
	 * The tab of the page shown: its label without a link.
	 */
	public static void appendCurrentTab(StringBuilder buffer, Layout layout, String label)
	{
		buffer.append("<td class=\"editorTab current\">").append(escape(label)).append("</td>\n");
	}

	/**
	 * The title of a group of the section menu.
	 */
	public static void appendSectionTitle(StringBuilder buffer, String title)
	{
		buffer.append("<div class=\"editorMenuTitle\">").append(escape(title)).append("</div>\n");
	}

	/**
	 * An entry of the section menu: the link to {@code url}, labelled with the bundle's text for
	 * {@code labelKey}. The index numbers the entries so that the page can mark the selected
	 * one. The mode (an appl.enrollment.Mode) the item is edited in changes nothing here.
	 */
	public static void appendSection(StringBuilder buffer, String url, int index, String labelKey, Layout layout, Object mode,
		ResourceBundle bundle)
	{
		// getString throws MissingResourceException for an absent key, with no fallback to the
		// key.
		appendMenuLink(buffer, url, index, bundle.getString(labelKey), layout);
	}

	/**
	 * Package-private. Callers outside the package reach it through EditorMenus.writeMenuLink.
	 */
	static void appendMenuLink(StringBuilder buffer, String url, int index, String label, Layout layout)
	{
		// The index must be unique on the page. It forms the element id (menuItem3 for 3) and is
		// the argument to selectMenuItem.
		buffer.append("<div class=\"editorMenuItem\" id=\"menuItem").append(index).append("\">");
		buffer.append("<img src=\"").append(layout.getEditorImage("bullet.gif")).append("\" alt=\"\"> ");
		buffer.append("<a href=\"").append(escape(url)).append("\" onclick=\"selectMenuItem(").append(index)
			.append(");\">").append(escape(label)).append("</a></div>\n");
	}

	/**
	 * Opens a section of the form with its title and the text that explains it.
	 */
	public static void openSection(StringBuilder buffer, String title, String description)
	{
		buffer.append("<fieldset class=\"editorSection\"><legend>").append(escape(title)).append("</legend>\n");
		// A null or empty description writes no paragraph at all.
		if (description != null && description.length() > 0)
		{
			buffer.append("<p class=\"description\">").append(escape(description)).append("</p>\n");
		}
	}

	/**
	 * Each openSection or writeHeader needs exactly one call here, or the fieldset stays open.
	 */
	public static void closeSection(StringBuilder buffer)
	{
		buffer.append("</fieldset>\n");
	}

	public static void writeHeader(StringBuilder buffer, String title, String description)
	{
		// The same markup as openSection, so it must likewise be closed by writeFooter or
		// closeSection.
		openSection(buffer, title, description);
	}

	public static void writeFooter(StringBuilder buffer)
	{
		closeSection(buffer);
	}
}
