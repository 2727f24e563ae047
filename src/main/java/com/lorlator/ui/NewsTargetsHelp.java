package com.lorlator.ui;

import org.apache.ecs.html.A;

/**
 * The help pages of the news editor, each a page under the help folder of the document root.
 */
public enum NewsTargetsHelp {

	NEWS_TARGETS_HELP("newsTargets.html"),
	EXT_TRAINING_HIST_STAT_HELP("externalTrainingStatus.html");

	private final String page;

	NewsTargetsHelp(String page) {
		this.page = page;
	}

	/** The link that opens the help page in its own window. */
	public A createLink(String baseUrl, String documentRoot, String title) {
		// documentRoot is joined with no slash added, so it must end in one: "/app/" gives
		// "/app/help/newsTargets.html".
		A link = new A(documentRoot + "help/" + page, title);
		link.setTarget("help");
		return link;
	}

	/** The link that opens the help page of the given locale's language under the application's root in its own window. */
	public A helpLink(String baseUrl, java.util.Locale locale, String title) {
		// A null locale drops the language folder: "/app" gives "/app/help/newsTargets.html", and
		// English gives "/app/help/en/newsTargets.html".
		A link = new A(baseUrl + "/help/" + (locale == null ? "" : locale.getLanguage() + "/") + page, title);
		link.setTarget("help");
		return link;
	}
}
