package com.lorlator.appl.enrollment3;

import com.google.common.base.Function;
import com.google.common.collect.Sets;
import com.lorlator.appl.user.search.UserRecord;

import java.io.Serializable;
import java.util.Set;

/**
 * We need to count unique users who are in an attribute group
 * The user must be counted once only, regardless how many time
 * they are a member.  Store unique ids for the count in a set
 *
 */
public class AttributeSummary<T extends Serializable> implements Serializable
{
	private static final long serialVersionUID = 3307297060965257014L;

	public static final Function<AttributeSummary<? extends Serializable>, String> ID_EXTRACTOR=new IdExtractor();
	
	public String getKey() {
		return key;
	}

	public T getValue() {
		return value;
	}

	public int getCount() {
		return attributeCount;
	}

	public void addAttribute(UserRecord id) {
		attributeKeys.add(id.getInternalId());
	}

	public void finish() {
		this.attributeCount = attributeKeys.size();
		attributeKeys = null;
	}

	public AttributeSummary(String key, T value) {
		super();
		this.key = key;
		this.value = value;
	}

	private final String key;
	private final T value;
	
	/**
	 * unique ids collected for counting
	 */
	private   Set<String> attributeKeys = Sets.newHashSet();
	/**
	 * Number of unique ids, set by finish()
	 */
	private int attributeCount;
}
