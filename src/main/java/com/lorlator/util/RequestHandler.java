package com.lorlator.util;

import com.lorlator.connector.Request;

import java.io.IOException;

/**
 * A handler of the requests of one kind: a connector's request for a stream, a request document of
 * the meeting server, a training history to load. Each handler answers through the method of its
 * kind; the others answer that it takes no such request.
 */
public interface RequestHandler {

	/** Answers a connector's request. */
	default Object handle(final Request request) throws IOException {
		// Every method throws by default. An implementation overrides only the kind it answers,
		// and a wrong call names the class.
		throw new UnsupportedOperationException(getClass().getName() + " takes no connector request");
	}

	/** The settings of the requests this handler answers. */
	default Object createSettings() {
		throw new UnsupportedOperationException(getClass().getName() + " has no request settings");
	}

	/** Answers a request document. */
	default Object handle(final Object request) {
		// The overload is chosen by the argument's static type. A Request argument binds to the
		// connector form.
		throw new UnsupportedOperationException(getClass().getName() + " takes no request document");
	}

	/** Loads the document given and answers how it went. */
	default Object load(final Object message) {
		throw new UnsupportedOperationException(getClass().getName() + " loads no document");
	}

	/** Processes the request given and answers it. */
	default Object process(final Object request) {
		throw new UnsupportedOperationException(getClass().getName() + " processes no request");
	}
}
