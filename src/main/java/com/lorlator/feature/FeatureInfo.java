package com.lorlator.feature;

/**
 * How a course's content feature is launched: its type and name, its display flags, the launch
 * parameters and options, and the id of the launcher (feature) that opens it. Its callers give the
 * values in this order and change the feature id in place.
 */
public class FeatureInfo {

	public final String type;
	public final String name;
	public final boolean description;
	public final boolean location;
	public final String width;
	public final boolean height;
	public final String parameters;
	public final String options;
	public final String mode;
	public Integer featureId;

	/**
	 * Positional and easy to misorder: booleans and strings alternate, and callers must give them
	 * in field order. Only featureId can change afterwards.
	 */
	public FeatureInfo(String type, String name, boolean description, boolean location, String width, boolean height,
			String parameters, String options, String mode, Integer featureId) {
		this.type = type;
		this.name = name;
		this.description = description;
		this.location = location;
		this.width = width;
		this.height = height;
		this.parameters = parameters;
		this.options = options;
		this.mode = mode;
		this.featureId = featureId;
	}
}
