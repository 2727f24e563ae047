package com.lorlator.appl.dispatch;

import com.lorlator.training.instructor.GoToTrainingManageUrl;
import com.lorlator.transaction.TransactionContext;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends the instructor of a request on to the page where the virtual classroom training given by
 * the request is managed: the manage address followed by the training's key.
 */
public class Dispatcher {

	/** The request parameter that holds the key of the training. */
	public static final String TRAINING_KEY_PARAMETER = "trainingKey";

	/**
	 * One handler serves all dispatchers; it holds no state and reads everything from the
	 * dispatcher it is given.
	 */
	private static final Handler HANDLER = new Handler();

	private final TransactionContext context;

	public Dispatcher(TransactionContext context) {
		this.context = context;
	}

	public TransactionContext getContext() {
		return context;
	}

	public Handler getHandler() {
		return HANDLER;
	}

	/**
	 * Redirects a dispatcher's request to the manage address of its training.
	 */
	public static class Handler {

		public void handle(Dispatcher dispatcher) {
			TransactionContext context = dispatcher.getContext();
			// A missing parameter gives the empty key; blanks around the key are cut off first.
			String trainingKey = context.getStringParameter(TRAINING_KEY_PARAMETER, "").trim();
			// The key is URL-encoded in UTF-8 so reserved characters survive; e.g. "a b&c" is sent
			// as "a+b%26c".
			context.setRedirectUrl(GoToTrainingManageUrl.manageUrl + URLEncoder.encode(trainingKey, StandardCharsets.UTF_8));
		}
	}
}
