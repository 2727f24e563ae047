package com.lorlator.api.filter;

import com.google.common.collect.ImmutableList;
import com.lorlator.element.JsonNode;
import com.lorlator.xml.FormPart;

import java.util.Map;

/**
 * An item of {@link QueryParams}: its XML parts, its JSON member, and what is left of it under the
 * filters of the properties a request allows.
 */
public abstract class Support {

	/** Set from the start; the loops over pairs and items stop after their first pass while it is null. */
	private static int[] state = new int[5];

	/**
	 * The constructor is protected, so items exist only as subclasses.
	 */
	protected Support() {
	}

	/**
	 * Returns the shared array itself, not a copy, so element changes are seen by every holder.
	 */
	public static int[] getState() {
		return state;
	}

	/**
	 * The state is static, so this replaces it for all items and every later caller of getState.
	 */
	public static void setState(int[] value) {
		state = value;
	}

	/** The XML parts of the item. */
	public abstract ImmutableList<? extends FormPart> toParts();

	/** The item as a member of a JSON object. */
	public abstract JsonNode toNode();

	/** The item as the filters read it; none when no filter is given for it. */
	public abstract Iterable<? extends Support> restrict(Map<String, NodeFilter> filters);
}
