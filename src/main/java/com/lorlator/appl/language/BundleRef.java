package com.lorlator.appl.language;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A reference to the language bundle of one object, by the object's code, with the values of its
 * fields as far as they are known here.
 */
public class BundleRef<F> implements Serializable {

	/**
	 * Fixed, so serialized instances stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String code;
	private String revision;
	private String sourceUrl;
	private final Map<F, String> values = new HashMap<F, String>();

	public BundleRef(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue(F field) {
		return values.get(field);
	}

	public void setValue(F field, String value) {
		// A null value removes the field, so the map never holds null. getValue then gives null
		// both for a field never set and for one cleared.
		if (value == null) {
			values.remove(field);
		} else {
			values.put(field, value);
		}
	}

	/** The revision of the bundle the values come from; null while none was loaded. */
	public String getRevision() {
		return revision;
	}

	/** Where the bundle was loaded from; null while none was loaded. */
	public String getSourceUrl() {
		return sourceUrl;
	}
}
