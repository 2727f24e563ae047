package com.lorlator.view.util;

import com.lorlator.appl.Enrollment;
import com.lorlator.config.context.ContextSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ResourceBundle;

/**
 * Builds the links to the wiki pages of a course: the wiki (its address in the site's settings,
 * property wikiUrl) holds a space of the course with a page in each language of the course.
 */
public class WikiLinkBuilder {

	private final ContextSettings settings;
	private final ResourceBundle bundle;

	public WikiLinkBuilder(final ContextSettings settings, final ResourceBundle bundle) {
		this.settings = settings;
		this.bundle = bundle;
	}

	/** The page (language) of the course's wiki space; null where the wiki is off. */
	public String resolvePage(final Enrollment enrollment) {
		if (!settings.isWikiEnabled()) {
			return null;
		}
		// The enrollment's language wins; without one, the bundle's language names the page.
		return enrollment.getLanguageId() != null ? enrollment.getLanguageId() : bundle.getLocale().getLanguage();
	}

	/** The address of the page of the space; null where the wiki has no address. */
	public String buildUrl(final String page, final String space) {
		final String base = settings.getProperty("wikiUrl");
		if (base == null || base.isEmpty()) {
			return null;
		}
		// A slash is added only where the base lacks one. Space and page are encoded separately.
		return base + (base.endsWith("/") ? "" : "/") + encode(space) + "/" + encode(page);
	}

	private static String encode(final String value) {
		try {
			// URLEncoder writes spaces as +, which become %20 because they land in a path. Null
			// encodes as empty.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not reached.
			throw new IllegalStateException(e);
		}
	}
}
