package com.lorlator.view.error;

import com.lorlator.view.MessageView;
import com.lorlator.view.ViewContext;

/**
 * A page that shows the error a request ended with: its message under the title of an error, or
 * of a failed payment where the payment failed.
 */
public class ErrorView extends MessageView {

	private final boolean paymentError;

	public ErrorView(Exception error, boolean paymentError) {
		// error must be non-null; a null message is passed on as is.
		super(null);
		this.paymentError = paymentError;
		setMessage(error.getMessage());
	}

	@Override
	protected String getTitle(ViewContext context) {
		return context.getBundle().getString(paymentError ? "paymentError" : "error");
	}

	/** The error page of the given message. */
	public static ErrorView create(String message) {
		// The exception only carries the message; a page built here never shows the payment title.
		return new ErrorView(new IllegalStateException(message), false);
	}
}
