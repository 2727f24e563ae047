package com.lorlator.util;

import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Writes the frame of a page into a buffer: the document start and end, blocks and sections,
 * scripts, and the script blocks that preload the images of rollover links.
 */
public final class PageWriter
{
	/** The end of every page. */
	public static final String PAGE_END = "</body>\n</html>";

	/**
	 * begin and end write these two strings, so each open, beginPreload or openScript call needs a
	 * matching close, endPreload or closeScript call.
	 */
	private static final String SCRIPT_START = "<script type=\"text/javascript\">\n";
	private static final String SCRIPT_END = "</script>\n";

	private PageWriter()
	{
	}

	public static String escape(String text)
	{
		// Null gives an empty string rather than null, so the result can always be appended.
		return StringEscapeUtils.escapeHtml4(text == null ? "" : text);
	}

	/**
	 * Puts a piece of markup in a block of its own.
	 */
	public static String wrap(String html)
	{
		// The markup goes in unescaped; null gives an empty block.
		return "<div>" + (html == null ? "" : html) + "</div>";
	}

	/**
	 * The tag that loads the style sheet or script at {@code url}.
	 */
	public static String include(String url)
	{
		// The test is case-sensitive, so "site.CSS" gets a script tag; a null url throws
		// NullPointerException, and the url is written into the attribute as it is.
		if (url.endsWith(".css"))
		{
			return "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + url + "\">\n";
		}
		return "<script type=\"text/javascript\" src=\"" + url + "\"></script>\n";
	}

	/**
	 * Loads a script of the application's resources with the texts of the bundle it reads.
	 */
	public static void includeScript(StringBuilder buffer, String fileName, ResourceBundle bundle, Info info)
	{
		HtmlBuffer.appendScript(buffer, fileName, bundle, info);
	}

	public static void writeScripts(StringBuilder buffer, String fileName, ResourceBundle bundle, Info info)
	{
		includeScript(buffer, fileName, bundle, info);
	}

	// ----------------------------------------------------------------- rollover images

	/**
	 * Opens the script block that declares the images of rollover links.
	 */
	/**
	 * Appends the header of a page: its title, the message of the given key, and the user the page
	 * is shown to, where known.
	 */
	public static void appendHeader(StringBuilder buffer, String titleKey, ResourceBundle bundle, com.lorlator.appl.user.User user)
	{
		// bundle.getString throws MissingResourceException for an unknown key unless the bundle is
		// a MessageBundle, which returns the key instead.
		buffer.append("<div class=\"pageHeader\"><h1>").append(StringEscapeUtils.escapeHtml4(bundle.getString(titleKey))).append("</h1>");
		if (user != null)
		{
			buffer.append("<span class=\"user\">").append(StringEscapeUtils.escapeHtml4(user.getDisplayName())).append("</span>");
		}
		buffer.append("</div>\n");
	}

	public static void begin(StringBuilder buffer)
	{
		buffer.append(SCRIPT_START);
	}

	public static void end(StringBuilder buffer)
	{
		buffer.append(SCRIPT_END);
	}

	public static void open(StringBuilder buffer)
	{
		begin(buffer);
	}

	public static void close(StringBuilder buffer)
	{
		end(buffer);
	}

	public static void beginPreload(StringBuilder buffer)
	{
		begin(buffer);
	}

	public static void endPreload(StringBuilder buffer)
	{
		end(buffer);
	}

	public static void openScript(StringBuilder buffer)
	{
		begin(buffer);
	}

	public static void closeScript(StringBuilder buffer)
	{
		end(buffer);
	}

	/**
	 * Declares the two images of the rollover link named {@code name}: {@code name}_on, shown
	 * while the pointer is on the link, and {@code name}_off, shown otherwise. The links swap
	 * them by the image's name.
	 */
	public static void addRolloverImage(StringBuilder buffer, String name, String overUrl, String normalUrl)
	{
		// The name goes into the script raw, so it must be a valid JavaScript identifier: "home"
		// declares home_on and home_off. The URLs are escaped for a double-quoted string. Call
		// this between begin and end.
		buffer.append("var ").append(name).append("_on = new Image(); ").append(name).append("_on.src = \"")
			.append(StringEscapeUtils.escapeEcmaScript(overUrl)).append("\";\n");
		buffer.append("var ").append(name).append("_off = new Image(); ").append(name).append("_off.src = \"")
			.append(StringEscapeUtils.escapeEcmaScript(normalUrl)).append("\";\n");
	}

	public static void addPreloadImage(StringBuilder buffer, String name, String overUrl, String normalUrl)
	{
		addRolloverImage(buffer, name, overUrl, normalUrl);
	}

	public static void addEntry(StringBuilder buffer, String name, String overUrl, String normalUrl)
	{
		addRolloverImage(buffer, name, overUrl, normalUrl);
	}

	public static void addItem(StringBuilder buffer, String name, String overUrl, String normalUrl)
	{
		addRolloverImage(buffer, name, overUrl, normalUrl);
	}

	// ----------------------------------------------------------------- blocks

	private static void openDiv(StringBuilder buffer, String cssClass)
	{
		// The class name is written unescaped; the callers below pass fixed names.
		buffer.append("<div class=\"").append(cssClass).append("\">\n");
	}

	private static void closeDiv(StringBuilder buffer)
	{
		buffer.append("</div>\n");
	}

	public static void openBlock(StringBuilder buffer)
	{
		openDiv(buffer, "block");
	}

	public static void closeBlock(StringBuilder buffer)
	{
		closeDiv(buffer);
	}

	public static void beginBlock(StringBuilder buffer)
	{
		openBlock(buffer);
	}

	public static void endBlock(StringBuilder buffer)
	{
		closeBlock(buffer);
	}

	public static void openSection(StringBuilder buffer)
	{
		openDiv(buffer, "section");
	}

	public static void closeSection(StringBuilder buffer)
	{
		closeDiv(buffer);
	}

	public static void openNotesBox(StringBuilder buffer)
	{
		openDiv(buffer, "notes");
	}

	public static void closeNotesBox(StringBuilder buffer)
	{
		closeDiv(buffer);
	}

	public static void openMenu(StringBuilder buffer)
	{
		openDiv(buffer, "menu");
	}

	public static void closeMenu(StringBuilder buffer)
	{
		closeDiv(buffer);
	}

	// ----------------------------------------------------------------- pages

	/**
	 * Starts a page: the document, the application's style sheet and the body.
	 */
	public static void writePageStart(StringBuilder buffer, ContextManager contextManager, TransactionContext context)
	{
		// Order matters: the style sheet is written before the body starts.
		HtmlBuffer.appendDocumentStart(buffer);
		HtmlBuffer.appendStyles(buffer);
		HtmlBuffer.appendBodyStart(buffer);
	}

	public static void writeHeader(StringBuilder buffer, ContextManager contextManager, TransactionContext context)
	{
		writePageStart(buffer, contextManager, context);
	}

	/**
	 * Writes the heading of a page: the bundle's text for {@code key}.
	 */
	public static void writeHeader(StringBuilder buffer, String key, ResourceBundle bundle, Info info)
	{
		// The text is escaped, so markup in the bundle text shows as plain text.
		buffer.append("<h1>").append(escape(bundle.getString(key))).append("</h1>\n");
	}

	/**
	 * Writes a whole page: its head, heading and sub-heading, the body and the links below it.
	 */
	public static void writePage(StringBuilder buffer, String head, String title, String subtitle, String body,
		ContextManager contextManager, ViewContext context, List<?> links)
	{
		// Everything up to appendBodyStart lands before the body: the title tag, then the styles,
		// then the caller's head markup.
		HtmlBuffer.appendDocumentStart(buffer);
		if (title != null)
		{
			buffer.append("<title>").append(escape(title)).append("</title>\n");
		}
		HtmlBuffer.appendStyles(buffer);
		if (head != null)
		{
			buffer.append(head);
		}
		HtmlBuffer.appendBodyStart(buffer);
		if (title != null)
		{
			// The title shows twice, once in the title tag and once as the page heading.
			buffer.append("<h1>").append(escape(title)).append("</h1>\n");
		}
		if (subtitle != null)
		{
			buffer.append("<h2>").append(escape(subtitle)).append("</h2>\n");
		}
		if (body != null)
		{
			// head, body and links go in as raw markup; only title and subtitle are escaped.
			buffer.append(body);
		}
		if (links != null && !links.isEmpty())
		{
			buffer.append("<div class=\"links\">\n");
			for (Object link : links)
			{
				// Each link is written by its toString, one per line.
				buffer.append(link).append('\n');
			}
			buffer.append("</div>\n");
		}
		// PAGE_END closes body and html, so writePage always yields a whole document.
		buffer.append(PAGE_END).append('\n');
	}
}
