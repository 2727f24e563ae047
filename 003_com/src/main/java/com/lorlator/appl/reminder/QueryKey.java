package com.lorlator.appl.reminder;

import java.util.Arrays;

/**
 * Equality and hashing use only kind, key, tags and owner; two keys differing only in source,
 * target or label are duplicates in a HashSet.
 */
public final class QueryKey
{
	private String kind;
	private String source;
	private String target;
	private String key;
	private String label;
	private String owner;
	private String[] tags;

	public QueryKey (final String kind, final String source, final String target, final String key, final String label, final String owner,
			final String... tags)
	{
		super ();
		this.kind = kind;
		this.source = source;
		this.target = target;
		this.key = key;
		this.label = label;
		this.owner = owner;
		// The varargs array is stored as given, so a caller that later changes it changes this
		// key's equality and hash.
		this.tags = tags;
	}

	public String getKind ()
	{
		return kind;
	}

	public String getTarget ()
	{
		return target;
	}

	/**
	 * Returns the stored array itself; changing its elements while the key sits in a hash set
	 * breaks lookups.
	 */
	public String[] getTags ()
	{
		return tags;
	}

	public String getSource ()
	{
		return source;
	}

	public String getLabel ()
	{
		return label;
	}

	public String getOwner ()
	{
		return owner;
	}

	/**
	 * Override equals method so that we can use it in a HashSet
	 * 
	 * Note: only kind, key, tags and owner take part in equality
	 */
	@Override
	public boolean equals (final Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass () != o.getClass ())
		{
			return false;
		}
		final QueryKey qk = (QueryKey) o;
		// Tags compare element by element, so order matters and two null arrays are equal.
		if (!Arrays.equals (tags, qk.tags))
		{
			return false;
		}
		if (key != null ? !key.equals (qk.key) : qk.key != null)
		{
			return false;
		}
		if (kind != null ? !kind.equals (qk.kind) : qk.kind != null)
		{
			return false;
		}
		if (owner != null ? !owner.equals (qk.owner) : qk.owner != null)
		{
			return false;
		}
		return true;
	}

	/**
	 * Implement hashcode so that we can use it in a HashSet
	 *
	 * Note: only kind, key, tags and owner take part in equality
	 */
	@Override
	public int hashCode ()
	{
		final int result = (kind != null ? kind.hashCode () : 0);
		int res2 = 31 * result + (key != null ? key.hashCode () : 0);
		// Must use the same four fields as equals; adding a field to one but not the other breaks
		// hash sets.
		res2 = 31 * res2 + (tags != null ? Arrays.hashCode (tags) : 0);
		res2 = 31 * res2 + (owner != null ? owner.hashCode () : 0);
		return res2;
	}

	public String getKey ()
	{
		return key;
	}

}
