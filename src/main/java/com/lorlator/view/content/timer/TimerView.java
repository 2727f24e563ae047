package com.lorlator.view.content.timer;

import com.lorlator.appl.assessment.AccessibleItems;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

/**
 * The timer of an open assessment attempt: the time left (minutes and seconds) where the attempt
 * has a time limit, else the time it has run.
 */
public class TimerView extends BasePage {

	private final AccessibleItems attempt;

	TimerView(final AccessibleItems attempt) {
		super(true);
		this.attempt = attempt;
	}

	/** Sets the timer of the attempt as the request's view. */
	public static void render(final TransactionContext context, final AccessibleItems attempt) {
		context.setView(new TimerView(attempt));
	}

	@Override
	protected void formatBody(final ViewContext context) {
		// Elapsed time is counted in whole seconds since the attempt started. It is floored at
		// zero if the start lies ahead of the clock.
		final long elapsed = Math.max(0L, (System.currentTimeMillis() - attempt.getStarted().getTime()) / 1000L);
		// The limit is in minutes. E.g. a 30-minute limit after 125 s leaves 1675 s, shown as
		// 27:55, and past the limit it stays at 0:00. Without a limit, elapsed time counts up.
		final long seconds = attempt.getTimeLimit() > 0 ? Math.max(0L, attempt.getTimeLimit() * 60L - elapsed) : elapsed;
		context.getPageBuffer().append("<div id=\"timer\">").append(seconds / 60).append(':')
				.append(String.format("%02d", seconds % 60)).append("</div>\n");
	}
}
