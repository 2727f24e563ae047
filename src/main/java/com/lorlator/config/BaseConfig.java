package com.lorlator.config;

import java.io.Serializable;

/**
 * A named (or numbered) set of options; the subclasses hold the options.
 */
public abstract class BaseConfig implements Serializable {

	private static final long serialVersionUID = 5086417339052542372L;

	protected final String name;
	protected final int id;

	protected BaseConfig(String name) {
		this.name = name;
		this.id = -1;
	}

	protected BaseConfig(int id) {
		this.name = String.valueOf(id);
		this.id = id;
	}
}
