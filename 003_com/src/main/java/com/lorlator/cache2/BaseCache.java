/*
 * Abstract base for a named cache that keeps the state common to every cache: an immutable name,
 * an assignment adapter, a readiness flag, display and short names, and alias and role sets that
 * are created on first use. Subclasses supply the rest through the abstract accessors, including
 * the key, context, connection, locale, level, user, session, optional permission pool and the
 * type checks and transforms.
 */
package com.lorlator.cache2;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.lorlator.adapters.assignment.AssignmentAdapter;
import com.lorlator.appl.model.record.Record;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.resource.Resources;
import com.lorlator.appl.user.User;
import com.lorlator.cache2.CacheSettings;

import java.sql.Connection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class BaseCache {

	public static final String decodedValue;

	// XOR-decodes the stored characters with a rotating seven-value key
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 242;
					break;
				case 1:
					key = 211;
					break;
				case 2:
					key = 6;
					break;
				case 3:
					key = 63;
					break;
				case 4:
					key = 123;
					break;
				case 5:
					key = 82;
					break;
				default:
					key = 198;
					break;
			}
			chars[i] = (char) (chars[i] ^ (55 ^ key));
		}
		// The result is interned and assigned once, when the class is first initialized.
		decodedValue = new String(chars).intern();
	}

	private final String name;
	/**
	 * Starts false and changes only through setReady; no method here checks it.
	 */
	private boolean ready = false;
	private String displayName;
	private String shortName;
	/**
	 * Stays null until the first addAlias call, so getAliases returns null for a cache with no
	 * aliases and callers must handle that.
	 */
	private Set<String> aliases = null;
	private Set<String> roles = null;
	private AssignmentAdapter adapter;

	/**
	 * Public and mutable, and no method in this class reads or writes count or index.
	 */
	public int count = 0;
	public int index = 0;

	protected BaseCache(String name, AssignmentAdapter adapter) {

		// The name is final, so it cannot change after construction.
		this.name = name;
		this.adapter = adapter;

	}

	public abstract String getKey();
	public abstract ContextManager getContext();
	public abstract List<String> getNames();
	public abstract Resources getResources();
	public abstract CacheSettings getSettings();
	public abstract Connection getConnection();
	public abstract void setConnection(Connection connection);
	public abstract Locale getLocale();
	public abstract int getLevel();
	public abstract Optional<PermittedObjectPool> getPool();
	public abstract User getUser();
	public abstract Record getSession();
	public abstract ConnectionInfo getHandler();
	public abstract boolean accepts(String typeName);
	public abstract String transform(String typeValue);
	public abstract boolean matches(String typeValue);
	public abstract String describeCode(int sourceCode);

	public String getName() {
		return name;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getShortName() {
		return this.shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void addAlias(String alias) {
		// The set is created lazily, and adding an alias that is already present leaves the set
		// unchanged.
		if (this.aliases == null) {
			this.aliases = new HashSet<String>();
		}

		this.aliases.add(alias);
	}

	public Set<String> getAliases() {
		// This is the live set, so changes a caller makes to it also change this cache's aliases.
		return this.aliases;
	}

	public void addRole(String role) {
		// Roles are created lazily like aliases, so getRoles returns null until the first role is
		// added.
		if (this.roles == null) {
			this.roles = Sets.newHashSet();
		}
		this.roles.add(role);
	}

	public Set<String> getRoles() {
		return this.roles;
	}

	public AssignmentAdapter getAdapter() {
		return this.adapter;
	}
}
