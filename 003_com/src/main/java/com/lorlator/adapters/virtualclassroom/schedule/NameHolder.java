package com.lorlator.adapters.virtualclassroom.schedule;

public final class NameHolder {
	private String name;

	public NameHolder(String name) {
		super();
		this.name = name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	

}
