package com.lorlator.core;

/**
 * What the running system is: the server it runs on and the edition it is licensed as. No licence
 * is installed with this build, so the edition is the restricted one.
 */
public class SystemInfo {

	private final Server server;
	private final Edition edition;

	public SystemInfo(String serverId) {
		this.server = new Server(serverId);
		// The edition is always restricted. Nothing here builds an unrestricted one.
		this.edition = new Edition(false);
	}

	public Server getServer() {
		return server;
	}

	public Edition getEdition() {
		return edition;
	}

	/** The server the application runs on. */
	public static final class Server {

		private final String id;

		Server(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	/** The edition of the system; only a licence makes it unrestricted. */
	public static final class Edition {

		private final boolean unrestricted;

		/**
		 * The constructors are package-private, so only this package makes editions and servers.
		 */
		Edition(boolean unrestricted) {
			this.unrestricted = unrestricted;
		}

		public boolean isUnrestricted() {
			return unrestricted;
		}
	}
}
