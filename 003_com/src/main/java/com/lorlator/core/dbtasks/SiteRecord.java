/*
 * Carries one site's descriptive fields through plain getters and setters with no checks; every
 * field starts null, and status is typed as a Module.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.appl.allocation.Module;

import java.sql.Timestamp;

public class SiteRecord {
	
	private String name;
	private String description;
	private String category;
	private Module status;
	/**
	 * The setter and getter store and return the same mutable Timestamp object without copying it,
	 * so a caller's later change shows here.
	 */
	private Timestamp created;
	/**
	 * Boxed, so an unset sequence reads as null rather than 0, and unboxing it then throws.
	 */
	private Integer sequence;
	/**
	 * Host and path are kept as separate strings and never combined in this class.
	 */
	private String host;
	private String path;
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public void setStatus(Module status) {
		this.status = status;
	}
	
	public void setCreated(Timestamp created) {
		this.created = created;
	}
	
	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}
	
	public void setHost(String host) {
		this.host = host;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public String getCategory() {
		return this.category;
	}
	
	public Module getStatus() {
		return this.status;
	}
	
	public Timestamp getCreated() {
		return this.created;
	}
	
	public Integer getSequence() {
		return this.sequence;
	}

	public String getHost() {
		return this.host;
	}
	
	public String getPath() {
		return this.path;
	}

}
