/*
 * Mutable holder for a report's settings: attribute values, names, several lists of attribute
 * mappings, default name-value pairs and a multimap of relations, all empty at creation. Each
 * getter returns the live collection, so a loader fills a definition by adding to what the getters
 * return.
 */
package com.lorlator.appl.transcriptdelivery;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.util.Pair;

import java.util.List;
import java.util.Map;

public class ReportDefinition {

	private final List<AttributeMapping> aliasMappings = Lists.newArrayList();
	private final Map<String, String> attributes = Maps.newHashMap();
	private final List<Pair<String, String>> defaults = Lists.newArrayList();
	private final List<AttributeMapping> extraMappings = Lists.newArrayList();
	private final List<AttributeMapping> mappings = Lists.newArrayList();
	private final List<String> names = Lists.newArrayList();
	/**
	 * ArrayListMultimap keeps duplicate values under one key, in insertion order.
	 */
	private final ListMultimap<String, String> relations = ArrayListMultimap.create();

	private ReportDefinition() {
		super();
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public List<String> getNames() {
		return names;
	}

	public List<AttributeMapping> getMappings() {
		return mappings;
	}

	public List<AttributeMapping> getAliasMappings() {
		return aliasMappings;
	}

	/**
	 * Returns the default name-value pairs held in the defaults field.
	 */
	public List<Pair<String, String>> getPairs() {
		return defaults;
	}

	public List<AttributeMapping> getExtraMappings() {
		return extraMappings;
	}

	public ListMultimap<String, String> getRelations() {
		return relations;
	}

	/** A new, empty definition, for a loader to fill. */
	public static ReportDefinition create() {
		return new ReportDefinition();
	}

	/**
	 * The marker argument is not read; it only selects this package-level overload, which builds
	 * the same empty definition.
	 */
	ReportDefinition(ReportDefinitionMarker marker) {
		this();
	}
}
