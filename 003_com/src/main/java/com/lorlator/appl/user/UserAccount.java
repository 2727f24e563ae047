/*
 * Value with final fields for an account's login, alias, email, group, expiry and status, plus
 * static Guava filters and extractors for collection pipelines. Identity rests on login alone:
 * equals and hashCode ignore every other field, so accounts that differ only in alias or status
 * collide in sets and multimaps. The with methods build altered copies instead of mutating, and
 * loadProfile passes the login to User to load the full profile.
 */
package com.lorlator.appl.user;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.lorlator.core.ContextManager;
import com.lorlator.hierarchy.Clock;
import com.lorlator.util.Pair;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class UserAccount implements Serializable {

	private static final long serialVersionUID = -450026670505683636L;

	/**
	 * Passing false yields a predicate that accepts every account; each call makes a fresh
	 * instance.
	 */
	public static final Predicate<UserAccount> notExpiredFilter(final boolean expiryCheck) {
		return new ExpiryCheckPredicate(expiryCheck);
	}

	public static final Predicate<UserAccount> activeFilter(final boolean activeCheck) {
		return new ActivePredicate(activeCheck);
	}

	public static final Function<UserAccount, String> emailOf = new EmailExtractor();

	public static final Function<UserAccount, String> loginOf = new LoginExtractor();

	public static final Function<UserAccount, String> groupOf = new GroupExtractor();

	public static final Function<UserAccount, String> aliasOf = new AliasExtractor();

	private final String login;
	private final String alias;
	private final String email;
	private final String group;
	private final Timestamp expiry;
	private final UserStatus status;

	/**
	 * Leaves group, expiry and status null, so the account is never expired, never active and
	 * never logically deleted.
	 */
	public UserAccount(final String login, final String alias, final String email) {
		this(login, alias, email, null, null, null);
	}

	public UserAccount(final String login, final String alias, final String email, final UserStatus status) {
		this(login, alias, email, null, null, status);
	}

	public UserAccount(final String login, final String alias, final String email, final String group, final Timestamp expiry, final UserStatus status) {
		this.login = login;
		this.alias = alias;
		this.email = email;
		this.group = group;
		this.expiry = expiry;
		this.status = status;
	}

	public String getEmail() {
		return email;
	}

	public String getLogin() {
		return login;
	}

	public String getAlias() {
		return alias;
	}

	public Pair<String, String> getAliasLoginPair() {
		return new Pair<String, String>(alias, login);
	}

	public User loadProfile(final ContextManager appc, final Connection con) {
		return User.loadByLogin(appc, con, login);
	}

	public String getGroup() {
		return group;
	}

	public Timestamp getExpiry() {
		return expiry;
	}

	public boolean isExpired() {
		// Expired only when an expiry exists and lies strictly before Clock.now(); an expiry equal
		// to now is not yet expired.
		return getExpiry() != null ? getExpiry().before(Clock.now()) : false;
	}

	public boolean isActive() {
		// A null status counts as inactive, so activeFilter(true) drops accounts built with the
		// three-argument constructor.
		return status != null ? status.equals(UserStatus.ACTIVE) : false;
	}

	public boolean isLogicallyDeleted() {
		return status != null ? status.equals(UserStatus.LOGICALLY_DELETED) : false;
	}

	/**
	 * Returns a copy with only the group replaced; the receiver is unchanged, so callers must keep
	 * the result.
	 */
	public UserAccount withGroup(final String group) {
		return new UserAccount(login, alias, email, group, expiry, status);
	}

	public UserAccount withExpiry(final Timestamp expiry) {
		return new UserAccount(login, alias, email, group, expiry, status);
	}

	public UserAccount withStatus(final UserStatus status) {
		return new UserAccount(login, alias, email, group, expiry, status);
	}

	public UserAccount withEmail(final String email) {
		return new UserAccount(login, alias, email, group, expiry, status);
	}

	@Override
	public int hashCode() {
		// Hashes only login, matching equals; commons-lang requires both seeds to be odd and
		// non-zero.
		return new HashCodeBuilder(5, 67).append(login).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Exact class comparison means a subclass instance never equals a plain UserAccount, even
		// with the same login.
		if (obj.getClass() != getClass()) {
			return false;
		}
		final UserAccount other = (UserAccount) obj;
		return new EqualsBuilder().append(login, other.login).isEquals();
	}

}
