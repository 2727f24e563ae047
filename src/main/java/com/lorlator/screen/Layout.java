package com.lorlator.screen;

import com.lorlator.appl.PageLocation;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.html.HtmlFactory;
import com.lorlator.view.ViewContext;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Link;
import org.apache.ecs.html.Meta;
import org.apache.ecs.html.Title;

/**
 * The layout (skin) pages are drawn with: the folder its style sheets and images are served
 * from, the transaction its home link opens, and whether course lists show as tabs.
 */
public class Layout implements Serializable
{
	private static final long serialVersionUID = 7467322604932637214L;

	/** Folder of the standard layout, below the web application's root. */
	public static final String DEFAULT_DIRECTORY = "/layout/default/";
	/** Transaction the standard layout's home link opens. */
	public static final String DEFAULT_HOME_TX = "home";

	private static final String IMAGES = "images/";
	private static final String EDITOR_IMAGES = IMAGES + "editor/";
	private static final String STYLES = "styles/";

	private final String directory;
	private final String homeTx;
	private final boolean useTab;
	/** Whether pages keep the older, table-based look. */
	private final boolean legacyMode;

	public Layout()
	{
		// This is the standard folder and home transaction, with no tabs and no legacy look.
		this(DEFAULT_DIRECTORY, DEFAULT_HOME_TX, false, false);
	}

	public Layout(String directory, String homeTx, boolean useTab, boolean legacyMode)
	{
		// A trailing slash is added so that paths can be built by concatenation: "/layout/x"
		// becomes "/layout/x/". A null directory throws NullPointerException.
		this.directory = directory.endsWith("/") ? directory : directory + "/";
		this.homeTx = homeTx;
		this.useTab = useTab;
		this.legacyMode = legacyMode;
	}

	public String getDirectory()
	{
		return directory;
	}

	/**
	 * The folder the layout's resources are served from, below the web application's root.
	 */
	public String getDocumentRoot()
	{
		// This is the same value as getDirectory.
		return directory;
	}

	public boolean isLegacyMode()
	{
		return legacyMode;
	}

	public String getHomeTx()
	{
		return homeTx;
	}

	public boolean isUseTab()
	{
		return useTab;
	}

	/**
	 * The folder, from the server's root, that the layout's image of the given name is served
	 * from; the caller appends the name. A request's context path goes in front; any other
	 * context gets the path below the web application's root.
	 */
	public String decoratePath(Object requestContext, String imageName)
	{
		// Any context other than a request gets an empty prefix. For example, the context path
		// "/app" gives "/app/layout/default/images/".
		String contextPath = requestContext instanceof HttpServletRequest
			? ((HttpServletRequest) requestContext).getContextPath() : "";
		return contextPath + directory + IMAGES;
	}

	/**
	 * The strip the layout draws above a page's content: a block of the class "decoration", drawn
	 * by the layout's style sheet.
	 */
	public Element getDecoration(ViewContext context)
	{
		return new Div().setClass("decoration");
	}

	/**
	 * The head of a page: its character set, the layout's main style sheet and the includes every
	 * page carries.
	 */
	public Head head(ContextManager contextManager, ViewContext context, HtmlFactory common)
	{
		Head head = new Head();
		head.addElement(new Meta().setHttpEquiv("Content-Type").setContent("text/html; charset=UTF-8"));
		// Index 0 is the main sheet. It is linked from the request's context path.
		head.addElement(styleSheetLink(getStyleSheet(0), context.getContextPath()));
		head.addElement(common.headElement());
		return head;
	}

	/**
	 * A page of the given body, followed by the footer's contents; the body is marked with the
	 * place the page is shown in (its class, in lower case).
	 */
	public Html html(ContextSettings configuration, Element body, ViewContext context, ContextManager contextManager,
		HtmlFactory common, List<Element> footerContents, PageLocation location)
	{
		Body page = new Body();
		// Locale.ROOT keeps the class name independent of the server's default locale.
		page.setClass(location.name().toLowerCase(Locale.ROOT));
		page.addElement(body);
		// The footers follow the body in list order.
		for (Element footer : footerContents)
		{
			page.addElement(footer);
		}
		Html html = new Html();
		// The language comes from the view context's locale. The other html method takes its
		// locale as an argument instead.
		html.setLang(context.getLocale().getLanguage());
		return html.addElement(head(contextManager, context, common)).addElement(page);
	}

	/**
	 * A page of the given title and body, in the language of the locale.
	 */
	public Html html(ViewContext context, ContextSettings configuration, String title, Element body, Locale locale,
		ContextManager contextManager, HtmlFactory common)
	{
		Head head = head(contextManager, context, common);
		// The title is escaped before it goes into the head; a null title gives an empty title
		// element.
		head.addElement(new Title(StringEscapeUtils.escapeHtml4(title == null ? "" : title)));
		Html html = new Html();
		html.setLang(locale.getLanguage());
		return html.addElement(head).addElement(HtmlFactory.page(context, title, body));
	}

	public String getEditorImage(String name)
	{
		return directory + EDITOR_IMAGES + name;
	}

	/**
	 * The greyed variant of an editor image: "-disabled" before the extension.
	 */
	public String getEditorDisabledImage(String name)
	{
		return directory + EDITOR_IMAGES + variant(name, "-disabled");
	}

	/**
	 * The highlighted variant of an editor image: "-selected" before the extension.
	 */
	public String getEditorSelectedImage(String name)
	{
		return directory + EDITOR_IMAGES + variant(name, "-selected");
	}

	/**
	 * The folder of the layout's style resources, with the given name prefix.
	 */
	public String getStyleFolder(String name)
	{
		return directory + STYLES + (name == null ? "" : name);
	}

	/**
	 * The numbered style sheet: 0 the main one, each further number a page variant.
	 */
	public String getStyleSheet(int index)
	{
		// Index 0 gives "/layout/default/styles/style.css" and index 2 gives ".../style2.css" in
		// the standard layout.
		return directory + STYLES + "style" + (index == 0 ? "" : String.valueOf(index)) + ".css";
	}

	/**
	 * The menus configured for this layout.
	 */
	public Navigation getNavigations(ContextManager contextManager)
	{
		return Navigation.load(contextManager, directory);
	}

	public String getMainFrameStyleSheet()
	{
		return directory + STYLES + "mainframe.css";
	}

	/**
	 * The link to one of the layout's style sheets (a path below the web application's root, as
	 * getMainFrameStyleSheet gives), from the given root (a context path or document root).
	 */
	public Link styleSheetLink(String styleSheet, String root)
	{
		// One trailing slash is dropped because the sheet path already starts with one. For
		// example, "/app/" with "/layout/default/styles/style.css" gives
		// "/app/layout/default/styles/style.css".
		String base = root == null ? "" : root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
		return new Link().setRel("stylesheet").setType("text/css").setHref(base + styleSheet);
	}

	private static String variant(String name, String suffix)
	{
		// Only the last dot counts: "a.b.gif" gives "a.b-disabled.gif". A name with no dot gets
		// the suffix at its end: "bold" gives "bold-disabled".
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name + suffix : name.substring(0, dot) + suffix + name.substring(dot);
	}

	/** The title of a page, above its content, escaped. */
	public Element getPageTitleElement(String title)
	{
		return new org.apache.ecs.html.H1(StringEscapeUtils.escapeHtml4(title));
	}

	/**
	 * Writes the head of an editor page: the strip the layout draws above pages, then the editor's title.
	 */
	public void writeEditorHeader(String title, com.lorlator.transaction.TransactionContext context)
	{
		// The decoration comes first, then the title as an escaped h2.
		context.getPageBuffer().append(getDecoration(context))
			.append(new org.apache.ecs.html.H2(org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(title)));
	}

	/** Whether pages are shown without the tab frame around them: the layout uses no tabs. */
	public boolean isFrameless()
	{
		// This is always the opposite of useTab.
		return !useTab;
	}

	/** Writes the head of an editor page without a title: the strip the layout draws above pages. */
	public void writeEditorHeader(com.lorlator.transaction.TransactionContext context)
	{
		context.getPageBuffer().append(getDecoration(context));
	}

	/** Catalog ids of the certification path this layout's site runs on (custom.porsche.transcript); null: none. */
	private String transcriptCatalogId;
	/**
	 * Both catalog ids are null until set.
	 */
	private String certificationCatalogId;

	/** The catalog whose levels make up the ordered transcript of the certification path. */
	public com.lorlator.appl.catalog.Catalog getTranscriptCatalog()
	{
		// A new Catalog is built on every call, even while the id is null.
		return new com.lorlator.appl.catalog.Catalog(transcriptCatalogId);
	}

	public void setTranscriptCatalogId(String transcriptCatalogId)
	{
		this.transcriptCatalogId = transcriptCatalogId;
	}

	/** The catalog of the certifications a learner can be eligible for. */
	public com.lorlator.appl.catalog.Catalog getCertificationCatalog()
	{
		return new com.lorlator.appl.catalog.Catalog(certificationCatalogId);
	}

	public void setCertificationCatalogId(String certificationCatalogId)
	{
		this.certificationCatalogId = certificationCatalogId;
	}

	/**
	 * Writes the head of a page drawn in this layout: the page start with the title and subtitle (PageWriter.writePage),
	 * then the given head elements.
	 */
	public void writeHeader(ContextManager contextManager, StringBuilder buffer, String head, String title, String subtitle,
		String body, java.util.List<?> links, java.util.List<? extends Element> headElements, ViewContext context)
	{
		// The page start is written before the head elements. Each element is appended as its
		// string form, in list order.
		com.lorlator.util.PageWriter.writePage(buffer, head, title, subtitle, body, contextManager, context, links);
		for (Element element : headElements) {
			buffer.append(element.toString());
		}
	}

	/**
	 * A heading of the given text: of the given level, or of the legacy level in the legacy mode of
	 * the layout.
	 */
	public org.apache.ecs.MultiPartElement getHeadingElement(String text, HeadingLevel level, HeadingLevel legacyLevel)
	{
		// The legacy level is used only in legacy mode and only when one is given. Otherwise the
		// given level applies.
		HeadingLevel used = legacyMode && legacyLevel != null ? legacyLevel : level;
		// A null text gives an empty heading.
		String escaped = StringEscapeUtils.escapeHtml4(text == null ? "" : text);
		// The level used must not be null: a switch on a null enum throws NullPointerException.
		switch (used)
		{
		case H1:
			return new org.apache.ecs.html.H1(escaped);
		case H2:
			return new org.apache.ecs.html.H2(escaped);
		case H3:
			return new org.apache.ecs.html.H3(escaped);
		case H4:
			return new org.apache.ecs.html.H4(escaped);
		case H5:
			return new org.apache.ecs.html.H5(escaped);
		default:
			// H6 is the only constant that reaches the default branch.
			return new org.apache.ecs.html.H6(escaped);
		}
	}
}
