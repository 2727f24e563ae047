package com.lorlator.tx.system.instr;

import com.lorlator.content.ContentSink;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.util.Collection;
import java.util.List;

class ExecutionStatisticsPage extends BasePage {

	private final static String javaScriptFileName;

	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int key = 67;
		// a string of at most one character is decoded once before the length check
		boolean decode = length <= 1;
		while (true) {
			if (decode) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 84;
						break;
					case 1:
						mask = 29;
						break;
					case 2:
						mask = 196;
						break;
					case 3:
						mask = 2;
						break;
					case 4:
						mask = 74;
						break;
					case 5:
						mask = 104;
						break;
					default:
						mask = 60;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
				decode = false;
				continue;
			}
			if (length <= index) {
				javaScriptFileName = new String(chars).intern();
				break;
			}
			decode = true;
		}
	}

	/**
	 * The statistics gathering the information to be displayed
	 */
	final ExecutionStatisticsTx statistics;

	/**
	 * A context in which to execute
	 */
	final TransactionContext context;
	final boolean detailed;
	/**
	 * The entries handed to the content sink
	 */
	final Collection entries;

	ExecutionStatisticsPage(ExecutionStatisticsTx statistics, TransactionContext factory, boolean detailed,
			Collection entries) {
		this.statistics = statistics;
		this.context = factory;
		this.detailed = detailed;
		this.entries = entries;
	}

	/**
	 * Appends resource paths for all the external Javascript files referenced in
	 * the page
	 *
	 * @param paths
	 *            all the external Javascript source locations necessary to
	 *            render the page
	 */
	@Override
	public void appendJavaScriptFileNames(List<String> paths) {
		paths.add(javaScriptFileName);
	}

	/**
	 * Writes the page's title
	 *
	 * @param context
	 *            the context in which the page is being rendered
	 */
	@Override
	protected void formatHeading(ViewContext context) {
		context.getPageBuffer().append(this.getTitle(context));
	}

	/**
	 * @param context
	 *            the context in which the page is being rendered
	 * @return the page's title
	 */
	@Override
	protected String getTitle(ViewContext context) {
		return context.getBundle().getString(statistics.getTitleKey(this.context));
	}

	/**
	 * Writes the page's body
	 *
	 * @param context
	 *            the context in which the page is being rendered
	 */
	@Override
	protected void formatBody(ViewContext context) {
		context.getPageBuffer()
				.append(ExecutionStatisticsTx.renderTable(this.statistics, this.context, this.detailed));
	}

	@Override
	protected boolean isPopup() {
		return true;
	}

	/**
	 * Passes the entries to the sink
	 *
	 * @param sink
	 *            the sink to write all content
	 */
	protected final void writeContent(ContentSink sink) {
		sink.addAll(this.entries);
	}

}
