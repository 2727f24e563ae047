package com.lorlator.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

/**
 * Factory of the action pages and endpoints of this package.
 */
public class ActionPageFactory {

	/** The body of a bytes message as a stream. */
	static InputStream openMessageStream(BytesMessage message) throws IOException {
		try {
			byte[] body = new byte[(int) message.getBodyLength()];
			message.readBytes(body);
			return new ByteArrayInputStream(body);
		} catch (JMSException e) {
			throw new IOException(e);
		}
	}
}
