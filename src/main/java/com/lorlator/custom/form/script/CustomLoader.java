package com.lorlator.custom.form.script;

import com.lorlator.view.ViewContext;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Loads the site's own script of a customized form into the page: the file the setting
 * "customFormScript" names, relative to the document root; nothing where none is named.
 */
public final class CustomLoader {

	private CustomLoader() {
	}

	public static void load(ViewContext context) {
		// A missing setting reads as empty, so the page is left unchanged.
		String script = context.getContextManager().getSettings().getProperty("customFormScript", "");
		if (!script.isEmpty()) {
			// Root and name are escaped as one string, so any quotes stay inside the src value.
			context.getPageBuffer().append("<script type=\"text/javascript\" src=\"")
					.append(StringEscapeUtils.escapeHtml4(context.getDocumentRoot() + "/" + script)).append("\"></script>\n");
		}
	}
}
