package com.lorlator.tx.home;

import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Localizable;
import com.lorlator.util.MessageBundle;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Base of the Home transactions: writes the page's heading, then the body the subclass renders
 * into the page buffer. A feed view (a list of RSS and ATOM entries) is marked as such for the
 * page's style sheet.
 */
public abstract class AbstractHomeTx implements Transaction {

	@Override
	public void execute(TransactionContext tc) {
		final StringBuilder buffer = tc.getPageBuffer();
		// The heading is escaped, and it is written before the body, so the subclass's content
		// follows it inside the div.
		buffer.append("<div class=\"").append(isFeedView() ? "home feedView" : "home").append("\"><h2>")
				.append(StringEscapeUtils.escapeHtml4(heading(tc).localize(tc.getLocale()))).append("</h2>");
		renderBody(tc);
		// Closed only after renderBody, so everything the subclass appends sits inside the div.
		buffer.append("</div>");
	}

	/** Appends the page's content to the page buffer. */
	abstract void renderBody(TransactionContext tc);

	/** The page's heading. */
	protected abstract Localizable heading(TransactionContext tc);

	/** Whether the page lists feed entries. */
	protected abstract boolean isFeedView();

	/** Whether the user may arrange the page's content. */
	abstract boolean isCustomizable();

	/** The heading of the Home page, in the reader's language. */
	protected final Localizable defaultHeading(TransactionContext tc) {
		// The bundle is built when the heading is localized, for the locale passed at that time.
		return locale -> new MessageBundle(locale, tc.getContextManager()).getString("home.title");
	}

	/**
	 * The mode the Home pages render in: any value but 0 is the full mode (the course list up to its
	 * configured length); 0 adds the launch parameters to every link and lists one course.
	 */
	static int getModeFlag() {
		// Always 1, so the Home pages always render in the full mode.
		return 1;
	}
}
