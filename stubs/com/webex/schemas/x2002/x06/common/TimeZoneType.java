/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.common;

/**
 * The time zones of the meeting server.
 */
public class TimeZoneType {

	/** One time zone, by the server's name for it. */
	public static final class Enum {

		private final String name;

		/**
		 * Unlike XMLBeans, no constants or forString: outside code cannot make one.
		 */
		private Enum(final String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
