package com.lorlator.appl.progress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The settings a progress evaluation runs with: the code of the program or module it evaluates,
 * the skus of the courses it counts, and whether it is strict and conditional.
 */
public class ProgressContext {

	private final String code;
	private final List<String> skus;
	private final boolean strict;
	private final boolean conditional;

	public ProgressContext(String code, List<String> skus, boolean strict, boolean conditional) {
		this.code = code;
		// Copied, so later changes to the caller's list do not show here; null becomes empty.
		this.skus = skus == null ? Collections.<String>emptyList() : new ArrayList<>(skus);
		this.strict = strict;
		this.conditional = conditional;
	}

	public String getCode() {
		return code;
	}

	/** The skus of the courses counted, in their order. */
	public List<String> getSkus() {
		// A read-only view; getSkuList gives a copy the caller may change.
		return Collections.unmodifiableList(skus);
	}

	public List<String> getSkuList() {
		return new ArrayList<>(skus);
	}

	public boolean isStrict() {
		return strict;
	}

	public boolean isConditional() {
		return conditional;
	}
}
