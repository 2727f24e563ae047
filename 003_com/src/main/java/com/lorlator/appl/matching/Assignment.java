package com.lorlator.appl.matching;

/**
 * Assignment of an entity associated with a matching scope and key 
 *
 */
public class Assignment {

	private Scope scope;
	
	private Item entity;
	
	private String key;
	
	/**
	 * @param scope
	 * @param entity
	 * @param key
	 * @return instance with the provided field values
	 */
	public static Assignment of(Scope scope, Item entity, 
			String key) {
		// Fields are assigned directly with no null checks, so any of them may be null.
		Assignment assignment = new Assignment();
		assignment.scope = scope;
		assignment.entity = entity;
		assignment.key = key;
		return assignment;
	}
	
	/**
	 * @return the scope
	 */
	public Scope getScope() {
		return scope;
	}	

	/**
	 * @param scope the scope to set
	 */
	public void setScope(Scope scope) {
		this.scope = scope;
	}

	/**
	 * @return the entity
	 */
	public Item getEntity() {
		return entity;
	}

	/**
	 * @param entity the entity to set
	 */
	public void setEntity(Item entity) {
		this.entity = entity;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		// Setters change this instance in place, and any caller holding it sees the change.
		this.key = key;
	}
	
	

}
