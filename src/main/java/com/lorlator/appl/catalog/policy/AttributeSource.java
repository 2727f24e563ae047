package com.lorlator.appl.catalog.policy;

/**
 * The names of the enrollment record fields that each flag of the catalog settings asks for,
 * and the field every record gets (see CatalogSettings.buildRecord).
 */
public class AttributeSource {
	/**
	 * Public fields with no defaults; each reads as null until set.
	 */
	public String flagFValue;
	public String flagGValue;
	public String flagHValue;
	public String flagI2Value;
	public String flagJValue;
	public String flagKValue;
	public String flagLValue;
	public String flagMValue;
	public String flagNValue;
	public String flagOValue;
	public String flagPValue;
	public String flagQValue;
	public String flagRValue;
	public String flagSValue;
	public String flagTValue;
	public String flagUValue;
	public String commonValue;
}
