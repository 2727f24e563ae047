package com.lorlator.appl.exchange;

/**
 * An Exchange server account that signs in by password: its type is the Exchange version, its
 * password is kept encrypted ({@code CustomPasswordAlgorithm}), its caption is the address of the
 * server's web service.
 */
public class PasswordServerAccount extends BaseCredentials {

	private String password;
	private String caption;

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(final String caption) {
		this.caption = caption;
	}

	public static Builder builder() {
		return new Builder();
	}

	/** Builds an account from its parts. */
	public static final class Builder {

		/**
		 * One account is filled in place and build returns that same object, so setting a part
		 * after build, or building twice, changes the account already handed out.
		 */
		private final PasswordServerAccount account = new PasswordServerAccount();

		public Builder id(final String id) {
			account.setId(id);
			return this;
		}

		public Builder name(final String name) {
			account.setName(name);
			return this;
		}

		/**
		 * The builder sets no url, tenant, client id or config key; they stay null.
		 */
		public Builder type(final String type) {
			account.setType(type);
			return this;
		}

		public Builder email(final String email) {
			account.setEmail(email);
			return this;
		}

		public Builder password(final String password) {
			account.setPassword(password);
			return this;
		}

		public Builder caption(final String caption) {
			account.setCaption(caption);
			return this;
		}

		public PasswordServerAccount build() {
			return account;
		}
	}
}
