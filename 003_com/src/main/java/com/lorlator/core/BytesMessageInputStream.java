/*
 * Exposes a JMS BytesMessage body as an InputStream, one byte per read.
 */
package com.lorlator.core;

import java.io.IOException;
import java.io.InputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageEOFException;

final class BytesMessageInputStream extends InputStream {

	final BytesMessage message;

	BytesMessageInputStream(BytesMessage message) {
		this.message = message;
	}

	@Override
	public final int read() throws IOException {
		try {
			// Masking turns signed bytes into the range 0..255, so a byte of -1 reads as 255,
			// leaving -1 for the end of the message.
			return message.readByte() & 0xFF;
		} catch (MessageEOFException e) {
			return -1;
		} catch (JMSException e) {
			IOException io = new IOException();
			io.initCause(e);
			throw io;
		}
	}
}
