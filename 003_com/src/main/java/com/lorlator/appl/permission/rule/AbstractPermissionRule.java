/*
 * Base for permission rules that holds a rule's label, scope, level and name, and supplies the
 * behaviour its subclasses share. Selected values are read from a request parameter as a comma
 * list. They are saved through PermissionChecker only when there are some, and enforceRule checks
 * them against a PermittedObjectPool after denied values are taken out. Filters come from
 * descriptors that match the rule name, wrapped as a sorted JSON array. Equality and hashing rest
 * only on getKey(), so rules with the same key act as the same map key.
 */
package com.lorlator.appl.permission.rule;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.filter.ItemKey;
import com.lorlator.appl.permission.ObjectDescriptor;
import com.lorlator.appl.permission.ObjectPermissions;
import com.lorlator.appl.permission.PermissionChangeSet;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContextManager;
import com.lorlator.json.Attribute2;
import com.lorlator.json.JsonValue;
import com.lorlator.net.UrlDecoder;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.util.Validate;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public abstract class AbstractPermissionRule implements PermissionRule, Serializable {

	private static final long serialVersionUID = -6825816674065904159L;

	protected static ContextManager appContext; 

	static {
		appContext = ContextManager.getInstance(); 

		int[] flags = new int[3];

		// Gives cachedFlags a non-null array; the field is declared further down without an
		// initializer, so this assignment is kept. splitTokens and buildFilter stop after their
		// first element whenever it is null.
		setCachedFlags(flags);
	}

	protected String label;

	protected ObjectType scope;

	protected int level;
	
	private final String name;

	public AbstractPermissionRule(String name) {
		// Level defaults to 1; label and scope stay null until setLabel and setScope are called.
		this.level = 1;
		this.name = name;
	}
	
	public AbstractPermissionRule(String label, ObjectType scope,
			int level, String name) {
		this.label = label;
		this.scope = scope;
		this.level = level;
		this.name = name;
	}
	

	@Override
	public final void setLabel(String label) {

		this.label = label;
	}

	@Override
	public final void setScope(ObjectType scope) {
		this.scope = scope;
	}
	
	@Override
	public void save(Connection connection, Set<String> set,
			PermissionChangeSet pcs) {

		// An empty set makes no call to PermissionChecker, so this method writes nothing.
		if(!set.isEmpty()){
			// go ahead and save it
			PermissionChecker.save(connection, level, label, scope, set, name, pcs);
		} else {
			// do nothing
		}
	}

	@Override
	public void enforce(PermittedObjectPool objrights,
			ObjectPermissions allowedAndDenied) throws MessageException {
		// NOOP
	}
	
	/**
	 * Throws MessageException with a message built from key when the pool does not permit the
	 * allowed values for objectType that remain after denied ones are removed.
	 */
	protected void enforceRule(PermittedObjectPool objrights,
			ObjectPermissions allowedAndDenied, AbstractPermissionRule rule,
			String key, ObjectType objectType) throws MessageException {

		Set<String> selected = valuesFor(allowedAndDenied.getAllowed(), rule);
		Set<String> removable = valuesFor(allowedAndDenied.getDenied(), rule);

		// No allowed values means there is nothing to check, even when denied values exist for
		// this rule.
		if ( Validate.isEmpty(selected) ) {
			// short circuit
			return;
		}

		// first of all remove any values from selected if they appear in
		// denied
		removable.retainAll(selected);
		// Example: allowed {a,b,c} and denied {b,d} leave removable {b} and selected {a,c}, so
		// only a and c are checked.
		selected.removeAll(removable);
		


		// Selected can be empty here when every allowed value was also denied.
		if (objrights.isPermitted(objectType, selected)) {
			// ok, the user is permitted on all selected values for the given objecttype
		} else {
			// bag 'em!
			throw new MessageException(new LocalizedMessage(key));
		}
	}

	/**
	 * Returns a new set copied from parent's entry, or an empty one when map or entry is null, so
	 * callers may change it freely; the lookup matches on getKey() through equals.
	 */
	protected Set<String> valuesFor(Map<PermissionRule, Set<String>> map, AbstractPermissionRule parent){
		Set<String> values = Sets.newHashSet();
		if( map != null ){
			Set<String> set = map.get(parent);
			if( set != null ){
				values.addAll(set);
			} 
		} 
		return values;
	}
	

	@Override
	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public int getLevel() {
		return level;
	}

	public ObjectType getScope() {
		return scope;
	}
	
	@Override
	public Set<String> readValues(TransactionContext tctx) {
		
		String key = getKey();
		
		String levelKey = key + "_" + this.level;
		
		// The plain key parameter is read first, and key_level (e.g. region_2 for key region at
		// level 2) only serves as its default, with an empty string as the last fallback.
		String selectedValues = tctx.getStringParameter(key, tctx.getStringParameter(levelKey,""));
		
		String[] tokenized = splitTokens(selectedValues);
		return Sets.newHashSet(tokenized);

	}
	
	@Override
	public boolean hasValues(Set<String> set) {
		return !set.isEmpty();
	}
	
	@Override
	public void discard(Connection con, Set<String> val) {
		// NOOP
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only getKey(), matching equals, so rules with equal keys hash alike.
		result = prime * result + ((getKey() == null) ? 0 : getKey().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Any two subclasses with the same key compare equal, even if their other fields differ.
		if (!(obj instanceof AbstractPermissionRule)) {
			return false;
		}
		AbstractPermissionRule other = (AbstractPermissionRule) obj;
		if (getKey() == null) {
			if (other.getKey() != null) {
				return false;
			}
		} else if (!getKey().equals(other.getKey())) {
			return false;
		}
		return true;
	}
	
	// splits a comma separated list into distinct, URL-decoded values
	private final static String[] splitTokens(String str) {
		int[] flags = getCachedFlags();
		Collection<String> result = new HashSet<String>();
		StringTokenizer toks = new StringTokenizer(str, ",");
		while (toks.hasMoreTokens()) {
			// Tokens are trimmed before decoding and gathered in a HashSet, so "x, y,x" yields x
			// and y in no set order, and an empty string yields nothing.
			String token = toks.nextToken().trim();
			result.add(UrlDecoder.decode(token));
			if (flags == null)
				break;
		}
		return (String[]) result.toArray(new String[result.size()]);
	}
	
	@Override
	public void setLevel(int level) {
		this.level = level;
	}
	
	protected List<String> extractNames(List<ObjectDescriptor> metas) {
		FluentIterable<ObjectDescriptor> fluit = FluentIterable.from(metas);

		// Natural ordering sorts strings lexicographically, e.g. "10" before "9", and fails on a
		// null value.
		List<String> names = Ordering.natural().sortedCopy(fluit
				// filter according to rule name ...
				.filter(ObjectDescriptor.matching(name))
				// map to list of all base item ids
				.transform(ObjectDescriptor.ID_FUNCTION));

		return names;

	}

	protected Attribute2 buildFilter(List<String> names) {
		int[] flags = getCachedFlags();
		List<JsonValue> values = Lists.newArrayList();
		for ( String name : names ){
			values.add(JsonValue.string(name));
			if(flags == null) break;
		}
		// The attribute is named after the rule name rather than its key and keeps the values in
		// the order given.
		return new Attribute2(name, JsonValue.arrayFrom(values)); 
	}

	@Override
	public Attribute2 createFilter(List<ObjectDescriptor> metas, 
			List<ItemKey> items) {
		// items is not consulted here; only descriptors matching this rule's name contribute.
		List<String> names = extractNames(metas);
		
		return buildFilter(names);
	}
	
	@Override
	public void release(Connection con, Set<String> val) {
		// NOOP
	}
	/**
	 * Static, so a call replaces the array for every rule; a null array makes splitTokens and
	 * buildFilter keep at most one value.
	 */
	public static void setCachedFlags(int[] cachedFlags) {
		AbstractPermissionRule.cachedFlags = cachedFlags;
	}

	public static int[] getCachedFlags() {
		return cachedFlags;
	}
	private static int[] cachedFlags;

	
}
